// Stand-in for the wear SDK's device link (not served): hears the P2P messages a watch app sends.
package com.huawei.unitedevice.p2p;

public interface P2pReceiver {
    void onReceiveMessage(String deviceId, byte[] message);
}
