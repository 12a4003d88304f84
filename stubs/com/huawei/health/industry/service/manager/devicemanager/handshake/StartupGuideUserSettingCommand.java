// Stand-in for the wear SDK's service side (not served): the handshake step that waits for the person's startup guide choice.
package com.huawei.health.industry.service.manager.devicemanager.handshake;

import java.util.concurrent.CountDownLatch;

public class StartupGuideUserSettingCommand {
    /** The choice (command 1.48's content), set before the latch opens. */
    public volatile byte[] userSelectContent;
    public final CountDownLatch userSelectLatch = new CountDownLatch(1);
}
