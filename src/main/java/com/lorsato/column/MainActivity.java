/*
 * Hosts the Unity player and bridges Unity scripts to native helpers. Its public capitalised
 * methods share an (arg, func) shape: arg carries the request and func names the reply that goes
 * back. Replies are wrapped as JSON with func and msg keys and delivered with UnitySendMessage to
 * the object and method stored by SetCallArgs or SetPersistCallArgs, after an optional listener is
 * told. Status replies nest a code/msg JSON string inside msg. onCreate starts attribution, the
 * splash screen and token fetch, and routes launch data to LaunchReporter.
 */
package com.lorsato.column;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.lorsato.column.action.ActionFacebook;
import com.lorsato.column.action.ActionGoogle;
import com.lorsato.column.action.ActionShare;
import com.lorsato.column.action.ActionWhatsApp;
import com.lorsato.column.analytics.AppsFlyerHelper;
import com.lorsato.column.analytics.FbEventHelper;
import com.lorsato.column.firebase.FirebaseHelper;
import com.lorsato.column.loading.LoadingHelper;
import com.lorsato.column.model.JsonBean;
import com.lorsato.column.network.NetworkChecker;
import com.lorsato.column.payment.PaytmHelper;
import com.lorsato.column.photo.ImageTransfer;
import com.lorsato.column.photo.PhotoManager;
import com.lorsato.column.photo.PicTool;
import com.lorsato.column.signal.NetworkSignal;
import com.lorsato.column.webview.WebviewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
        extends UnityPlayerActivity {
    final String logTag = "--- main";

    /**
     * Handed to AppsFlyerHelper.init as its callback so the transfer data it delivers goes into
     * the launch report; with the null callback, the report outcome is only logged.
     */
    private void reportLaunch(JsonBean.CTransfer transfer) {
        LaunchReporter.getInstance().reportLaunch(this, transfer, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the static already points at this activity while the
        // base class initialises.
        currentActivity = this;
        super.onCreate(savedInstanceState);
        LogUtil.loadLogLevel(this);
        AppsFlyerHelper.getInstance().init(this, false, this::reportLaunch);
        // LoadingHelper needs mUnityPlayer, which the base UnityPlayerActivity creates in its
        // onCreate, so this line must stay after super.onCreate.
        LoadingHelper.getInstance().init(this, mUnityPlayer);
        LoadingHelper.getInstance().showSplash();
        FirebaseHelper.getInstance().requestToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug(logTag, "--- onActivityResult, " + "requestCode:" + requestCode);
        // Activity results go to ActionManager after the base class has handled them, with
        // requestCode passed unchanged.
        ActionManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is consumed while the webview handles it
        if (keyCode == KeyEvent.KEYCODE_BACK && WebviewHelper.handleBack())
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded the same way after the base class sees them.
        ActionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Example: code 0, func "Login" and funcParam "ok" first become {"code":0,"msg":"ok"}, which
     * callUnityFunc then embeds as an escaped string in msg of the outer func/msg JSON.
     */
    public static final void callUnityFuncCode(int code, String funcName, String funcParam) {
        String param = createCodeJson(code, funcParam);
        callUnityFunc(funcName, param);
    }

    public static final void callUnityFunc(String funcName, String funcParam) {
        // The listener receives the raw func and payload, before the func/msg wrapping used for
        // UnitySendMessage.
        if (unityListener != null)
            unityListener.onUnityMessage(funcName, funcParam);

        String param = createFuncJson(funcName, funcParam);
        // Sends to whatever object and method SetCallArgs last stored; being static, they survive
        // across activity instances.
        UnityPlayer.UnitySendMessage(unityObjectName, unityMethodName, param);
    }

    public static final void callUnityPerFuncCode(int code, String funcName, String funcParam) {
        String param = createCodeJson(code, funcParam);
        callUnityPerFunc(funcName, param);
    }

    /**
     * Same as callUnityFunc but aimed at the pair stored by SetPersistCallArgs, giving replies a
     * second Unity receiver.
     */
    public static final void callUnityPerFunc(String funcName, String funcParam) {
        if (unityListener != null)
            unityListener.onUnityMessage(funcName, funcParam);

        String param = createFuncJson(funcName, funcParam);
        UnityPlayer.UnitySendMessage(persistUnityObjectName, persistUnityMethodName, param);
    }

    /**
     * Building through a map lets JSONObject handle quoting and escaping of msg.
     */
    public static String createCodeJson(int code, String msg) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("code", code);
        data.put("msg", msg);
        return new JSONObject(data).toString();
    }

    public static String createFuncJson(String func, String msg) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("func", func);
        data.put("msg", msg);
        return new JSONObject(data).toString();
    }

    /**
     * Receiver used by callUnityFunc, written by SetCallArgs.
     */
    private static String unityObjectName = "";
    private static String unityMethodName = "";

    /**
     * Separate receiver used by callUnityPerFunc, written by SetPersistCallArgs.
     */
    private static String persistUnityObjectName = "";
    private static String persistUnityMethodName = "";

    /**
     * Static handle read by the bridge methods and helpers; it is only assigned in onCreate, so it
     * refers to the most recently created MainActivity.
     */
    public static Activity currentActivity;
    /**
     * Optional observer of every outgoing message; when null, only UnitySendMessage is used.
     */
    public static Callbacks.UnityMessageListener unityListener;

    /**
     * Replaces the receiver for every later callUnityFunc reply, including replies still pending
     * from earlier requests.
     */
    public void SetCallArgs(String objectName, String methodName) {
        unityObjectName = objectName;
        unityMethodName = methodName;
    }

    public void SetPersistCallArgs(String objectName, String methodName) {
        persistUnityObjectName = objectName;
        persistUnityMethodName = methodName;
    }

    public void PhoneInfo(String value, String func) {
        // arg is ignored; the phone info JSON is replied at once as msg.
        String msg = SystemInfoUtil.getPhoneInfoJson(this);
        callUnityFunc(func, msg);
    }

    public void Toast(String text, String func) {
        // func is unused, so no reply is sent for a toast.
        Activity activity = MainActivity.currentActivity;
        AndroidUtils.showToast(activity, text);
    }

    public void Tips01(String arg, String func) {
        // The dialog is built on the UI thread, so the work is posted there; the reply comes only
        // when the dialog's callback fires.
        currentActivity.runOnUiThread(() -> this.sendUnityFuncLater(arg, func));
    }

    private void sendUnityFuncLater(String arg, String func) {
        // When the tips dialog's callback runs, Unity receives func with an empty msg.
        AndroidUtils.showTips(this, arg, () -> sendUnityFuncEmpty(func));
    }

    public void Tips03(String arg, String func) {
        currentActivity.runOnUiThread(() -> this.sendUnityFuncAfterCheck(arg, func));
    }

    private void sendUnityFuncAfterCheck(String arg, String func) {
        // The user's choice comes back as the text "true" or "false" in msg.
        AndroidUtils.showConfirmTips(this, arg, (boolean result) -> sendUnityBoolFlag(func, result));
    }

    private static void sendUnityBoolFlag(String func, boolean result) {
        callUnityFunc(func, "" + result);
    }

    private static void sendUnityFuncEmpty(String func) {
        callUnityFunc(func, "");
    }

    public void GotoAction(String arg, String func) {
        AndroidUtils.gotoAction(currentActivity, arg, (boolean result) -> sendUnityBoolMsg(func, result));
    }

    public void CheckPerm(String arg, String func) {
        // arg is the permission name; the check is synchronous and replied at once as "true" or
        // "false".
        boolean result = AndroidUtils.hasPermission(currentActivity, arg);
        callUnityFunc(func, "" + result);
    }

    public void CheckNotificationOpen(String arg, String func) {
        boolean result = AndroidUtils.isNotificationEnabled(currentActivity);
        callUnityFunc(func, "" + result);
    }

    public void ReqPerms(String arg, String func) {
        // Whatever string the permission helper produces is replied unchanged, with no code
        // wrapping.
        AndroidUtils.requestPermissions(currentActivity, arg, (String result) -> sendUnityFuncDirect(func, result));
    }

    private static void sendUnityFuncDirect(String func, String result) {
        callUnityFunc(func, result);
    }

    private static void sendUnityBoolMsg(String func, boolean result) {
        callUnityFunc(func, "" + result);
    }

    public void InstallApk(String arg, String func) {
        // The install helper's code and text are forwarded unchanged as a code/msg reply.
        AndroidUtils.installApk(this, arg, (int code, String msg) -> sendInstallResult(func, code, msg));
    }

    private static void sendInstallResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void AppSettings(String arg, String func) {
        AndroidUtils.openAppSettings(currentActivity, (boolean result) -> sendUnityBoolValue(func, result));
    }

    private static void sendUnityBoolValue(String func, boolean result) {
        callUnityFunc(func, "" + result);
    }

    public void ShareToOthers(String arg, String func) {
        // Sharing sends no reply; func is unused here and in ShareToWhatApp.
        ActionShare.getInstance().share(this, arg);
    }

    public void ShareToWhatApp(String arg, String func) {
        ActionWhatsApp.getInstance().shareToWhatsApp(this, arg);
    }

    public void NetCheckStart(String arg, String func) {
        // func is passed on so the checker has a reply name; this method itself sends nothing.
        NetworkChecker.getInstance().startCheck(func);
    }

    public void NetCheckStop(String arg, String func) {
        NetworkChecker.getInstance().stopCheck();
    }

    public void SigalStart(String arg, String func) {
        // Signal listening start and stop send no reply; SigalCheck hands func on for the level
        // reply.
        NetworkSignal.getInstance().startListening();
    }

    public void SigalStop(String arg, String func) {
        NetworkSignal.getInstance().stopListening();
    }

    public void SigalCheck(String arg, String func) {
        NetworkSignal.getInstance().sendSignalLevel(func);
    }

    public void FbEvent(String arg, String func) {
        // arg holds the event as JSON; the helper's result returns as a code/msg reply.
        FbEventHelper.getInstance().logEventFromJson(arg, (int code, String msg) -> sendFbEventResult(func, code, msg));
    }

    private static void sendFbEventResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void AfEvent(String data, String func) {
        AppsFlyerHelper.getInstance().logEvent(this, data, (code, msg) -> sendAfEventResult(func, code, msg));
    }

    private static void sendAfEventResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void AfInfo(String arg, String func) {
        // Replies synchronously with the info string from AppsFlyerHelper.
        String result = AppsFlyerHelper.getInstance().getInfo();
        callUnityFunc(func, result);
    }

    public void PurchasePaytm(String arg, String func) {
        // The payment outcome arrives later through the callback and is forwarded as a code/msg
        // reply.
        PaytmHelper.getInstance().startPay(this, arg, (int code, String msg) -> sendPurchaseResult(func, code, msg));
    }

    private static void sendPurchaseResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void ImageFromImageGraps(String arg, String func) {
        PhotoManager.getInstance().openGallery(this, arg, func);
    }

    public void ImageFromCamera(String arg, String func) {
        PhotoManager.getInstance().openCamera(this, arg, func);
    }

    public void ImageFromImageGrapsExt(String arg, String func) {
        // The Ext variants go through PicTool instead of PhotoManager and pass no activity.
        PicTool.getInstance().pickPicture(arg, func);
    }

    public void ImageFromCameraExt(String arg, String func) {
        PicTool.getInstance().takePicture(arg, func);
    }

    public void KillSelf(String arg, String func) {
        // No reply is sent, since the process is ended.
        AndroidUtils.killSelf();
    }

    public void GoogleMarket(String arg, String func) {
        boolean result = AndroidUtils.openGoogleMarket(currentActivity, arg);
        callUnityFunc(func, "" + result);
    }

    public void IsFuncExist(String arg, String func) {
        // Replies with UnityMethodChecker's verdict on arg as "true" or "false".
        boolean result = UnityMethodChecker.hasMethodByJson(this, arg);
        callUnityFunc(func, "" + result);
    }

    public void OpenUrl(String arg, String func) {
        boolean result = AndroidUtils.openUrl(currentActivity, arg);
        callUnityFunc(func, "" + result);
    }

    public void ProgressTips(String arg, String func) {
        // Loading and splash calls send no reply; func is unused.
        LoadingHelper.getInstance().showProgressTips(arg);
    }

    public void SetProgress(String arg, String func) {
        LoadingHelper.getInstance().setProgress(arg);
    }

    public void HideSplash(String arg, String func) {
        LoadingHelper.getInstance().hideSplash();
    }

    public void GoogleLoc(String arg, String func) {
        // The location outcome is forwarded as a code/msg reply whenever the helper reports it.
        LocationHelper.start(arg, (int code, String msg) -> sendLocationResult(func, code, msg));
    }

    private static void sendLocationResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void OpenLocSettions(String arg, String func) {
        AndroidUtils.openLocationSettings((int code, String msg) -> sendLocResult(func, code, msg));
    }

    private static void sendLocResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void FBUserInfo(String arg, String func) {
        ActionFacebook.getInstance().getUserInfo(arg, func);
    }

    public void ShareFBTimeline(String arg, String func) {
        ActionFacebook.getInstance().shareToTimeline(arg, func);
    }

    public void ShareFBFriend(String arg, String func) {
        ActionFacebook.getInstance().shareToFriend(arg, func);
    }

    public void SignInFacebook(String arg, String func) {
        // Sign-in and sign-out replies are left to AuthResultSender, which receives only func.
        AuthResultSender.getInstance().signInFacebook(func);
    }

    public void SignOutFacebook(String arg, String func) {
        AuthResultSender.getInstance().logoutFacebook(func);
    }

    public void GGUserInfo(String arg, String func) {
        ActionGoogle.getInstance().loginWithGoogle(arg, func);
    }

    public void GGSendEmail(String arg, String func) {
        AndroidUtils.sendEmail(this, arg, (int code, String msg) -> sendEmailResult(func, code, msg));
    }

    private static void sendEmailResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void WebviewOpen(String arg, String func) {
        // Each result the webview helper reports is forwarded as a code/msg reply under the same
        // func.
        WebviewHelper.open(this, arg, (int code, String msg) -> sendWebviewResult(func, code, msg));
    }

    private static void sendWebviewResult(String func, int code, String msg) {
        callUnityFuncCode(code, func, msg);
    }

    public void WebviewClose(String arg, String func) {
        // Replies code 0 with an empty msg once the helper's close callback runs.
        WebviewHelper.close(this, () -> sendUnityOk(func));
    }

    private static void sendUnityOk(String func) {
        callUnityFuncCode(0, func, "");
    }

    public void CopyText(String arg, String func) {
        AndroidUtils.copyText(currentActivity, arg);
    }

    public void GetClipboardContent(String arg, String func) {
        String text = AndroidUtils.getClipboardText(currentActivity);
        // The clipboard text goes back as msg with no wrapping.
        callUnityFunc(func, text);
    }

    public void UploadImage(String arg, String func) throws Throwable {
        // Declared to throw Throwable, so any error from ImageTransfer propagates to the caller
        // instead of being handled here.
        ImageTransfer.getInstance().upload(this, arg, func);
    }

    public void DownloadImage(String arg, String func) throws Throwable {
        ImageTransfer.getInstance().download(this, arg, func);
    }

    public void SignInGoogle(String arg, String func) {
        AuthResultSender.getInstance().signInGoogle(func);
    }

    public void SignOutGoogle(String arg, String func) {
        AuthResultSender.getInstance().logoutGoogle(func);
    }


    public void SetLogLevel(String arg, String func) {
        // Acknowledges with an empty msg after the level is applied.
        LogUtil.setLogLevelFromString(arg);
        callUnityFunc(func, "");
    }

    /**
     * Static so code without an activity reference can check a permission; it relies on onCreate
     * having set currentActivity.
     */
    public static boolean checkPermission(String strPerm) {
        return AndroidUtils.hasPermission(currentActivity, strPerm);
    }

    public void ScreenOrient(String arg, String func) {
        // arg is an ActivityInfo orientation constant as text, with SCREEN_ORIENTATION_PORTRAIT
        // passed as the default for unparseable input.
        int mode = AndroidUtils.parseInt(arg, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(mode);
        callUnityFunc(func, "");
    }

    public void RestartApplication(String arg, String func) {
        try {
            // arg must be JSON with an integer time in milliseconds; {"time":50} is raised to 200,
            // while {"time":1500} relaunches 1.5 s out, and bad JSON or a missing key throws
            // JSONException so nothing restarts.
            int restartTime = new JSONObject(arg).getInt("time");
            if (restartTime < 200) restartTime = 200;

            LogUtil.logDebug("Unity", "========restart " + restartTime);
            // Wraps the package's launch intent; FLAG_CANCEL_CURRENT replaces any earlier pending
            // intent with request code 0, so only this relaunch stays armed.
            PendingIntent intent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC alarms use wall-clock time and do not wake the device; the activity is then
            // finished and the process killed, so the alarm starts a fresh instance.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + restartTime, intent);
            finish();
            AndroidUtils.killSelf();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
