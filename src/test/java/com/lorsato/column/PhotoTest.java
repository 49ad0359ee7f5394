/*
 * Drives the photo bridge calls end to end under Robolectric. Each test invokes a bridge function,
 * answers the permission prompt and the started activity by hand, and then checks the reply
 * recorded for the callback name. Fake activities registered through the shadow package manager
 * decide which intents resolve, so a test chooses whether picking, capturing or cropping is
 * available. Images are real JPEGs written into the app's output directory, and the started
 * intent's EXTRA_OUTPUT shows where the code expects results to land.
 */
package com.lorsato.column;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorsato.column.photo.UriTools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

public class PhotoTest extends BridgeTestBase {
    /**
     * Actions that resolve() can make available; the crop action has no public SDK constant.
     */
    private static final String CROP = "com.android.camera.action.CROP";
    private static final String CAPTURE = "android.media.action.IMAGE_CAPTURE";

    private void resolve(String action) throws Exception {
        ComponentName cn = new ComponentName(activity.getPackageName(), action);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        for (int i = 0; i < 2; i++) {
            IntentFilter f = new IntentFilter(action);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            if (i > 0) f.addDataType("image/*");
            pm.addIntentFilterForActivity(cn, f);
        }
    }

    private void grant(String... perms) {
        shadowOf(activity.getApplication()).grantPermissions(perms);
    }

