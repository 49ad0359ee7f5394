/*
 * Sends a one-time launch report: it reads platform settings from a local JSON file, builds a
 * report with the device id and optional attribution data, posts it, and on HTTP 200 stores the
 * pretty-printed response in a marker file that stops later reports. Outcomes reach the caller
 * through notifyResult as a numeric code and text, with 0 meaning success. One lazily created
 * instance holds the retry budget that every report attempt draws on.
 */
package com.lorsato.column;

import android.content.Context;

import com.lorsato.column.model.JsonBean;
import com.lorsato.column.report.ReportSender;

import java.io.File;

public class LaunchReporter {
    static LaunchReporter instance;
    private final String reportTag = "LaunchReport";
    /**
     * Retries remaining for failed sends; shared by all reportLaunch calls on the singleton and
     * never restored, so once it reaches 0 the next failed response ends at code 4 straight away.
     */
    private int retryCount = 3;
    private String dbFileName = "pack.db";
    /**
     * The mere existence of this file marks a past successful report; its contents are not read
     * back.
     */
    private String reportFileName = "reportRsp.db";

    public static LaunchReporter getInstance() {
        if (instance == null) instance = new LaunchReporter();
        return instance;
    }

    public void reportLaunch(Context context, JsonBean.CTransfer transfer, Callbacks.CodeCallback callback) {
        Callbacks.CodeCallback resultCallback = (code, msg) -> notifyResult(callback, code, msg);

        try {
            File file = AndroidUtils.getFile(context, reportFileName);
            // A report that succeeded once is not sent again, and this case still counts as
            // success with code 0.
            if (file.exists()) {
                resultCallback.run(0, "--- already report");
                return;
            }

            String content = AndroidUtils.readFileText(context, dbFileName);
            if (AndroidUtils.isEmpty(content)) {
                resultCallback.run(14, "--- no file found, path: " + dbFileName);
                return;
            }

            JsonBean.CPackDB db = JsonUtil.fromJson(content, JsonBean.CPackDB.class);
            // PlatId 0 or an empty ReportUrl marks the config as unusable; this also catches the
            // default instance JsonUtil returns when the file's JSON cannot be parsed.
            if ((db.PlatId == 0) || AndroidUtils.isEmpty(db.ReportUrl)) {
                resultCallback.run(6, "--- CPackDB decode error, content: " + content);
                return;
            }

            JsonBean.CReport report = new JsonBean.CReport();
            report.Plat = db.PlatId;
            report.Appid = db.AppId;
            report.Os = db.Os;
            report.Deviceid = AndroidUtils.getDeviceId(context);
            report.Afdata = (transfer != null) ? transfer.AfJson : null;
            report.Ggdata = (transfer != null) ? transfer.GgJson : null;

            String rptContent = JsonUtil.toJson(report);
            // The result is reported from inside the send callback, not here, so reportLaunch
            // itself returns before the outcome is known.
            sendReport(context, db.ReportUrl, rptContent, resultCallback);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.run(7, "--- doReport, err:" + e.getMessage());
        }
    }

    private void notifyResult(Callbacks.CodeCallback callback, int result, String data) {
        String state = (result == 0) ? "success" : "fail";
        LogUtil.logDebug(reportTag, "doReport " + state);
        if (callback != null) callback.run(result, data);
    }

    private void sendReport(Context ctx, String url, String content, Callbacks.CodeCallback resultCallback) {
        ReportSender.send(
                url, content,
                (ReportSender.Response rsp) -> {
                    int result = -1;
                    String data = null;
                    // Only HTTP 200 counts as success; any other status leads to a resend while
                    // retries remain.
                    if (rsp.code == 200) {
                        saveReportRsp(ctx, rsp.body);

                        result = 0;
                        data = "--- tryReport ok";
                    } else {
                        // Retry until the remaining attempts are used up
                        if (retryCount > 0) {
                            // Example: with 3 retries left, four failed responses in a row cause
                            // three resends, and the fourth failure reports code 4.
                            --retryCount;
                            sendReport(ctx, url, content, resultCallback);
                            // Returning here leaves the result to the nested send, so the callback
                            // fires once for the whole chain instead of once per attempt.
                            return;
                        }

                        result = 4;
                        data = "--- network error, three times tryed";
                    }

                    resultCallback.run(result, data);
                }
        );
    }

    private void saveReportRsp(Context context, String content) {
        // The body is pretty-printed before writing; a body that is not a JSON object throws
        // inside reformatJson.
        String cont = JsonUtil.reformatJson(content);
        AndroidUtils.writeFile(context, reportFileName, cont);
    }
}
