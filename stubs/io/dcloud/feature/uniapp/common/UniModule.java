// Stand-in for the uni-app runtime (not served): the base class of native modules.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    /** The page instance; the runtime sets both fields to the same instance. */
    public AbsSDKInstance mUniSDKInstance;
    public AbsSDKInstance mWXSDKInstance;

    public void setSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
        mWXSDKInstance = instance;
    }

    /** The runtime forwards the activity's results to every module. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The runtime forwards the activity's permission results to every module. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
