/*
 * Exercises the bridge's service calls under Robolectric: web view, network and signal monitoring,
 * sharing, event logging, payment and location. Each test triggers a shadowed system callback or
 * answers a started activity, then reads the reply stored for a callback name. Reply counts show
 * whether a callback fires once, suppresses repeats or stops after being unregistered. Timeouts
 * are driven by advancing the main looper's clock rather than sleeping.
 */
package com.lorsato.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;
import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

public class ServicesTest extends BridgeTestBase {
    private JSONObject json(String func) throws Exception {
        return new JSONObject(reply(func));
    }

    private int code(String func) throws Exception {
        return json(func).getInt("code");
    }

    private void expect(String func, int code, String msg) throws Exception {
        assertEquals(code, code(func));
        assertEquals(msg, json(func).getString("msg"));
    }

    /**
     * The bridge's web view sits as the last child of the content view; null means none is
     * showing.
     */
    private WebView web() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    /**
     * Fires a load error through the installed client. Every method of the request proxy returns
     * main, so isForMainFrame reports it; the reply should carry error code -2's description "no
     * host".
     */
    private void error(WebView view, boolean main) {
        shadowOf(view).getWebViewClient().onReceivedError(view, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> main), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "no host"; }
        });
    }

    /**
     * Returns whether the activity consumed the back key.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webviewAnswersOnceAndBackWalksHistory() throws Exception {
        String url = "file:///a.html";
        call("WebviewOpen", url, "wv");
        WebView view = web();
        assertEquals(0, count("wv"));
        // Load completion sends the single reply, and the later main-frame error must not add
        // another.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        error(view, true);
        assertEquals(1, count("wv"));
        expect("wv", 0, url);
        call("WebviewOpen", url, "wv");
        WebView second = web();
        // Opening again replaces the old view and detaches it.
        assertNull(view.getParent());
        // Subframe errors are ignored, so the count stays at the earlier 1.
        error(second, false);
        assertEquals(1, count("wv"));
        error(second, true);
        // A main-frame error before completion replies code 7 with the error description.
        expect("wv", 7, "no host");
        shadowOf(second).pushEntryToHistory("p1");
        shadowOf(second).pushEntryToHistory("p2");
        // With two history entries, back steps one page; on the first page the next back closes
        // the view and is still consumed.
        assertTrue(back());
        assertEquals(1, shadowOf(second).getGoBackInvocations());
        assertTrue(back());
        assertNull(web());
        call("WebviewOpen", url, "wv");
        // WebviewClose removes the view and replies code 0 with an empty msg.
        call("WebviewClose", "", "closed");
        assertNull(web());
        expect("closed", 0, "");
    }

    @Test
    public void netCheckPushesEachChangeUntilStopped() throws Exception {
        // Starting replies the current state at once.
        call("NetCheckStart", "", "net");
        assertEquals("true", reply("net"));
        var cb = shadowOf((ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().iterator().next();
        // Two losses in a row push a single false, so only changes are sent: true, false, true
        // gives 3 replies.
        cb.onLost(null);
        cb.onLost(null);
        assertEquals("false", reply("net"));
        cb.onAvailable(null);
        assertEquals("true", reply("net"));
        assertEquals(3, count("net"));
        call("NetCheckStop", "", "");
        // Invoking the old callback after stop adds no reply.
        cb.onLost(null);
        assertEquals(3, count("net"));
    }

    /**
     * Sets the shadow signal strength, lets the listener run on the looper, then asks for the
     * stored level.
     */
    private void signal(SignalStrength strength) throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);
        idle();
        call("SigalCheck", "", "sig");
    }

    @Test
    public void signalCheckRepliesLastLevelWhileListening() throws Exception {
        // Before listening starts, the stored level is 0.
        call("SigalCheck", "", "sig");
        assertEquals("0", reply("sig"));
        call("SigalStart", "", "");
        // The platform maps an LTE RSRP of -100 dBm to level 2, since it is at least -105 but
        // below -95.
        signal(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())).build());
        assertEquals("2", reply("sig"));
        call("SigalStop", "", "");
        // After stop, the empty strength is not picked up and the last level, 2, remains.
        signal(SignalStrengthBuilder.newBuilder().build());
        assertEquals("2", reply("sig"));
    }

    /**
     * Checks that the started chooser wraps an ACTION_SEND with title T and text hi, and returns
     * the inner intent for further checks.
     */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("T", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void sharesOpenChooserOrToastWithoutWhatsApp() throws Exception {
        call("ShareToOthers", "{\"title\":\"T\",\"content\":\"hi\"}", "");
        assertEquals("text/plain", shared().getType());
        String arg = "{\"title\":\"T\",\"content\":\"hi\",\"noInstalled\":\"no app\"}";
        call("ShareToWhatApp", arg, "");
        // Without the target package nothing starts, and the noInstalled text is shown as a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("no app", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        call("ShareToWhatApp", arg, "");
        // Once the package is installed, the send intent is aimed at it.
        assertEquals("com.whatsapp", shared().getPackage());
    }

    @Test
    public void fbEventIsLoggedAndNamelessOneDropped() throws Exception {
        // A named event is logged with its sum and params, and the reply is code 0 with the name.
        call("FbEvent", "{\"name\":\"level_up\",\"valueToSum\":2.5,\"params\":{\"k\":\"v\"}}", "fb");
        expect("fb", 0, "level_up");
        call("FbEvent", "{\"valueToSum\":1}", "fb");
        // A nameless event replies 6 and logs nothing, leaving exactly one log line.
        assertEquals(6, code("fb"));
        var logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals(1, logs.size());
        assertEquals("event level_up, value 2.5, params Bundle[{k=v}]", logs.get(0).msg);
    }

    @Test
    public void paytmReportsFailedStatusOrAppInvokeResult() throws Exception {
        String order = "{\"pay_type\":\"PaytmSDK\",\"order_id\":\"o-1\",\"mid\":\"m\",\"txn_token\":\"t\",\"txn_amount\":\"9.50\"";
        call("PurchasePaytm", order + "}", "pay");
        // Without app invoke the flow ends with code 30, and msg is the result Bundle's string
        // form, holding the order id and a failed status.
        assertEquals(30, code("pay"));
        String msg = json("pay").getString("msg");
        assertTrue(msg, msg.startsWith("Bundle[") && msg.contains("ORDERID=o-1") && msg.contains("STATUS=TXN_FAILURE"));
        call("PurchasePaytm", order + ",\"enable_app_invoke\":\"true\"}", "pay");
        // With app invoke there is no new reply yet; the payment activity is started with request
        // 21009.
        assertEquals(1, count("pay"));
        var started = nextForResult();
        assertEquals(21009, started.requestCode);
        // The result joins the merchant message and response extras into msg under code 39.
        answer(started, 0, new Intent().putExtra("nativeSdkForMerchantMessage", "gone ").putExtra("response", "{}"));
        expect("pay", 39, "gone {}");
        // A second result for the same request is ignored, so the count stays at 2.
        answer(started, 0, new Intent());
        assertEquals(2, count("pay"));
        // This listener starts a new payment from inside the reply to first. That checks a payment
        // can begin while the previous reply is being delivered; the retry's activity is the
        // second one answered.
        MainActivity.unityListener = (func, text) -> {
            replies.add(new String[]{func, text});
            if (func.equals("first")) activity.PurchasePaytm(order.replace("o-1", "o-2") + ",\"enable_app_invoke\":\"true\"}", "retry");
        };
        call("PurchasePaytm", order + ",\"enable_app_invoke\":\"true\"}", "first");
        answer(nextForResult(), 0, null);
        answer(nextForResult(), 0, null);
        assertEquals(39, code("retry"));
        // An unknown pay_type, and an order missing its fields, both give 38 without starting an
        // activity.
        call("PurchasePaytm", "{\"pay_type\":\"Other\",\"order_id\":\"o\"}", "pay");
        assertEquals(38, code("pay"));
        replies.clear();
        call("PurchasePaytm", "{\"pay_type\":\"PaytmSDK\"}", "pay");
        assertEquals(38, code("pay"));
        assertNull(nextForResult());
    }

    /**
     * Fine and coarse location are requested together.
     */
    private static final String[] LOC = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private LocationManager lm() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * timeout is in seconds; 5 gives the 5000 ms cut-off that the timeout test straddles at 4900
     * and 5100 ms.
     */
    private void loc() throws Exception {
        call("GoogleLoc", "{\"timeout\":5}", "loc");
    }

    @Test
    public void googleLocNeedsGooglePermissionAndProvider() throws Exception {
        loc();
        // Without the gms package installed, the call fails with 3.
        assertEquals(3, code("loc"));
        install("com.google.android.gms");
        loc();
        assertEquals(31004, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denying both location permissions under request 31004 gives 11.
        activity.onRequestPermissionsResult(31004, LOC, new int[]{-1, -1});
        assertEquals(11, code("loc"));
        shadowOf(activity.getApplication()).grantPermissions(LOC);
        // With permission granted but both the gps and network providers off, the call gives 12.
        shadowOf(lm()).setProviderEnabled("gps", false);
        shadowOf(lm()).setProviderEnabled("network", false);
        loc();
        assertEquals(12, code("loc"));
    }

    private static Location fix(String provider, double lat) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(77.25);
        return l;
    }

    /**
     * Advances the main looper's clock, so scheduled timeouts fire without real waiting.
     */
    private void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void googleLocRepliesFirstFixOrLastKnownOnTimeout() throws Exception {
        install("com.google.android.gms");
        shadowOf(activity.getApplication()).grantPermissions(LOC);
        loc();
        assertEquals(0, count("loc"));
        // The first location answers with its coordinates and the provider tag Gps.
        shadowOf(lm()).simulateLocation(fix("gps", 12.5));
        idle();
        expect("loc", 0, "[{\"lat\":12.5,\"lon\":77.25,\"msg\":\"Gps\"}]");
        // A later location and a wait well past the timeout add nothing, so each request is
        // answered once; this network location is also kept as last known.
        shadowOf(lm()).simulateLocation(fix("network", 1));
        idleMs(10000);
        assertEquals(1, count("loc"));
        replies.clear();
        loc();
        // Clearing the last gps location leaves the earlier network one at latitude 1.
        shadowOf(lm()).setLastKnownLocation("gps", null);
        // Nothing arrives at 4900 ms; crossing 5000 ms replies the last known location tagged
        // Timeout.
        idleMs(4900);
        assertEquals(0, count("loc"));
        idleMs(200);
        expect("loc", 0, "[{\"lat\":1.0,\"lon\":77.25,\"msg\":\"Timeout\"}]");
    }
}
