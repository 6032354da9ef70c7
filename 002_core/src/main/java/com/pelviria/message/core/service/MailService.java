package com.pelviria.message.core.service;

import com.pelviria.message.api.entity.Mail;
import com.pelviria.message.core.entity.MailSenderInfo;

/**
 * Sends one mail built from the sender settings in info and the content, recipients and
 * attachments in mail.
 */
public interface MailService {

	/**
	 * 发送邮件
	 * 
	 * @param info
	 * @param mail
	 * @return
	 */
	public int sendMail(MailSenderInfo info, Mail mail);
}
