package com.ctc.smscloud.xml.http.utils;

import com.ctc.smscloud.xml.http.RespInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 替身（stand-in）：大汉三通短信客户端SDK，只含DahantcServImpl调用的成员。
 * 请求以XML经java.net提交到服务器基础地址（遵从JVM的http.proxyHost/http.proxyPort），
 * 应答的HTTP状态与内容放在RespInfo中；连接失败时返回非200的RespInfo及错误信息，从不返回null。
 */
public class XMLHttpClientUtil {

	private static String serverUrlBase;

	public static void setServerUrlBase(String url) {
		serverUrlBase = url;
	}

	/**
	 * 提交下发短信，phones为逗号分隔的号码
	 */
	public static RespInfo sendSms(String account, String password, String msgid, String phones,
			String content, String sign, String subcode, String sendtime) {
		return post("/sms/submit", element("account", account) + element("password", password) + element("msgid", msgid)
				+ element("phones", phones) + element("content", content) + element("sign", sign)
				+ element("subcode", subcode) + element("sendtime", sendtime));
	}

	/**
	 * 查询账户余额及剩余条数
	 */
	public static RespInfo getBalance(String account, String password) {
		return post("/sms/balance", element("account", account) + element("password", password));
	}

	/**
	 * HTTP交换是否成功（状态码200）
	 */
	public static boolean whetherSuccess(RespInfo respInfo) {
		return respInfo != null && respInfo.getHttpStatus() == HttpURLConnection.HTTP_OK;
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static RespInfo post(String path, String elements) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrlBase + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("<message>" + elements + "</message>").getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new RespInfo(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			return new RespInfo(-1, e.toString());
		}
	}
}
