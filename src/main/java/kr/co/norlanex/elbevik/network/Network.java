/*
 * Runs one HTTP GET or plain-body POST off the UI thread and returns the filled-in NetDto. The
 * result first goes to the DeviceAuthorityErrorManager singleton, which can stop it from reaching
 * the listener. onPreExecute builds the PororoSdkManager and LoginInfo used in the background
 * step, so the task must be started with execute. The first 402 reply makes the task re-initialise
 * login and send the same request once more. From a JSON reply, only the nested "Result" object is
 * checked, for AppImages to save and PopupInfo to fetch.
 */
package kr.co.norlanex.elbevik.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.norlanex.elbevik.manager.DeviceAuthorityErrorManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.KeyInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network extends AsyncTask<NetDto, NetDto, NetDto> {
	
	private OnNetworkListener listener;
	private PororoSdkManager sdkManager;
	
	private Context context;
	private LoginInfo loginInfo;
	/**
	 * Becomes true once a 402 has caused a re-login, so a request is retried at most once and a
	 * second 402 is returned as an ordinary result.
	 */
	private boolean retried;
	
	// ====================================================================
	// PUBLIC INTERFACE
	// ====================================================================
	public Network(Context context){
		this.context = context;		
	}	
	public void setOnNetworkListener(OnNetworkListener listener){
		this.listener = listener;
	}
	
	// ====================================================================
	// EVENT HANDLER'S
	// ====================================================================
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		sdkManager = new PororoSdkManager(context);
		loginInfo = new LoginInfo(context);
	}

	@Override
	protected void onPostExecute(NetDto result) {
		super.onPostExecute(result);
		Logger.debug(Logger.DEBUG.DEBUG, "NetWork -> onPostExecute() start");
		// The authority manager sees every result first; when it reports a block, the listener
		// gets nothing.
		DeviceAuthorityErrorManager authErrorManager = DeviceAuthorityErrorManager.getInstance();
		authErrorManager.onNetworkResult(result);
		if(authErrorManager.isBlock()){
			return;
		}		
		if(listener != null){
			listener.onNetworkResult(result);
		}		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancellation is passed on to the listener; onNetworkResult is not called then.
		if(listener != null){
			listener.onNetworkCancel();
		}
	}

	@Override
	protected void onProgressUpdate(NetDto... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected NetDto doInBackground(NetDto... params) {
		NetDto dto = params[0];
		return downLoadProcess(dto);
	}

	// ====================================================================
	// COMMON PRIVATE METHOD'S
	// ====================================================================
	private NetDto downLoadProcess(NetDto dto){

		try {
			
			String strUrl = dto.getUrl();
			Logger.net("NetWork -> downLoadProcess strUrl : "+strUrl);
			
			// The token is read on every call, including the retry after a 402.
			String accessToken = sdkManager.getAccessToken();
			
			URL url = new URL(strUrl);
			
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();			
			if(accessToken != null){
				conn.addRequestProperty("Authorization", "OAuth " + accessToken);
			}else{
				Logger.net("ACCESS TOKEN IS NULL");
			}

			// A connect timeout of 30 s and a read timeout of 20 s.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setUseCaches(false);
			
			//POST
			if(dto.getNetType() == 1){				
				String postData = dto.getPostData();				
				Logger.net("POSTDATA :[" + postData + "]");
				
				// setDoOutput turns the request into a POST. The body is written as-is in the
				// platform default charset, with no Content-Type set here.
				conn.setDoOutput(true);				
			    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());			    
			    wr.write(postData);
			    wr.flush();
			}
			
			int responseCode = conn.getResponseCode();
			
			// 402: log in again and retry the request
			if(responseCode == 402 && !retried){
				// retried is set before recursing, so the nested call takes the else branch even
				// if it gets 402 again, and stores 402 with the error body.
				retried = true;
				conn.disconnect();
				initLogin();
				return downLoadProcess(dto);
			}else{
				String message = conn.getResponseMessage();
				Logger.net("RESPONSE MESSAGE : [" + message + "][" + responseCode + "]");

				InputStream is;
				if(responseCode < 400){
					is = conn.getInputStream();
				}else{
					is = conn.getErrorStream();
				}
				BufferedInputStream bis = new BufferedInputStream(is); 

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] buff = new byte[4048];
				int readCount = 0;
				try {
					while((readCount = bis.read(buff)) != -1){
						os.write(buff, 0, readCount);
					}
				} finally {
					conn.disconnect();
					bis.close();
				}
				
				String result = new String(os.toByteArray(), "utf-8");
				Logger.debug(Logger.DEBUG.INFO, "NETWOR RESULT : [" + result + "]");
				dto.setResultMsg(result);
				dto.setResultCode(responseCode);
				
				//process parse
				JSONObject json = dto.getResultJSon();					
				if(json != null){
					// isNull is true both for a missing key and for a JSON null, so only a
					// present, non-null Result is inspected.
					if(!json.isNull("Result")){
						if(json.has("Result")){
							try {
								// If Result is not an object, e.g. a string, getJSONObject throws
								// and image handling is skipped.
								json = json.getJSONObject("Result");
								if(json != null && json.has("ImageZipUrl")){								
								}
								if(json != null && json.has("AppImages")){
									imageSave(json);
								}
								if(json != null && json.has("PopupInfo")){
									// A JSONException thrown by imagePopupSave is caught just
									// below and only printed.
									imagePopupSave(json);
								}								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
							
				}
			}
			
		} catch (MalformedURLException e) {
			// Failures are printed or logged, and the dto comes back without new result fields.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e("Network", e);
		}
		return dto;
	}		
	
	private void initLogin() {
		Logger.net("Network -> initLogin() start");
		loginInfo.initLogin();		
	}	
	protected void imageSave(JSONObject json) {
		
		Logger.debug(Logger.DEBUG.DEBUG, "Network -> imageSave() json :" + json);
		
		try {
			JSONArray images = json.getJSONArray("AppImages");			
			// The loop stops at the first entry that is not a string, and earlier saves are kept.
			SysUtil util = new SysUtil(context, false);
			for(int i=0; i<images.length(); i++){
				util.saveImage(images.getString(i), 0);				
			}
			
		} catch (JSONException e) {			
			Logger.e("JSON", e);
		}
	}
	/**
	 * The popup image is downloaded only when check_attendance returns false for the PopupInfo
	 * JSON text. It is saved as "popup" plus getLastImgFileName(url). A missing ImageUrl is
	 * logged; only a PopupInfo that is not an object throws.
	 */
	protected void imagePopupSave(JSONObject json) throws JSONException {
		JSONObject popupInfo = null;
		if(!json.isNull("PopupInfo")){			
			popupInfo = json.getJSONObject("PopupInfo");
				
			try {
				String url = popupInfo.getString("ImageUrl");
				SysUtil util = new SysUtil(context, false);
				if(!util.check_attendance(popupInfo.toString())){
					util.saveHttpImage(url, "popup" + util.getLastImgFileName(url));
				}else{
					Logger.net("Network -> imagePopupSave() attendace");
				}
			} catch (JSONException e) {			
				Logger.e("JSON", e);
			}			
		}
	}
	/**
	 * Downloads only when the stored image version differs. The new version is stored only after
	 * downLoadLoading returns, so an IOException leaves the old version and a later call tries
	 * again.
	 */
	private void downLoadZip(JSONObject json) throws JSONException {
		int version = json.getInt("ImageZipVersion");
		String zipUrl = json.getString("ImageZipUrl");
		SysUtil util = new SysUtil(context, false);
		AppInfo info = new AppInfo(context);
		String zipFile = NetDto.getZipUrl(zipUrl);
		try {
			if(info.getImageVersion() != version){
				util.downLoadLoading(zipFile);
				info.setImageVersion(version);
			}
		} catch (IOException e) {
			Logger.e("DOWNLOAD ZIP", e);
		}
		
		
	}
	/**
	 * Returns true only when Success is true and Result holds access_token, refresh_token and
	 * expires_in, which are stored as a KeyInfo. Success false triggers initLogin. Null or
	 * malformed input, or missing fields, returns false with no re-login.
	 */
	private boolean parseRefreshToken(String result) {
		boolean isSuccess = false;
		JSONObject json = null;
		try {
			if(result == null){
				throw new JSONException("json is Null");
			}
			json = new JSONObject(result);
			isSuccess = json.getBoolean("Success");
			
			if(isSuccess){
				json = json.getJSONObject("Result");
				String accessToken = json.getString("access_token");
				String refreshToken = json.getString("refresh_token");
				int expiresIn = json.getInt("expires_in");
				
				KeyInfo info = new KeyInfo();
				info.setAccessToken(accessToken);
				info.setRefreshToken(refreshToken);
				info.setExpiresDate(expiresIn);
				loginInfo.setKeyInfo(info);
			}else{
				initLogin();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("parseRefreshToken", e);
			isSuccess = false;
		}
		return isSuccess;
	}	
	
	// ====================================================================
	// INNER CLASS'
	// ====================================================================
	public interface OnNetworkListener{
		/**
		 * Called on the UI thread only when the authority manager does not block; Network ignores
		 * the returned boolean.
		 */
		public boolean onNetworkResult(NetDto dto);
		public void onNetworkCancel();
	}

}
