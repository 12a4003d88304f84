// Stand-in for the wear SDK's service side (not served): the sensor data channels, their processors per device id.
package com.huawei.health.industry.service.manager.servicemanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EngineChannelMgr {
    private static final EngineChannelMgr INSTANCE = new EngineChannelMgr();

    public final Map<String, Object> sensorProcessorCache = new ConcurrentHashMap<>();

    public static EngineChannelMgr getInstance() {
        return INSTANCE;
    }
}
