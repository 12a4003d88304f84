// Stand-in for the wear SDK's service side (not served): the middleware between the device manager and the SDK client.
package com.huawei.health.industry.service.middleware;

import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.service.manager.devicemanager.DeviceStateCallback;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.health.industry.service.manager.servicemanager.DictionaryServiceMgr;
import com.huawei.health.industry.service.manager.servicemanager.FitnessManager;
import com.huawei.health.industry.service.manager.servicemanager.SystemNotificationMgr;
import com.huawei.health.industry.service.manager.servicemanager.opendata.workout.WorkoutDataSyncMgr;

public class MiddleWareImpl {
    /** The SDK client's callback for connection changes. */
    public ServiceCallback connectStatusCallback;

    /** Starts the middleware: it hears the device manager's connection changes and device data from now on. */
    public MiddleWareImpl(ServiceCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
        UniteDeviceManager.getInstance().deviceStateCallback = new DeviceStateCallbackImpl(this);
    }

    public static boolean isSystemNotificationMgrStarted(MiddleWareImpl middleWare) {
        return SystemNotificationMgr.isStarted;
    }

    /** Hands each device frame to the manager of its service. */
    public static class DeviceStateCallbackImpl implements DeviceStateCallback {
        public final MiddleWareImpl this$0;

        DeviceStateCallbackImpl(MiddleWareImpl middleWare) {
            this$0 = middleWare;
        }

        @Override
        public void onDeviceDataReportStatus(DeviceInfo deviceInfo, int length, byte[] content) {
            if (length < 2) {
                return;
            }
            if (content[0] == 7) {
                FitnessManager.InstanceHolder.INSTANCE.onDataReceived(deviceInfo, content);
            } else if (content[0] == WorkoutDataSyncMgr.SERVICE_ID) {
                WorkoutDataSyncMgr.Holder.INSTANCE.query.onDataReceived(deviceInfo, content);
            } else if (content[0] == DictionaryServiceMgr.SERVICE_ID) {
                DictionaryServiceMgr.getInstance().query.onDataReceived(deviceInfo, content);
            }
        }
    }
}
