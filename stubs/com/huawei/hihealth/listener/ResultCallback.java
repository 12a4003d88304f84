// Stand-in for HMS Health Kit (not served): one-shot answer of a request, a result code (0 = ok) and its detail (never null).
package com.huawei.hihealth.listener;

public interface ResultCallback {
    void onResult(int resultCode, Object resultDetail);
}
