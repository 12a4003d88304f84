// Stand-in for the wear SDK's service side (not served): hears a device's connection changes.
package com.huawei.health.industry.service.manager.servicemanager;

import com.huawei.unitedevice.entity.UniteDevice;

public interface ConnectStatusListener {
    void onConnectStatusChanged(UniteDevice device, int status);
}
