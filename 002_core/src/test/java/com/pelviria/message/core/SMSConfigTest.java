/*
 * Checks how SMSConfig.decideISP picks a channel number from the content and the number, under the
 * verify-code policy and the per-carrier spec policy. Also checks that a rejected spec changes
 * nothing.
 */
package com.pelviria.message.core;

import static org.junit.Assert.assertEquals;

import com.pelviria.message.api.entity.SMS;
import com.pelviria.message.core.utils.SMSConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * ISP选择策略；SMSConfig的状态是静态的，每个测试后恢复默认
 */
public class SMSConfigTest {

	@After
	public void restoreDefaults() {
		// Because of this reset, rejectedSpecLeavesThePolicyUnchanged can expect getChinaMobileISP
		// to be 0 whatever test ran before it.
		SMSConfig.changePolicyToSpec(0, 1, 3);
		SMSConfig.setCurrentPolicy(SMSConfig.SMS_POLICY_CONTENT_VERIFY_CODE);
	}

	private static int decide(String to, String content) {
		SMS sms = new SMS();
		sms.setTo(to);
		sms.setContent(content);
		return SMSConfig.decideISP(sms);
	}

	@Test
	public void verifyCodePolicyChoosesByContentAndLastDigit() {
		// Same final digits, different content: content with 验证码 picks EMAY for a final 2 and
		// DAHANTC for a final 5, while other content picks GUODU and MENGWANG.
		assertEquals(SMSConfig.SMS_ISP_EMAY, decide("13800000002", "您的验证码是1234"));
		assertEquals(SMSConfig.SMS_ISP_DAHANTC, decide("13800000005", "您的验证码是1234"));
		assertEquals(SMSConfig.SMS_ISP_GUODU, decide("13800000002", "活动通知"));
		assertEquals(SMSConfig.SMS_ISP_MENGWANG, decide("13800000005", "活动通知"));
	}

	@Test
	public void specifiedPolicyChoosesByCarrierAndOtherNumbersGoRoundRobin() {
		assertEquals(1, SMSConfig.changePolicyToSpec(4, 1, 3));
		// Prefixes 138, 130 and 133 map to 4, 3 and 1. The ten-digit number is expected to match
		// no prefix rule, so four calls cycle through all four channels.
		assertEquals(4, decide("13800000000", "验证码"));
		assertEquals(3, decide("13000000000", "验证码"));
		assertEquals(1, decide("13300000000", "验证码"));
		assertEquals("当前采用指定运营商ISP;移动：4;联通：3;电信：1;", SMSConfig.getConfigStr());
		Set<Integer> chosen = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			chosen.add(decide("1380000000", "验证码"));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 3, 4)), chosen);
	}

	@Test
	public void rejectedSpecLeavesThePolicyUnchanged() {
		assertEquals(1, SMSConfig.changePolicyToRandom());
		// Channel 5 is rejected with -1, and the random policy set just before stays in force.
		assertEquals(-1, SMSConfig.changePolicyToSpec(5, 0, 0));
		assertEquals(SMSConfig.SMS_POLICY_RANDOM, SMSConfig.getCurrentPolicy());
		assertEquals("当前采用随机选择ISP", SMSConfig.getConfigStr());
		assertEquals(Integer.valueOf(0), SMSConfig.getChinaMobileISP());
	}
}
