/*
 * Point-to-point messaging with the watch. sendP2PMsg sends a typed envelope and reports through a
 * P2PDto callback, while subscribe and unsubscribe manage callbacks for incoming messages. For HW,
 * SDKFactory serves this through SportService.
 */
package com.zentavel.training.app.plugins.service;

import com.zentavel.training.app.plugins.domain.bo.P2PBo;
import com.zentavel.training.app.plugins.domain.dto.P2PDto;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

/**
 * 手表点对点消息服务
 */
public interface P2PService extends SDKService {
    void sendP2PMsg(P2PBo<?> bo, IBaseSensorCallback<P2PDto> callback);

    void subscribeP2PMsg(IBaseSensorCallback<P2PDto> callback);

    void unSubscribeP2PMsg(IBaseSensorCallback<P2PDto> callback);
}
