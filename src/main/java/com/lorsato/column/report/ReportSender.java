/*
 * send starts a thread that runs post and passes its Response straight to the callback on that
 * same thread. post catches any Exception, so the callback gets a Response whether the request
 * succeeded, was refused or never reached the server.
 */
package com.lorsato.column.report;

import com.lorsato.column.AndroidUtils;
import com.lorsato.column.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON report off the main thread and calls back once, on that thread, with the answer.
 */
public class ReportSender {
    private static final String TAG = "--- ReportSender";

    /**
     * code is the HTTP status, or -1 when the post failed before an answer came.
     */
    public static class Response {
        public int code;
        public String body;
    }

    public interface ResponseCallback {
        void run(Response rsp);
    }

    public static void send(String url, String content, ResponseCallback callback) {
        new Thread(() -> callback.run(post(url, content))).start();
    }

    private static Response post(String url, String content) {
        Response rsp = new Response();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            rsp.code = conn.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Statuses below 400 read the normal stream and the others read the error stream. The
            // error stream may be null when there is no body, which leaves body empty; for example
            // a bare 404 gives code 404 and body "".
            try (InputStream in = rsp.code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) AndroidUtils.copyStream(in, body);
            }
            rsp.body = body.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "--- post fail, url:%s, err:%s", url, e);
            // A failure after the status was read, for example while reading the body, still
            // overwrites code with -1. body becomes the exception message, which may be null.
            rsp.code = -1;
            rsp.body = e.getMessage();
        }
        LogUtil.logDebug(TAG, "--- post %s, code:%d", url, rsp.code);
        return rsp;
    }
}