    /**
     * Asserts the last prompt's request code before answering it. Grants are applied to the shadow
     * app first, so later permission checks also pass; 0 and -1 are the platform's granted and
     * denied values.
     */
    private void answerPerm(int code, boolean ok, String... perms) {
        if (ok) grant(perms);
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] g = new int[perms.length];
        Arrays.fill(g, ok ? 0 : -1);
        activity.onRequestPermissionsResult(code, perms, g);
        idle();
    }

    /**
     * Writes a real 20x20 JPEG so decoding and copying see valid image data.
     */
    private File jpeg(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private File out(String path) {
        return AndroidUtils.getOutputFile(activity, path);
    }

    /**
     * Takes the file path out of the started intent's EXTRA_OUTPUT Uri, where the code expects the
     * result to be written.
     */
    private File extraOutput(IntentForResult s) {
        return new File(((Uri) s.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /**
     * Passing null for msg skips that check and tests only the code.
     */
    private void expect(String func, int code, String msg) throws Exception {
        JSONObject r = new JSONObject(reply(func));
        assertEquals(code, r.getInt("code"));
        if (msg != null) assertEquals(msg, r.getString("msg"));
    }

    @Test
    public void galleryPickCopiesChosenImage() throws Exception {
        // The first call asks for storage read access under request code 31002 before starting the
        // picker with 21003.
        call("ImageFromImageGraps", "{\"image\":\"g\",\"crop\":false}", "pick");
        resolve(Intent.ACTION_PICK);
        answerPerm(31002, true, READ_EXTERNAL_STORAGE);
        IntentForResult s = nextForResult();
        assertEquals(21003, s.requestCode);
        File src = jpeg(out("src.jpg"));
        // The picker's result carries the chosen image as data, and image_path must be a
        // byte-for-byte copy of it.
        answer(s, RESULT_OK, new Intent().setData(UriTools.getImageUriFromFile(activity, src)));
        JSONObject r = new JSONObject(reply("pick"));
        File image = new File(r.getString("image_path"));
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(image.toPath()));
        assertFalse(r.getBoolean("croped"));
        assertEquals(100, r.getInt("width"));
        assertEquals(100, r.getInt("height"));

        // Crop is requested but only ACTION_PICK resolves, so the pick still completes uncropped
        // and the missing crop activity is reported on ErrReport. Permission is already held, so
        // the picker starts at once.
        call("ImageFromImageGraps", "{\"image\":\"c\",\"crop\":true,\"outX\":60,\"outY\":80,\"aspX\":3,\"aspY\":4}", "nocrop");
        answer(nextForResult(), RESULT_OK, new Intent().setData(UriTools.getImageUriFromFile(activity, src)));
        assertEquals(1, count("nocrop"));
        assertFalse(new JSONObject(reply("nocrop")).getBoolean("croped"));
        assertEquals("Can't found Crop Activity", reply("ErrReport"));
    }

    @Test
    public void cameraCaptureIsCroppedToOutputSize() throws Exception {
        // Asks for a 60x80 crop at 3:4; both the camera and crop activities resolve in this test.
        call("ImageFromCamera", "{\"image\":\"k\",\"crop\":true,\"outX\":60,\"outY\":80,\"aspX\":3,\"aspY\":4}", "cam");
        resolve(CAPTURE);
        resolve(CROP);
        // Camera and external write access are requested together under 31003.
        answerPerm(31003, true, CAMERA, WRITE_EXTERNAL_STORAGE);
        IntentForResult s = nextForResult();
        assertEquals(21004, s.requestCode);
        // The capture target is a content Uri from the app's file provider, and the same Uri later
        // becomes the crop input.
        Uri taken = s.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorsato.column.fileprovider", taken.getAuthority());
        jpeg(extraOutput(s));
        // The camera result comes with no data intent, because the image was written to
        // EXTRA_OUTPUT.
        answer(s, RESULT_OK, null);
        s = nextForResult();
        // Request 21005 is the crop step; outX/outY and aspX/aspY arrive as the outputX/outputY
        // and aspectX/aspectY extras.
        assertEquals(21005, s.requestCode);
        assertEquals(taken, s.intent.getData());
        assertEquals(60, s.intent.getIntExtra("outputX", 0));
        assertEquals(4, s.intent.getIntExtra("aspectY", 0));
        jpeg(extraOutput(s));
        answer(s, RESULT_OK, null);
        JSONObject r = new JSONObject(reply("cam"));
        assertTrue(new File(r.getString("image_path")).exists());
        assertTrue(r.getBoolean("croped"));
        // The reported size is the requested output size, 60 by 80.
        assertEquals(60, r.getInt("width"));
        assertEquals(80, r.getInt("height"));
    }

    @Test
    public void photoDeniedPermissionIsSilentAndBadOptionsReportToHeldFunc() throws Exception {
        call("ImageFromImageGraps", "{\"image\":\"g\",\"crop\":false}", "pick");
        // An empty result, as the platform sends when a prompt is interrupted, must produce no
        // reply.
        activity.onRequestPermissionsResult(31002, new String[0], new int[0]);
        call("ImageFromImageGraps", "{\"image\":\"g\",\"crop\":false}", "pick");
        // A denial is silent too: pick never gets a reply.
        answerPerm(31002, false, READ_EXTERNAL_STORAGE);
        assertEquals(0, count("pick"));

        grant(READ_EXTERNAL_STORAGE);
        resolve(Intent.ACTION_PICK);
        // first is left waiting on the picker. second lacks image, so its parse failure answers
        // first with {} and is reported on ErrReport, while second gets nothing.
        call("ImageFromImageGraps", "{\"image\":\"g\",\"crop\":false}", "first");
        call("ImageFromImageGraps", "{\"crop\":false}", "second");
        assertEquals("{}", reply("first"));
        assertEquals(0, count("second"));
        assertEquals("OpenSysPhotoCategory Json data parse fail", reply("ErrReport"));
    }

    @Test
    public void picToolPickCopiesIntoOutput() throws Exception {
        // output is relative to the app's output directory, and a successful reply echoes it as
        // msg.
        String arg = "{\"output\":\"pics/out.jpg\"}";
        call("ImageFromImageGrapsExt", arg, "p2");
        // No picker resolves yet, so the call fails at once with code 14.
        expect("p2", 14, null);

        resolve(Intent.ACTION_PICK);
        File src = jpeg(out("src.jpg"));
        call("ImageFromImageGrapsExt", arg, "p3");
        // Unlike the plain gallery call, no permission prompt comes before this picker.
        answer(nextForResult(), RESULT_OK, new Intent().setData(UriTools.getImageUriFromFile(activity, src)));
        expect("p3", 0, "pics/out.jpg");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(out("pics/out.jpg").toPath()));

        // Cancelling replies code 0 with an empty msg and removes the file the previous pick
        // copied.
        call("ImageFromImageGrapsExt", arg, "p4");
        answer(nextForResult(), RESULT_CANCELED, null);
        expect("p4", 0, "");
        assertFalse(out("pics/out.jpg").exists());
    }

    @Test
    public void picToolCameraWritesToOutput() throws Exception {
        String arg = "{\"output\":\"pics/cam.jpg\"}";
        call("ImageFromCameraExt", arg, "c1");
        // Denying CAMERA yields code 15.
        answerPerm(31003, false, CAMERA);
        expect("c1", 15, null);
        grant(CAMERA);
        call("ImageFromCameraExt", arg, "c2");
        IntentForResult s = nextForResult();
        assertEquals(CAPTURE, s.intent.getAction());
        // EXTRA_OUTPUT points straight at the requested output file.
        assertEquals(out("pics/cam.jpg"), extraOutput(s));
        answer(s, RESULT_OK, null);
        expect("c2", 0, "pics/cam.jpg");
        call("ImageFromCameraExt", arg, "c3");
        answer(nextForResult(), RESULT_CANCELED, null);
        expect("c3", 0, "");

        // From here Robolectric throws when startActivity finds no match; CAPTURE was never
        // resolved in this test, so the call fails with 14.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("ImageFromCameraExt", arg, "c4");
        expect("c4", 14, null);
    }

    private static String arg(String url, String path) {
        return "{\"url\":\"" + url + "\",\"path\":\"" + path + "\"}";
    }

    @Test
    public void imageUploadAndDownload() throws Exception {
        // Echoes the request body after "got:" and answers 404 on /bad, so one server covers
        // upload, download and the HTTP error case.
        String url = startServer(ex -> {
            byte[] body = ("got:" + new String(ex.getRequestBody().readAllBytes())).getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/bad") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        Files.write(out("img/a.jpg").toPath(), "pixels".getBytes());
        call("UploadImage", arg(url + "/up", "img/a.jpg"), "up");
        // Upload replies with the server's response body.
        expect("up", 0, "got:pixels");
        call("DownloadImage", arg(url + "/down", "img/b.jpg"), "down");
        expect("down", 0, "img/b.jpg");
        // The download request sends no body, so the saved file holds just "got:".
        assertEquals("got:", new String(Files.readAllBytes(out("img/b.jpg").toPath())));

        // Unparseable arguments give 6, a missing local file 14, and an HTTP 404 gives 4.
        call("UploadImage", "nope", "e6");
        expect("e6", 6, null);
        call("UploadImage", arg(url + "/up", "img/none.jpg"), "e14");
        expect("e14", 14, null);
        call("DownloadImage", arg(url + "/bad", "img/c.jpg"), "e4");
        expect("e4", 4, null);
    }
}
