// Stand-in for the wear SDK's service side (not served): the service core the managers share; nothing of it is used here.
package com.huawei.health.industry.service.manager.servicemanager;

public final class ServiceCore {
    private static final ServiceCore INSTANCE = new ServiceCore();

    public static ServiceCore getInstance() {
        return INSTANCE;
    }
}
