/*
 * Static device helpers that the bridge methods call: file reads and writes, permission checks and
 * requests, opening other apps' screens, dialogs, toasts and the clipboard. Results come back
 * either as return values or through the Callbacks interfaces. Permission requests and the
 * location settings screen go through ActionManager, so their answers arrive later by request
 * code. The codes passed to CodeCallback here are 0 on success, 6 for JSON that can't be read, 12
 * when location is off and 14 when no file, screen or app is found.
 */
package com.lorsato.column;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.lorsato.column.photo.UriTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device helpers behind the bridge methods. Files live in the app's own files folder, the one
 * Unity's persistent data path maps to.
 */
public class AndroidUtils {
    private static final String TAG = "--- AndroidUtils";

    private static File getFilesFolder(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; in that case the
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(null);
        return (dir != null) ? dir : context.getFilesDir();
    }

    public static File getFile(Context context, String name) {
        // name may contain subfolders, e.g. "shots/a.png" resolves below the files folder;
        // getOutputFile creates those folders.
        return new File(getFilesFolder(context), name);
    }

    /**
     * Null when there is no such file or it can't be read.
     */
    public static String readFileText(Context context, String name) {
        File file = getFile(context, name);
        // A missing file gives null without trying to open it, the same result as a read error.
        if (!file.exists()) return null;

        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            // All bytes are gathered before decoding, so a UTF-8 character split across two reads
            // is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeFile(Context context, String name, String text) {
        // FileOutputStream replaces any existing content. Errors are only printed, and the caller
        // gets no signal.
        try (OutputStream out = new FileOutputStream(getFile(context, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getOutputFile(Activity activity, String path) {
        File file = getFile(activity, path);
        // Creates any missing parent folders, e.g. "photos" for "photos/a.jpg", so that the file
        // can be written later.
        file.getParentFile().mkdirs();
        return file;
    }

    public static Uri getOutputUri(Activity activity, String path) {
        return UriTools.getImageUriFromFile(activity, getOutputFile(activity, path));
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies in 8192-byte chunks until read returns -1 at end of stream. read returns 0 only
        // for an empty buffer, so "> 0" stops at the same point. Neither stream is closed here;
        // the caller owns them.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Null on success, otherwise the exception that stopped the copy.
     */
    public static Exception copyUri(Activity activity, Uri uri, File file) {
        // try-with-resources closes both streams. Any exception, not only IOException, is returned
        // instead of thrown.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    public static boolean isEmpty(String text) {
        // null and "" count as empty; a string of spaces does not.
        return (text == null) || text.isEmpty();
    }

    public static int parseInt(String text, int fallback) {
        try {
            // The text is trimmed first, so " 42 " gives 42. null (through its
            // NullPointerException) or "4.5" both give fallback.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * The int meta-data of that name in the manifest's application, 0 when there is none.
     */
    public static int getIntValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt also gives 0 when the key is missing or holds a value of another type.
            return (info.metaData != null) ? info.metaData.getInt(key) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * arg is a JSON array of permission names; the callback gets a JSON object of each name to
     * whether it is held once the request is answered.
     */
    public static void requestPermissions(Activity activity, String arg, Callbacks.StringCallback callback) {
        JSONArray names;
        try {
            // Text that is not a JSON array is treated as an empty list. That list has nothing
            // missing, so the callback gets "{}" at once.
            names = new JSONArray(arg);
        } catch (JSONException e) {
            LogUtil.logDebug(TAG, "--- requestPermissions, parse json error: %s", e.getMessage());
            names = new JSONArray();
        }

        List<String> missing = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            // Only permissions that are not yet held are collected for the system request. For
            // example, with ["android.permission.CAMERA"] already granted, the list stays empty.
            if (!hasPermission(activity, names.optString(i))) missing.add(names.optString(i));
        }

        // names can be reassigned in the catch block, so this final copy is what the lambdas
        // capture.
        final JSONArray asked = names;
        if (missing.isEmpty()) {
            callback.run(permissionState(activity, asked));
            return;
        }
        // Only the missing names are requested. The answer ignores grantResults and checks every
        // asked name again, so the JSON covers the full list.
        ActionManager.getInstance().requestPermissions(missing.toArray(new String[0]), 31001,
                (ActionManager.PermissionResult result) -> callback.run(permissionState(activity, asked)));
    }

    private static String permissionState(Activity activity, JSONArray names) {
        JSONObject state = new JSONObject();
        try {
            for (int i = 0; i < names.length(); i++) {
                // A name that appears twice becomes a single key.
                state.put(names.optString(i), hasPermission(activity, names.optString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportGoogle() {
        // Needs MainActivity.currentActivity to be set before it is called.
        return isAppInstalled(MainActivity.currentActivity, "com.google.android.gms");
    }

    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        return !activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isNotificationEnabled(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * Turns ActivityNotFoundException into false, so every opener below reports whether a screen
     * was started instead of throwing.
     */
    private static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.logDebug(TAG, "--- no activity for %s", intent);
            return false;
        }
    }

    public static boolean openUrl(Activity activity, String url) {
        return startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The store app's page for the package (this app's when empty), else the store's web page.
     */
    public static boolean openGoogleMarket(Activity activity, String packageName) {
        String name = isEmpty(packageName) ? activity.getPackageName() : packageName;
        // "||" stops at the first success, so the web page is opened only if the store app can't
        // be. packageName "" or null means this app's own package.
        return startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)))
                || openUrl(activity, "https://play.google.com/store/apps/details?id=" + name);
    }

    public static void gotoAction(Activity activity, String action, Callbacks.BooleanCallback callback) {
        // action is used as given as the intent action; the callback gets true only if some
        // activity was started.
        callback.run(startActivity(activity, new Intent(action)));
    }

    public static void openAppSettings(Activity activity, Callbacks.BooleanCallback callback) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        callback.run(startActivity(activity, intent));
    }

    /**
     * On return: 0 when a location provider is on, 12 when none is; 14 when no screen opens.
     */
    public static void openLocationSettings(Callbacks.CodeCallback callback) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen's result code is ignored. Location state is read fresh once the
        // screen returns: GPS or network, either one, counts as on.
        ActionManager.getInstance().startActivityForResult(intent, 21006, (ActionManager.ActionResult result) -> {
            if (!result.launched) {
                callback.run(14, "--- no location settings found");
                return;
            }
            LocationManager manager = (LocationManager) MainActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            callback.run(enabled ? 0 : 12, "");
        });
    }

    public static void installApk(Activity activity, String path, Callbacks.CodeCallback callback) {
        // path is used as given and is not resolved against the files folder the way getFile does
        // it.
        File file = new File(path);
        if (!file.exists()) {
            callback.run(14, "--- no file found, path: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriTools.getImageUriFromFile(activity, file), "application/vnd.android.package-archive");
        // Lets the installer read the content Uri, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (startActivity(activity, intent)) {
            callback.run(0, path);
        } else {
            callback.run(14, "--- no installer found");
        }
    }

    /**
     * arg is JSON with "title" and "content": the mail's subject and body.
     */
    public static void sendEmail(Activity activity, String arg, Callbacks.CodeCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(arg);
            // ACTION_SENDTO with a mailto Uri addressed to Constants.supportEmail. A missing
            // "title" or "content" throws and gives code 6.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.supportEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("title"));
            intent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("content"));
            if (startActivity(activity, intent)) {
                callback.run(0, "");
            } else {
                callback.run(14, "--- no mail app found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(6, "--- sendEmail, parse json error: " + e.getMessage());
        }
    }

    public static void showToast(Activity activity, String text) {
        // Posted to the UI thread, so it can be called from any thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * done runs once the dialog is dismissed.
     */
    public static void showTips(Activity activity, String text, Runnable done) {
        // Unlike showToast, this is not posted to the UI thread. done runs on any dismissal,
        // including back or a tap outside the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> done.run())
                .show();
    }

    public static void showConfirmTips(Activity activity, String text, Callbacks.BooleanCallback callback) {
        // Not cancelable, so the dialog closes only by a button, and the callback runs once with
        // true or false.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.run(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.run(false))
                .show();
    }

    public static void copyText(Activity activity, String text) {
        activity.runOnUiThread(() -> {
            ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        });
    }

    /**
     * "" when the clipboard holds no text.
     */
    public static String getClipboardText(Activity activity) {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // No clip, an empty clip, or a first item without text (e.g. a Uri) all give "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void killSelf() {
        // Ends the process at once; no lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }
}
