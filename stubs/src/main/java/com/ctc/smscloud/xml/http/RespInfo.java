package com.ctc.smscloud.xml.http;

/**
 * 替身（stand-in）：大汉三通短信客户端SDK的应答信息，只含DahantcServImpl调用的成员。
 * 保存一次请求的HTTP状态码与应答内容。
 */
public class RespInfo {

	private final int httpStatus;
	private final String respVal;

	public RespInfo(int httpStatus, String respVal) {
		this.httpStatus = httpStatus;
		this.respVal = respVal;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public String getRespVal() {
		return respVal;
	}
}
