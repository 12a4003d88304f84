// Stand-in for the wear SDK's HiChain authentication (not served): the session keys it agreed with devices.
package com.huawei.devicesdk.hichain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HiChainAuthManager {
    private static final HiChainAuthManager INSTANCE = new HiChainAuthManager();
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();

    public static HiChainAuthManager getInstance() {
        return INSTANCE;
    }

    /** The session key (hex), or null before an authentication. */
    public String getSessionKey(String identify) {
        return identify == null ? null : sessionKeys.get(identify);
    }

    /** Control: an authentication with the device agreed on this session key (hex); null forgets it. */
    public void setSessionKey(String identify, String key) {
        if (key == null) {
            sessionKeys.remove(identify);
        } else {
            sessionKeys.put(identify, key);
        }
    }
}
