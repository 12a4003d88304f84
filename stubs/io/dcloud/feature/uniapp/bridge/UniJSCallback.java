// Stand-in for the uni-app runtime (not served): the JS callback handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the call once; the runtime then drops the callback. */
    void invoke(Object data);

    /** Answers the call and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
