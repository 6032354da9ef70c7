/*
 * Submits SMS messages to one HTTP gateway through XMLHttpClientUtil and reads the account's
 * balance and remaining message count. Every request method first sets the utility's server base
 * URL, then sends, checks the transport outcome with whetherSuccess, and reads the integer result
 * element from the XML reply; getCodeOfSMSSubmitResponse turns that code into an isSuccess flag.
 * Balance and count come from the same getBalance reply, parsed from its first sms element.
 * Failures are logged and turned into false, null or 0 rather than thrown.
 */
package com.pelviria.message.core.thirdprovider.smsg;

import com.ctc.smscloud.xml.http.RespInfo;
import com.ctc.smscloud.xml.http.utils.XMLHttpClientUtil;
import com.pelviria.message.api.entity.SMS;
import com.pelviria.message.core.thirdprovider.ThirdServSMSInterface;
import com.pelviria.message.core.utils.DateUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DahantcServImpl implements ThirdServSMSInterface {

	private static final Logger log = LoggerFactory.getLogger(DahantcServImpl.class);

	/**
	 * 提交下发短信返回参数
	 */
	public static Map<String, Object> getCodeOfSMSSubmitResponse(int statusCode) {
		// Returns a map with keys isSuccess and statusCodeDescription; any code not listed, such
		// as the 999 parse-failure value from getResponseStatus, yields false and an empty
		// description.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean isSuccess = false;
		String statusCodeDescription = "";
		switch (statusCode) {
		case 0:
			isSuccess = true;
			statusCodeDescription = "提交成功";
			break;
		case 1:
			statusCodeDescription = "账号无效";
			break;
		case 2:
			statusCodeDescription = "密码错误";
			break;
		case 3:
			statusCodeDescription = "msgid太长，不得超过64位";
			break;
		case 4:
			statusCodeDescription = "错误号码/现值运营商号码";
			break;
		case 5:
			statusCodeDescription = "手机号码个数超过最大限制(500个)";
			break;
		case 6:
			statusCodeDescription = "短信内容超过最大限制(350字)";
			break;
		case 7:
			statusCodeDescription = "扩展子号码无效";
			break;
		case 8:
			statusCodeDescription = "定时时间格式错误";
			break;
		case 14:
			statusCodeDescription = "手机号码为空";
			break;
		case 19:
			statusCodeDescription = "用户被禁发或禁用";
			break;
		case 20:
			statusCodeDescription = "ip鉴权失败";
			break;
		case 21:
			statusCodeDescription = "短信内容为空";
			break;
		case 97:
			statusCodeDescription = "接入方式错误";
			break;
		case 98:
			statusCodeDescription = "系统正忙";
			break;
		case 99:
			statusCodeDescription = "消息格式错误";
			break;
		}
		resultMap.put("isSuccess", isSuccess);
		resultMap.put("statusCodeDescription", statusCodeDescription);
		return resultMap;
	}

	/**
	 * 获取状态报告和上行返回参数
	 */
	public Map<String, Object> getCodeOfSMSSubmitReport(int statusCode) {
		// Same map shape as the submit table but with its own code meanings (3 here means requests
		// are too fast, not a long msgid); unlisted codes give false and an empty description.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean isSuccess = false;
		String statusCodeDescription = "";
		switch (statusCode) {
		case 0:
			isSuccess = true;
			statusCodeDescription = "成功";
			break;
		case 1:
			statusCodeDescription = "账号无效";
			break;
		case 2:
			statusCodeDescription = "密码错误";
			break;
		case 3:
			statusCodeDescription = "请求太快";
			break;
		case 4:
			statusCodeDescription = "手机号码无效";
			break;
		case 5:
			statusCodeDescription = "签名不合法";
			break;
		case 6:
			statusCodeDescription = "短信内容超过最大限制";
			break;
		case 9:
			statusCodeDescription = "请求来源地址无效";
			break;
		case 10:
			statusCodeDescription = "内容包含敏感词";
			break;
		case 11:
			statusCodeDescription = "余额不足";
			break;
		case 12:
			statusCodeDescription = "购买产品或订购还未生效或产品已暂停使用";
			break;
		case 13:
			statusCodeDescription = "账号被禁用或禁发";
			break;
		case 14:
			statusCodeDescription = "不支持该运营商";
			break;
		case 16:
			statusCodeDescription = "发送号码数没有达到该产品的最小发送数";
			break;
		case 19:
			statusCodeDescription = "黑名单号码";
			break;
		case 23:
			statusCodeDescription = "子号码无效";
			break;
		case 96:
			statusCodeDescription = "处理失败";
			break;
		case 97:
			statusCodeDescription = "接入方式错误";
			break;
		case 98:
			statusCodeDescription = "系统繁忙";
			break;
		case 99:
			statusCodeDescription = "消息格式错误";
			break;
		}
		resultMap.put("isSuccess", isSuccess);
		resultMap.put("statusCodeDescription", statusCodeDescription);
		return resultMap;
	}

	
	
	@Override
	public boolean sendSMSRequest(SMS message) {
		// The base URL is set through a static call on the utility class, so it is reapplied
		// before each request rather than relied on from an earlier call.
		XMLHttpClientUtil.setServerUrlBase("http://3tong.net");
		// The SMS id goes out as the message id, so result 3 applies if it exceeds 64; the
		// creation time is sent as yyyyMMddHHmmss.
		//发送短信
		RespInfo _respInfo = XMLHttpClientUtil.sendSms("YOUR_ACCOUNT", "YOUR_PASSWORD", message.getSmsId(),
				message.getTo(), message.getContent(), "【示例平台】", "5115", DateUtil.format_yyyyMMddHHmmss(message.getCreateTime()));
		if (XMLHttpClientUtil.whetherSuccess(_respInfo)) {
			// A transport success alone is not enough: the XML result must also be 0, because a
			// missing or unparsable result becomes 999 and maps to failure.
			Map<String, Object> respValue = getCodeOfSMSSubmitResponse(getResponseStatus(_respInfo.getRespVal()));
			if((boolean)respValue.get("isSuccess")) {
				log.info("请求大汉三通通道发送短信成功.");
				return true;
			}else {
				log.error("提交短信到大汉三通时发生错误，错误id="+message.getSmsId()+"错误描述："+_respInfo.getRespVal());
			}
		} else {
			log.error("通道异常：提交短信到大汉三通接口时发生错误，错误id="+message.getSmsId()+"错误描述："+_respInfo.getRespVal());
		}
		return false;
	}

	
	
	@Override
	public Double querySMSBalance(){

		XMLHttpClientUtil.setServerUrlBase("http://3tong.net");
		// 获取余额
		RespInfo _respInfo = XMLHttpClientUtil.getBalance("YOUR_ACCOUNT", "YOUR_PASSWORD");
		if (XMLHttpClientUtil.whetherSuccess(_respInfo)) {
			// The balance reply is judged with the submit-response table, so only result 0 counts
			// as success.
			Map<String, Object> respValue = getCodeOfSMSSubmitResponse(getResponseStatus(_respInfo.getRespVal()));
			if((boolean)respValue.get("isSuccess")) {
				log.info("查询大汉三通短信接口余额成功.");
				// Can still be null if the reply has no sms element or no amount inside it.
				return getResponseAmount(_respInfo.getRespVal());
			}else {
				log.error("查询大汉三通短信接口余额时发生错误，错误描述："+_respInfo.getRespVal());
			}
		} else {
			log.error("通道异常：查询大汉三通短信接口余额时发生错误，错误码id="+_respInfo.getHttpStatus()+"错误描述："+_respInfo.getRespVal());
		}
		// Callers receive null for both a transport failure and a non-zero result.
		return null;
	}

	
	
	@Override
	public int querySMSCountSurplus() {
		XMLHttpClientUtil.setServerUrlBase("http://3tong.net");
		// Same balance request as querySMSBalance; the count is read from the number field of that
		// reply.
		RespInfo _respInfo = XMLHttpClientUtil.getBalance("YOUR_ACCOUNT", "YOUR_PASSWORD");
		if (XMLHttpClientUtil.whetherSuccess(_respInfo)) {
			Map<String, Object> respValue = getCodeOfSMSSubmitResponse(getResponseStatus(_respInfo.getRespVal()));
			if((boolean)respValue.get("isSuccess")) {
				log.info("查询大汉三通短信接口短信剩余条数成功.");
				return getResponseNumber(_respInfo.getRespVal());
			}else {
				log.error("查询大汉三通短信接口短信剩余条数时发生错误，错误描述："+_respInfo.getRespVal());
			}
		} else {
			log.error("通道异常：查询大汉三通短信接口短信剩余条数时发生错误，错误码id="+_respInfo.getHttpStatus()+"错误描述："+_respInfo.getRespVal());
		}
		// 0 is returned on failure, which cannot be told apart from a real remaining count of
		// zero.
		return 0;
	}
	
	
	
	
	/**
	 * Sends one fixed test message directly, outside any Spring wiring, and on success logs the
	 * number parsed from the submit reply.
	 */
	public static void main(String[] args) {
		XMLHttpClientUtil.setServerUrlBase("http://3tong.net");
		SMS message = new SMS();
		message.setContent("尊敬的用户您好，这是测试信息1，请忽略！");
		message.setCreateTime(new Date());
		message.setSmsId("11111213");
		message.setTo("13000000000");
		//发送短信
		RespInfo _respInfo = XMLHttpClientUtil.sendSms("YOUR_ACCOUNT", "YOUR_PASSWORD", message.getSmsId(),
				message.getTo(), message.getContent(), "【示例平台】", "5115", DateUtil.format_yyyyMMddHHmmss(message.getCreateTime()));
		if (XMLHttpClientUtil.whetherSuccess(_respInfo)) {
			Map<String, Object> respValue = getCodeOfSMSSubmitResponse(getResponseStatus(_respInfo.getRespVal()));
			if((boolean)respValue.get("isSuccess")) {
				log.info("请求大汉三通通道发送短信成功."+getResponseNumber(_respInfo.getRespVal()));
			}else {
				log.error("提交短信到大汉三通时发生错误，错误id="+message.getSmsId()+"错误描述："+_respInfo.getRespVal());
			}
		} else {
			log.error("通道异常：提交短信到大汉三通接口时发生错误，错误id="+message.getSmsId()+"错误描述："+_respInfo.getRespVal());
		}
	}
	
	/**
	 * 解析返回的XML，禁止DOCTYPE声明以防外部实体注入
	 */
	private static Document parseResponse(String respVal) throws Exception {
		SAXReader reader = new SAXReader();
		// With this feature on, any reply carrying a DOCTYPE throws, and the calling parser
		// methods log it and fall back to their default values.
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(respVal));
	}
	
	/**
	 * 解析大汉三通的返回值
	 */
	public static int getResponseStatus(String respVal) {
		// 999 is the fallback when parsing fails or result is absent or not numeric
		// (Integer.valueOf on null throws); it matches no case in the code tables.
		int result = 999;
		try{
			Document doc = parseResponse(respVal);
			Element root = doc.getRootElement();
			result = Integer.valueOf(root.elementText("result"));
		}catch(Exception e) {
			log.error("解析大汉三通返回的XML出错："+respVal);
		}
		return result;
	}
	
	/**
	 * 解析大汉三通的返回值
	 */
	public static Double getResponseAmount(String respVal){
		Double result = null;
		try{
			Document doc = parseResponse(respVal);
			Element root = doc.getRootElement();
			// Only the first sms element is read; if there is none, get(0) throws and null is
			// returned. For a reply like
			// <response><result>0</result><sms><amount>12.5</amount><number>250</number></sms></response>
			// the loop yields 12.5, and if several amount children exist the last one wins.
			Element sms = root.elements("sms").get(0);
			for (Iterator<Element> j = sms.elementIterator(); j.hasNext();) {
				Element node = j.next();
				if("amount".equals(node.getName())) {
					result = Double.valueOf(node.getText());
				}
			}
		}catch(Exception e) {
			log.error("解析大汉三通返回的XML出错："+respVal);
		}
		return result;
	}
	
	/**
	 * 解析大汉三通的返回值
	 */
	public static int getResponseNumber(String respVal) {
		// Defaults to 0 when parsing fails or no number child is found; for the reply above it
		// returns 250, while a non-integer text such as 12.5 throws and leaves 0.
		int result = 0;
		try{
			Document doc = parseResponse(respVal);
			Element root = doc.getRootElement();
			Element sms = root.elements("sms").get(0);
			for (Iterator<Element> j = sms.elementIterator(); j.hasNext();) {
				Element node = j.next();
				if("number".equals(node.getName())) {
					result = Integer.valueOf(node.getText());
				}
			}
		}catch(Exception e) {
			log.error("解析大汉三通返回的XML出错："+respVal);
		}
		return result;
	}
	
}
