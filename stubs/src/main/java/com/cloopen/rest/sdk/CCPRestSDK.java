package com.cloopen.rest.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

/**
 * 替身（stand-in）：云通讯REST SDK，只含YuntongxunServImpl调用的成员。
 * 每次调用经java.net向 http://host:port/Accounts/{账户}/{操作} 提交参数（Properties格式，遵从JVM的代理设置），
 * 网关应答转成HashMap：成功时statusCode为"000000"并带data，失败时为错误的statusCode与statusMsg；
 * 网关不可达时返回空map。
 */
public class CCPRestSDK {

	private String serverUrl;
	private String accountSid;
	private String authToken;
	private String appId;

	public void init(String serverIP, String serverPort) {
		// The base address here uses plain http, whereas the public SDK connects to the gateway
		// over https.
		serverUrl = "http://" + serverIP + ":" + serverPort;
	}

	public void setAccount(String accountSid, String authToken) {
		this.accountSid = accountSid;
		this.authToken = authToken;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 语音验证码
	 */
	public HashMap<String, Object> voiceVerify(String verifyCode, String to, String displayNum, String playTimes,
			String respUrl) {
		return request("VoiceVerify", "verifyCode", verifyCode, "to", to, "displayNum", displayNum, "playTimes",
				playTimes, "respUrl", respUrl);
	}

	/**
	 * 模板短信，datas为模板中的替换内容
	 */
	public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
		return request("TemplateSMS", "to", to, "templateId", templateId, "datas",
				datas == null ? "" : String.join(",", datas));
	}

	/**
	 * 账户信息（余额）
	 */
	public HashMap<String, Object> queryAccountInfo() {
		return request("AccountInfo");
	}

	/**
	 * 某日（yyyyMMdd）含关键字的话单记录
	 */
	public HashMap<String, Object> billRecords(String date, String keywords) {
		return request("BillRecords", "date", date, "keywords", keywords);
	}

	private HashMap<String, Object> request(String operation, String... params) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			Properties body = new Properties();
			body.setProperty("appId", appId);
			// The auth token is sent as a plain body field here, whereas the public SDK sends a
			// signature derived from the account, token and a timestamp instead of the token
			// itself.
			body.setProperty("authToken", authToken);
			for (int i = 0; i < params.length; i += 2) {
				body.setProperty(params[i], params[i + 1] == null ? "" : params[i + 1]);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/Accounts/" + accountSid + "/" + operation)
					.openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				// Parameters go out as a Properties text body here, whereas the public SDK posts a
				// JSON or XML request body.
				body.store(out, null);
			}
			Properties reply = new Properties();
			try (InputStream in = conn.getInputStream()) {
				reply.load(in);
			}
			HashMap<String, Object> data = new HashMap<String, Object>();
			for (String key : reply.stringPropertyNames()) {
				(key.startsWith("status") ? result : data).put(key, reply.getProperty(key));
			}
			if (!data.isEmpty()) {
				result.put("data", data);
			}
		} catch (IOException e) {
			result.clear();
		}
		return result;
	}
}
