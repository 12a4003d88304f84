// Stand-in for the wear SDK's HiChain key provider (not served): keys provided per device.
package com.huawei.devicesdk.hichain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HiChainKeyProvider {
    private static final HiChainKeyProvider INSTANCE = new HiChainKeyProvider();
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public static HiChainKeyProvider getInstance() {
        return INSTANCE;
    }

    /** The provided key (hex), or null. */
    public String getKey(String identify) {
        return identify == null ? null : keys.get(identify);
    }

    /** Control: the provider holds this key (hex) for the device; null forgets it. */
    public void setKey(String identify, String key) {
        if (key == null) {
            keys.remove(identify);
        } else {
            keys.put(identify, key);
        }
    }
}
