// Stand-in for the wear SDK's service side (not served): the handshake a connecting device goes through, step by step.
package com.huawei.health.industry.service.manager.devicemanager.handshake;

import java.util.List;
import java.util.function.Supplier;

public class HandshakeManager {
    private volatile Object currentCommand;

    public static class InstanceHolder {
        public static final HandshakeManager INSTANCE = new HandshakeManager();
    }

    public static HandshakeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The steps, in order; the device link runs them as a device connects. */
    public List<Supplier<Object>> getHandshakeConfig() {
        return List.of(StartupGuideUserSettingCommand::new);
    }

    /** The step the handshake is at. */
    public Object getCurrentCommand() {
        return currentCommand;
    }

    public void setCurrentCommand(Object command) {
        currentCommand = command;
    }
}
