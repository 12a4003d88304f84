// Stand-in for the TD wear SDK (not served): one-shot answer of a request, a status code (0 = ok) and its data.
package com.tdtech.iwear.listener;

public interface ResultCallback {
    void onResult(int resultCode, Object data);
}
