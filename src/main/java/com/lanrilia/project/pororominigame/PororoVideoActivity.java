/*
 * Plays one of five bundled character videos, chosen by the path extra of the launching intent.
 * Playback starts once the media is prepared. On completion the activity notifies the native game
 * through MiniGameActivity.nativeCppEndVideo and closes itself.
 */
package com.lanrilia.project.pororominigame;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import kr.co.norlanex.elbevik.global.R;

import org.cocos2dx.cpp.MiniGameActivity;

public class PororoVideoActivity extends Activity{
	VideoView videoView;
	private MediaController mediaControls;
	Boolean isFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_minigame_video);
		videoView = (VideoView)findViewById(R.id.miniGameVideo);
		if(mediaControls == null){
			mediaControls = new MediaController(this);
		}
		
		// The launching intent must carry extras; getExtras returning null would throw here.
		String videoPath = getIntent().getExtras().getString("path");
		try {
			videoView.setMediaController(mediaControls);
			
			// A name outside the five known ones only logs, and no video source is set.
			if(videoPath.equals("pororo")){
				videoView.setVideoPath("android.resource://"+getPackageName()+"/"+R.raw.pororo);
			}else if(videoPath.equals("crong")){
				videoView.setVideoPath("android.resource://"+getPackageName()+"/"+R.raw.crong);
			}else if(videoPath.equals("poby")){
				videoView.setVideoPath("android.resource://"+getPackageName()+"/"+R.raw.poby);
			}else if(videoPath.equals("eddy")){
				videoView.setVideoPath("android.resource://"+getPackageName()+"/"+R.raw.eddy);
			}else if(videoPath.equals("tongtong")){
				videoView.setVideoPath("android.resource://"+getPackageName()+"/"+R.raw.tongtong);
			}else{
				Log.d("test", "else");
			}
			
		} catch (Exception e) {
			Log.d("test", "exception");
		}
		
		videoView.requestFocus();
		
		// Starting in onPrepared means playback begins only after the media has loaded.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// notify the native game only once, then close the player
				if(!isFinish){
					isFinish = true;
					MiniGameActivity.nativeCppEndVideo();
					finish();
				}
			}
		});
	}
	
}
