/*
 * A logging layer over JalvodexPlayerControl. Nearly every method writes its own name through
 * PlayerLogger.playerLog and then calls the parent with the same arguments. isPlaying and
 * setLooping log after delegating rather than before. The prepared and completion listeners are
 * not handed to MediaPlayer directly. The caller's listener is stored, this object registers
 * itself, and the callback is forwarded. The remaining listeners pass straight through to
 * MediaPlayer.
 */
package com.jalvodex.player.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.jalvodex.util.PlayerLogger;

import java.io.FileDescriptor;
import java.io.IOException;

public class JalvodexPlayer extends JalvodexPlayerControl implements MediaPlayer.OnPreparedListener
{
	/**
	 * Holds the caller's prepared listener. When it is null, prepare callbacks are dropped.
	 */
	protected OnPreparedListener	preparedListener	= null;

	/**
	 * The data source overloads only log and delegate, so MediaPlayer's state rules still apply: a
	 * source can be set only from the idle state.
	 */
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException
	{
		PlayerLogger.playerLog("setDataSource Uri");
		super.setDataSource(context, uri);
	}

	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException,
			IllegalStateException
	{
		PlayerLogger.playerLog("setDataSource FileDescriptor offset");
		super.setDataSource(fd, offset, length);
	}

	public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException
	{
		PlayerLogger.playerLog("setDataSource FileDescriptor");
		super.setDataSource(fd);
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException
	{
		PlayerLogger.playerLog("setDataSource String");
		// This call reaches JalvodexPlayerControl.setDataSource, which logs the path as well, so
		// one call writes two log lines.
		super.setDataSource(path);

	}

	public void setDisplay(SurfaceHolder sh)
	{
		PlayerLogger.playerLog("setDisplay");
		super.setDisplay(sh);
	}

	public int getVideoHeight()
	{
		PlayerLogger.playerLog("getVideoHeight");
		return super.getVideoHeight();
	}

	public int getVideoWidth()
	{
		PlayerLogger.playerLog("getVideoWidth");
		return super.getVideoWidth();
	}

	public int getCurrentPosition()
	{
		PlayerLogger.playerLog("getCurrentPosition");
		return super.getCurrentPosition();
	}

	public int getDuration()
	{
		PlayerLogger.playerLog("getDuration");
		return super.getDuration();
	}

	public boolean isLooping()
	{
		PlayerLogger.playerLog("isLooping");
		return super.isLooping();
	}

	public boolean isPlaying()
	{
		// The result is logged along with the call, unlike the getters above.
		boolean isPlay = super.isPlaying();
		PlayerLogger.playerLog("isPlaying [" + isPlay + "]");
		return isPlay;
	}

	/**
	 * 반복 플레이사용/사용안함
	 */
	public void setLooping(boolean looping)
	{
		super.setLooping(looping);
		PlayerLogger.playerLog("setLooping");
	}

	public void start() throws IllegalStateException
	{
		PlayerLogger.playerLog("start");
		super.start();
	}

	public void stop() throws IllegalStateException
	{
		PlayerLogger.playerLog("stop");
		super.stop();
	}

	public void pause() throws IllegalStateException
	{
		PlayerLogger.playerLog("pause");
		super.pause();
	}

	public void release()
	{
		PlayerLogger.playerLog("release");
		super.release();
	}

	public void reset()
	{
		PlayerLogger.playerLog("reset");
		super.reset();
	}

	public void seekTo(int msec) throws IllegalStateException
	{
		PlayerLogger.playerLog("seekTo");
		super.seekTo(msec);
	}

	public void prepare() throws IOException, IllegalStateException
	{
		PlayerLogger.playerLog("prepare");
		super.prepare();
	}

	/**
	 * Preparation started by the proxy's READY status calls MediaPlayer.prepareAsync through super
	 * in the parent class, so it skips this override and its log line.
	 */
	public void prepareAsync() throws IllegalStateException
	{
		PlayerLogger.playerLog("prepareAsync");
		super.prepareAsync();
	}

	/**
	 * Registers this object with MediaPlayer and keeps the caller's listener. A later call
	 * replaces the stored listener, and passing null leaves this object registered but forwarding
	 * nothing.
	 */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		PlayerLogger.playerLog("setOnPreparedListener");
		preparedListener = listener;
		super.setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// mp is the MediaPlayer the framework reports, which here is this player itself.
		if (preparedListener != null)
			preparedListener.onPrepared(mp);
	}

	/**
	 * Same pattern as preparation. The stored listener is read by onCompletion in
	 * JalvodexPlayerControl, so it must be set before playback completes.
	 */
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		PlayerLogger.playerLog("setOnCompletionListener");
		completionListener = listener;
		super.setOnCompletionListener(this);
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		PlayerLogger.playerLog("setOnBufferingUpdateListener");
		// This listener goes straight to MediaPlayer with no wrapper, so its callbacks bypass this
		// class.
		super.setOnBufferingUpdateListener(listener);
	}

	public void setOnErrorListener(OnErrorListener listener)
	{
		PlayerLogger.playerLog("setOnErrorListener");
		super.setOnErrorListener(listener);
	}

	
	public void setOnInfoListener(OnInfoListener listener) {
		PlayerLogger.playerLog("setOnInfoListener");
		super.setOnInfoListener(listener);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		PlayerLogger.playerLog("setOnVideoSizeChangedListener");
		super.setOnVideoSizeChangedListener(listener);
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		PlayerLogger.playerLog("setOnSeekCompleteListener");
		super.setOnSeekCompleteListener(listener);
	}

	public void setAudioStreamType(int streamtype)
	{
		// MediaPlayer takes the stream type into account only if it is set before preparation.
		PlayerLogger.playerLog("setAudioStreamType");
		super.setAudioStreamType(streamtype);
	}

	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		PlayerLogger.playerLog("setScreenOnWhilePlaying");
		super.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * 스피의 볼륨조절
	 */

	public void setVolume(float leftVolume, float rightVolume)
	{
		PlayerLogger.playerLog("setVolume");
		super.setVolume(leftVolume, rightVolume);
	}

	public void setWakeMode(Context context, int mode)
	{
		PlayerLogger.playerLog("setWakeMode");
		// The parent also hands this context to the proxy, which is the only way the proxy
		// receives one.
		super.setWakeMode(context, mode);
	}

	@Override
	protected void finalize()
	{
		PlayerLogger.playerLog("finalize");
		super.finalize();
	}
}
