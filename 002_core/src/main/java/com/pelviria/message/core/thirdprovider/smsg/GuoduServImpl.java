/*
 * Fixes the gateway address, log name and login that the inherited queries use.
 */
package com.pelviria.message.core.thirdprovider.smsg;

/**
 * 国都短信通道：查询余额与剩余条数
 */
public class GuoduServImpl extends AbstractBalanceQueryServImpl {

	public GuoduServImpl() {
		super("国都", "http://guodulink.net", "YOUR_ACCOUNT", "YOUR_PASSWORD");
	}
}
