/*
 * Takes a photo or picks one from the gallery into an output file named in JSON options, and
 * reports to a named callback as JSON with code and msg. takePicture and pickPicture each delete
 * any old output file and obtain permissions through requestPermissionsThen. They then start the
 * camera or picker through ActionManager, and a picked image is copied into the file. Code 0 means
 * the request finished, with msg holding the path or empty when nothing was chosen. 14 means no
 * app handled it, 15 that permission was denied and 16 that copying failed.
 */
package com.lorsato.column.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lorsato.column.ActionManager;
import com.lorsato.column.Callbacks;
import com.lorsato.column.LogUtil;
import com.lorsato.column.AndroidUtils;
import com.lorsato.column.MainActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PicTool {
    /**
     * Shared instance; getInstance refreshes its activity on every call.
     */
    private static PicTool instance;
    private Activity activity;

    /**
     * temp.jpg remains the path when the options cannot be parsed or have no output key.
     */
    private class OutputPath {
        public String path = "temp.jpg";
    }

    /**
     * A JSON error is only printed, so bad options fall back to the default path without any error
     * result.
     */
    private OutputPath parseOutputPath(String strOptions) {
        OutputPath po = new OutputPath();
        try {
            JSONObject jo = new JSONObject(strOptions);
            po.path = jo.getString("output");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return po;
    }

    public PicTool() {
        activity = MainActivity.currentActivity;
    }

    public static PicTool getInstance() {
        if (null == instance) {
            instance = new PicTool();
        }
        instance.activity = MainActivity.currentActivity;

        return instance;
    }

    /**
     * msg holds the output path on success or an error text otherwise; a JSON failure drops the
     * result without calling back.
     */
    private void sendResult(int errCode, String sendBackCb, String outputPath) {
        // 返回
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", errCode);
            jo.put("msg", outputPath);

            MainActivity.callUnityFunc(sendBackCb, jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the picker returns, the callback always gets code 0, even on cancel, with a null URI
     * when no data came back. Code 14 is sent at once when neither ACTION_PICK nor
     * ACTION_GET_CONTENT resolves.
     */
    private void startGalleryPick(final Callbacks.ImageResultCallback callback) {
        ActionManager.ActionListener photoListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult photoRet) {
                Uri outputUri = null;
                if (photoRet.data != null) {
                    outputUri = photoRet.data.getData();
                }

                callback.onImageResult(0, outputUri);
            }
        };

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        if (!AndroidUtils.isIntentAvailable(activity, intent)) {
            // 回退到ACTION_GET_CONTENT
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            if (!AndroidUtils.isIntentAvailable(activity, intent)) {
                // 找不到App
                callback.onImageResult(14, null);
                return;
            }
        }

        ActionManager.getInstance().startActivityForResult(intent, 21003, photoListener);
    }

    /**
     * The callback gets outputUri only on RESULT_OK and null on cancel, both with code 0; it gets
     * code 14 when ActionManager reports the activity as not launched.
     */
    private void startCameraCapture(String filePath, final Callbacks.ImageResultCallback callback) {
        final Uri outputUri = AndroidUtils.getOutputUri(activity, filePath);

        // 相机回调
        ActionManager.ActionListener photoListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult photoRet) {
                // 相机结果返回
                if (photoRet.launched) {
                    Uri resultUri = null;
                    if (photoRet.resultCode == Activity.RESULT_OK) {
                        resultUri = outputUri;
                    }

                    callback.onImageResult(0, resultUri);
                } else {
                    // 未找到对应应用
                    callback.onImageResult(14, null);
                }
            }
        };

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // 启动系统相机
        ActionManager.getInstance().startActivityForResult(intent, 21004, photoListener);
    }

    /**
     * Below M, permissions are granted at install, so the callback runs at once with true.
     * Otherwise missing permissions are requested and the callback later reports whether every one
     * was granted. An empty array passes the check and runs the callback at once with true.
     */
    private void requestPermissionsThen(String[] permissions, final Callbacks.BooleanCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run(true);
            return;
        }

        // 验证是否已授权
        boolean bChecked = true;
        for (int i = 0; i < permissions.length; i++) {
            if (!AndroidUtils.hasPermission(activity, permissions[i])) {
                bChecked = false;
                break;
            }
        }

        if (!bChecked) {
            ActionManager.PermissionCallback permCallback = new ActionManager.PermissionCallback() {
                @Override
                public void run(ActionManager.PermissionResult result) {
                    // Any single denial fails the whole set, and so does an interrupted request,
                    // which delivers no results.
                    boolean bSuccess = result.grantResults.length > 0;
                    for (int index = 0; index < result.grantResults.length; index++) {
                        int perm = result.grantResults[index];
                        if (perm == PackageManager.PERMISSION_DENIED) {
                            LogUtil.logDebug(TAG, "--- permission denied, perm: " + result.permissions[index]);
                            bSuccess = false;
                            break;
                        }
                    }

                    callback.run(bSuccess);
                }

            };

            ActionManager.getInstance().requestPermissions(permissions, 31003, permCallback);
            return;
        }

        callback.run(true);
    }

    /**
     * On success msg is the path string from the options, not an absolute path; a cancelled
     * capture sends code 0 with an empty msg.
     */
    public void takePicture(String strOptions, final String sendBackCb) {
        // 删除已存在的文件
        OutputPath outputPath = parseOutputPath(strOptions);
        final String path = outputPath.path;

        // Deleting an old file keeps an earlier result from passing the exists check logged after
        // the capture.
        final File file = AndroidUtils.getOutputFile(activity, path);
        if (file.exists()) file.delete();

        requestPermissionsThen(new String[]{Manifest.permission.CAMERA}, new Callbacks.BooleanCallback() {
            @Override
            public void run(boolean bSuccess) {
                if (bSuccess) {
                    LogUtil.logDebug(TAG, "--- checkPermission ok");
                    startCameraCapture(path, new Callbacks.ImageResultCallback() {
                        @Override
                        public void onImageResult(int resultCode, Uri outputUri) {
                            // A code 14 result also arrives here, with an empty msg.
                            String outputPath = "";
                            if (outputUri != null) {
                                outputPath = path;
                                LogUtil.logDebug(TAG, String.format("--- take pic uri is exist: %b, path: %s",
                                        file.exists(),
                                        outputUri.getPath()));
                            }

                            sendResult(resultCode, sendBackCb, outputPath);
                        }
                    });

                } else {
                    sendResult(15, sendBackCb, "--- tack picture permission deny");
                }
            }

        });
    }

    /**
     * Copies the picked image into the file for the options path and reports that path. A copy
     * failure sends 16 with the exception message, a missing picker app sends its code with a
     * fixed text, and a denied permission sends 15.
     */
    public void pickPicture(String strOptions, final String sendBackCb) {
        // 删除已存在的文件
        OutputPath outputPath = parseOutputPath(strOptions);
        final String path = outputPath.path;
        final File file = AndroidUtils.getOutputFile(activity, path);
        if (file.exists()) {
            file.delete();
        }

        // From Android 13 a write-storage request is always denied; picking into the app's own
        // folder needs no permission there.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[0] : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissionsThen(permissions, new Callbacks.BooleanCallback() {
            @Override
            public void run(boolean bSuccess) {
                if (bSuccess) {
                    LogUtil.logDebug(TAG, "--- checkPermission ok");
                    startGalleryPick(new Callbacks.ImageResultCallback() {
                        @Override
                        public void onImageResult(int resultCode, Uri outputUri) {
                            if (resultCode == 0) {
                                LogUtil.logDebug(TAG, "--- run: doGetGallery ok");

                                String outputPath = "";
                                // A cancelled pick leaves outputUri null, so code 0 goes back with
                                // an empty msg.
                                if (outputUri != null) {
                                    // copyUri signals failure by returning the exception rather
                                    // than throwing it; null means the copy succeeded.
                                    Exception err = AndroidUtils.copyUri(activity, outputUri, file);
                                    if (err != null) {
                                        // 复制失败
                                        sendResult(16, sendBackCb, String.format("--- copy error, msg:%s", err.getMessage()));
                                        return;
                                    }

                                    // 复制成功
                                    outputPath = path;
                                    LogUtil.logDebug(TAG, String.format("--- get gallery output file is exist: %b, path: %s",
                                            file.exists(),
                                            file.getAbsolutePath()));
                                }

                                // 返回
                                sendResult(resultCode, sendBackCb, outputPath);
                            } else {
                                sendResult(resultCode, sendBackCb, "--- no action found");
                            }
                        }
                    });

                } else {
                    sendResult(15, sendBackCb, "--- get gallery permission deny");
                }
            }
        });
    }

    private static final String TAG = "--- PicTool";
}
