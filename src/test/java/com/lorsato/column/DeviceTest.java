/*
 * Checks the device and system bridge calls of MainActivity by faking system state with
 * Robolectric shadows, invoking each call and comparing its reply. Tests that need an outside
 * screen first make it resolvable with resolve. They turn on checkActivities(true) so that a start
 * with no handler fails and the error reply can be checked. Some calls reply with JSON that holds
 * a code, others with plain strings.
 */
package com.lorsato.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends BridgeTestBase {
    /**
     * Adds a fake activity with a filter for the action, the default category and, when given, a
     * data scheme, so that implicit intents for it resolve.
     */
    private void resolve(String action, String scheme) {
        ComponentName component = new ComponentName("com.example.handler", "com.example.handler.Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private JSONObject codeReply(String func) throws Exception {
        return new JSONObject(reply(func));
    }

    @Test
    public void repliesGoToTheObjectAndMethodThatUnitySet() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The message for the game side shows up on standard output as object.method followed by
        // its JSON, so output is captured here and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            // These calls set the object and method used by callUnityFunc and by
            // callUnityPerFuncCode.
            call("SetCallArgs", "Bridge", "OnMessage");
            call("SetPersistCallArgs", "Keeper", "OnPersist");
            MainActivity.callUnityFunc("f", "m");
            MainActivity.callUnityPerFuncCode(0, "g", "ok");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Bridge.OnMessage {\"msg\":\"m\",\"func\":\"f\"}"));
        // For the code variant the msg is itself a JSON string of msg and code, escaped inside the
        // outer JSON.
        assertTrue(printed.toString().contains("Keeper.OnPersist {\"msg\":\"{\\\"msg\\\":\\\"ok\\\",\\\"code\\\":0}\",\"func\":\"g\"}"));
    }

    @Test
    public void phoneInfoCarriesDeviceIdAndPackage() throws Exception {
        // The reply's DeviceID is read from the secure ANDROID_ID setting.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        call("PhoneInfo", "", "info");
        JSONObject info = new JSONObject(reply("info"));
        assertEquals("dev-42", info.getString("DeviceID"));
        assertEquals("com.lorsato.column", info.getString("PackgeName"));
    }

    @Test
    public void toastAndDialogsReplyAfterTheirButtons() throws Exception {
        call("Toast", "hello", "t");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        call("Tips01", "note", "tips");
        // No reply comes until the dialog button is pressed; Tips01 then replies with an empty
        // string.
        assertEquals(0, count("tips"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", reply("tips"));

        // Tips03 replies true for the positive button and false for the negative one.
        call("Tips03", "sure?", "confirm");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("true", reply("confirm"));
        call("Tips03", "sure?", "confirm");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("false", reply("confirm"));
    }

    @Test
    public void permissionsAreCheckedAndRequestedOnlyWhenMissing() throws Exception {
        call("CheckPerm", Manifest.permission.CAMERA, "perm");
        assertEquals("false", reply("perm"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("CheckPerm", Manifest.permission.CAMERA, "perm");
        assertEquals("true", reply("perm"));

        // CAMERA was just granted, so only the missing location permission is requested. The reply
        // merges the granted one as true with the denied answer as false.
        call("ReqPerms", "[\"android.permission.CAMERA\",\"android.permission.ACCESS_FINE_LOCATION\"]", "req");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestedPermissions.length);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject result = new JSONObject(reply("req"));
        assertTrue(result.getBoolean(Manifest.permission.CAMERA));
        assertFalse(result.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION));

        // A non-JSON list gives an empty JSON object.
        call("ReqPerms", "not json", "bad");
        assertEquals("{}", reply("bad"));
    }

    @Test
    public void notificationStateIsReported() throws Exception {
        // Notifications switched off for the app report false.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        call("CheckNotificationOpen", "", "notify");
        assertEquals("false", reply("notify"));
    }

    @Test
    public void screensReportWhetherTheyOpened() throws Exception {
        // With checks on, an action nobody handles replies false; after resolve registers a
        // handler, the same action replies true.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("GotoAction", "com.example.NOWHERE", "goto");
        assertEquals("false", reply("goto"));
        resolve(Settings.ACTION_WIFI_SETTINGS, null);
        call("GotoAction", Settings.ACTION_WIFI_SETTINGS, "goto");
        assertEquals("true", reply("goto"));

        // AppSettings opens the app's details screen through a package: URI holding its own
        // package name.
        resolve(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        call("AppSettings", "", "settings");
        assertEquals("true", reply("settings"));
        assertEquals("package:com.lorsato.column", shadowOf(activity).getNextStartedActivity().getDataString());

        resolve(Intent.ACTION_VIEW, "https");
        // GoogleMarket opens the store page for the package over https.
        call("GoogleMarket", "", "market");
        assertEquals("true", reply("market"));
        assertEquals("https://play.google.com/store/apps/details?id=com.lorsato.column",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Only the https scheme has a handler, so a mailto URL replies false.
        call("OpenUrl", "mailto:x@y.z", "url");
        assertEquals("false", reply("url"));
    }

    @Test
    public void locationSettingsAnswerOnReturn() throws Exception {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the settings screen starts for a result. Returning with them
        // still off gives 12; returning with GPS on gives 0.
        call("OpenLocSettions", "", "loc");
        ShadowActivity.IntentForResult started = nextForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        answer(started, Activity.RESULT_CANCELED, null);
        assertEquals(12, codeReply("loc").getInt("code"));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("OpenLocSettions", "", "loc");
        answer(nextForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(0, codeReply("loc").getInt("code"));

        // When the screen cannot start at all, the reply is 14.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("OpenLocSettions", "", "loc");
        assertEquals(14, codeReply("loc").getInt("code"));
    }

    @Test
    public void installApkHandsTheFileToTheInstaller() throws Exception {
        File apk = AndroidUtils.getFile(activity, "update.apk");
        // A missing APK gives 14; once the file is written, the reply is 0 with an installer
        // intent.
        call("InstallApk", apk.getPath(), "install");
        assertEquals(14, codeReply("install").getInt("code"));

        AndroidUtils.writeFile(activity, "update.apk", "apk");
        call("InstallApk", apk.getPath(), "install");
        assertEquals(0, codeReply("install").getInt("code"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("apk", AndroidUtils.readFileText(activity, "update.apk"));
        assertEquals(apk.getPath(), started.getData().getPath());
        // The intent's URI uses the app's FileProvider authority, the package name plus
        // .fileprovider, and its path is the file's path.
        assertEquals("com.lorsato.column.fileprovider", started.getData().getAuthority());
    }

    @Test
    public void emailGoesToSupportWithTitleAndContent() throws Exception {
        call("GGSendEmail", "{\"title\":\"Help\",\"content\":\"Stuck\"}", "mail");
        assertEquals(0, codeReply("mail").getInt("code"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Title and content become the subject and text of a mailto intent to the support address.
        assertEquals("mailto:support@studio.example", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Stuck", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A missing content field gives 6, and no mail handler gives 14.
        call("GGSendEmail", "{\"title\":\"Help\"}", "mail");
        assertEquals(6, codeReply("mail").getInt("code"));
        shadowOf(activity.getApplication()).checkActivities(true);
        call("GGSendEmail", "{\"title\":\"Help\",\"content\":\"Stuck\"}", "mail");
        assertEquals(14, codeReply("mail").getInt("code"));
    }

    @Test
    public void clipboardRoundTrip() throws Exception {
        call("GetClipboardContent", "", "clip");
        // An empty clipboard reads as an empty string.
        assertEquals("", reply("clip"));
        call("CopyText", "code-123", "");
        call("GetClipboardContent", "", "clip");
        assertEquals("code-123", reply("clip"));
    }

    @Test
    public void orientationAndRestart() throws Exception {
        // "0" asks for landscape, while a value like "sideways" ends in portrait.
        call("ScreenOrient", "0", "orient");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call("ScreenOrient", "sideways", "orient");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        call("RestartApplication", "broken", "");
        // Bad JSON schedules no alarm.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        long before = System.currentTimeMillis();
        call("RestartApplication", "{\"time\":50}", "");
        long at = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // The bounds accept only a trigger 200 ms after some moment during the call, although the
        // arg carries 50. The activity must also be finishing and the process killed.
        assertTrue(at >= before + 200 && at <= System.currentTimeMillis() + 200);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void isFuncExistChecksDeclaredSignatures() throws Exception {
        // The method name must match and typeArr must list its parameter types. PhoneInfo takes
        // two strings, so a wrong list or no list replies false.
        call("IsFuncExist", "{\"func\":\"PhoneInfo\",\"typeArr\":[\"string\",\"string\"]}", "exist");
        assertEquals("true", reply("exist"));
        call("IsFuncExist", "{\"func\":\"PhoneInfo\",\"typeArr\":[\"int\"]}", "exist");
        assertEquals("false", reply("exist"));
        call("IsFuncExist", "{\"func\":\"PhoneInfo\"}", "exist");
        assertEquals("false", reply("exist"));
    }
}
