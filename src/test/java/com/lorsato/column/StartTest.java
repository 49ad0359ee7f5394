/*
 * Covers launch-time behaviour. That includes a launch report posted once to a local HTTP server
 * named in pack.db, its error codes, the splash view, the push token, the log level switch and
 * routing of activity and permission results. beforeStart creates the server and pack.db; the
 * first test finds a report posted without asking for one, so the report is triggered at launch
 * and relies on that setup. Reports finish asynchronously, so tests poll with short sleeps.
 */
package com.lorsato.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends BridgeTestBase {
    /**
     * Filled on the server's thread and read on the test thread, hence a concurrent list.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * Status the server answers with; a test raises it to force failures.
     */
    private int status = 200;
    private String url;

    @Override
    protected void beforeStart() throws Exception {
        url = startServer(exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            // Every request gets the same small body, and only the status varies.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // PlatId and AppId come back as Plat and Appid in the posted report, and ReportUrl points
        // at this server.
        AndroidUtils.writeFile(RuntimeEnvironment.getApplication(), "pack.db",
                "{\"PlatId\":3,\"AppId\":\"app-7\",\"Os\":\"android\",\"ReportUrl\":\"" + url + "/report\"}");
    }

    private void waitForReport() throws InterruptedException {
        // Polls up to 500 × 10 ms, about 5 s, for the stored report response.
        for (int i = 0; i < 500 && !AndroidUtils.getFile(activity, "reportRsp.db").exists(); i++) Thread.sleep(10);
    }

    @Test
    public void launchReportIsSentOnceWithTransferData() throws Exception {
        waitForReport();
        assertEquals(1, posts.size());
        JSONObject report = new JSONObject(posts.get(0));
        assertEquals(3, report.getInt("Plat"));
        assertEquals("app-7", report.getString("Appid"));
        assertTrue(report.getString("Afdata").contains("Organic"));
        assertTrue(report.getString("Ggdata").contains("organic"));
        assertTrue(AndroidUtils.readFileText(activity, "reportRsp.db").contains("\"ok\""));

        // A second launch while reportRsp.db exists posts nothing more; the sleep gives a stray
        // post time to arrive.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Thread.sleep(200);
        assertEquals(1, posts.size());
    }

    private String report() throws InterruptedException {
        String[] result = new String[1];
        // The callback stores "code msg" in result[0], which the lambda can write because it is an
        // array slot; the loop waits up to about 5 s.
        LaunchReporter.getInstance().reportLaunch(activity, null, (code, msg) -> result[0] = code + " " + msg);
        for (int i = 0; i < 500 && result[0] == null; i++) Thread.sleep(10);
        return result[0];
    }

    @Test
    public void launchReportErrorCodes() throws Exception {
        waitForReport();
        // Removing the stored response lets a new report run.
        AndroidUtils.getFile(activity, "reportRsp.db").delete();
        status = 500;
        posts.clear();
        // With status 500 the report is tried 4 times, then fails with code 4.
        assertTrue(report().startsWith("4 "));
        assertEquals(4, posts.size());

        // A config holding only AppId gives 6, and no config file at all gives 14.
        AndroidUtils.writeFile(activity, "pack.db", "{\"AppId\":\"app-7\"}");
        assertTrue(report().startsWith("6 "));
        AndroidUtils.getFile(activity, "pack.db").delete();
        assertTrue(report().startsWith("14 "));
    }

    @Test
    public void splashShowsTipAndProgressUntilHidden() throws Exception {
        // The content's first child holds the player, whose first child is the splash: progress
        // bar at index 0, tip text at index 1.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup splash = (ViewGroup) player.getChildAt(0);
        assertEquals(View.VISIBLE, splash.getVisibility());
        call("ProgressTips", "Loading assets", "");
        call("SetProgress", "40", "");
        assertEquals(40, ((ProgressBar) splash.getChildAt(0)).getProgress());
        assertEquals("Loading assets", ((TextView) splash.getChildAt(1)).getText().toString());
        call("HideSplash", "", "");
        // Hiding removes the splash from the player rather than just making it invisible.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void pushTokenReachesPersistentReceiver() throws Exception {
        // The token arrives during startup without any call.
        assertTrue(reply("PushToken").length() > 0);
    }

    @Test
    public void logLevelComesFromManifestUntilUnitySetsIt() throws Exception {
        // Debug output is suppressed at the starting level, formatted messages included.
        LogUtil.logDebug("--- t", "hidden at level %d", 3);
        assertTrue(ShadowLog.getLogsForTag("--- t").isEmpty());
        // Level 1 lets debug output through; SetLogLevel replies an empty string.
        call("SetLogLevel", "1", "level");
        LogUtil.logDebug("--- t", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("--- t").get(0).msg);
        assertEquals("", reply("level"));
    }

    @Test
    public void resultsReachTheHelperThatAskedWithoutCrossing() throws Exception {
        int[] got = new int[2];
        // Two requests are outstanding at once, and each result goes only to the callback of its
        // own request code.
        ActionManager.getInstance().startActivityForResult(new Intent("a"), 1, r -> got[0] = r.resultCode);
        ActionManager.getInstance().startActivityForResult(new Intent("b"), 2, r -> got[1] = r.resultCode);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(0, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A second result for code 1 does not reach the callback again, so CANCELED remains.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_CANCELED, got[0]);

        String[] perms = {Manifest.permission.CAMERA};
        // Array slot so the lambda can store the grant results.
        int[][] grants = new int[1][];
        ActionManager.getInstance().requestPermissions(perms, 31003, r -> grants[0] = r.grantResults);
        assertEquals(31003, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A result for another request code is not delivered.
        activity.onRequestPermissionsResult(31004, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(grants[0]);
        activity.onRequestPermissionsResult(31003, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, grants[0][0]);
    }
}
