/*
 * Carries only an integer video type. It does not extend BaseDto, so it cannot be the message type
 * of a BaseTopic.
 */
package com.zentavel.training.app.plugins.domain.dto;

/**
 * 视频通话消息
 */
public class P2PVedioDto {

    private int videoType;

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
