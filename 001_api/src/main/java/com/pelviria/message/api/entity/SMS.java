/*
 * Plain holder for one text message; to may hold several comma-separated numbers, as
 * GatewayJobsTest sends one SMS to two numbers.
 */
package com.pelviria.message.api.entity;

import java.util.Date;

/**
 * 短信：短信id、接收号码、内容及创建时间
 */
public class SMS {

	private String smsId;
	private String to;
	private String content;
	private Date createTime;

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		// Keeps the caller's Date object itself, not a copy.
		this.createTime = createTime;
	}
}
