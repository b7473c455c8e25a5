/*
 * Base AsyncTask for requests whose NetDto result is checked for device authority errors; it keeps
 * a listener for subclasses and gets the error flag from DeviceAuthorityErrorManager.
 */
package kr.co.norlanex.elbevik.network;

import android.os.AsyncTask;

import kr.co.norlanex.elbevik.manager.DeviceAuthorityErrorManager;
import kr.co.norlanex.elbevik.util.Logger;

public abstract class AuthorityErrorNetwork extends AsyncTask<NetDto, NetDto, NetDto> {

	private Network.OnNetworkListener listener;
	public void setOnNetworkListener(Network.OnNetworkListener listener) {
		this.listener = listener;
	}
	
	public boolean checkComplete(NetDto result) {
		Logger.debug(Logger.DEBUG.DEBUG, "AuthorityErrorNetwork -> checkComplete() start");

		NetDto.API api = result.getApi();
		Logger.debug(Logger.DEBUG.DEBUG, "AuthorityErrorNetwork -> checkComplete() api :" + api);

		DeviceAuthorityErrorManager diam = DeviceAuthorityErrorManager.getInstance();
		// The manager sees every result, INTRO included, before the flag is overridden below.
		boolean isError = diam.onNetworkResult(result);

		// the intro request never counts as an authority error
		if (api == NetDto.API.INTRO) {
		    isError = false;
		}

	    return isError;
	}

}
