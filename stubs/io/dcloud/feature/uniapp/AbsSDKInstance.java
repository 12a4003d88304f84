// Stand-in for the uni-app runtime (not served): the page instance a module belongs to.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class AbsSDKInstance {
    /** Receives the global events a module fires; the host sets it. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    public AbsSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /** Sends a global event to every JS page listening for eventName. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (listener != null) {
            listener.onGlobalEvent(eventName, params);
        }
    }
}
