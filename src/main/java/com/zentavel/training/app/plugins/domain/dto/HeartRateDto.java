/*
 * One heart-rate reading with its timestamp, delivered to HeartRateService subscribers.
 */
package com.zentavel.training.app.plugins.domain.dto;

/**
 * 心率数据
 */
public class HeartRateDto extends BaseDto {

    /**
     * Both fields are boxed and stay null until set, so check them before unboxing.
     */
    private Integer heartRate;
    private Long timestamp;

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
