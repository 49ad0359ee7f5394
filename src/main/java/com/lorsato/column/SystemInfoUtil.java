/*
 * Gathers device and app details into a JsonBean.CPhoneInfo: language, OS release and SDK level,
 * model, brand, package name, a device id from AndroidUtils and the static thirdSdk value.
 * getPhoneInfoJson serializes that bean with JsonUtil.
 */
package com.lorsato.column;

import android.content.Context;
import android.os.Build;

import com.lorsato.column.model.JsonBean;

import java.util.Locale;

public class SystemInfoUtil {
    private static String TAG = "--- SystemInfoUtil";
    /**
     * Copied into ThirdSdk on every getPhoneInfo call; it stays 0 until some code assigns it.
     */
    public static int thirdSdk;

    public SystemInfoUtil() {
    }

    public static String getLanguage() {
        // Returns only the default locale's language code, such as "en", with no region part.
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static JsonBean.CPhoneInfo getPhoneInfo(Context context) {
        JsonBean.CPhoneInfo info = new JsonBean.CPhoneInfo();
        info.SystemLanguage = getLanguage();
        info.SystemVersion = getSystemVersion();
        info.SystemSdk = getSdkVersion();
        info.SystemModel = getModel();
        info.DeviceBrand = getBrand();
        info.PackgeName = getPackageName(context);
        info.DeviceID = AndroidUtils.getDeviceId(context);
        info.ThirdSdk = thirdSdk;
        return info;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneInfoJson(Context context) {
        return JsonUtil.toJson(getPhoneInfo(context));
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
