// Stand-in for HMS Health Kit (not served): listener of live sport data (registration result, then state changes and samples).
package com.huawei.hihealthkit.data.store;

import android.os.Bundle;

public interface HiSportDataCallback {
    /** Outcome of register / unregister: 0 = ok. */
    void onResult(int resultCode);

    /** state 2: a live sample in the bundle; 1 paused, 3 resumed, 4 stopped. */
    void onDataChanged(int state, Bundle bundle);
}
