/*
 * Runs one SDK request on its own worker thread and hands the result back to a listener. execute
 * stores the request and starts the thread; run takes the core from the request, calls its
 * portal's Run with the request, and wraps the returned string with the API type in a
 * ResponseCore. The response is posted through a Handler, so the listener is called on the
 * handler's thread rather than the worker.
 */
package com.elbevik.sdk.core;

import android.os.Handler;
import android.os.Message;

import com.elbevik.bean.RequestCore;
import com.elbevik.bean.ResponseCore;

/**
 * 
 *         <p>
 *         Makes the request for an API call on a worker thread and delivers the
 *         result to the listener on the handler's thread
 *         </p>
 */
public class SDKRequest extends Thread {

	/**
	 * A Handler built with no Looper binds to the thread that constructs this object, so that
	 * thread must have a looper and is where onSdkResult runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			ResponseCore response = (ResponseCore) msg.obj;
			if (listener != null) {
				listener.onSdkResult(response);
			}

		}

	};

	private SDKManagerTask.OnCoreListener listener = null;
	private Core core;
	private ElbeVikPortal portal;
	private Core.SDKAPI api;
	private RequestCore request;

	public void setOnCoreListener(SDKManagerTask.OnCoreListener listener) {
		this.listener = listener;
	}

	public void execute(RequestCore param) {
		this.request = param;
		// A Thread can be started only once, so each instance serves a single request; a second
		// execute call throws.
		this.start();
	}

	public void run() {
		super.run();
		core = request.getCore();
		ResponseCore response = new ResponseCore();

		api = request.getApiType();
		response.setApiType(api);
		
		portal = core.getPortal();

		String result = portal.Run(request);

		response.setResult(result);

		Message msg = handler.obtainMessage();
		msg.obj = response;
		handler.sendMessage(msg);

	}

}
