/*
 * init must come first, because every other call posts to the stored activity's UI thread and
 * changes the stored parent. showSplash builds a new view tree and keeps references to its parts.
 * The tip and progress setters act only while those references exist, so calls made before
 * showSplash or after hideSplash do nothing. hideSplash detaches the layout and clears the
 * references.
 */
package com.lorsato.column.loading;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.column.AndroidUtils;

/**
 * The splash over the Unity player: a solid background, a progress bar and a line of tip text,
 * shown from start until Unity hides it. Each call runs on the UI thread.
 */
public class LoadingHelper {
    private static LoadingHelper instance;
    private Activity activity;
    private ViewGroup parent;
    private LinearLayout splash;
    private ProgressBar progressBar;
    private TextView tipsView;

    public static LoadingHelper getInstance() {
        if (instance == null) {
            instance = new LoadingHelper();
        }
        return instance;
    }

    public void init(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void showSplash() {
        activity.runOnUiThread(() -> {
            splash = new LinearLayout(activity);
            splash.setOrientation(LinearLayout.VERTICAL);
            splash.setGravity(Gravity.BOTTOM);
            // Padding is given in raw pixels, not dp.
            splash.setPadding(48, 48, 48, 96);
            splash.setBackgroundColor(Color.rgb(24, 32, 48));

            // The horizontal style gives a bar that fills to a set value; a max of 100 matches the
            // range setProgress expects.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            splash.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tipsView = new TextView(activity);
            tipsView.setTextColor(Color.WHITE);
            tipsView.setGravity(Gravity.CENTER);
            splash.addView(tipsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            parent.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void showProgressTips(String text) {
        activity.runOnUiThread(() -> {
            if (tipsView != null) tipsView.setText(text);
        });
    }

    /**
     * value is a number from 0 to 100.
     */
    public void setProgress(String value) {
        activity.runOnUiThread(() -> {
            // "55" gives 55, and text that isn't a number gives 0; ProgressBar clamps values above
            // its max of 100.
            if (progressBar != null) progressBar.setProgress(AndroidUtils.parseInt(value, 0));
        });
    }

    public void hideSplash() {
        activity.runOnUiThread(() -> {
            // The view is removed only if one is showing; clearing the references turns later
            // setter calls into no-ops.
            if (splash != null) parent.removeView(splash);
            splash = null;
            progressBar = null;
            tipsView = null;
        });
    }
}
