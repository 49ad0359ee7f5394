package com.lorsato.column;

import android.content.Context;
import android.os.Build;

import com.lorsato.column.model.JsonBean;

import java.util.Locale;

public class SystemInfoUtil {
    private static String TAG;
    /**
     * Copied into the phone info as ThirdSdk; it stays 0 unless set elsewhere.
     */
    public static int thirdSdk;

    public SystemInfoUtil() {
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName;
    }

    /**
     * Collects language, OS release, SDK level, model, brand, package name and device id into one
     * object for JSON transfer.
     */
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
        String release = Build.VERSION.RELEASE;
        return release;
    }

    public static int getSdkVersion() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt;
    }

    /**
     * Serialized form of getPhoneInfo, for callers that need a string.
     */
    public static String getPhoneInfoJson(Context context) {
        String json = JsonUtil.toJson(getPhoneInfo(context));
        return json;
    }

    public static String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        return brand;
    }

    static {
        TAG = "--- SystemInfoUtil";
    }
}
