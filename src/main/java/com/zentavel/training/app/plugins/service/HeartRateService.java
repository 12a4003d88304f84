/*
 * Live heart-rate stream. subscribeHeartRate registers a callback for HeartRateDto readings, and
 * unsubscribeHeartRate takes a callback to remove.
 */
package com.zentavel.training.app.plugins.service;

import com.zentavel.training.app.plugins.domain.dto.HeartRateDto;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

/**
 * 心率监听服务
 */
public interface HeartRateService extends SDKService {
    void subscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback);

    void unsubscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback);
}
