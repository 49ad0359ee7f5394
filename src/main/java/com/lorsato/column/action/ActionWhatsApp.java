/*
 * Shares a text message to one messaging app chosen by package name, or shows a toast when that
 * app is not installed. It extends ActionBase but performs no login. The input is JSON with title,
 * content and noInstalled strings. A missing key or bad JSON is only logged, and the user sees
 * nothing.
 */
package com.lorsato.column.action;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorsato.column.AndroidUtils;
import com.lorsato.column.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionWhatsApp extends ActionBase {
    static ActionWhatsApp m_sInstance;
    static String TAG = "--- ActionWhatApp";

    public static ActionWhatsApp getInstance() {
        if (m_sInstance == null) {
            m_sInstance = new ActionWhatsApp();
        }
        return m_sInstance;
    }

    public void shareToWhatsApp(Activity context, String json) {
        LogUtil.logDebug(TAG, "--- shareToWhatApp");
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.getString("title");
            String text = jsonObject.getString("content");
            String noInstalled = jsonObject.getString("noInstalled");
            // setPackage limits the send intent to com.whatsapp, so the chooser titled with title
            // lists only that app's targets.
            if (AndroidUtils.isAppInstalled(context, "com.whatsapp")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/*");
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.setPackage("com.whatsapp");
                context.startActivity(Intent.createChooser(intent, title));
                return;
            }
            // Reached only when the package check fails, and the toast shows the caller-supplied
            // noInstalled text.
            Toast.makeText(context, noInstalled, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "--- shareToWhatApp, error:" + e.getMessage());
        }
    }
}
