/*
 * Both public calls share transfer, which parses arg and resolves the file on the caller's thread,
 * answering func at once when either step fails. The network exchange then runs on a fresh thread,
 * which reports its outcome to func through callUnityFuncCode from that thread. The singleton
 * keeps no state between calls, so several transfers can run at once.
 */
package com.lorsato.column.photo;

import android.app.Activity;

import com.lorsato.column.AndroidUtils;
import com.lorsato.column.LogUtil;
import com.lorsato.column.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves an image file of the app's files folder to or from a server. arg is JSON with "url" and
 * "path" (relative to that folder); func gets {"code","msg"}: 0 with the server's body (upload)
 * or the path (download), 6 bad arg, 14 no file to upload, 4 no 200 answer, 7 any other error.
 */
public class ImageTransfer {
    private static final String TAG = "--- ImageTransfer";
    private static ImageTransfer instance;

    public static ImageTransfer getInstance() {
        if (instance == null) {
            instance = new ImageTransfer();
        }
        return instance;
    }

    public void upload(Activity activity, String arg, String func) {
        transfer(activity, arg, func, true);
    }

    public void download(Activity activity, String arg, String func) {
        transfer(activity, arg, func, false);
    }

    private void transfer(Activity activity, String arg, String func, boolean upload) {
        String url;
        String path;
        try {
            JSONObject jsonObject = new JSONObject(arg);
            url = jsonObject.getString("url");
            path = jsonObject.getString("path");
        } catch (JSONException e) {
            MainActivity.callUnityFuncCode(6, func, "--- parse json error: " + e.getMessage());
            return;
        }

        File file = AndroidUtils.getOutputFile(activity, path);
        // A download needs no existing file. The file is written only after a 200 answer, so a
        // refused download leaves any earlier file as it was.
        if (upload && !file.exists()) {
            MainActivity.callUnityFuncCode(14, func, "--- no file found, path: " + path);
            return;
        }

        new Thread(() -> {
            int code;
            String msg;
            try {
                // A download keeps the connection's default GET. A malformed url throws an
                // IOException and ends as code 4, while a url whose connection is not HTTP, such
                // as file:, fails the cast and ends as code 7.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (upload) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        AndroidUtils.copyStream(in, out);
                    }
                }

                // getResponseCode sends the request if it has not been sent yet. Any status but
                // 200, such as 201 or 204, counts as a failure.
                if (conn.getResponseCode() != 200) {
                    code = 4;
                    msg = "--- http status: " + conn.getResponseCode();
                } else if (upload) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        AndroidUtils.copyStream(in, body);
                    }
                    code = 0;
                    msg = body.toString("UTF-8");
                } else {
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        AndroidUtils.copyStream(in, out);
                    }
                    code = 0;
                    msg = path;
                }
            } catch (IOException e) {
                code = 4;
                msg = "--- network error: " + e;
            } catch (Exception e) {
                code = 7;
                msg = "--- transfer error: " + e;
            }
            LogUtil.logDebug(TAG, "--- %s %s, code:%d", upload ? "upload" : "download", url, code);
            MainActivity.callUnityFuncCode(code, func, msg);
        }).start();
    }
}
