package com.pelviria.message.core.thirdprovider;

import com.pelviria.message.api.ThirdServiceSMSInterface;
import com.pelviria.message.core.thirdprovider.smsg.DahantcServImpl;
import com.pelviria.message.core.thirdprovider.smsg.EmayServImpl;
import com.pelviria.message.core.thirdprovider.smsg.GuoduServImpl;
import com.pelviria.message.core.thirdprovider.smsg.MengwangServImpl;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Routes queries by smsISP: 0 to emayServImpl, 1 to guoduServImpl, 3 to dahantcServImpl, 4 to
 * mengwangServImpl.
 */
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
		if(smsISP == 0) {
			return emayServImpl.querySMSBalance();
		}else if(smsISP == 3) { 
			return dahantcServImpl.querySMSBalance();
		}else if(smsISP==1) {
			return guoduServImpl.querySMSBalance();
		}else if(smsISP==4){
			return mengwangServImpl.querySMSBalance();
		}
		// -1 marks an unknown smsISP; a known provider's result is passed back unchanged, null
		// included.
		return Double.valueOf("-1");
	}

	/**
	 * 查询短信剩余数量的接口
	 */
	public int querySMSCountSurplus(int smsISP) {
		if(smsISP == 0) {
			return emayServImpl.querySMSCountSurplus();
		}else if(smsISP == 3) { 
			return dahantcServImpl.querySMSCountSurplus();
		}else if(smsISP == 1) {
			return guoduServImpl.querySMSCountSurplus();
		}else if(smsISP == 4) {
			return mengwangServImpl.querySMSCountSurplus();
		}
		// -1 marks an unknown smsISP; dahantcServImpl itself returns 0 when its query fails.
		return -1;
	}

}
