package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity (the host engine is not rebuilt): it creates the player
 * view and shows it.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Gets no lifecycle calls here, unlike Unity's.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
