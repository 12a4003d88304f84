// Stand-in for the wear SDK's device link utilities (not served).
package com.huawei.devicesdk.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
