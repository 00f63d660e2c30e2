package com.callalin.dfmcbt;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launch activity that hosts the game.
 */
public class DnFUnityActivity extends UnityPlayerActivity {
}
