// Stand-in for the Cocos2d-x mini game's activity (org.cocos2dx.cpp.MiniGameActivity). There is no game
// engine: it opens the character clip named by its own "path" extra in PororoVideoActivity, and
// nativeCppEndVideo, called when the clip ends, logs the end and closes the game.
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MiniGameActivity extends Activity {

	private static MiniGameActivity running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		Intent video = new Intent();
		video.setClassName(this, "com.lanrilia.project.pororominigame.PororoVideoActivity");
		video.putExtra("path", getIntent().getStringExtra("path"));
		startActivity(video);
	}

	@Override
	protected void onDestroy() {
		if (running == this) {
			running = null;
		}
		super.onDestroy();
	}

	public static void nativeCppEndVideo() {
		Log.d("MiniGameActivity", "video ended");
		if (running != null) {
			running.finish();
		}
	}
}
