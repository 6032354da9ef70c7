package com.pelviria.message.core.service.impl;

import com.pelviria.message.api.entity.Mail;
import com.pelviria.message.core.entity.MailSenderInfo;
import com.pelviria.message.core.service.MailService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件服务实现类
 */
public class MailServiceImpl implements MailService {

	private static final Logger log = LoggerFactory.getLogger(MailServiceImpl.class);

	/**
	 * Splits mail.getTo() on commas into the TO list, keeping input order; blank entries are
	 * skipped, so the list holds only the addresses given.
	 */
	private void processRecipientList(MimeMessage mimeMessage, Message.RecipientType recipientType, Mail mail) throws MessagingException,
			UnsupportedEncodingException {
		StringTokenizer st = new StringTokenizer(mail.getTo(),",");
		int tokenCount = st.countTokens();
		InternetAddress[] recipientList = new InternetAddress[tokenCount];
		int i = 0;
		while (st.hasMoreTokens()) {
			String msgTo = st.nextToken();
			if(StringUtils.isNotBlank(msgTo)) {
				// One display name cannot fit several recipients, so it is applied only when the
				// list holds exactly one address, encoded as UTF-8.
				if (tokenCount == 1 && StringUtils.isNotBlank(mail.getUserName())) {
					recipientList[i] = new InternetAddress(msgTo, mail.getUserName(), "UTF-8");
				} else {
					recipientList[i] = new InternetAddress(msgTo);
				}
				i++;
			}
		}
		mimeMessage.setRecipients(recipientType, Arrays.copyOf(recipientList, i));
	}

	/**
	 * 设置包含附件和内容消息体
	 * 
	 * @param mail
	 * @param mimeMessage
	 * @throws MessagingException
	 */
	public void setBodyWithAttachment(Mail mail, MimeMessage mimeMessage) throws MessagingException {
		// 设置邮件内容
		Multipart multipart = new MimeMultipart();
		// The text part is added first so it reads as the body; attachments follow in list order.
		MimeBodyPart contentPart = new MimeBodyPart();
		contentPart.setContent(mail.getContent(), "text/html;charset=UTF-8");
		multipart.addBodyPart(contentPart);
		for (String attachment : mail.getLocalAttachmentsPaths()) {
			BodyPart messageBodyPart = new MimeBodyPart();
			// An attachment that fails is logged and left out, so the mail still goes out with the
			// others.
			try{
				DataSource source = new FileDataSource(attachment);
				messageBodyPart.setDataHandler(new DataHandler(source));
				// The file name is written as a MIME encoded word, =?GBK?B?<base64>?=, from the
				// GBK bytes of the file's own name, without its directories.
				messageBodyPart.setFileName("=?GBK?B?" + Base64.getEncoder().encodeToString(source.getName().getBytes("GBK")) + "?=");
				multipart.addBodyPart(messageBodyPart);
			}catch(Exception e){
				log.error("邮件添加附件是发生错误",e);
			}
		}
		mimeMessage.setContent(multipart);
	}

	/**
	 * Returns -1 when building the message or the SMTP login or send fails, and 0 once the mail
	 * is sent.
	 */
	@Override
	public int sendMail(MailSenderInfo info, Mail mail) {

		try {
			// getDefaultInstance shares one JVM-wide Session, so properties passed after the first
			// call do not replace the ones it was created with.
			Session session = Session.getDefaultInstance(info.getProperties(), null);
			session.setDebug(false);
			MimeMessage mimeMessage = new MimeMessage(session);
			mimeMessage.setFrom(new InternetAddress(info.getAddress(), info.getDisplayName(), "UTF-8"));
			// Without attachments the body is one HTML part declared as GBK; with attachments it
			// is an HTML part in UTF-8.
			if (mail.haveAttachment()) {
				setBodyWithAttachment(mail, mimeMessage);
			} else {
				mimeMessage.setContent(mail.getContent(), "text/html;charset=GBK");
			}

			mimeMessage.setSubject(mail.getSubject(), "UTF-8");
			// Replies go to the sender address alone, without its display name.
			mimeMessage.setReplyTo(new InternetAddress[] { new InternetAddress(info.getAddress()) });
			// 处理收件人
			processRecipientList(mimeMessage, Message.RecipientType.TO, mail);
			mimeMessage.setSentDate(new Date());
			// saveChanges must follow all header and content changes, because it fixes the MIME
			// headers before the message is written out.
			mimeMessage.saveChanges();
			Transport transport = null;
			try {
				transport = session.getTransport("smtp");
				transport.connect(info.getMailServerHost(), info.getSmtpUsername(), info.getSmtpPassword());
				// Login uses the explicit host and SMTP credentials; delivery goes to exactly the
				// recipients set on the message.
				transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
				transport.close();
			} catch (Exception e) {
				log.error("发送邮件过程中异常{1}:",e);
				return -1;
			}finally {
				// Closing in finally releases the connection when connect or send throws.
				if (transport != null) {
					transport.close();
				}
			}
		}catch (Exception e) {
			log.error("发送邮件过程中异常{2}:",e);
			return -1;
		}

		return 0;
	}

}
