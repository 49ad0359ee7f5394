/*
 * Every test gets a fresh MainActivity. The before step clears cached singletons, installs
 * MainActivity.unityListener to record each func and msg pair in replies, runs the beforeStart
 * hook and then builds the activity. Helpers invoke bridge methods by name, run queued main-looper
 * work, and find replies, polling for those sent from worker threads. A local HTTP server, when a
 * test starts one, is stopped after that test.
 */
package com.lorsato.column;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorsato.column.action.ActionFacebook;
import com.lorsato.column.action.ActionGoogle;
import com.lorsato.column.analytics.AppsFlyerHelper;
import com.lorsato.column.analytics.FbEventHelper;
import com.lorsato.column.loading.LoadingHelper;
import com.lorsato.column.network.NetworkChecker;
import com.lorsato.column.payment.PaytmHelper;
import com.lorsato.column.photo.ImageTransfer;
import com.lorsato.column.photo.PhotoManager;
import com.lorsato.column.photo.PicTool;
import com.lorsato.column.signal.NetworkSignal;
import com.lorsato.column.task.TaskScheduler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts MainActivity as Android does and records what it sends to Unity. Singletons are made
 * afresh for each test, since the sandbox keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    protected MainActivity activity;
    protected final List<String[]> replies = new CopyOnWriteArrayList<>();
    protected HttpServer server;

    @Before
    public void startMainActivity() throws Exception {
        for (Class<?> cls : new Class<?>[]{ActionManager.class, LaunchReporter.class, AuthResultSender.class,
                ActionFacebook.class, ActionGoogle.class, PaytmHelper.class, PhotoManager.class, PicTool.class,
                ImageTransfer.class, LoadingHelper.class, NetworkChecker.class, NetworkSignal.class,
                FbEventHelper.class, AppsFlyerHelper.class, TaskScheduler.class}) {
            for (Field field : cls.getDeclaredFields()) {
                // Only a static field typed as its own class, the cached instance, is cleared. TAG
                // and any other static field stay as they were.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Installed before the activity is built so that replies sent during startup are kept. The
        // copy-on-write list lets worker threads add while tests read.
        MainActivity.unityListener = (func, msg) -> replies.add(new String[]{func, msg});
        beforeStart();
        // setup runs the activity through its startup lifecycle, and idle then runs anything
        // posted while it ran.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected void beforeStart() throws Exception {
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * A server on this machine; handle answers each exchange.
     */
    protected String startServer(com.sun.net.httpserver.HttpHandler handle) throws Exception {
        // Port 0 lets the system pick a free port, which the returned base URL carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected void idle() {
        // Work posted to the main looper runs only here, so every helper that acts calls idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void call(String method, String arg, String func) throws Exception {
        // The bridge method must be public and take two Strings. An exception inside it arrives
        // wrapped in an InvocationTargetException.
        MainActivity.class.getMethod(method, String.class, String.class).invoke(activity, arg, func);
        idle();
    }

    /**
     * The last reply to func, waiting up to five seconds for one sent from another thread.
     */
    protected String reply(String func) throws InterruptedException {
        // 500 rounds of 10 ms give the five seconds. Scanning from the end returns the newest
        // reply, and null comes back on timeout.
        for (int wait = 0; wait < 500; wait++) {
            idle();
            for (int i = replies.size() - 1; i >= 0; i--) {
                if (replies.get(i)[0].equals(func)) return replies.get(i)[1];
            }
            Thread.sleep(10);
        }
        return null;
    }

    protected int count(String func) {
        idle();
        return (int) replies.stream().filter(r -> r[0].equals(func)).count();
    }

    protected ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // The result reaches onActivityResult with the request code the screen was started with.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }
}
