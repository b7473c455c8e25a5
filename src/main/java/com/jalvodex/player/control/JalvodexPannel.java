/*
 * A LinearLayout control panel that binds its child views by id (a seek bar, a buffer bar, a
 * progress bar and two text views) and sizes the bars as fractions of the seek bar's width.
 * initalize must run after the children exist, and it makes the panel visible. setPlayer must come
 * before touches or update, because both read the player. Touches on the seek bar go to an
 * optional listener. A release, cancel or outside event turns the touch x into a proportional
 * position passed to the player's seek.
 */
package com.jalvodex.player.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvodex.player.VideoPlayer;
import com.jalvodex.util.PlayerLogger;

public class JalvodexPannel extends LinearLayout implements View.OnTouchListener
{

	private Context				context		= null;
	private View seeker	= null;
	private View	 buffer		= null;
	private View progressBar	= null;
	private TextView					tfCurrent	= null;
	private TextView				tfDuration	= null;

	public JalvodexPannel(Context context)
	{
		super(context);
		this.context = context;
	}

	public JalvodexPannel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	public void setOnPannelEventListener(OnPannelEventLitener l)
	{
		listener = l;
	}

	/**
	 * An id of -1 skips that view. An id that is not found leaves the field null and is only
	 * logged. Lookups search this panel's children, so they must already be inflated.
	 */
	public void initalize(int playBarId, int loadId, int progressBarId, int duruationId, int currentId)
	{
		if (playBarId != -1)
		{
			seeker = findViewById(playBarId);
			if (seeker != null)
			{
				PlayerLogger.i("PLAYBAR : [" + playBarId + "]");
				// Only the seek bar gets this panel as its touch listener, so onTouch always
				// receives events for that view.
				seeker.setOnTouchListener(this);
			}
			else
			{
				PlayerLogger.i("NO PLAYBARID");
			}
		}
		if (loadId != -1)
		{
			buffer = findViewById(loadId);
			if (buffer != null)
			{
				PlayerLogger.i("BUFFER : [" + loadId + "]");
			}
			else
			{
				PlayerLogger.i("NO LOADID");
			}
		}
		if (progressBarId != -1)
		{
			progressBar = findViewById(progressBarId);
			if (progressBar != null)
			{
				PlayerLogger.i("PROGRESSBARID : [" + progressBarId + "]");
			}
			else
			{
				PlayerLogger.i("NO PROGRESSBARID");
			}
		}
		if (duruationId != -1)
		{
			tfDuration = ((TextView)findViewById(duruationId));
			if (tfDuration != null)
			{
				PlayerLogger.i("DURATIONID : [" + duruationId + "]");
			}
			else
			{
				PlayerLogger.i("NO DURATIONID");
			}
		}
		if (currentId != -1)
		{
			tfCurrent = ((TextView)findViewById(currentId));
			if (tfCurrent != null)
			{
				PlayerLogger.i("CURRENTID : [" + currentId + "]");
			}
			else
			{
				PlayerLogger.i("NO CURRENTID");
			}
		}
		
		pannelShow();
	}

	public boolean isPannelShown()
	{
		// INVISIBLE and GONE both count as not shown.
		return (this.getVisibility() == View.VISIBLE) ? true : false;
	}
	
	public void pannelShow()
	{
		this.setVisibility(View.VISIBLE);
	}
	
	public void pannelHidden()
	{
		// GONE also frees the panel's layout space, unlike INVISIBLE.
		this.setVisibility(View.GONE);
	}

	public void setPlayer(VideoPlayer player)
	{
		mPlayer = player;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		int s = 0;
		if (seeker != null)
		{
			if (listener != null)
			{
				// The listener sees every event, including moves, before any seek happens.
				listener.onPannelEvent(v, e);
			}
			// x is relative to the seeker, so x 150 on a 300 px seeker with duration 60000 gives
			// 0.5 × 60000 = 30000. A drag past either edge yields a value outside 0..duration, and
			// no clamping is done here.
			s = (int)((e.getX() / seeker.getWidth()) * (mPlayer.getDuration()));
			switch (e.getAction())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				{
					try
					{
						PlayerLogger.i("SEEKER_POSITION : " + s + "| DURATION : " + mPlayer.getDuration());
						mPlayer.seek(s);
					}
					catch (Exception ex)
					{
						PlayerLogger.i("SEEK ERROR : " + ex);
					}
					break;
				}
			}
		}
		// Consuming every event keeps the rest of the gesture, up to the final release, coming to
		// this view.
		return true;
	}

	/**
	 * This runs only while the player reports playing. Any exception, such as from a view that
	 * initalize did not find, ends the update at that step with nothing logged.
	 */
	public void update()
	{
		try
		{
			if (mPlayer.isPlaying() && seeker != null)
			{

				// getProgress is multiplied directly by the seeker width, so 0.25 on a 400 px
				// seeker gives 100 px.
				int newWidth = (int)((seeker.getWidth()) * mPlayer.getProgress());
				progressBar.getLayoutParams().width = newWidth;
				// Changing the layout params in place has no effect until a new layout pass is
				// requested.
				progressBar.requestLayout();
				tfCurrent.setText(mPlayer.getCurrentPositionString());
				tfDuration.setText(mPlayer.getDurationString());
			}
		}
		catch (Exception ex)
		{}
	}

	public void buffer(int per)
	{
		if (seeker != null && buffer != null)
		{
			// per is a percentage: 40 on a 300 px seeker gives 120 px. Nothing is drawn unless
			// both seeker and buffer were found.
			int newWidth = (int)((seeker.getWidth()) * (per / 100.0F));
			buffer.getLayoutParams().width = newWidth;
			buffer.requestLayout();
		}
	}
	
	private OnPannelEventLitener listener = null;

	private VideoPlayer	mPlayer		= null;

	public interface OnPannelEventLitener {
		public void onPannelEvent(View v, MotionEvent e);
	}
}
