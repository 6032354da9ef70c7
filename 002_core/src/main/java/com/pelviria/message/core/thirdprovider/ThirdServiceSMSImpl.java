/*
 * Routes balance and remaining-count queries to one of four SMS provider beans, picked by
 * comparing an integer provider code with SMSConfig constants; Spring fills the provider fields by
 * autowiring before any call. An unmatched code reaches no provider and gets -1 back.
 */
package com.pelviria.message.core.thirdprovider;

import com.pelviria.message.api.ThirdServiceSMSInterface;
import com.pelviria.message.core.thirdprovider.smsg.DahantcServImpl;
import com.pelviria.message.core.thirdprovider.smsg.EmayServImpl;
import com.pelviria.message.core.thirdprovider.smsg.GuoduServImpl;
import com.pelviria.message.core.thirdprovider.smsg.MengwangServImpl;
import com.pelviria.message.core.utils.SMSConfig;

import org.springframework.beans.factory.annotation.Autowired;

public class ThirdServiceSMSImpl implements ThirdServiceSMSInterface{
	
	@Autowired
	private DahantcServImpl dahantcServImpl;
	@Autowired
	private EmayServImpl emayServImpl;
	@Autowired
	private GuoduServImpl guoduServImpl;
	@Autowired
	private MengwangServImpl mengwangServImpl;
	
	/**
	 * 查询短信余额的接口
	 */
	public Double querySMSBalance(int smsISP) {
		// Checks run top to bottom and the first matching constant wins; a provider's own failure
		// value, such as null, is passed through unchanged.
		if(smsISP == SMSConfig.SMS_ISP_EMAY) {
			return emayServImpl.querySMSBalance();
		}else if(smsISP == SMSConfig.SMS_ISP_DAHANTC) { 
			return dahantcServImpl.querySMSBalance();
		}else if(smsISP == SMSConfig.SMS_ISP_GUODU) {
			return guoduServImpl.querySMSBalance();
		}else if(smsISP == SMSConfig.SMS_ISP_MENGWANG){
			return mengwangServImpl.querySMSBalance();
		}
		return Double.valueOf(-1);
	}

	/**
	 * 查询短信剩余数量的接口
	 */
	public int querySMSCountSurplus(int smsISP) {
		if(smsISP == SMSConfig.SMS_ISP_EMAY) {
			return emayServImpl.querySMSCountSurplus();
		}else if(smsISP == SMSConfig.SMS_ISP_DAHANTC) { 
			return dahantcServImpl.querySMSCountSurplus();
		}else if(smsISP == SMSConfig.SMS_ISP_GUODU) {
			return guoduServImpl.querySMSCountSurplus();
		}else if(smsISP == SMSConfig.SMS_ISP_MENGWANG) {
			return mengwangServImpl.querySMSCountSurplus();
		}
		// -1 only marks an unknown code; a provider may signal failure in its own way, for example
		// with 0.
		return -1;
	}

}
