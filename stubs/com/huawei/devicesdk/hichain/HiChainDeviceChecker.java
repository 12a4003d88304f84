// Stand-in for the wear SDK's HiChain authentication (not served): whether a device talks through a HiChain session.
package com.huawei.devicesdk.hichain;

public final class HiChainDeviceChecker {
    private HiChainDeviceChecker() {
    }

    public static boolean isHiChainDevice(String identify) {
        return HiChainAuthManager.getInstance().getSessionKey(identify) != null;
    }
}
