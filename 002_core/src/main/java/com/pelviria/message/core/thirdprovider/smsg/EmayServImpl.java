/*
 * Points the inherited balance queries at this channel's gateway, with fixed account constants.
 */
package com.pelviria.message.core.thirdprovider.smsg;

/**
 * 亿美短信通道：查询余额与剩余条数
 */
public class EmayServImpl extends AbstractBalanceQueryServImpl {

	public EmayServImpl() {
		super("亿美", "http://emay.cn", "YOUR_ACCOUNT", "YOUR_PASSWORD");
	}
}
