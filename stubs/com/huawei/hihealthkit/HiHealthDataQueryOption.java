// Stand-in for HMS Health Kit (not served): options of a data query (none are used by the project).
package com.huawei.hihealthkit;

public class HiHealthDataQueryOption {
    public HiHealthDataQueryOption() {
    }
}
