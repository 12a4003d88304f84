// Stand-in for the wear SDK's common model (not served): the application context the SDK works in.
package com.huawei.hwcommonmodel.application;

import android.content.Context;

public final class BaseApplication {
    private static volatile Context context;

    private BaseApplication() {
    }

    public static Context getContext() {
        return context;
    }

    /** The app hands its context to the SDK as it starts. */
    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
