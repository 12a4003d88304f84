/*
 * Generic envelope passed to P2PService.sendP2PMsg. It holds a numeric message type and a payload
 * of any type.
 */
package com.zentavel.training.app.plugins.domain.bo;

/**
 * 点对点消息体
 */
public class P2PBo<T> {

    /**
     * Boxed, so it stays null until it is set.
     */
    private Integer messageType;
    private T data;

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
