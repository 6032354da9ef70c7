/*
 * Holds process-wide, mutable settings that choose which SMS provider code sends each message, and
 * decideISP applies them to one message at a time. Under the specified policy, the receiver's
 * carrier, found by the cm, cu and ct patterns, maps to its own provider. Under verifyCode, the
 * choice depends on whether the content contains SMS_VERIFY_CODE_CN and on the parity of the
 * number's last digit. Under random, four providers are used in turn. All state is static, so
 * every change method and setter affects every later decideISP call in the JVM.
 */
package com.pelviria.message.core.utils;

import com.pelviria.message.api.entity.SMS;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class SMSConfig {
	
	public static final int SMS_ISP_EMAY = 0;
	public static final int SMS_ISP_GUODU = 1;
	public static final int SMS_ISP_DAHANTC = 3;
	public static final int SMS_ISP_MENGWANG = 4;
	public static final int SMS_ISP_NUM = 4;
	
	public static final String SMS_POLICY_RANDOM = "random";
	public static final String SMS_POLICY_SPECIFIED = "specified";
	
	public static final String SMS_POLICY_CONTENT_VERIFY_CODE = "verifyCode";
	public static final String SMS_VERIFY_CODE_CN = "验证码";
	
	//默认按短信内容是否含验证码选择ISP
	private static volatile String currentPolicy = SMS_POLICY_CONTENT_VERIFY_CODE;
	/**
	 * These three per-carrier providers are read only under the specified policy.
	 */
	private static AtomicInteger chinaMobileISP = new AtomicInteger(SMS_ISP_EMAY);
	private static AtomicInteger chinaTelecomISP = new AtomicInteger(SMS_ISP_GUODU);
	private static AtomicInteger chinaUnicomISP = new AtomicInteger(SMS_ISP_DAHANTC);
	
	//验证码短信，手机尾号为偶数时使用的ISP  -- 易美
	private static AtomicInteger verifyCodeISPOne = new AtomicInteger(SMS_ISP_EMAY);
	//验证码短信，手机尾号为奇数时使用的ISP  -- 大汉
	private static AtomicInteger verifyCodeISPTwo = new AtomicInteger(SMS_ISP_DAHANTC);
	//非验证码短信，手机尾号为偶数时使用的ISP -- 国都
	private static AtomicInteger nonVerifyCodeISPOne = new AtomicInteger(SMS_ISP_GUODU);
	//非验证码短信，手机尾号为奇数时使用的ISP -- 梦网
	private static AtomicInteger nonVerifyCodeISPTwo = new AtomicInteger(SMS_ISP_MENGWANG);
	
	//随机策略下轮流选择ISP的计数器
	private static AtomicInteger randomPolicyCounter = new AtomicInteger(0);
	
	/**
	 * Each pattern needs one of the listed prefixes followed by exactly eight digits, 11 digits in
	 * all. For example, 13812345678 matches cm, while a number with a country code matches none.
	 */
	public static final String cm = "^((13[4-9])|(147)|(15[0-2,7-9])|(18[2-3,7-8]))\\d{8}$";//中国移动
	public static final String cu = "^((13[0-2])|(145)|(15[5-6])|(186))\\d{8}$";//中国联通
	public static final String ct = "^((133)|(153)|(18[0,9]))\\d{8}$";  //中国电信的
	
	private static Logger logger = Logger.getLogger(SMSConfig.class);
	
	public static synchronized String getCurrentPolicy() {
		return currentPolicy;
	}

	/**
	 * Any string is accepted here. A value other than the three policy constants makes decideISP
	 * skip both blocks and use the rotation.
	 */
	public static synchronized void setCurrentPolicy(String currentPolicy) {
		SMSConfig.currentPolicy = currentPolicy;
	}

	public static Integer getChinaMobileISP() {
		return chinaMobileISP.get();
	}

	public static void setChinaMobileISP(Integer isp) {
		SMSConfig.chinaMobileISP.set(isp);
	}

	public static Integer getChinaTelecomISP() {
		return chinaTelecomISP.get();
	}

	public static void setChinaTelecomISP(Integer isp) {
		SMSConfig.chinaTelecomISP.set(isp);
	}

	public static Integer getChinaUnicomISP() {
		return chinaUnicomISP.get();
	}

	public static void setChinaUnicomISP(Integer isp) {
		SMSConfig.chinaUnicomISP.set(isp);
	}
	
	/**
	 * Under specified, the patterns are tried in the order mobile, unicom, telecom, and the first
	 * match wins. Example under verifyCode: to=13812345678 with content lacking SMS_VERIFY_CODE_CN
	 * has last digit 8, which is even, so nonVerifyCodeISPOne is returned (1 by default).
	 */
	public static int decideISP(SMS sms) {
		String mobile = sms.getTo();
		if(currentPolicy.equals(SMS_POLICY_SPECIFIED)) {
			if(mobile.matches(cm))
				return chinaMobileISP.get();
			else if(mobile.matches(cu))
				return chinaUnicomISP.get();
			else if(mobile.matches(ct))
				return chinaTelecomISP.get();
		}
		String content = sms.getContent();
		// This runs under the random policy too. A non-digit last character throws
		// NumberFormatException, an empty number throws StringIndexOutOfBoundsException, and a
		// null number throws NullPointerException.
		int mobileNumberLast = Integer.valueOf(sms.getTo().substring(sms.getTo().length() -1));
		if(currentPolicy.equals(SMS_POLICY_CONTENT_VERIFY_CODE)) {
			if(content.contains(SMS_VERIFY_CODE_CN)) {
				if(mobileNumberLast % 2 == 0)
					return verifyCodeISPOne.get();
				else
					return verifyCodeISPTwo.get();
			} else {
				if(mobileNumberLast % 2 == 0)
					return nonVerifyCodeISPOne.get();
				else
					return nonVerifyCodeISPTwo.get();
			}
		}
		// This is reached under the random policy, or for unmatched numbers under the specified
		// policy. Counter values 0,1,2,3,4 give ISPs 0,1,3,4,0.
		return new int[] {SMS_ISP_EMAY, SMS_ISP_GUODU, SMS_ISP_DAHANTC, SMS_ISP_MENGWANG}[randomPolicyCounter.getAndIncrement() % SMS_ISP_NUM];
	}

	/**
	 * Only the policy changes. All provider settings keep their values for a later switch back.
	 */
	public static int changePolicyToRandom() {
		currentPolicy = SMS_POLICY_RANDOM;
		return 1;
	}
	
	public static int changePolicyToSpec() {
		currentPolicy = SMS_POLICY_SPECIFIED;
		// This resets all three carriers to SMS_ISP_EMAY.
		chinaMobileISP.set(SMS_ISP_EMAY);
		chinaTelecomISP.set(SMS_ISP_EMAY);
		chinaUnicomISP.set(SMS_ISP_EMAY);
		return 1;
	}
	
	/**
	 * Each value must be at most SMS_ISP_NUM, otherwise nothing changes and -1 is returned. For
	 * example, 4, 1, 3 returns 1, while cu=5 returns -1.
	 */
	public static int changePolicyToSpec(int cm, int ct, int cu) {
		if(cm <= SMS_ISP_NUM && ct <= SMS_ISP_NUM && cu <= SMS_ISP_NUM) {
			currentPolicy = SMS_POLICY_SPECIFIED;
			chinaMobileISP.set(cm);
			chinaTelecomISP.set(ct);
			chinaUnicomISP.set(cu);
		} else {
			logger.debug("修改短信ISP选择策略，参数异常");
			return -1;
		}
		return 1;
	}
	
	/**
	 * Only the even-digit providers are set here. The odd-digit ones keep their values and change
	 * only through their setters.
	 */
	public static int changePolicyToVerifyCodeSpec(int vc, int nvc) {
		if(vc <= SMS_ISP_NUM && nvc <= SMS_ISP_NUM) {
			currentPolicy = SMS_POLICY_CONTENT_VERIFY_CODE;
			verifyCodeISPOne.set(vc);
			nonVerifyCodeISPOne.set(nvc);
		} else {
			logger.debug("修改短信ISP选择策略，参数异常");
			return -1;
		}
		return 1;
	}
	
	/**
	 * An unrecognised policy string yields just the leading phrase, with no provider details.
	 */
	public static String getConfigStr() {
		StringBuffer sb = new StringBuffer();
		sb.append("当前采用");
		if(currentPolicy.equals(SMS_POLICY_RANDOM)) {
			sb.append("随机选择ISP");
		} else if (currentPolicy.equals(SMS_POLICY_SPECIFIED)) {
			sb.append("指定运营商ISP;");
			sb.append("移动：" + chinaMobileISP.get()+";");
			sb.append("联通：" + chinaUnicomISP.get()+";");
			sb.append("电信：" + chinaTelecomISP.get()+";");
		} else if (currentPolicy.equals(SMS_POLICY_CONTENT_VERIFY_CODE)) {
			sb.append("按短信内容是否含验证码选择ISP;");
			sb.append("验证码（尾号偶/奇）：" + verifyCodeISPOne.get() + "/" + verifyCodeISPTwo.get() + ";");
			sb.append("非验证码（尾号偶/奇）：" + nonVerifyCodeISPOne.get() + "/" + nonVerifyCodeISPTwo.get() + ";");
		}
		return sb.toString();
	}

	public static Integer getVerifyCodeISPOne() {
		return verifyCodeISPOne.get();
	}

	public static void setVerifyCodeISPOne(Integer verifyCodeISP) {
		SMSConfig.verifyCodeISPOne.set(verifyCodeISP);
	}

	public static Integer getNonVerifyCodeISPOne() {
		return nonVerifyCodeISPOne.get();
	}

	public static void setNonVerifyCodeISPOne(Integer nonVerifyCodeISP) {
		SMSConfig.nonVerifyCodeISPOne.set(nonVerifyCodeISP);
	}

	public static Integer getVerifyCodeISPTwo() {
		return verifyCodeISPTwo.get();
	}

	public static void setVerifyCodeISPTwo(Integer verifyCodeISP) {
		SMSConfig.verifyCodeISPTwo.set(verifyCodeISP);
	}

	public static Integer getNonVerifyCodeISPTwo() {
		return nonVerifyCodeISPTwo.get();
	}

	public static void setNonVerifyCodeISPTwo(Integer nonVerifyCodeISP) {
		SMSConfig.nonVerifyCodeISPTwo.set(nonVerifyCodeISP);
	}
}
