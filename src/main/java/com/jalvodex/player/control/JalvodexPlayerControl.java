/*
 * A MediaPlayer subclass that owns a Proxy and listens to it. When the proxy reports READY, it
 * starts asynchronous preparation. Completion callbacks are forwarded to completionListener, which
 * JalvodexPlayer fills in. setWakeMode doubles as the way the proxy gets its Context.
 */
package com.jalvodex.player.control;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalvodex.net.Proxy;
import com.jalvodex.net.dto.ProxyData;
import com.jalvodex.util.PlayerLogger;

import java.io.IOException;

public class JalvodexPlayerControl extends MediaPlayer implements MediaPlayer.OnCompletionListener,
		Proxy.OnProxyListener
{

	protected OnCompletionListener	completionListener	= null;
	private final boolean			isProxyMode			= false;

	private Proxy					proxy				= null;

	public JalvodexPlayerControl()
	{
		super();
		proxy = new Proxy();
		// Set in the constructor so status updates reach onStatus from the start.
		proxy.setProxyListener(this);
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException
	{
		PlayerLogger.i("PATH : " + path);
		super.setDataSource(path);
	}

	@Override
	public void setWakeMode(Context context, int mode)
	{
		proxy.setContext(context);
		super.setWakeMode(context, mode);
	}

	@Override
	public void prepare() throws IOException, IllegalStateException
	{
		super.prepare();
	}

	@Override
	public void release()
	{
		super.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (completionListener != null)
			completionListener.onCompletion(mp);
	}

	/*
	 * proxy server.
	 */

	@Override
	public void onStatus(ProxyData data)
	{
		// Null data and any status other than READY are ignored.
		if (data != null)
		{
			if (data.getStatusType() == Proxy.READY)
			{
				try
				{
					// If the player is not in a preparable state, MediaPlayer throws
					// IllegalStateException, and it is logged and swallowed here.
					super.prepareAsync();
				}
				catch (IllegalStateException e)
				{
					PlayerLogger.e("IllegalStateException", e);
				}
			}
		}
	}
}
