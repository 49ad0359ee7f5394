/*
 * Gets one device location per request and hands it to a CodeCallback as a JSON array holding a
 * single latitude/longitude entry, or hands back an error code instead. start() makes a fresh
 * helper for each request. Its callback is wrapped by finish(), so only the first outcome is
 * delivered, after which the timeout task, both listeners and the lifecycle hook are released. The
 * path runs from a Google-support check to a permission check or request, then a location-service
 * check, then the timeout and pause hook, and finally the network and GPS listeners. If no fix
 * arrives before the timeout, the last known location is reported.
 */
package com.lorsato.column;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorsato.column.task.TaskScheduler;
import com.lorsato.column.model.JsonBean;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    private final String TAG = "--- LocationHelper";
    private LocationListener gpsListener = null;
    private LocationListener networkListener = null;
    /**
     * Id returned by TaskScheduler.schedule, kept so stop() can cancel the pending timeout.
     */
    private int timeoutTaskId = 0;
    /**
     * Set once by finish(); any later result, from a second provider, the timeout or the pause
     * hook, is dropped.
     */
    private boolean finished = false;
    /**
     * Registered in armTimeoutAndLifecycle and unregistered in stop(); it cancels the request when
     * an activity pauses.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Builds the success payload as a JSON list with one CLocRspInfo whose msg names the source
     * ("Network", "Gps" or "Timeout"). A null location gives code 12 instead, which happens when
     * the timeout fallback finds no stored fix.
     */
    private void reportLocation(Location location, final String type, final Callbacks.CodeCallback callback) {
        if (location == null) {
            callback.run(12, "location == null");
            return;
        }

        LogUtil.logDebug(TAG, String.format("--- type:%s, onLocationResult, lat:%.6f, lon:%.6f", type, location.getLatitude(), location.getLongitude()));
        JsonBean.CLocRspInfo rsp = new JsonBean.CLocRspInfo();
        rsp.lat = location.getLatitude();
        rsp.lon = location.getLongitude();
        rsp.msg = type;
        List<JsonBean.CLocRspInfo> rspArr = new ArrayList<>();
        rspArr.add(rsp);
        callback.run(0, JsonUtil.toJson(rspArr));
    }

    /**
     * Reports 0 at once when both fine and coarse location are already granted. Otherwise it asks
     * for both through ActionManager with request code 31004 and reports later, from
     * verifyPermissionResult.
     */
    private void checkAndRequestPermission(final Callbacks.CodeCallback callback) {
        boolean isOk = MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isOk) {
            LogUtil.logDebug(TAG, "checkPermission: permission is ok");
            callback.run(0, "");
            return;
        }

        LogUtil.logDebug(TAG, "checkPermission: permission is not ok, start reqPermissions");
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        ActionManager.PermissionCallback permissionCallback = (ActionManager.PermissionResult result) -> LocationHelper.verifyPermissionResult(callback, result);

        ActionManager.getInstance().requestPermissions(permissions, 31004, permissionCallback);
    }

    /**
     * Continuation of the timeout path: a failed permission check is passed on with its code, and
     * otherwise the last known location is reported with type "Timeout".
     */
    private void onPermissionResult(final Callbacks.CodeCallback callback, int code, String msg) {
        if (code != 0) {
            callback.run(code, "--- startLoc, checkPermission fail");
        } else {
            Location location = getLastKnownLocation();
            reportLocation(location, "Timeout", callback);
        }
    }

    /**
     * Ignores what result holds and re-reads the granted state, so the outcome is 0 only if both
     * permissions are now held, and 11 otherwise.
     */
    private static void verifyPermissionResult(final Callbacks.CodeCallback callback, ActionManager.PermissionResult result) {
        boolean isOk = MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isOk) {
            callback.run(0, "");
        } else {
            callback.run(11, "");
        }
    }

    /**
     * Continuation after the permission check. It passes on a non-zero code and gives 12 when
     * neither GPS nor network location is enabled. Otherwise it arms the timeout and pause hook
     * before any listener starts, so a request that never gets a fix still ends.
     */
    private void startLocation(final Callbacks.CodeCallback callback, final String reqInfo, int code, String msg) {
        if (code != 0) {
            callback.run(code, "--- startLoc, checkPermission fail");
            return;
        }

        if (!isLocationServiceEnabled()) {
            LogUtil.logDebug(TAG, "startLoc: locationService is not ok");
            callback.run(12, "--- startLoc, isLocationServiceEnable is false");
            return;
        }

        armTimeoutAndLifecycle(reqInfo, callback);

        LogUtil.logDebug(TAG,"startLoc init ok");
        LocationManager locationManager = (LocationManager) MainActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
        // A provider is used only if the device lists it and it is enabled right now. Both can run
        // at once, and whichever reports first wins through finish().
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            LogUtil.logDebug(TAG,"startLoc mNetworkLocationListener ok");
            this.networkListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Null updates are skipped rather than reported, so they don't end the request
                    // with code 12.
                    if (location != null) {
                        reportLocation(location, "Network", callback);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtil.logDebug(TAG, String.format("--- onStatusChanged mNetworkLocationListener, provider:%s", provider));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.logDebug(TAG, String.format("--- onProviderEnabled mNetworkLocationListener, provider:%s", provider));
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtil.logDebug(TAG, String.format("--- onProviderDisabled mNetworkLocationListener, provider:%s", provider));
                }
            };
            // Asks for updates at least 2 ms and 2 metres apart; only the first matters, since
            // finish() stops everything after it.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2L, 2.0F, this.networkListener);
        }

        if (providers.contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LogUtil.logDebug(TAG,"startLoc mGpsLocationListener ok");
            this.gpsListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        reportLocation(location, "Gps", callback);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtil.logDebug(TAG, String.format("--- onStatusChanged mGpsLocationListener, provider:%s", provider));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.logDebug(TAG, String.format("--- onProviderEnabled mGpsLocationListener, provider:%s", provider));
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtil.logDebug(TAG, String.format("--- onProviderDisabled mGpsLocationListener, provider:%s", provider));
                }
            };
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2L, 2.0F, this.gpsListener);
        }
    }

    /**
     * Runs when the scheduled timeout fires. It repeats the permission check, which can bring up
     * the request again, before reading the last known location.
     */
    private void fallbackToLastLocation(final JsonBean.CLocReqInfo reqInfo, final Callbacks.CodeCallback callback) {
        LogUtil.logDebug(TAG, "%d timeout, try getLastLocation", reqInfo.timeout);
        checkAndRequestPermission((int code, String msg) -> onPermissionResult(callback, code, msg));
    }

    /**
     * Each call gets its own helper, so separate requests keep separate listeners, timers and
     * finished flags.
     */
    public static void start(String reqInfo, Callbacks.CodeCallback callback) {
        LocationHelper helper = new LocationHelper();
        helper.startIfGoogleSupported(reqInfo, callback);
    }

    /**
     * Prefers the last GPS fix and falls back to the network one. It returns null if both are
     * missing or if either permission is not granted.
     */
    private Location getLastKnownLocation() {
        if (MainActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
            MainActivity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationManager locationManager = (LocationManager) MainActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        }

        LogUtil.logDebug(TAG, "getLastLocation: permission is not ok");
        return null;
    }

    // Delivers only the first result and releases all listeners.
    private void finish(Callbacks.CodeCallback callback, int code, String message) {
        if (finished) {
            return;
        }
        // Set before stop() and the callback, so any call that re-enters from them returns at
        // once.
        finished = true;
        stop();
        callback.run(code, message);
    }

    /**
     * The caller's callback is wrapped once here, and every later path reports through wrapped,
     * including the listeners, the pause hook and the timeout fallback. Without Google support the
     * request ends at once with code 3.
     */
    private void startIfGoogleSupported(String reqInfo, Callbacks.CodeCallback callback) {
        LogUtil.logDebug(TAG, "startLoc");

        Callbacks.CodeCallback wrapped = (code, msg) -> finish(callback, code, msg);

        if (!AndroidUtils.isSupportGoogle()) {
            wrapped.run(3, "--- checkIsSupportGoogle fail");
        } else {
            checkAndRequestPermission((int code, String msg) -> startLocation(wrapped, reqInfo, code, msg));
        }
    }

    private void armTimeoutAndLifecycle(final String reqInfo, final Callbacks.CodeCallback callback) {
        // reqInfo is parsed only here, after the earlier checks pass; its timeout field is the one
        // value used.
        JsonBean.CLocReqInfo reqInfoJson = JsonUtil.fromJson(reqInfo, JsonBean.CLocReqInfo.class);
        // The timeout value is multiplied by 1000 before scheduling, so a timeout of 10 becomes
        // 10000.
        timeoutTaskId = TaskScheduler.getInstance().schedule(reqInfoJson.timeout * 1000, () -> fallbackToLastLocation(reqInfoJson, callback));

        // A pause of any activity in the application, not just the current one, stops location and
        // reports code 1.
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                stop();
                callback.run(1, "--- onActivityPaused, cancel");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        MainActivity.currentActivity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * True if GPS or network location is enabled; startLocation then starts listeners only for the
     * providers enabled at that moment.
     */
    private boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) MainActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Cancels the timeout, then removes whichever listeners are set and nulls them so a repeat
     * call skips them, then unregisters the pause hook.
     */
    public void stop() {
        LogUtil.logDebug(TAG, "stopLoc");
        TaskScheduler.getInstance().cancel(timeoutTaskId);

        LocationManager locationManager = (LocationManager) MainActivity.currentActivity.getSystemService(Context.LOCATION_SERVICE);
        if (this.networkListener != null) {
            locationManager.removeUpdates(this.networkListener);
            this.networkListener = null;
        }

        if (this.gpsListener != null) {
            locationManager.removeUpdates(this.gpsListener);
            this.gpsListener = null;
        }

        if (this.lifecycleCallbacks != null) {
            MainActivity.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }
}
