/*
 * Sends voice verification codes through a CCPRestSDK client and reports the outcome as a boolean
 * for ThirdServVoiceInterface. init configures the client with the fixed host, port, account and
 * app id, and it must run before any other method, because every other method delegates to
 * restAPI. sendVoiceRequest turns an empty reply, an error status or any exception into false.
 */
package com.pelviria.message.core.thirdprovider.voice;

import com.cloopen.rest.sdk.CCPRestSDK;
import com.pelviria.message.api.entity.VoiceMsg;
import com.pelviria.message.core.thirdprovider.ThirdServVoiceInterface;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YuntongxunServImpl implements ThirdServVoiceInterface {

	private static final Logger log = LoggerFactory.getLogger(YuntongxunServImpl.class);
		
	private static final String SERVER_HOST = "sandboxapp.cloopen.com"; //沙盒
	private static final String SERVER_PORT = "8883";
	//沙盒
	private static final String ACCOUNT_SID= "YOUR_ACCOUNT_SID";
	private static final String AUTH_TOKEN = "YOUR_AUTH_TOKEN";
	private static final String APPID="YOUR_APP_ID";
	
	/**
	 * Null until init runs. Calling a wrapper earlier throws NullPointerException, which
	 * sendVoiceRequest catches and reports as false.
	 */
	private CCPRestSDK restAPI = null;
	
	public void init(){
		restAPI = new CCPRestSDK();
		restAPI.init(SERVER_HOST, SERVER_PORT);
		restAPI.setAccount(ACCOUNT_SID,AUTH_TOKEN);
		restAPI.setAppId(APPID);
	}
	
	public HashMap<String, Object> voiceVerify(String verifyCode, String to, String displayNum,
			String playTimes, String respUrl){
		return restAPI.voiceVerify(verifyCode, to, displayNum, playTimes, respUrl);
	}
	
	public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
		return restAPI.sendTemplateSMS(to, templateId, datas);
	}
	
	public HashMap<String, Object> queryAccountInfo() {
		return restAPI.queryAccountInfo();
	}

	public HashMap<String, Object> billRecords(String date, String keywords) {
		return restAPI.billRecords(date, keywords);
	}

	@Override
	public boolean sendVoiceRequest(VoiceMsg voiceMsg) {
		try {
			// The message content is sent as the code and the receive phone as the target. The
			// display number and the callback URL are empty, and the play count is fixed at 3.
			HashMap<String, Object> resultMap = voiceVerify(voiceMsg.getMsgContent(), voiceMsg.getReceivePhone(), 
					"", "3", "");
			// True only when the response carries the success statusCode 000000; an error status is
			// logged with the map and gives false.
			if(resultMap == null || resultMap.isEmpty()) {
				log.error("to=" + voiceMsg.getReceivePhone() + "," + "语音验证码request无响应,请尽快排查原因(网络、云通讯提供商)");
				return false;
			} else {
				log.info("to=" + voiceMsg.getReceivePhone() + "," + resultMap);
				return "000000".equals(resultMap.get("statusCode"));
			}
		} catch (Exception e) {
			log.error("to=" + voiceMsg.getReceivePhone() + "," + "语音验证请求发生异常:",e);
			return false;
		}
	}
}
