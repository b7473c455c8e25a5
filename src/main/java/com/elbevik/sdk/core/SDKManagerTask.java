/*
 * Runs one RequestCore on a background thread. The two play API types go to the Core's ElbeVik and
 * every other type goes to its ElbeVikPortal, and the returned string is wrapped with the API type
 * in a ResponseCore. The result is then handed to the registered OnCoreListener on the main
 * thread, unless the task was cancelled, the response is null, or the type is DOWNLOAD.
 */
package com.elbevik.sdk.core;

import android.os.AsyncTask;

import com.elbevik.bean.RequestCore;
import com.elbevik.bean.ResponseCore;

public class SDKManagerTask extends AsyncTask<RequestCore, ResponseCore, ResponseCore> {
    private ElbeVikPortal portal;
    private ElbeVik elbeVik;
    private Core core;
    private OnCoreListener coreListener;
    private ResponseCore response;
    private Core.SDKAPI api;

    public interface OnCoreListener {
		public void onSdkResult(ResponseCore respone);
    }

    public interface OnDownLoadListener {
        public void onSdkResultDownLoad(ResponseCore respone);
    }

    public void setOnCoreListener(OnCoreListener listener) {
        this.coreListener = listener;
    }

    @Override
    protected void onProgressUpdate(ResponseCore... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ResponseCore result) {
        super.onPostExecute(result);
        if(!isCancelled()) {
            if(result == null) {
                return;
            }

            // DOWNLOAD results are not delivered through this listener. The api field was set in
            // doInBackground, which AsyncTask completes before this method runs.
            if(coreListener != null && api != Core.SDKAPI.DOWNLOAD) {
                coreListener.onSdkResult(result);
            }
        }
    }

    @Override
    protected ResponseCore doInBackground(RequestCore... params) {
        // Only the first request is processed; any extra arguments are ignored.
        RequestCore request = params[0];
        core = request.getCore();
        String result = null; 

        response = new ResponseCore();
        api = request.getApiType();
   
        response.setApiType(api);
        
        // The two play types go to ElbeVik and every other type goes to the portal.
        if(api == Core.SDKAPI.POROROTVPLAY || api == Core.SDKAPI.POROROTVPLAY_VERIFY) {
            elbeVik = core.getElbevik();
            result = elbeVik.Run(request);
        } else {
            portal = core.getPortal();
            result = portal.Run(request);
        }
        
        response.setResult(result);
        return response;
    }
}
