/*
 * Runs each delivery path once through beans from spring-message.xml and prints each result;
 * try-with-resources closes the context even when a step throws.
 */
package com.pelviria.message.core.example;

import com.pelviria.message.api.ThirdServiceSMSInterface;
import com.pelviria.message.api.entity.Mail;
import com.pelviria.message.api.entity.SMS;
import com.pelviria.message.api.entity.VoiceMsg;
import com.pelviria.message.core.entity.MailSenderInfo;
import com.pelviria.message.core.service.MailService;
import com.pelviria.message.core.thirdprovider.smsg.DahantcServImpl;
import com.pelviria.message.core.thirdprovider.voice.YuntongxunServImpl;
import com.pelviria.message.core.utils.SMSConfig;

import java.util.Arrays;
import java.util.Date;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例宿主：加载Spring上下文，发送一封邮件，查询大汉三通余额与剩余条数，经大汉三通发送一条短信，发送一个语音验证码。
 * 参数：SMTP主机 SMTP端口 收件人（逗号分隔） [附件路径...]；网关经JVM代理设置（http.proxyHost/http.proxyPort）访问。
 */
public class MessageExample {

	public static void main(String[] args) {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring-message.xml")) {
			MailSenderInfo info = new MailSenderInfo();
			// Needs at least three arguments. Validate is never set, so it stays false and no SMTP
			// login is requested.
			info.setMailServerHost(args[0]);
			info.setMailServerPort(args[1]);
			info.setAddress("backend@localhost");
			info.setDisplayName("消息后端");
			Mail mail = new Mail();
			mail.setTo(args[2]);
			mail.setSubject("示例邮件");
			mail.setContent("<h1>你好</h1>这是一封示例邮件。");
			// Every argument after the third is an attachment path: with exactly three arguments,
			// subList(3, 3) is empty and the mail goes without attachments.
			mail.setLocalAttachmentsPaths(Arrays.asList(args).subList(3, args.length));
			System.out.println("发送邮件：" + context.getBean(MailService.class).sendMail(info, mail));

			ThirdServiceSMSInterface smsService = context.getBean(ThirdServiceSMSInterface.class);
			// Both figures are read for the SMS_ISP_DAHANTC channel number, the same channel whose
			// bean sends the SMS below.
			System.out.println("大汉三通余额：" + smsService.querySMSBalance(SMSConfig.SMS_ISP_DAHANTC) + "，剩余条数："
					+ smsService.querySMSCountSurplus(SMSConfig.SMS_ISP_DAHANTC));

			SMS sms = new SMS();
			sms.setSmsId("example-1");
			sms.setTo("13000000000");
			sms.setContent("您的验证码是246810");
			sms.setCreateTime(new Date());
			System.out.println("发送短信：" + context.getBean(DahantcServImpl.class).sendSMSRequest(sms));

			VoiceMsg voice = new VoiceMsg();
			voice.setMsgContent("246810");
			voice.setReceivePhone("13000000000");
			// msgContent carries only the digits to be spoken, unlike the SMS content, which is a
			// full sentence.
			System.out.println("发送语音验证码：" + context.getBean(YuntongxunServImpl.class).sendVoiceRequest(voice));
		}
	}
}
