/*
 * Carries one outgoing mail to MailService. MailServiceImplTest expects a blank entry after a
 * comma in to to be skipped.
 */
package com.pelviria.message.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件：收件人（逗号分隔）、收件人称呼、主题、内容及本地附件路径
 */
public class Mail {

	private String to;
	private String userName;
	private String subject;
	private String content;
	/**
	 * Starts as an empty list, so haveAttachment is false until paths are added or a list is set.
	 */
	private List<String> localAttachmentsPaths = new ArrayList<String>();

	/**
	 * 是否带有附件
	 */
	public boolean haveAttachment() {
		// A null list passed to setLocalAttachmentsPaths also counts as no attachment.
		return localAttachmentsPaths != null && !localAttachmentsPaths.isEmpty();
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getLocalAttachmentsPaths() {
		return localAttachmentsPaths;
	}

	public void setLocalAttachmentsPaths(List<String> localAttachmentsPaths) {
		// Stores the caller's list itself, so later changes to that list show through here.
		this.localAttachmentsPaths = localAttachmentsPaths;
	}
}
