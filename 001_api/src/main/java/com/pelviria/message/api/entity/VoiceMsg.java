/*
 * Holds one voice request; GatewayJobsTest expects a send with an empty msgContent to fail.
 */
package com.pelviria.message.api.entity;

/**
 * 语音消息：播报内容（验证码）及接收号码
 */
public class VoiceMsg {

	private String msgContent;
	private String receivePhone;

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}
}
