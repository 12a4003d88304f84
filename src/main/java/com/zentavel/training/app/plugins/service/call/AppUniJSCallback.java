/*
 * Callback that takes one result object per invoke call; the services here pass it JsonResultGen
 * results.
 */
package com.zentavel.training.app.plugins.service.call;

public interface AppUniJSCallback {
    void invoke(Object result);
}
