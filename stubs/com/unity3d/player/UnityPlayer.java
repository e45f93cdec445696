// Stand-in for Unity's player (the host engine, not rebuilt): only the current activity, which the
// plugin reads by reflection.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
