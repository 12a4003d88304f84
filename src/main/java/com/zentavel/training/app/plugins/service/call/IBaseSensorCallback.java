package com.zentavel.training.app.plugins.service.call;

import com.zentavel.training.app.plugins.domain.dto.BaseDto;

/**
 *
 * @param <T> 具体业务的 DTO 对象，都应该继承 BaseDto。
 *           即： T extends BaseDto
 * @description 基础的设备数据回调的类
 */
public interface IBaseSensorCallback<T extends BaseDto> {
    /**
     * 需要监听的消息类型，默认不指定
     */
    default Integer listenMsgType() {
        // Null leaves the message type unspecified. Every method has a default, so implementers
        // override only the events they need.
        return null;
    }

    /**
     * @param dto       该传感器的消息体
     */
    default void call(T dto) {
    }

    /**
     * 订阅成功的回调
     */
    default void subSuccessCall() {

    }

    /**
     * 订阅失败的回调
     */
    default void subFailCall(String message) {

    }
}
