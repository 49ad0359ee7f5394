/*
 * Declares the single-method callback interfaces that let helpers return results through lambdas;
 * CodeCallback pairs an int status with text, which MainActivity passes on to Unity as code/msg
 * JSON.
 */
package com.lorsato.column;

import android.net.Uri;

import com.lorsato.column.model.JsonBean;

public class Callbacks {
    public static interface StringCallback {
        void run(String arg);
    }

    public static interface BooleanCallback {
        void run(boolean arg);
    }

    public static interface CodeCallback {
        void run(int code, String arg);
    }

    public static interface TransferCallback {
        void run(JsonBean.CTransfer transfer);
    }

    public static interface ImageResultCallback {
        void onImageResult(int code, Uri uri);
    }

    public static interface UnityMessageListener {
        void onUnityMessage(String func, String msg);
    }
}
