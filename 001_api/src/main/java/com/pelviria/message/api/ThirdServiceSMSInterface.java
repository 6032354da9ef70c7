/*
 * Declares per-channel lookups of a third-party SMS account's remaining balance and messages.
 */
package com.pelviria.message.api;

public interface ThirdServiceSMSInterface {
	/**
	 * 查询第三方渠道短信余额
	 */
	public Double querySMSBalance(int channel);
	/**
	 * 查询第三方渠道短信余可用条数
	 */
	public int querySMSCountSurplus(int channel);
}
