package com.zentavel.training.app.call;

import com.zentavel.training.app.api.ServerResult;

/**
 * 服务端应答回调
 */
public interface ServerCallback {
    <T> void invoke(ServerResult<T> result);
}
