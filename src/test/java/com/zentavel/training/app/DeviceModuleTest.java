/*
 * Exercises the device module through the host's command lines: each test queues calls such as
 * init, addDevice or bindDevice, then checks the printed answer lines or the cached device. The
 * number after "#" counts module calls since the host was created and skips stub, grant and deny
 * lines, so after pairAndBind (init #1, addDevice #2, bindDevice #3) the next call is #4. Later
 * asynchronous answers reuse the number of the call that started them, which is how connection
 * changes are traced back to addDevice.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.util.CacheUtil;

import org.junit.Test;

import java.util.List;

public class DeviceModuleTest extends HostTestBase {

    /**
     * Request body that names the device bound by pairAndBind; the mismatch test relies on only
     * this MAC matching.
     */
    private static final String IDENTIFY = "{\"identify\":\"" + MAC + "\"}";

    @Test
    public void initAndScanFindTheWatchNearby() throws Exception {
        // scanDevice waits on a permission, so its answers appear only after "grant"; it is #2
        // because the stub line is not counted.
        List<String> out = run("DeviceModule.init {}",
                "stub com.huawei.health.industry.client.SimulatedWatches.placeNearby [\"Watch GT\",\"" + MAC + "\",\"SN1\",\"1.0\"]",
                "DeviceModule.scanDevice {}", "grant");
        assertPrinted(out, "<- DeviceModule.init#1 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "\"data\":{\"deviceName\":\"Watch GT\",\"mac\":\"" + MAC + "\"");
        assertPrinted(out, "<- DeviceModule.scanDevice#2 {\"msg\":\"success\",\"code\":200}");
    }

    @Test
    public void addDeviceAnswersThenReportsEveryConnectionChange() throws Exception {
        pairAndBind();
        List<String> out = run("DeviceModule.disconnectDevice " + IDENTIFY, "DeviceModule.connectDevice " + IDENTIFY);
        // The first answers of addDevice were printed during pairAndBind, before out was taken, so
        // they are looked up in the host's whole output.
        List<String> all = host.output();
        assertPrinted(all, "<- DeviceModule.addDevice#2 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(all, "<- DeviceModule.addDevice#2 {\"msg\":\"\",\"code\":202,\"data\":{\"deviceConnectState\":2");
        assertPrinted(out, "<- DeviceModule.disconnectDevice#4 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- DeviceModule.addDevice#2 {\"msg\":\"\",\"code\":202,\"data\":{\"deviceConnectState\":3");
        assertPrinted(out, "<- DeviceModule.connectDevice#5 {\"msg\":\"success\",\"code\":200}");
        // Exactly two updates arrive here: state 3 after disconnecting and state 2 after
        // connecting again.
        assertEquals(2, count(out, "<- DeviceModule.addDevice#2"));
    }

    @Test
    public void deviceListShowsThePairedWatch() throws Exception {
        pairAndBind();
        List<String> out = run("DeviceModule.getDeviceList");
        assertPrinted(out, "\"deviceConnectState\":2,\"deviceMac\":\"" + MAC + "\",\"deviceName\":\"Watch GT\",\"deviceSn\":\"SN1\",\"softVersion\":\"1.0\",\"uuid\":\"" + UUID + "\"");
    }

    @Test
    public void deleteDeviceUnpairsTheWatch() throws Exception {
        pairAndBind();
        List<String> out = run("DeviceModule.deleteDevice " + IDENTIFY, "DeviceModule.getDeviceList");
        assertPrinted(out, "<- DeviceModule.deleteDevice#4 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- DeviceModule.getDeviceList#5 {\"msg\":\"success\",\"code\":200,\"data\":[]}");
    }

    @Test
    public void factoryResetUnpairsAndForgetsSettings() throws Exception {
        pairAndBind();
        // setDeviceSwitch is #4, factoryReset #5, addDevice #6 and getDeviceSwitch #7; an answer
        // with no switchStatus shows the earlier setting was dropped by the reset.
        List<String> out = run("SettingModule.setDeviceSwitch {\"item\":\"wearDetect\",\"switchStatus\":1}",
                "DeviceModule.factoryReset {}", "DeviceModule.addDevice {\"mac\":\"" + MAC + "\"}",
                "SettingModule.getDeviceSwitch {\"item\":\"wearDetect\"}");
        assertPrinted(out, "<- DeviceModule.factoryReset#5 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- SettingModule.getDeviceSwitch#7 {\"msg\":\"success\",\"code\":200,\"data\":{\"item\":\"wearDetect\"}}");
    }

    @Test
    public void gotoBindAnswersOk() throws Exception {
        assertPrinted(run("DeviceModule.gotoBind"), "<- DeviceModule.gotoBind#1 {\"msg\":\"success\",\"code\":200}");
    }

    @Test
    public void bindDeviceCachesTheChosenDevice() throws Exception {
        run("DeviceModule.bindDevice {\"uuid\":\"" + UUID + "\",\"deviceMac\":\"" + MAC + "\",\"deviceName\":\"Watch GT\"}");
        DeviceInfoVo cached = CacheUtil.getMac(host.getActivity());
        assertEquals(UUID, cached.getUuid());
        assertEquals(MAC, cached.getDeviceMac());
    }

    @Test
    public void identifyThatIsNotTheBoundMacFails() throws Exception {
        pairAndBind();
        // Same format as a MAC but not the bound one, so disconnecting fails with code 500.
        List<String> out = run("DeviceModule.disconnectDevice {\"identify\":\"AA:BB:CC:DD:EE:99\"}");
        assertPrinted(out, "{\"msg\":\"mac地址不匹配，请重新绑定设备\",\"code\":500}");
    }

    @Test
    public void boundDeviceWithoutIdFailsBeforeTheSdk() throws Exception {
        // The bind gives no uuid; after the grant both connectDevice and factoryReset fail with
        // the empty-id message instead of reaching the SDK.
        List<String> out = run("DeviceModule.bindDevice {\"deviceMac\":\"" + MAC + "\"}",
                "DeviceModule.connectDevice " + IDENTIFY, "grant", "DeviceModule.factoryReset {}");
        assertPrinted(out, "<- DeviceModule.connectDevice#2 {\"msg\":\"设备的Id不能为空！\",\"code\":500}");
        assertPrinted(out, "<- DeviceModule.factoryReset#3 {\"msg\":\"设备的Id不能为空！\",\"code\":500}");
    }

    @Test
    public void refusedPermissionRunsNothing() throws Exception {
        List<String> out = run("stub com.huawei.health.industry.client.SimulatedWatches.placeNearby [\"Watch GT\",\"" + MAC + "\",\"SN1\",\"1.0\"]",
                "DeviceModule.scanDevice {}", "deny");
        // Denying drops the waiting scan: no answer is printed and no device gets cached.
        assertEquals(0, count(out, "<- DeviceModule.scanDevice"));
        assertNull(CacheUtil.getMac(host.getActivity()));
    }
}
