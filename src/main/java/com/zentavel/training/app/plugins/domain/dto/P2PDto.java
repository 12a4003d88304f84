/*
 * Payload of a point-to-point message, kept as a raw string for P2PService callbacks to parse.
 */
package com.zentavel.training.app.plugins.domain.dto;

/**
 * 点对点消息
 */
public class P2PDto extends BaseDto {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
