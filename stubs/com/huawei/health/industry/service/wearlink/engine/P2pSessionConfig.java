// Stand-in for the wear SDK's device link (not served): which watch app a P2P session talks to.
package com.huawei.health.industry.service.wearlink.engine;

import com.huawei.unitedevice.constant.WearEngineModule;

public class P2pSessionConfig {
    public WearEngineModule module;
    public String packageName;
    public String appType;
}
