/*
 * Hands out one lazily created, process-wide service object per service kind and SDK, held in a
 * concurrent map. Each getter picks the TD class only for SDKEnum.TD and the HW class otherwise.
 * The getDefault variants ask for HW, so getDefaultHeartRateService() and
 * getHeartRateService(SDKEnum.HW) return the same object. Because instances are shared, any state
 * a service keeps, such as its context, is seen by every caller.
 */
package com.zentavel.training.app.plugins.service;

import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.service.hw.DeviceConnectServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.DeviceSettingServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.HealthKitServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.HeartRateServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.HistoryDataServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.SportServiceHWImpl;
import com.zentavel.training.app.plugins.service.td.DeviceConnectServiceTDImpl;
import com.zentavel.training.app.plugins.service.td.HeartRateServiceTDImpl;
import com.zentavel.training.app.plugins.service.td.HistoryDataServiceTDImpl;
import com.zentavel.training.app.plugins.service.td.P2PServiceTDImpl;
import com.zentavel.training.app.plugins.service.td.SportServiceTDImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 服务工厂：每种服务每个SDK一个共享实例，默认为华为SDK
 */
public class SDKFactory {

    /**
     * Values are stored as Object. Each key prefix is used by exactly one getter, which keeps the
     * unchecked cast in instance consistent.
     */
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T> T instance(String name, SDKEnum sdk, Supplier<T> creator) {
        // computeIfAbsent runs creator at most once per key, so concurrent first calls all receive
        // the same object. The key joins the name and the enum name, for example "heartRate-TD". A
        // null sdk selects the HW class but is cached under a key ending in null.
        return (T) INSTANCES.computeIfAbsent(name + "-" + sdk, key -> creator.get());
    }

    public static DeviceConnectService getDefaultDeviceConnectService() {
        return getDeviceConnectService(SDKEnum.HW);
    }

    public static DeviceConnectService getDeviceConnectService(SDKEnum sdk) {
        return instance("deviceConnect", sdk, sdk == SDKEnum.TD ? DeviceConnectServiceTDImpl::new : DeviceConnectServiceHWImpl::new);
    }

    public static DeviceSettingService getDefaultDeviceSettingService() {
        // Only an HW class exists for settings and health kit, so these getters take no SDK
        // parameter.
        return instance("deviceSetting", SDKEnum.HW, DeviceSettingServiceHWImpl::new);
    }

    public static HealthKitService getDefaultHealthKitService() {
        return instance("healthKit", SDKEnum.HW, HealthKitServiceHWImpl::new);
    }

    public static HeartRateService getDefaultHeartRateService() {
        return getHeartRateService(SDKEnum.HW);
    }

    public static HeartRateService getHeartRateService(SDKEnum sdk) {
        return instance("heartRate", sdk, sdk == SDKEnum.TD ? HeartRateServiceTDImpl::new : HeartRateServiceHWImpl::new);
    }

    public static HistoryDataService getDefaultHistoryDataService() {
        return getHistoryDataService(SDKEnum.HW);
    }

    public static HistoryDataService getHistoryDataService(SDKEnum sdk) {
        return instance("historyData", sdk, sdk == SDKEnum.TD ? HistoryDataServiceTDImpl::new : HistoryDataServiceHWImpl::new);
    }

    public static SportService getDefaultSportService() {
        return getSportService(SDKEnum.HW);
    }

    public static SportService getSportService(SDKEnum sdk) {
        return instance("sport", sdk, sdk == SDKEnum.TD ? SportServiceTDImpl::new : SportServiceHWImpl::new);
    }

    /**
     * 华为SDK的点对点消息由运动消息服务承担
     */
    public static P2PService getP2PService(SDKEnum sdk) {
        // TD gets its own "p2p-TD" instance. Any other value returns the sport instance, so
        // getP2PService(SDKEnum.HW) is the same object as getDefaultSportService().
        return sdk == SDKEnum.TD ? instance("p2p", sdk, P2PServiceTDImpl::new) : getSportService(sdk);
    }
}
