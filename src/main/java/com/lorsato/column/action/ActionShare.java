package com.lorsato.column.action;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorsato.column.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionShare {
    static ActionShare m_sInstance;
    static String TAG = "--- ActionShare";

    /**
     * Created on first use and kept for the life of the process.
     */
    public static ActionShare getInstance() {
        if (m_sInstance == null) {
            m_sInstance = new ActionShare();
        }
        return m_sInstance;
    }

    /**
     * Needs "title" and "content" keys; if either is missing, an error is logged and nothing is
     * shown.
     */
    public void share(Activity context, String json) {
        LogUtil.logDebug(TAG, "--- share");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException on a missing key; the catch below logs it, and no
            // chooser opens.
            String title = jsonObject.getString("title");
            String text = jsonObject.getString("content");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The text/plain type limits the chooser to apps that accept plain text.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Any app that takes plain text, with title as the chooser's heading.
            context.startActivity(Intent.createChooser(intent, title));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "--- share, error:" + e.getMessage());
        }
    }
}
