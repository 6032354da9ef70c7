package com.pelviria.message.core.thirdprovider;

import com.pelviria.message.api.entity.VoiceMsg;

/**
 * 定义语音服务的接口
 */
public interface ThirdServVoiceInterface {

	/**
	 * 请求语音通道服务
	 * @param message
	 * @return
	 */
	public boolean sendVoiceRequest(VoiceMsg message);
}
