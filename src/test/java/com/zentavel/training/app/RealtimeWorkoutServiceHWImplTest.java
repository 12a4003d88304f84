/*
 * Calls RealtimeWorkoutServiceHWImpl directly against the paired watch and records, in heard, what
 * its callbacks receive in arrival order. raise pushes a realtimeWorkoutData event from the watch
 * with MAC; the fields are escaped because they travel as a string inside the stub's JSON array.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.zentavel.training.app.plugins.domain.dto.RealtimeWorkoutDto;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.service.hw.RealtimeWorkoutServiceHWImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Library calls: no module reaches RealtimeWorkoutServiceHWImpl, so the test is its caller. */
public class RealtimeWorkoutServiceHWImplTest extends HostTestBase {

    private final RealtimeWorkoutServiceHWImpl service = new RealtimeWorkoutServiceHWImpl();
    /**
     * Empty at the start of each test, since JUnit makes a new instance per test method.
     */
    private final List<String> heard = new ArrayList<>();

    private void raise(String fields) throws Exception {
        run("stub com.huawei.health.industry.client.SimulatedWatches.raiseEvent [\"" + MAC + "\",\"realtimeWorkoutData\",\""
                + fields.replace("\"", "\\\"") + "\"]");
    }

    @Test
    public void sendAnswers202WithTheWatchsReply() throws Exception {
        pairAndBind();
        service.sendRealtimeWorkout(JSON.parseObject("{\"settingKey\":\"realtimeWorkout\",\"settingValue\":{\"open\":1}}"),
                answer -> heard.add(JSON.toJSONString(answer)), host.getActivity());
        // The answer arrives asynchronously, so the host runs until idle before checking.
        host.waitForQuiet();
        assertEquals(Collections.singletonList("{\"msg\":\"0\",\"code\":202,\"data\":{\"settingValue\":{\"open\":1},\"settingKey\":\"realtimeWorkout\"}}"), heard);
    }

    @Test
    public void liveWorkoutDataReachesCallUntilUnsubscribed() throws Exception {
        pairAndBind();
        service.subscribe(new IBaseSensorCallback<RealtimeWorkoutDto>() {
            @Override
            public void call(RealtimeWorkoutDto dto) {
                heard.add(dto.getJsonObject().toJSONString());
            }

            @Override
            public void subSuccessCall() {
                heard.add("subscribed");
            }
        }, host.getActivity());
        raise("{\"heartRate\":132}");
        service.unSubscribe(answer -> heard.add("unSubscribe " + JSON.toJSONString(answer)), host.getActivity());
        raise("{\"heartRate\":135}");
        // The 135 event raised after unSubscribe never reaches call; subscribed precedes the first
        // sample.
        assertEquals(Arrays.asList("subscribed", "{\"heartRate\":132}", "unSubscribe {\"msg\":\"success\",\"code\":200}"), heard);
    }
}
