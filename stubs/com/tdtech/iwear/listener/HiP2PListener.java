// Stand-in for the TD wear SDK (not served): listener of the phone-watch P2P channel (subscription result and incoming messages).
package com.tdtech.iwear.listener;

public interface HiP2PListener {
    /** A message from the watch: status 0 and a JSON text {type, from, data}. */
    void onNotifyMsg(int statusCode, String message);

    /** Outcome of the subscribe / unsubscribe request: 0 = ok. */
    void onResult(int statusCode, String message);
}
