/* Stand-in for the YouTube Android Player API (the player and the YouTube app are not rebuilt here). */
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView lives in. */
public class YouTubeBaseActivity extends Activity {
}
