package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.garrobex.on.appgen.androidtv.template1.api.AolOnApiService;
import com.garrobex.on.appgen.androidtv.template1.api.SocketService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Plays the part of Android around the app under Robolectric: the stand-in server, Wi-Fi on
 * loopback, and services that the app starts and stops.
 */
public final class TvHost {

    private static Application servicesApp;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<ServiceConnection> connected = new HashSet<>();
    private static int startId;

    /**
     * Whether SocketService runs when the app starts it. It listens on a fixed port, so only the
     * runs that talk to it start it; the others leave its start request unanswered.
     */
    public static boolean runSocketService;

    private TvHost() {
    }

    /**
     * Around each test: the stand-in server and Wi-Fi on loopback before it, the windows taken
     * down after it.
     */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer();
                wifiOnLoopback();
                // Robolectric would connect a binding at once, with no binder: runServices does.
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).declareComponentUnbindable(new ComponentName(app, SocketService.class));
            }

            @Override
            protected void after() {
                tearDown();
                // The local broadcast manager would keep this test's receivers for the next one.
                try {
                    Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
                    instance.setAccessible(true);
                    instance.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Starts the stand-in server and points the app's and the library's settings at it. */
    public static StandInServer startServer() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in server failed to start", e);
        }
    }

    /** Sets the Wi-Fi address that SocketService advertises to 127.0.0.1. */
    public static void wifiOnLoopback() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Hands each service intent that the app started to Robolectric.buildService, destroys each
     * service it stopped, and connects the app's bindings to the running SocketService, as Android
     * would.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            // A new test: what the last one left running stops, as at the end of a process.
            for (ServiceController<? extends Service> controller : services.values()) {
                controller.destroy();
            }
            services.clear();
            connected.clear();
            servicesApp = app;
        }
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(SocketService.class.getName()) && !runSocketService) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = build(name, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        SocketService socketService = service(SocketService.class);
        for (ServiceConnection connection : shadowApp.getBoundServiceConnections()) {
            // A binding connects once the service that the app started runs.
            if (socketService != null && connected.add(connection)) {
                connection.onServiceConnected(new ComponentName(app, SocketService.class), socketService.onBind(null));
            }
        }
    }

    /**
     * Takes the windows of every activity that is still alive off the screen. Robolectric keeps
     * them across tests otherwise, and their running animations would move the next test's clock.
     */
    public static void tearDown() {
        for (Stage stage : new Stage[]{Stage.PRE_ON_CREATE, Stage.CREATED, Stage.STARTED, Stage.RESUMED,
                Stage.PAUSED, Stage.STOPPED, Stage.RESTARTED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(decor);
                }
            }
        }
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs services and the main looper until the condition holds; background threads get real
     * time to answer.
     */
    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 0);
    }

    /** The same, moving the clock on by a step each round, for what waits on playback. */
    public static void await(String what, BooleanSupplier condition, long clockStepMs) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStepMs));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    private static ServiceController<? extends Service> build(String name, Intent intent) {
        if (name.equals(AolOnApiService.class.getName())) {
            return Robolectric.buildService(AolOnApiService.class, intent);
        } else if (name.equals(SocketService.class.getName())) {
            return Robolectric.buildService(SocketService.class, intent);
        }
        throw new AssertionError("the app started an unknown service " + name);
    }
}
