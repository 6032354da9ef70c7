/*
 * Supplies the log name, base address and credentials that the inherited balance queries send.
 */
package com.pelviria.message.core.thirdprovider.smsg;

/**
 * 梦网短信通道：查询余额与剩余条数
 */
public class MengwangServImpl extends AbstractBalanceQueryServImpl {

	public MengwangServImpl() {
		super("梦网", "http://montnets.com", "YOUR_ACCOUNT", "YOUR_PASSWORD");
	}
}
