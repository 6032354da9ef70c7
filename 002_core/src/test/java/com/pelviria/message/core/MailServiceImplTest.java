/*
 * Sends real SMTP traffic to an in-process GreenMail server, then inspects what it stored:
 * recipients, subject, HTML body and charset, attachment order and contents, and the -1 result on
 * failure. The shared info object carries the login that GreenMail registers.
 */
package com.pelviria.message.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.pelviria.message.api.entity.Mail;
import com.pelviria.message.core.entity.MailSenderInfo;
import com.pelviria.message.core.service.MailService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 邮件发送：经Spring上下文中的MailServiceImpl发往本JVM中的GreenMail（一个JVM只用一个SMTP端口）
 */
public class MailServiceImplTest {

	private static GreenMail greenMail;
	private static ClassPathXmlApplicationContext context;
	private static MailService mailService;
	private static final MailSenderInfo info = new MailSenderInfo();

	@BeforeClass
	public static void start() {
		// dynamicPort lets the SMTP server take a free port, which is read back into info below.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		greenMail.setUser("backend@localhost", "backend", "secret");
		info.setMailServerHost("127.0.0.1");
		info.setMailServerPort(String.valueOf(greenMail.getSmtp().getPort()));
		// Validate true writes mail.smtp.auth=true; the username and password match the setUser
		// call above.
		info.setValidate(true);
		info.setSmtpUsername("backend");
		info.setSmtpPassword("secret");
		info.setAddress("backend@localhost");
		info.setDisplayName("消息后端");
		context = new ClassPathXmlApplicationContext("spring-message.xml");
		mailService = context.getBean(MailService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		greenMail.stop();
	}

	@Before
	public void purge() throws Exception {
		// Each test counts received messages from zero, so messages left by an earlier test must
		// be removed.
		greenMail.purgeEmailFromAllMailboxes();
	}

	private static Mail mail(String to, String content, String... attachments) {
		Mail mail = new Mail();
		mail.setTo(to);
		mail.setSubject("主题：通知");
		mail.setContent(content);
		// Arrays.asList over empty varargs gives an empty list, so a mail built without paths has
		// no attachment.
		mail.setLocalAttachmentsPaths(Arrays.asList(attachments));
		return mail;
	}

	@Test
	public void htmlMailReachesEachCommaSeparatedRecipient() throws Exception {
		// 0 is the success result. GreenMail stores one copy per recipient, so two addresses give
		// two messages, and each copy's To header lists both addresses in the order given.
		assertEquals(0, mailService.sendMail(info, mail("a@one.test,b@two.test", "<b>你好</b>")));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		for (MimeMessage message : received) {
			assertEquals("主题：通知", message.getSubject());
			assertEquals("<b>你好</b>", message.getContent());
			assertEquals("text/html;charset=GBK", message.getContentType());
			assertArrayEquals(new Address[] { new InternetAddress("a@one.test"), new InternetAddress("b@two.test") },
					message.getRecipients(Message.RecipientType.TO));
		}
		// Cleared again so the next count covers only the second send.
		greenMail.purgeEmailFromAllMailboxes();
		// The blank entry after the comma is expected to be dropped without failing the send, so
		// exactly one message arrives.
		assertEquals(0, mailService.sendMail(info, mail("a@one.test, ", "<b>你好</b>")));
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void attachmentsFollowTheTextPart() throws Exception {
		File first = File.createTempFile("first", ".txt");
		File second = File.createTempFile("second", ".csv");
		Files.writeString(first.toPath(), "附件一");
		Files.writeString(second.toPath(), "a,b");
		assertEquals(0, mailService.sendMail(info, mail("c@one.test", "正文", first.getPath(), second.getPath())));
		// With attachments the message is multipart: part 0 is the text, then one part per path in
		// list order, so two files give three parts.
		MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
		assertEquals(3, parts.getCount());
		assertEquals("正文", parts.getBodyPart(0).getContent());
		File[] files = { first, second };
		for (int i = 0; i < files.length; i++) {
			BodyPart part = parts.getBodyPart(i + 1);
			// File names arrive MIME-encoded and are decoded before comparing; contents must match
			// byte for byte.
			assertEquals(files[i].getName(), MimeUtility.decodeText(part.getFileName()));
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), part.getInputStream().readAllBytes());
		}
	}

	@Test
	public void unparsableRecipientOrRefusedLoginGivesMinusOne() {
		// An address that does not parse and a failed session are both expected to give -1, and
		// neither may leave a message in GreenMail.
		assertEquals(-1, mailService.sendMail(info, mail("not an address", "正文")));
		MailSenderInfo wrongPassword = new MailSenderInfo();
		wrongPassword.setMailServerHost(info.getMailServerHost());
		wrongPassword.setSmtpUsername("backend");
		wrongPassword.setSmtpPassword("wrong");
		wrongPassword.setAddress("backend@localhost");
		assertEquals(-1, mailService.sendMail(wrongPassword, mail("c@one.test", "正文")));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
