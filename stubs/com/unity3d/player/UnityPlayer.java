package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player view: the Unity engine is the host program and is not rebuilt here.
 * It is a plain empty view, and each message sent to Unity is printed as one line.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only prints; real Unity delivers it to the named GameObject method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + " " + message);
    }
}
