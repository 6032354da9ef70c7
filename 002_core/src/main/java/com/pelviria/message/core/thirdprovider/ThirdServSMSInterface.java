package com.pelviria.message.core.thirdprovider;

import com.pelviria.message.api.entity.SMS;

/**
 * 定义第三方服务短信服务的接口
 */
public interface ThirdServSMSInterface {

	/**
	 * 请求短信通道发送短信
	 * @param message
	 * @return
	 */
	public boolean sendSMSRequest(SMS message);
	
	/**
	 * 查询通道短信余额
	 * @return
	 */
	public Double querySMSBalance();
	
	/**
	 * 查询通道剩余短信数量
	 * @return
	 */
	public int querySMSCountSurplus();
	
}
