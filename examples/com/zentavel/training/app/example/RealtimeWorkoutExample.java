/*
 * Gives calls files static entry points into the real-time workout service, so the host's stub
 * step can drive subscribe, unsubscribe and send without a module. Every method runs against the
 * Robolectric application context and one shared service instance, and prints each answer that
 * comes back through its callbacks.
 */
package com.zentavel.training.app.example;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.domain.dto.RealtimeWorkoutDto;
import com.zentavel.training.app.plugins.service.RealtimeWorkoutService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.service.hw.RealtimeWorkoutServiceHWImpl;

import org.robolectric.RuntimeEnvironment;

/**
 * Library calls no module reaches: a caller of {@link RealtimeWorkoutServiceHWImpl}. A calls file
 * runs its static methods with the host's {@code stub} step; each answer is printed as
 * {@code realtime <- ...}.
 */
public final class RealtimeWorkoutExample {
    /**
     * One instance serves all calls, so a subscribe and a later unSubscribe both act on the same
     * service object.
     */
    private static final RealtimeWorkoutService SERVICE = new RealtimeWorkoutServiceHWImpl();

    private RealtimeWorkoutExample() {
    }

    private static Context context() {
        // The Robolectric application serves as the context, so these steps need no activity.
        return RuntimeEnvironment.getApplication();
    }

    private static void print(String what, Object answer) {
        // String answers print as they are, and any other answer prints as JSON.
        System.out.println("  realtime <- " + what + " " + (answer instanceof String ? answer : JSON.toJSONString(answer)));
    }

    /** Sends a setting to the bound watch (answer 202 with the watch's reply). */
    public static void send(JSONObject json) {
        SERVICE.sendRealtimeWorkout(json, answer -> print("send", answer), context());
    }

    /** Subscribes to live workout data: each reading reaches call(dto). */
    public static void subscribe() {
        // The status of the subscription and each reading arrive on this callback; readings print
        // the DTO's JSON object.
        SERVICE.subscribe(new IBaseSensorCallback<RealtimeWorkoutDto>() {
            @Override
            public void call(RealtimeWorkoutDto dto) {
                print("data", dto.getJsonObject());
            }

            @Override
            public void subSuccessCall() {
                print("subscribe", "ok");
            }

            @Override
            public void subFailCall(String message) {
                print("subscribe", "fail " + message);
            }
        }, context());
    }

    public static void unSubscribe() {
        SERVICE.unSubscribe(answer -> print("unSubscribe", answer), context());
    }
}
