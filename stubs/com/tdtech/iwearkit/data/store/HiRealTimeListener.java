// Stand-in for the TD wear SDK (not served): listener of a real-time reading (heart rate).
package com.tdtech.iwearkit.data.store;

public interface HiRealTimeListener {
    /** One reading: a status (0 or 100000 ok) and a JSON text {heartRate, timestamp}. */
    void onChange(int statusCode, String data);

    /** Outcome of the start / stop request: 0 = ok. */
    void onResult(int state);
}
