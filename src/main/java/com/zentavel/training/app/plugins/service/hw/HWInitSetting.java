/*
 * Sets up the IndustryWear service for one context and routes SDK connection state broadcasts to
 * the default device connect service. Each instance keeps the context and ServiceClient it was
 * built with. setCertPath and setLogEnable only log the SDK's answer. initReceiver asks the SDK to
 * report connection status and listens for its local broadcast; the static receiver turns each
 * broadcast into a DeviceConnectionStatusDto for connectionStatusChange.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentavel.training.app.plugins.domain.dto.DeviceConnectionStatusDto;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.util.WakeUpUtil;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.servicemanager.ServiceClient;

import java.util.Optional;

/**
 * Wraps the SDK service client for one context. The connection status receiver is shared by all
 * instances.
 */
public class HWInitSetting {

    private final Context context;

    public HWInitSetting(Context context) {
        this.context = context;
        // The ServiceClient is fetched once here and reused by the certificate and log calls.
        serviceClient = IndustryWear.getServiceClient(context);
    }

    private final ServiceClient serviceClient;

    public void setCertPath() {
        // The SDK is given a certificate file name; the result code and text only go to the log.
        serviceClient.setCertPath("gxtdg_training_app_2.cer", (i, s) -> XLogUtil.i("setCertPath------", i + " == " + s));
    }

    public void setLogEnable(boolean enable) {
        serviceClient.setLogSwitch(enable, (i, s) -> XLogUtil.i("setLogEnable------", i + " == " + s));
    }


    public void initReceiver() {
        // This asks the SDK to start reporting connection changes; those reports come back as the
        // local broadcast filtered below.
        IndustryWear.getDeviceConnectClient(context).registerConnectionStatusListener();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.health.industry.client.CONNECTION_STATE_CHANGED");
        // LocalBroadcastManager delivers only broadcasts sent inside this process, and the SDK
        // listener is registered before the receiver. The shared receiver is registered once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 接收设备连接状态改变消息
     */
    private static final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // The static receiver sees only the context that delivers the broadcast, so it reaches the
        // connect service through SDKFactory rather than through an instance field.
        @Override
        public void onReceive(Context context, Intent intent) {
            XLogUtil.i("broadcastReceiver", intent.getAction());
            if (intent.getAction().equals("com.huawei.health.industry.client.CONNECTION_STATE_CHANGED")) {
                String did = intent.getStringExtra("deviceId");
                String name = intent.getStringExtra("deviceName");
                String mac = intent.getStringExtra("mac");
                // The status extra arrives as a string; when it is absent the value becomes -1 and
                // the broadcast is ignored, e.g. "2" gives 2.
                int status = Optional.ofNullable(intent.getStringExtra("connectionStatus")).map(Integer::parseInt).orElse(-1);
                XLogUtil.i("registerReceiver: ", name + ",connectionStatus=" + status + ",mac= " + mac + ",deviceId= " + did);
                if (status == -1) {
                    return;
                }
                // Status 2 also starts the upload service before the DTO is forwarded; other
                // statuses are only forwarded.
                if (status == 2) {
                    WakeUpUtil.startUploadService(context, null);
                }
                DeviceConnectionStatusDto deviceConnectionStatusDto = new DeviceConnectionStatusDto();
                deviceConnectionStatusDto.setDeviceConnectState(status);
                deviceConnectionStatusDto.setDeviceName(name);
                deviceConnectionStatusDto.setDeviceMac(mac);
                deviceConnectionStatusDto.setUuid(did);
                // The built DTO flows to connectionStatusChange, which publishes it and pushes it
                // to the stored add-device callback.
                SDKFactory.getDefaultDeviceConnectService().connectionStatusChange(deviceConnectionStatusDto, context);
            }
        }
    };

}
