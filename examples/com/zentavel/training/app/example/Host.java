package com.zentavel.training.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.health.industry.client.SimulatedWatches;
import com.huawei.hihealthkit.data.store.HealthAppSimulator;
import com.huawei.hms.support.account.HuaweiIdSimulator;
import com.tdtech.iwearkit.data.store.TdWatchSimulator;
import com.zentavel.training.app.HealthKitModule;
import com.zentavel.training.app.ScreenModule;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.BaseDto;
import com.zentavel.training.app.plugins.domain.model.PackageViewModel;
import com.zentavel.training.server.AppServer;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.sev.CppuHmsMessageService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The example host: does the uni-app runtime's part for the plug-in's modules under Robolectric.
 * Each line is a JS call {@code Module.method [arguments as JSON]} (a JSON array gives several
 * arguments; the host adds the callback) or a host step:
 * {@code grant} / {@code deny} (answer the pending permission request),
 * {@code result <requestCode> <resultCode> [extras as JSON | stub <class>.<method> [arguments as JSON]]}
 * (an activity result to the modules; with {@code stub} its intent is what that step returns, e.g.
 * {@code Host.screenCapture}, the person accepting the screen-capture dialog),
 * {@code services} (run the services the app started),
 * {@code alarm} (let the clock run to the next alarm the app set, and fire it),
 * {@code stub <class>.<method> [arguments as JSON]} (a step of a stand-in: a static method),
 * {@code activity [<resultCode> <class>.<method>]} (the newest activity the app started; a stand-in
 * answers it for the person, building the result intent from the one started).
 * The host app's Health Kit callback prints the records of each workout query and acknowledges them.
 * {@code td <Service>.<method> [arguments as JSON]} (a library call of a TD SDK service from SDKFactory).
 * Every callback answer, global event and request to the app's server stand-in is kept in
 * {@link #output()} beside the call it belongs to; the app's push token listener prints each new token.
 */
public class Host {
    /**
     * Module names from the calls file are appended to this prefix, so "ScreenModule" loads
     * com.zentavel.training.app.ScreenModule.
     */
    private static final String MODULE_PACKAGE = "com.zentavel.training.app.";

    /**
     * Every module shares this one activity through the SDK instance below, and permission
     * requests, started activities and services are read back from its shadows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Global events the modules fire reach this lambda and are printed with their parameters as
     * JSON.
     */
    private final AbsSDKInstance instance = new AbsSDKInstance(activity,
            (name, params) -> print("  event " + name + " " + JSON.toJSONString(params)));
    /**
     * Insertion order keeps modules in creation order, so permission and activity results reach
     * them in that order.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    /**
     * Keyed by the service's full class name, so a second start of the same class reuses its
     * controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Holds one subscribe or unsubscribe sensor callback per TD service name, so an unsubscribe
     * receives the same instance that subscribe registered.
     */
    private final Map<String, IBaseSensorCallback<BaseDto>> sensors = new LinkedHashMap<>();
    /**
     * Synchronized so that prints from callback threads and the size checks in waitForQuiet do not
     * race.
     */
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    /**
     * One counter numbers the labels of both JS calls and td steps, so each answer can be matched
     * to the call that caused it.
     */
    private int calls;
    /**
     * Remembers the permission request already answered, so the same request cannot be answered
     * twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    /**
     * Each host is a new app process: the process-wide singletons of the plug-in, of AndroidX and
     * of the stand-ins start empty (Robolectric keeps static state between tests).
     */
    public Host() throws Exception {
        // Clearing the singleton field makes the next getInstance build a fresh
        // LocalBroadcastManager, so receivers from a previous host never see this host's
        // broadcasts.
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
        ((Map<?, ?>) field(SDKFactory.class, "INSTANCES").get(null)).clear();
        ((AtomicInteger) field(PackageViewModel.class, "running").get(PackageViewModel.getInstance())).set(0);
        SimulatedWatches.reset();
        TdWatchSimulator.reset();
        HealthAppSimulator.reset();
        HuaweiIdSimulator.reset();
        // The callback acknowledges each batch through setUpdateBack right after printing it, so
        // the module can go on with the next query.
        HealthKitModule.setOnHealthKitCallback((mode, list) -> {
            print("  kit " + mode + " " + JSON.toJSONString(list));
            HealthKitModule.setUpdateBack();
        });
        ScreenModule.path = null;
        CppuHmsMessageService.setOnNewToken(token -> print("  token " + token));
        AppServer.stop();
        AppServer.onRequest(request -> print("  server " + request));
    }

    /**
     * Reads private static or instance fields of library classes so the constructor can reset
     * them; a wrong name throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public Activity getActivity() {
        return activity;
    }

    public List<String> output() {
        return output;
    }

    /**
     * Every line is both stored for output() and echoed to stdout, and the growth of the stored
     * list is what waitForQuiet uses as its sign of activity.
     */
    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Runs one line of a calls file, then waits for quiet. */
    public void run(String line) throws Exception {
        // Blank lines and lines starting with # are skipped without printing and without waiting.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        print("> " + line);
        // Splits off only the first word, so the rest keeps its spaces; for "Fit.query {"a": 1}"
        // the word is Fit.query and the rest is the JSON.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "grant":
                answerPermissions(PackageManager.PERMISSION_GRANTED);
                break;
            case "deny":
                answerPermissions(PackageManager.PERMISSION_DENIED);
                break;
            case "result":
                deliverResult(rest);
                break;
            case "services":
                runServices();
                break;
            case "alarm":
                fireAlarm();
                break;
            case "stub":
                Object value = stubStep(rest);
                if (value != null) {
                    print("  = " + JSON.toJSONString(value));
                }
                break;
            case "activity":
                answerActivity(rest);
                break;
            case "td":
                tdStep(rest);
                break;
            // Any word that is not a host step is taken as a Module.method JS call.
            default:
                call(parts[0], rest);
        }
        // Every step, including one that only prints, ends by letting posted and delayed work run,
        // so their output lands beside this line.
        waitForQuiet();
    }

    /**
     * One instance per name, built with the no-argument constructor and given the shared SDK
     * instance before its first use.
     */
    private UniModule module(String name) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            module = (UniModule) Class.forName(MODULE_PACKAGE + name).getDeclaredConstructor().newInstance();
            module.setSDKInstance(instance);
            modules.put(name, module);
        }
        return module;
    }

    /**
     * An empty string gives no arguments, and a JSON array spreads into one argument per element;
     * a single array argument therefore has to be wrapped, as [[1,2]].
     */
    private static Object[] arguments(String json) {
        if (json.isEmpty()) {
            return new Object[0];
        }
        Object value = JSON.parse(json);
        return value instanceof JSONArray ? ((JSONArray) value).toArray() : new Object[]{value};
    }

    private void call(String target, String json) throws Exception {
        // The target must contain a dot; the part before it names the module class and the part
        // after names the method.
        int dot = target.indexOf('.');
        UniModule module = module(target.substring(0, dot));
        String methodName = target.substring(dot + 1);
        String label = target + "#" + (++calls);
        Method method = null;
        // The loop does not break, so when several public methods share the name and carry
        // @UniJSMethod, the last one returned by getMethods is used.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no JS method " + target);
        }
        Object[] given = arguments(json);
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int next = 0;
        // Callback parameters get a printing callback and take no given argument; every other
        // parameter takes the next given value. A missing JSONObject becomes an empty object, and
        // any other missing parameter stays null. For (JSONObject, UniJSCallback) and the input
        // {"a":1}, the arguments are {"a":1} and the callback.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                args[i] = callback(label);
            } else if (next < given.length) {
                // A round trip through JSON converts the parsed value to the parameter's generic
                // type, such as a List<String> or a bean.
                args[i] = JSON.parseObject(JSON.toJSONString(given[next++]), method.getGenericParameterTypes()[i]);
            } else if (types[i] == JSONObject.class) {
                args[i] = new JSONObject();
            }
        }
        print("  call " + label);
        // Exceptions from the module come back wrapped in InvocationTargetException and end the
        // run, which JUnit reports as a failure.
        method.invoke(module, args);
    }

    /** As the runtime does, drops the callback after {@code invoke}: a later answer is printed marked dropped. */
    private UniJSCallback callback(final String label) {
        // The first invoke prints normally and sets the flag; any answer after that, whether by
        // invoke or invokeAndKeepAlive, prints with the word dropped.
        return new UniJSCallback() {
            // Volatile so that a callback fired from another thread sees the flag set by an
            // earlier invoke.
            private volatile boolean dropped;

            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                dropped = true;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print("  <- " + label + (dropped ? " dropped " : " ") + JSON.toJSONString(data));
            }
        };
    }

    private void answerPermissions(int answer) {
        // Only the most recent request can be answered; an older request left unanswered is passed
        // over.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("no permission was asked");
        }
        answered = request;
        // A grant is also recorded in the shadow application, so later permission checks by the
        // app pass and match the answer the modules receive.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf((Application) activity.getApplicationContext()).grantPermissions(request.requestedPermissions);
        }
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        // Iterates over a copy, so the module map can change during the callbacks without
        // disturbing this loop.
        for (UniModule module : new ArrayList<>(modules.values())) {
            module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** {@code <requestCode> <resultCode> [extras]}: extras are put as strings, or through a stand-in's factory. */
    private void deliverResult(String rest) throws Exception {
        // At most three parts, so the extras JSON or the stub step keeps its spaces; with only two
        // parts the result has no intent at all.
        String[] parts = rest.split("\\s+", 3);
        Intent data = null;
        if (parts.length > 2 && parts[2].startsWith("stub ")) {
            // Drops the "stub " prefix and uses the static method's return value as the result
            // intent; that method must return an Intent.
            data = (Intent) stubStep(parts[2].substring(5));
        } else if (parts.length > 2) {
            data = new Intent();
            Bundle extras = new Bundle();
            for (Map.Entry<String, Object> entry : JSON.parseObject(parts[2]).entrySet()) {
                // Each value is stored as its string form, so {"code":42} gives the extra code
                // with the text 42.
                extras.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            data.putExtras(extras);
        }
        deliverResult(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), data);
    }

    public void deliverResult(int requestCode, int resultCode, Intent data) {
        for (UniModule module : new ArrayList<>(modules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Creates and starts each service the app asked for; a running one gets the new start command. */
    @SuppressWarnings("unchecked")
    public void runServices() throws Exception {
        ShadowApplication application = shadowOf((Application) activity.getApplicationContext());
        Intent stopped;
        // Stops are handled first, so a service that was stopped and then started again in the
        // same step is rebuilt rather than reused.
        while ((stopped = application.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                print("  service stopped " + stopped.getComponent().getShortClassName());
            }
        }
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // A new controller runs onCreate once; every later start of the same class only
                // gets another start command.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            print("  service started " + intent.getComponent().getShortClassName());
            // Passes flags 0 and the number of tracked services as the start id.
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** The person accepts the screen-capture dialog: its result intent, with the projection token the system gives. */
    public static Intent screenCapture() {
        Binder token = new Binder();
        // The proxy answers asBinder with the token itself, methods returning boolean with true,
        // methods returning int with 0, and all others with null. Attaching it under the interface
        // descriptor lets in-process code get the proxy back from this binder instead of making a
        // remote call.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? (Object) 0 : null),
                "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token is placed under the key MediaProjectionManager reads when it builds a
        // projection from the dialog's result.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** Lets the clock run to the next alarm the app set (printed in whole minutes from now) and fires it. */
    private void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            throw new IllegalStateException("no alarm is set");
        }
        // Clamped at zero, so an alarm already due fires without moving the clock back.
        long wait = Math.max(0, next.getTriggerAtMs() - SystemClock.elapsedRealtime());
        // Idling the main looper for the wait also moves the simulated clock forward, so the app
        // sees the trigger time reached and delayed tasks due before it run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        // Rounded to the nearest minute; a wait of 90,000 ms prints 2 min.
        print("  alarm after " + Math.round(wait / 60_000.0) + " min");
        alarms.fireAlarm(next);
    }

    private Object stubStep(String rest) throws Exception {
        String[] parts = rest.split("\\s+", 2);
        // Splits at the last dot, so the class part can be a fully qualified name with dots of its
        // own.
        int dot = parts[0].lastIndexOf('.');
        Class<?> type = Class.forName(parts[0].substring(0, dot));
        Object[] given = arguments(parts.length > 1 ? parts[1] : "");
        for (Method method : type.getMethods()) {
            // The first public method with the name and the same number of arguments is invoked
            // statically; arguments are converted as in call.
            if (method.getName().equals(parts[0].substring(dot + 1)) && method.getParameterCount() == given.length) {
                Object[] args = new Object[given.length];
                for (int i = 0; i < given.length; i++) {
                    args[i] = JSON.parseObject(JSON.toJSONString(given[i]), method.getGenericParameterTypes()[i]);
                }
                return method.invoke(null, args);
            }
        }
        throw new IllegalArgumentException("no stand-in step " + rest);
    }

    /** Prints the newest activity the app started; with {@code <resultCode> <class>.<method>} the stand-in answers it. */
    private void answerActivity(String rest) throws Exception {
        // Takes the next activity that was started for a result and not yet taken, so each
        // activity step uses up one started activity.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new IllegalStateException("no activity was started");
        }
        print("  activity " + started.intent.toUri(0) + " for " + started.requestCode);
        if (!rest.isEmpty()) {
            // The optional part is a result code and a static Class.method that receives the
            // started intent and returns the result intent; both go back to the modules under the
            // started request code.
            String[] parts = rest.split("\\s+");
            int dot = parts[1].lastIndexOf('.');
            Intent result = (Intent) Class.forName(parts[1].substring(0, dot))
                    .getMethod(parts[1].substring(dot + 1), Intent.class).invoke(null, started.intent);
            deliverResult(started.requestCode, Integer.parseInt(parts[0]), result);
        }
    }

    /**
     * {@code td <Service>.<method> [arguments]}: calls SDKFactory.get<Service>Service(SDKEnum.TD); the
     * host gives the context, the activity and printing callbacks (one per service for subscribe and
     * unsubscribe), prints what the call throws and the screen it starts.
     */
    private void tdStep(String rest) throws Exception {
        String[] parts = rest.split("\\s+", 2);
        String service = parts[0].substring(0, parts[0].indexOf('.'));
        String name = parts[0].substring(parts[0].indexOf('.') + 1);
        // Resolves the service by naming SDKFactory's getter, so "Workout.start" calls
        // getWorkoutService(SDKEnum.TD).
        Object target = SDKFactory.class.getMethod("get" + service + "Service", SDKEnum.class).invoke(null, SDKEnum.TD);
        String label = parts[0] + "#" + (++calls);
        Object[] given = arguments(parts.length > 1 ? parts[1] : "");
        // The first public method with the name is used, whatever its parameter count.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                // The host fills context, activity and callback parameters itself; only the
                // remaining parameters take given arguments, in order.
                if (types[i] == Context.class || types[i] == Activity.class) {
                    args[i] = activity;
                } else if (types[i] == AppUniJSCallback.class) {
                    args[i] = (AppUniJSCallback) data -> print("  <- " + label + " " + JSON.toJSONString(data));
                } else if (types[i] == IBaseSensorCallback.class) {
                    // Any name containing subscribe, unSubscribe included, shares one callback per
                    // service, which keeps the label of the first such call; other methods get a
                    // fresh callback.
                    args[i] = name.toLowerCase().contains("subscribe")
                            ? sensors.computeIfAbsent(service, key -> sensor(label)) : sensor(label);
                } else if (next < given.length) {
                    args[i] = JSON.parseObject(JSON.toJSONString(given[next++]), method.getGenericParameterTypes()[i]);
                }
            }
            print("  call " + label);
            try {
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Only exceptions thrown by the target method are printed and swallowed;
                // reflection errors still end the run.
                print("  threw " + e.getCause());
            }
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                // Resolution against the manifest shows whether the screen the SDK started is
                // declared in this app.
                ResolveInfo declared = activity.getPackageManager().resolveActivity(started.intent, 0);
                print("  started " + started.intent.getComponent().flattenToShortString() + " for " + started.requestCode
                        + (declared == null ? ", not declared" : ", declared"));
            }
            return;
        }
        throw new IllegalArgumentException("no TD service method " + rest);
    }

    private IBaseSensorCallback<BaseDto> sensor(final String label) {
        return new IBaseSensorCallback<BaseDto>() {
            @Override
            public void call(BaseDto dto) {
                print("  <- " + label + " " + JSON.toJSONString(dto));
            }

            @Override
            public void subSuccessCall() {
                print("  <- " + label + " success");
            }

            @Override
            public void subFailCall(String message) {
                print("  <- " + label + " fail " + message);
            }
        };
    }

    /** Runs the main looper (and its delayed tasks) until nothing new happens for a while. */
    public void waitForQuiet() throws InterruptedException {
        // Each pass idles the looper for 100 ms of simulated time and sleeps 20 ms of real time so
        // background threads can print. The step ends once output has not grown for more than 300
        // ms of real time, or after 10 s even if output keeps growing.
        long deadline = System.currentTimeMillis() + 10_000;
        // Starting at -1 makes the first pass always count as a change, so the quiet period starts
        // from the first idle.
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (output.size() != seen) {
                seen = output.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
