/*
 * Base for channels that can only report balance and remaining count; a subclass fixes the log
 * name, gateway base address and login. Both public queries call queryBalance, so each one reads a
 * fresh reply and maps any failure to its fallback value.
 */
package com.pelviria.message.core.thirdprovider.smsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 只查询余额与剩余条数的短信通道：经HTTP向通道网关查询，网关以“余额,剩余条数”作答
 */
public abstract class AbstractBalanceQueryServImpl {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final String name;
	private final String serverUrl;
	private final String account;
	private final String password;

	protected AbstractBalanceQueryServImpl(String name, String serverUrl, String account, String password) {
		this.name = name;
		this.serverUrl = serverUrl;
		this.account = account;
		this.password = password;
	}

	/**
	 * 查询通道短信余额，查询失败时返回null
	 */
	public Double querySMSBalance() {
		try {
			Double balance = Double.valueOf(queryBalance()[0]);
			log.info("查询" + name + "短信接口余额成功.");
			return balance;
		} catch (Exception e) {
			log.error("通道异常：查询" + name + "短信接口余额时发生错误，错误描述：" + e);
			return null;
		}
	}

	/**
	 * 查询通道剩余短信数量，查询失败时返回0
	 */
	public int querySMSCountSurplus() {
		try {
			// Reads the second field; a reply with no comma throws ArrayIndexOutOfBoundsException,
			// which the catch turns into 0, the same value an account with no messages left gives.
			int number = Integer.parseInt(queryBalance()[1]);
			log.info("查询" + name + "短信接口短信剩余条数成功.");
			return number;
		} catch (Exception e) {
			log.error("通道异常：查询" + name + "短信接口短信剩余条数时发生错误，错误描述：" + e);
			return 0;
		}
	}

	private String[] queryBalance() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/balance?account=" + account + "&password="
				+ password).openConnection();
		// HttpURLConnection throws IOException here for a 4xx or 5xx status, which the callers
		// turn into null or 0.
		try (InputStream in = conn.getInputStream()) {
			// Trimming first drops a trailing newline, so "50.0,1000\n" splits into exactly "50.0"
			// and "1000".
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split(",");
		}
	}
}
