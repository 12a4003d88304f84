/*
 * Checks the setting module's calls against a paired and bound watch. A switch written by set is
 * the one get reads back. A message sent to the watch is answered twice under the same call: once
 * on sending, once when the watch gives feedback. Calls with no bound device fail with code 500,
 * while sendTest needs no device at all.
 */
package com.zentavel.training.app;

import java.util.List;

import org.junit.Test;

public class SettingModuleTest extends HostTestBase {

    @Test
    public void switchSetIsWhatGetReads() throws Exception {
        pairAndBind();
        List<String> out = run("SettingModule.setDeviceSwitch {\"item\":\"wearDetect\",\"switchStatus\":1}",
                "SettingModule.getDeviceSwitch {\"item\":\"wearDetect\"}");
        // Call numbers count across the whole test, so after pairAndBind's calls the first call
        // here is #4.
        assertPrinted(out, "<- SettingModule.setDeviceSwitch#4 {\"msg\":\"success\",\"code\":200,\"data\":{\"item\":\"wearDetect\",\"switchStatus\":1}}");
        assertPrinted(out, "<- SettingModule.getDeviceSwitch#5 {\"msg\":\"success\",\"code\":200,\"data\":{\"item\":\"wearDetect\",\"switchStatus\":1}}");
    }

    @Test
    public void deviceMessageThenFeedbackAs202() throws Exception {
        pairAndBind();
        // answerMessage makes the watch give feedback 1. It arrives as a second answer to call #4,
        // with code 202 and that value as data.
        List<String> out = run("SettingModule.sentDeviceMsg {\"item\":\"message\",\"content\":\"集合\"}",
                "stub com.huawei.health.industry.client.SimulatedWatches.answerMessage [\"" + MAC + "\",1]");
        // assertPrinted matches any line containing the text, so the first answer is checked only
        // up to its code.
        assertPrinted(out, "<- SettingModule.sentDeviceMsg#4 {\"msg\":\"success\",\"code\":200");
        assertPrinted(out, "<- SettingModule.sentDeviceMsg#4 {\"msg\":\"操作反馈\",\"code\":202,\"data\":1}");
    }

    @Test
    public void sendTestAnswersWithoutDevice() throws Exception {
        assertPrinted(run("SettingModule.sendTest {}"), "<- SettingModule.sendTest#1 {\"code\":\"插件 sendTest 调用成功\"}");
    }

    @Test
    public void noBoundDeviceFails() throws Exception {
        // Both calls fail on the missing device id before anything is sent to a watch.
        List<String> out = run("SettingModule.getDeviceSwitch {\"item\":\"wearDetect\"}", "grant",
                "SettingModule.sentDeviceMsg {\"item\":\"message\"}");
        assertPrinted(out, "<- SettingModule.getDeviceSwitch#1 {\"msg\":\"设备的Id不能为空！\",\"code\":500}");
        assertPrinted(out, "<- SettingModule.sentDeviceMsg#2 {\"msg\":\"设备的Id不能为空！\",\"code\":500}");
    }
}
