// Stand-in for the HW wear SDK client (not served): the result callback of every SDK call.
package com.huawei.health.industry.client.callback;

public interface ServiceCallback {
    void onResult(int code, String text);
}
