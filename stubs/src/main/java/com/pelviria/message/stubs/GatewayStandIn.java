package com.pelviria.message.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 替身（stand-in）网关服务器：扮演代码中出现的全部短信与语音网关（大汉三通、亿美、国都、梦网、云通讯），
 * 按请求的Host区分。调用方经JVM代理设置 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口 访问它。
 * 每个网关的每个账户在首次出现时得到启动时设定的剩余条数，余额 = 剩余条数 × 单价；
 * 发送按号码扣条数并记录，所有应答都由账户状态算出。
 */
public class GatewayStandIn implements HttpHandler {

	private static final String DAHANTC = "3tong.net";
	private static final String YUNTONGXUN = "sandboxapp.cloopen.com";
	/** 亿美、国都、梦网：只查询余额与剩余条数 */
	private static final List<String> QUERY_GATEWAYS = Arrays.asList("emay.cn", "guodulink.net", "montnets.com");

	private static class Account {
		int left;
		final List<String> records = new ArrayList<String>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final int messages;
	private final int priceFen;

	private GatewayStandIn(int messages, int priceFen) {
		this.messages = messages;
		this.priceFen = priceFen;
	}

	/**
	 * 在本机回环地址的端口上启动（0为任选端口），每个账户初始messages条，单价priceFen分
	 */
	public static HttpServer start(int port, int messages, int priceFen) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new GatewayStandIn(messages, priceFen));
		server.start();
		return server;
	}

	/**
	 * 用法：GatewayStandIn 端口 [初始条数，默认1000] [单价（分），默认5]
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1000,
				args.length > 2 ? Integer.parseInt(args[2]) : 5);
		System.out.println("替身网关已启动，端口：" + args[0]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String reply;
		try {
			if (DAHANTC.equals(host)) {
				reply = dahantc(path, exchange.getRequestBody());
			} else if (YUNTONGXUN.equals(host)) {
				reply = yuntongxun(path.split("/"), exchange.getRequestBody());
			} else if (QUERY_GATEWAYS.contains(host) && path.equals("/balance")) {
				String query = String.valueOf(exchange.getRequestURI().getQuery());
				Account account = account(host, query.replaceAll("(^|.*&)account=([^&]*).*", "$2"));
				reply = balance(account) + "," + account.left;
			} else {
				status = 404;
				reply = "未知网关：" + host + path;
			}
		} catch (Exception e) {
			status = 400;
			reply = e.toString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized Account account(String host, String name) {
		return accounts.computeIfAbsent(host + "/" + name, key -> {
			Account account = new Account();
			account.left = messages;
			return account;
		});
	}

	private String balance(Account account) {
		return String.valueOf(account.left * priceFen / 100.0);
	}

	/**
	 * 大汉三通：提交按提交结果码表检查，成功则每个号码扣一条；应答带结果码及账户余额与剩余条数
	 */
	private String dahantc(String path, InputStream body) throws Exception {
		Element message = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body).getDocumentElement();
		Account account = account(DAHANTC, text(message, "account"));
		int result = 0;
		if (path.equals("/sms/submit")) {
			String phones = text(message, "phones");
			String content = text(message, "content");
			int count = phones.isEmpty() ? 0 : phones.split(",").length;
			if (count == 0) {
				result = 14;
			} else if (content.isEmpty()) {
				result = 21;
			} else if (text(message, "msgid").length() > 64) {
				result = 3;
			} else if (content.length() > 350) {
				result = 6;
			} else if (count > 500) {
				result = 5;
			} else {
				account.left -= count;
				account.records.add(phones + " " + content);
			}
		} else if (!path.equals("/sms/balance")) {
			throw new IllegalArgumentException(path);
		}
		return "<response><result>" + result + "</result><sms><amount>" + balance(account) + "</amount><number>"
				+ account.left + "</number></sms></response>";
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/**
	 * 云通讯：路径为 /Accounts/{账户}/{操作}，参数与应答都是Properties格式
	 */
	private String yuntongxun(String[] path, InputStream body) throws IOException {
		Properties request = new Properties();
		request.load(body);
		Account account = account(YUNTONGXUN, path[2]);
		String operation = path[3];
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Properties reply = new Properties();
		reply.setProperty("statusCode", "000000");
		if (operation.equals("VoiceVerify") || operation.equals("TemplateSMS")) {
			String to = request.getProperty("to", "");
			String code = request.getProperty(operation.equals("VoiceVerify") ? "verifyCode" : "templateId", "");
			if (to.isEmpty() || code.isEmpty()) {
				reply.setProperty("statusCode", "160001");
				reply.setProperty("statusMsg", "号码或验证码为空");
			} else {
				account.left--;
				account.records.add(today + " " + operation + " " + to + " " + code + " " + request.getProperty("datas", ""));
				reply.setProperty("callSid", path[2] + "-" + account.records.size());
			}
		} else if (operation.equals("AccountInfo")) {
			reply.setProperty("balance", balance(account));
		} else if (operation.equals("BillRecords")) {
			for (String record : account.records) {
				if (record.startsWith(request.getProperty("date") + " ") && record.contains(request.getProperty("keywords"))) {
					reply.setProperty("record" + reply.size(), record);
				}
			}
		} else {
			throw new IllegalArgumentException(operation);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		reply.store(out, null);
		return out.toString(StandardCharsets.ISO_8859_1);
	}
}

