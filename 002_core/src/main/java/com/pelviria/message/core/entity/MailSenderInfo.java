/*
 * Describes the SMTP sender. getProperties turns host, port and the auth flag into JavaMail
 * session properties, while address, display name and SMTP login are read through getters.
 */
package com.pelviria.message.core.entity;

import java.util.Properties;

/**
 * 发件人设置：SMTP服务器、端口、是否认证、发件地址与显示名、SMTP账号
 */
public class MailSenderInfo {

	private String mailServerHost;
	/**
	 * Used when setMailServerPort is never called; with no getter, the port leaves this class only
	 * through getProperties.
	 */
	private String mailServerPort = "25";
	/**
	 * Default false writes mail.smtp.auth as "false", so no SMTP login is requested unless
	 * setValidate(true) is called before getProperties.
	 */
	private boolean validate = false;
	private String address;
	private String displayName;
	private String smtpUsername;
	private String smtpPassword;

	/**
	 * 由SMTP服务器、端口及是否认证生成邮件会话属性
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		// Properties rejects null values, so calling this before setMailServerHost throws
		// NullPointerException.
		p.put("mail.smtp.host", mailServerHost);
		p.put("mail.smtp.port", mailServerPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSmtpUsername() {
		return smtpUsername;
	}

	public void setSmtpUsername(String smtpUsername) {
		this.smtpUsername = smtpUsername;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}
}
