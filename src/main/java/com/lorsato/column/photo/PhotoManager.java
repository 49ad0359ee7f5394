/*
 * Runs a pick-or-capture, crop, shrink and report flow for one photo, answering through
 * MainActivity.callUnityFunc. openGallery and openCamera each check runtime permissions first,
 * calling themselves again after a grant. They then parse a JSON options string into the shared
 * fields, build destination URIs and launch a system activity through ActionManager. The result
 * listener passes the chosen image to startCrop, which either launches a crop activity writing
 * into imageUri or copies the image there directly. returnCroppedImage then loads imageUri, lets
 * compressBitmap shrink it and write it back, and sends its path and size to the stored callback
 * name. All request state lives in fields of one shared instance, so a new request overwrites the
 * fields of one still in progress.
 */
package com.lorsato.column.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorsato.column.ActionManager;
import com.lorsato.column.LogUtil;
import com.lorsato.column.AndroidUtils;
import com.lorsato.column.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoManager {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static PhotoManager instance;
    private String requestTag;

    /**
     * Binds the static activity to whatever MainActivity.currentActivity is at construction;
     * getInstance rebinds it on each call, so a recreated activity replaces it.
     */
    public PhotoManager() {
        activity = MainActivity.currentActivity;
    }

    public static PhotoManager getInstance() {
        if (null == instance) {
            instance = new PhotoManager();
        }
        activity = MainActivity.currentActivity;
        return instance;
    }

    /**
     * options must be JSON accepted by parseOptions; callbackName later receives either the image
     * result or, on an error, an empty JSON object.
     */
    public void openGallery(Activity theActivity, String options, final String callbackName) {
        ActionManager.ActionListener chooseListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult result) {
                // A cancelled picker or one that returns no data ends silently with no callback.
                if ((result.resultCode != Activity.RESULT_OK) || (null == result.data)) {
                    return;
                }
                Uri pickUri = result.data.getData();
                if (null == pickUri) {
                    reportError("PhotoCategory get no picture, uri is null", true);
                    return;
                }

                // Only a null check is made here; an image that cannot be resolved to a file path
                // is rejected before any cropping.
                String eachImage = UriTools.getRealPath(activity, pickUri);
                LogUtil.logDebug(TAG, "选中图片路径：" + eachImage);

                if (eachImage == null) {
                    reportError("PhotoCategory get no picture, imgPath is null", true);
                    return;
                }

                // 小米手机，拍照或拍摄得到的图片路径需要转化
                if (TextUtils.isEmpty(pickUri.getAuthority())) {
                    LogUtil.logDebug(TAG, "非小米手机，无需进行路径转化");

                } else {
                    LogUtil.logDebug(TAG, "小米手机，选中图片路径转化");

                    // A URI with an authority is resolved to its file path and rebuilt with
                    // UriTools.getImageUriFromFile, so startCrop gets a URI made from the file
                    // itself.
                    try {
                        String pathReal = UriTools.getRealPath(activity, pickUri);
                        if (null == pathReal) {
                            reportError("PhotoCategory get no picture, readPath is null", true);
                            return;
                        }
                        File realFile = new File(pathReal);
                        pickUri = UriTools.getImageUriFromFile(activity, realFile);
                        LogUtil.logDebug(TAG, "选中图片路径转化为：" + UriTools.getRealPath(activity, pickUri));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "相册返回 uri：处理失败" + e.toString());
                        reportError("PhotoCategory get picture fail：" + e.getMessage(), true);
                        return;
                    }
                }

                // 使用通用的处理方式：调起裁剪图片
                startCrop(activity, pickUri);
            }
        };


        // set tag
        requestTag = options;

        // check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !MainActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Without read access on M and above, the permission is requested and this call
            // returns before parsing options; nothing is launched until a grant re-enters
            // openGallery.
            ActionManager.PermissionCallback permCallback = new ActionManager.PermissionCallback() {
                @Override
                public void run(ActionManager.PermissionResult result) {
                    // Only the first grant result is read, which matches the single permission
                    // requested below; a denial or an interrupted request with no results ends
                    // with no callback.
                    if (result.grantResults.length > 0 && result.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery(activity, options, callbackName);
                    }
                }
            };
            ActionManager.getInstance().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 31002, permCallback);
            return;
        }

        // parseOptions fills imageName, crop and the size fields; a failure reports an error and
        // launches nothing.
        boolean isOptionOk = parseOptions(theActivity, options);
        if (isOptionOk) {
            this.callbackName = callbackName;
            // Called only for its side effects: it sets saveDir and imageUri, the destination that
            // startCrop writes to and returnCroppedImage reads from.
            buildImageUri(theActivity, this.imageName, false);
            try {
                // 尝试使用ACTION_PICK打开
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // ACTION_PICK is tried first; if nothing resolves it, ACTION_GET_CONTENT on the
                // external images collection is the fallback, and if neither resolves an error is
                // reported.
                if (!AndroidUtils.isIntentAvailable(activity, intent)) {
                    // 究极补救，使用最通用的action打开
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    if (AndroidUtils.isIntentAvailable(activity, intent)) {
                        ActionManager.getInstance().startActivityForResult(intent, 21003, chooseListener);
                    } else {
                        reportError("Can't found ACTION_PICK and ACTION_GET_CONTENT", true);
                    }
                    return;
                }
                ActionManager.getInstance().startActivityForResult(intent, 21003, chooseListener);

            } catch (android.content.ActivityNotFoundException e) {
                // The same fallback is repeated when launching ACTION_PICK throws even though the
                // availability check passed.
                try {
                    // 报错则尝试用通用的action打开
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");


                    if (AndroidUtils.isIntentAvailable(activity, intent)) {
                        ActionManager.getInstance().startActivityForResult(intent, 21003, chooseListener);
                    } else {
                        reportError("Can't found ACTION_PICK and ACTION_GET_CONTENT:" + e.getMessage(), true);
                    }
                } catch (android.content.ActivityNotFoundException e2) {
                    Log.e(TAG, "OpenSysPhotoCategory " + "找不到相册应用");
                    reportError("Can't open ACTION_PICK and ACTION_GET_CONTENT:" + e2.getMessage(), true);
                }
            }
        } else {
            reportError("OpenSysPhotoCategory Json data parse fail", true);
            Log.e(TAG, "OpenSysPhotoCategory Json 数据解析失败");
        }
    }


    /**
     * Captures into a temporary file and then crops it from tempUri into imageUri; unlike
     * openGallery, it needs both camera and write access.
     */
    public void openCamera(Activity theActivity, String strOptions, final String callbackName) {
        ActionManager.ActionListener captureListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult result) {
                // A cancelled capture, meaning any result other than RESULT_OK, ends with no
                // callback.
                if (result.resultCode == Activity.RESULT_OK) {
                    startCrop(activity, tempUri);
                }
            }
        };

        // set tag
        requestTag = strOptions;

        // check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must already be held; otherwise both are requested and openCamera
            // re-enters only if every result is a grant.
            if (!(MainActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    MainActivity.checkPermission(Manifest.permission.CAMERA))) {
                ActionManager.PermissionCallback permCallback = new ActionManager.PermissionCallback() {
                    @Override
                    public void run(ActionManager.PermissionResult result) {
                        LogUtil.logDebug("PhotoManager", "----- onRequestPermissionsResult");
                        // Any single denial aborts the retry with no callback to the caller, and so
                        // does an interrupted request, which delivers no results.
                        if (result.grantResults.length == 0) {
                            return;
                        }
                        for (int i = 0; i < result.grantResults.length; i++) {
                            int perm = result.grantResults[i];
                            if (perm == PackageManager.PERMISSION_DENIED) {
                                return;
                            }
                        }
                        openCamera(activity, strOptions, callbackName);
                    }
                };
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActionManager.getInstance().requestPermissions(perms, 31003, permCallback);
                return;
            }
        }

        boolean isOptionOk = parseOptions(theActivity, strOptions);
        if (isOptionOk) {
            this.callbackName = callbackName;
            // With isTemp true, both files are set up and the temporary URI is returned; for image
            // avatar that is avatar_tmp.jpg for the camera and avatar.jpg for the crop output.
            Uri captureUri = buildImageUri(theActivity, this.imageName, true);
            if (captureUri == null) {
                reportError("Can't get correct URI", true);
            }

            try {
                // EXTRA_OUTPUT makes the camera store the full-size image at captureUri instead of
                // returning a thumbnail in the result.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

                if (!AndroidUtils.isIntentAvailable(activity, intent)) {
                    reportError("Can't found Camera Application", true);
                    return;
                }

                ActionManager.getInstance().startActivityForResult(intent, 21004, captureListener);

            } catch (android.content.ActivityNotFoundException e) {
                reportError("Can't open ACTION_IMAGE_CAPTURE:" + e.getMessage(), true);
                Log.e(TAG, "OpenSysPhotoCategory " + "找不到拍照应用");
                return;
            }
        } else {
            reportError("OpenSysCamera Json data parse fail", true);
            Log.e(TAG, "OpenSysCamera Json 数据解析失败");
        }
    }

    /**
     * Replaced by buildImageUri with the app's external Pictures directory before any file is
     * written; returnCroppedImage builds the reported path from it.
     */
    private String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/image/";
    /**
     * Static, so every instance and every pending listener uses the activity last set by the
     * constructor or getInstance.
     */
    private static Activity activity;
    /**
     * Base name from the options' image key; .jpg and _tmp.jpg are appended to it.
     */
    private String imageName;
    /**
     * Destination of the crop or copy, read back by returnCroppedImage and overwritten by
     * compressBitmap.
     */
    private Uri imageUri;
    /**
     * Camera output target, set only when buildImageUri runs with isTemp true.
     */
    private Uri tempUri;
    private File tempFile;
    /**
     * Aspect ratio passed to the crop intent; reset to 1:1 when cropping is off.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Crop output size and also the bounds compressBitmap shrinks to; 300 by 300 when cropping is
     * off.
     */
    private int outputWidth = 300;
    private int outputHeight = 300;
    private boolean crop = true;
    @SuppressWarnings("unused")
    private boolean enabled = true;
    /**
     * Both reportError and returnCroppedImage set this to null after calling it, so a request is
     * answered once.
     */
    private String callbackName = "";
    /**
     * Replaced in parseOptions by the package name plus .fileprovider; FileProvider.getUriForFile
     * needs it to match a provider declared for the app.
     */
    private String authority = "com.yang.androidaar.fileprovider";

    /**
     * Decodes the full image behind the URI; on an IOException it reports an error, which also
     * answers a pending callback, and returns null.
     */
    private Bitmap loadBitmap(Activity theActivity, Uri imageUri) {
        try {
            return MediaStore.Images.Media.getBitmap(theActivity.getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            reportError("getImage fail:" + e.getMessage(), true);
            Log.e(TAG, "获得图片失败：imageUri = " + imageUri);
        }
        return null;
    }

    /**
     * Creates the app's Pictures folder if needed. On N and above, file URIs handed to other apps
     * are rejected, so FileProvider content URIs are built with the stored authority; older
     * versions use plain file URIs. Returns tempUri when isTemp is true, otherwise imageUri.
     */
    private Uri buildImageUri(Activity theActivity, String imageName, boolean isTemp) {
        File file;
        saveDir = theActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        LogUtil.logDebug(TAG, "图片存储地址:" + saveDir);

        File dir = new File(saveDir);
        if (!dir.exists()) dir.mkdirs();

        if (isTemp) tempFile = new File(dir, imageName + "_tmp.jpg");
        file = new File(dir, imageName + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    theActivity.getApplicationContext(), authority, file);
            if (isTemp) {
                tempUri = FileProvider.getUriForFile(
                        theActivity.getApplicationContext(), authority, tempFile);
                LogUtil.logDebug(TAG, "temp image url is:" + tempUri.getPath());
                return tempUri;
            }

        } else {
            imageUri = Uri.fromFile(file);
            if (isTemp) {
                tempUri = Uri.fromFile(tempFile);
                LogUtil.logDebug(TAG, "temp image url is:" + tempUri.getPath());
                return tempUri;
            }
        }

        LogUtil.logDebug(TAG, "image url is:" + imageUri.getPath());
        return imageUri;
    }

    // 错误报告
    private void reportError(String errMsg, boolean isShowToast) {
        // A null or empty message does nothing; otherwise the message goes to ErrReport, is
        // optionally shown as a toast, and any pending callback gets an empty JSON object once.
        LogUtil.logDebug(TAG, "----------- ReportErr");

        if ((errMsg != null) && (!errMsg.isEmpty())) {
            if (isShowToast) {
                Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
            }
            MainActivity.callUnityPerFunc("ErrReport", errMsg);

            // 如果有需要返回的回调函数
            if (null != callbackName) {
                JSONObject jo = new JSONObject();

                MainActivity.callUnityFunc(callbackName, jo.toString());
                callbackName = null;
            }
        }
    }

    /**
     * Reads imageUri, where the crop or copy wrote, and lets compressBitmap shrink it in place. It
     * then answers the callback with image_path, croped and the final width and height.
     */
    private void returnCroppedImage(boolean isCroped) {
        // 读取图片并进行压缩
        Bitmap bitmap = loadBitmap(activity, imageUri);
        if (null != bitmap) {
            Bitmap compressed = compressBitmap(activity, bitmap, isCroped);

            // For saveDir /x/Pictures and imageName avatar, this gives /x/Pictures/avatar.jpg.
            String path = String.format(saveDir + "/%s.jpg", imageName);
            LogUtil.logDebug(TAG, "裁剪后的图片输出目录为：" + path);

            if (!path.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("image_path", path);
                    jo.put("croped", isCroped);
                    jo.put("width", compressed.getWidth());
                    jo.put("height", compressed.getHeight());

                    // 返回文件路径
                    MainActivity.callUnityFunc(callbackName, jo.toString());
                    callbackName = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError("cropPhoto return json fail:" + e.getMessage(), true);
                    Log.e(TAG, "onActivityResult Json 数据构建失败：" + e.toString());
                }
            }
        } else {
            reportError("Can't open imaage", true);
        }
    }

    /**
     * A null string returns false. image and crop are always read, and outX, outY, aspX and aspY
     * are required only when crop is true. A missing or mistyped key returns false, but fields set
     * before it keep their new values.
     */
    private boolean parseOptions(Activity theActivity, String strOptions) {
        if (null == strOptions) {
            return false;
        }

        try {
            // 解析Json
            JSONObject jo = new JSONObject(strOptions);
            imageName = jo.getString("image");
            authority = theActivity.getPackageName() + ".fileprovider";
            crop = jo.getBoolean("crop");

            if (crop) {
                outputWidth = jo.getInt("outX");
                outputHeight = jo.getInt("outY");
                aspectX = jo.getInt("aspX");
                aspectY = jo.getInt("aspY");
            } else {
                outputWidth = 300;
                outputHeight = 300;
                aspectX = 1;
                aspectY = 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Json 数据解析失败：" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Produces the image at imageUri, either by copying the source there or by launching a crop
     * activity whose success calls returnCroppedImage. Returns true when the copy is done or the
     * cropper is launched, and false on any fallback.
     */
    private boolean startCrop(Activity theActivity, Uri imageUri) {
        if (crop) {
            // 需要裁剪
        } else {
            LogUtil.logDebug(TAG, "--------- 不裁剪，直接复制图片并压缩");
            // The parameter imageUri is the source and hides the field, so the destination is read
            // as this.imageUri.
            File tmpFile = new File(UriTools.getRealPath(activity, this.imageUri));
            AndroidUtils.copyUri(activity, imageUri, tmpFile);

            returnCroppedImage(false);
            return true;
        }

        ActionManager.ActionListener cropListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult result) {
                // A cancelled crop ends with no callback.
                if (result.resultCode == Activity.RESULT_OK) {
                    returnCroppedImage(crop);
                }
            }
        };

        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");

            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                // 当前是华为手机，需要调整aspect
                LogUtil.logDebug(TAG, "当前是华为手机");
                // For one manufacturer, equal aspects are sent as 9998 and 9999, and unequal ones
                // are scaled by 1000, so 3:4 becomes 3000:4000; other devices get the values as
                // given.
                if (aspectX == aspectY) {
                    intent.putExtra("aspectX", 9998);
                    intent.putExtra("aspectY", 9999);
                } else {
                    intent.putExtra("aspectX", aspectX * 1000);
                    intent.putExtra("aspectY", aspectY * 1000);
                }
            } else {
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
            }
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);
            // 不通过return-data直接返回bitmap数据
            intent.putExtra("return-data", false);
            // The cropper writes to the destination, not back over the source.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);

            // The output URI travels only as an extra, so each package that can handle the crop
            // intent is granted read and write on it directly.
            final List<ResolveInfo> resInfoList = theActivity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                theActivity.grantUriPermission(packageName, this.imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            if (!AndroidUtils.isIntentAvailable(activity, intent)) {
                // 裁剪失败，但可继续进行
                LogUtil.logDebug(TAG, "--------- 找不到裁剪应用，直接复制图片并压缩");
                // With no crop app, falls back to a plain copy. It reports uncropped success and
                // then an error without a toast; the success has used up callbackName, so the
                // error goes only to ErrReport.
                File tmpFile = new File(UriTools.getRealPath(activity, this.imageUri));
                AndroidUtils.copyUri(activity, imageUri, tmpFile);

                returnCroppedImage(false);
                reportError("Can't found Crop Activity", false);
                return false;
            }

            ActionManager.getInstance().startActivityForResult(intent, 21005, cropListener);
            return true;

        } catch (Exception e) {
            // Any exception while building or launching the crop reports an error without a toast,
            // then falls through to copying the source uncropped.
            e.printStackTrace();
            reportError("cropPhoto fail:" + e.getMessage(), false);
            Log.e(TAG, "cropPhoto 失败：" + e.toString());
        }

        // 裁剪失败，但可继续进行
        File tmpFile = new File(UriTools.getRealPath(activity, this.imageUri));
        AndroidUtils.copyUri(activity, imageUri, tmpFile);

        returnCroppedImage(false);
        return false;
    }

    /**
     * Shrinks only when a side exceeds the output bounds: 200 by 250 against 300 by 300 is
     * returned unchanged, while a cropped 600 by 400 goes to BitmapUtils.resizeBitmap with the
     * output size. An oversized uncropped image is not resized but is still written back. Returns
     * the bitmap whose size gets reported.
     */
    public Bitmap compressBitmap(Activity theActivity, Bitmap bm, boolean isCroped) {
        int srcWidth = bm.getWidth();
        int srcHeight = bm.getHeight();
        int bufferLen = BitmapUtils.getBitmapSize(bm);
        LogUtil.logDebug(TAG, String.format("裁剪后的图片大小：%d, 尺寸：%d X %d, \n目标尺寸：%d X %d"
                , bufferLen
                , srcWidth, srcHeight
                , outputWidth, outputHeight));
        if (srcWidth <= outputWidth && srcHeight <= outputHeight) {
            return bm;
        }

        LogUtil.logDebug(TAG, "图片超过目标尺寸，进行缩放");

        Bitmap bmOut = bm;
        if (isCroped) {
            // 裁剪图片（cut）
            bmOut = BitmapUtils.resizeBitmap(bm, outputWidth, outputHeight);
        } else {
            LogUtil.logDebug(TAG, "直接进行缩放");
        }

        // 覆盖原图
        if (BitmapUtils.saveBitmap(UriTools.getRealPath(theActivity, imageUri), bmOut) != null) {
            LogUtil.logDebug(TAG, "图片缩放完成并覆盖原图");
        } else {
            Log.e(TAG, "图片缩放完成，但覆盖原图失败");
        }

        return bmOut;
    }


    private static final String TAG = "PhotoManager";

}
