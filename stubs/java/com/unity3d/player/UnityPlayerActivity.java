// Stand-in for the Unity engine's host Activity: a plain Activity, with no engine or game view inside.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
