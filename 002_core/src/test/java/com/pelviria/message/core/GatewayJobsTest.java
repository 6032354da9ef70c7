/*
 * The JVM-wide proxy properties send every java.net request to the local GatewayStandIn, which
 * tells gateways apart by the Host header. A new server is started before each test, which resets
 * every account, so each test can assume the same starting counts. The Spring context and its
 * beans are shared by all tests.
 */
package com.pelviria.message.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelviria.message.api.ThirdServiceSMSInterface;
import com.pelviria.message.api.entity.SMS;
import com.pelviria.message.api.entity.VoiceMsg;
import com.pelviria.message.core.thirdprovider.smsg.DahantcServImpl;
import com.pelviria.message.core.thirdprovider.voice.YuntongxunServImpl;
import com.pelviria.message.stubs.GatewayStandIn;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 短信通道与云通讯：经Spring上下文中的bean，访问本JVM中启动的替身网关（每个账户1000条，单价5分）
 */
public class GatewayJobsTest {

	private static ClassPathXmlApplicationContext context;
	private static ThirdServiceSMSInterface smsService;
	private static DahantcServImpl dahantc;
	private static YuntongxunServImpl yuntongxun;
	private HttpServer gateway;

	@BeforeClass
	public static void loadContext() {
		context = new ClassPathXmlApplicationContext("spring-message.xml");
		smsService = context.getBean(ThirdServiceSMSInterface.class);
		dahantc = context.getBean(DahantcServImpl.class);
		yuntongxun = context.getBean(YuntongxunServImpl.class);
	}

	@AfterClass
	public static void closeContext() {
		context.close();
		// Clearing the proxy properties keeps later test classes in the same JVM from sending HTTP
		// to a port that is no longer served.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the system pick a free port, and the actual port is read back for
		// http.proxyPort.
		gateway = GatewayStandIn.start(0, 1000, 5);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	private static SMS sms(String to, String content) {
		SMS sms = new SMS();
		sms.setSmsId("t-1");
		sms.setTo(to);
		sms.setContent(content);
		sms.setCreateTime(new Date());
		return sms;
	}

	private static VoiceMsg voice(String phone, String code) {
		VoiceMsg voice = new VoiceMsg();
		voice.setReceivePhone(phone);
		voice.setMsgContent(code);
		return voice;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(HashMap<String, Object> reply) {
		assertEquals("000000", reply.get("statusCode"));
		return (Map<String, Object>) reply.get("data");
	}

	@Test
	public void eachChannelAnswersFromItsAccountAndAnUnknownOneGivesMinusOne() {
		// Expected balance: 1000 messages × 5 fen / 100 = 50.0. Channel 2 is expected to be
		// unknown and to answer -1 for both figures.
		for (int channel : new int[] { 0, 1, 3, 4 }) {
			assertEquals(50.0, smsService.querySMSBalance(channel), 0);
			assertEquals(1000, smsService.querySMSCountSurplus(channel));
		}
		assertEquals(-1.0, smsService.querySMSBalance(2), 0);
		assertEquals(-1, smsService.querySMSCountSurplus(2));
	}

	@Test
	public void dahantcSendChargesEachNumberAndARefusedSendChargesNothing() {
		assertTrue(dahantc.sendSMSRequest(sms("13000000000,13100000001", "您的验证码是1234")));
		// Two comma-separated numbers cost two messages: 1000 − 2 = 998 left, and 998 × 5 / 100 =
		// 49.9.
		assertEquals(998, smsService.querySMSCountSurplus(3));
		assertEquals(49.9, smsService.querySMSBalance(3), 1e-9);
		// Empty content is refused, so the count stays at 998. Channel 0 stays at 1000 because
		// GatewayStandIn keeps a separate account for each host and account name.
		assertFalse(dahantc.sendSMSRequest(sms("13000000000", "")));
		assertEquals(998, smsService.querySMSCountSurplus(3));
		assertEquals(1000, smsService.querySMSCountSurplus(0));
	}

	@Test
	public void gatewayDownGivesNullBalanceZeroCountAndNoVoiceResponse() {
		// Stopping the server before any call makes every connection fail, so each method's
		// failure value is checked: null balance, 0 count and false for both sends.
		gateway.stop(0);
		for (int channel : new int[] { 0, 3 }) {
			assertNull(smsService.querySMSBalance(channel));
			assertEquals(0, smsService.querySMSCountSurplus(channel));
		}
		assertFalse(dahantc.sendSMSRequest(sms("13000000000", "通知")));
		assertFalse(yuntongxun.sendVoiceRequest(voice("13800000000", "246810")));
	}

	@Test
	public void dahantcRepliesThatDoNotParseReadAs999() {
		assertEquals(0, DahantcServImpl.getResponseStatus("<response><result>0</result></response>"));
		// Without its closing tag the reply is not well-formed XML. The DOCTYPE case expects a
		// reply that declares an entity to be rejected, not expanded to 0.
		assertEquals(999, DahantcServImpl.getResponseStatus("<response><result>0</result>"));
		assertEquals(999, DahantcServImpl.getResponseStatus(
				"<!DOCTYPE response [<!ENTITY x \"0\">]><response><result>&x;</result></response>"));
		// A reply with a result but no amount element is expected to give null.
		assertNull(DahantcServImpl.getResponseAmount("<response><result>0</result></response>"));
	}

	@Test
	public void voiceCodeAndTemplateSMSAreChargedAndBilled() {
		assertTrue(yuntongxun.sendVoiceRequest(voice("13800000000", "246810")));
		assertFalse(yuntongxun.sendVoiceRequest(voice("13800000000", "")));
		assertEquals("000000", yuntongxun.sendTemplateSMS("13900000000", "1", new String[] { "1357", "5" }).get("statusCode"));
		// 160001 is the status GatewayStandIn gives when the number or the code is empty.
		assertEquals("160001", yuntongxun.sendTemplateSMS("", "1", new String[] { "1357" }).get("statusCode"));
		// The two successful sends cost one message each, and the two refused ones cost nothing,
		// so the balance is 998 × 5 / 100 = 49.9, returned as text.
		assertEquals("49.9", data(yuntongxun.queryAccountInfo()).get("balance"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Only the voice call went to this number, so one record matches. It ends with a space
		// because the voice call sends no datas, which leaves the last field empty.
		Map<String, Object> records = data(yuntongxun.billRecords(today, "13800000000"));
		assertEquals(1, records.size());
		assertEquals(today + " VoiceVerify 13800000000 246810 ", records.values().iterator().next());
	}
}
