/*
 * Watches SDK and HTTP responses for authorization failures and, when it finds one, sets the block
 * flag and calls the registered UnAuthorize listener through logout. The single instance, the
 * listener, the login flag and the block flag are all static, and getInstance clears the block
 * flag on each call. onSdkResult treats ErrorCode 401, or a failed AuthInfo check while logged in,
 * as an auth error. onNetworkResult acts only while logged in: it matches a fixed denial Message
 * or the AuthInfo check, and returns true to mark the response as handled.
 */
package kr.co.norlanex.elbevik.manager;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAuthorityErrorManager implements Network.OnNetworkListener, SDKManagerTask.OnCoreListener {
	
	private static DeviceAuthorityErrorManager manager;
	private static PororoSdkManager.UnAuthorize listener;
	private static boolean isLogin;
	private static boolean isBlock;
	
	public static DeviceAuthorityErrorManager getInstance() {
		if(manager == null) 
			manager = new DeviceAuthorityErrorManager();
		
		isBlock = false;
		return manager;
	}
	
	/**
	 * Replaces any earlier listener, so only the most recent registration is notified.
	 */
	public void add(PororoSdkManager.UnAuthorize norlanex, boolean login) {
		listener = norlanex;
		isLogin = login;
	}
	
	public void remove(PororoSdkManager.UnAuthorize norlanex) {
	}
	
	public void logout()
	{
		Logger.debug(Logger.DEBUG.DEBUG, "DeviceAuthorityErrorManager -> logout() start");
		if(listener != null) {
			setBlock(true);
			listener.unAuth();
		}
	}
	
	public static void setLogin(boolean login) {
		isLogin = login;
	}
	
	public static void setBlock(boolean block) {
		isBlock = block;
	}
	
	public boolean isBlock() {
		return isBlock;
	}
	
	@Override
	public void onSdkResult(ResponseCore result) 
	{
		Core.SDKAPI api = result.getApiType();
		// Token responses are never checked for auth errors.
		if (api == Core.SDKAPI.REQUEST_TOKEN) return;
		String resultMsg=result.getResult();
		// Stays 0 when ErrorCode is absent or the body is not valid JSON, so only the AuthInfo
		// check can trigger logout then.
		int errorCode=0;
		if(resultMsg != null)
		{
			try {
				JSONObject resultJson=new JSONObject(resultMsg);
				if(!resultJson.isNull("ErrorCode"))
					 errorCode=resultJson.getInt("ErrorCode");
				} catch (JSONException e) {
					Logger.e("SDK_JSONException", e);
			}
			if(errorCode==401 || (isLogin && authInfoIsAuth(resultMsg, true) )){//인가 에러 
				logout();
			}
		}
	}
	
	@Override
	public boolean onNetworkResult(NetDto dto) {
		
		boolean isRet = false;
		String strMsg = "Authorization has been denied for this request.";
		if(isLogin) {//로그인이면..
			String resultMsg=dto.getResultMsg();
			try {
				JSONObject resultJson=new JSONObject(resultMsg);
				if(!resultJson.isNull("Message"))
				{
					String serverStrMsg = resultJson.getString("Message");
					// This is an exact, case-sensitive match against the server's Message text.
					if(strMsg.equals(serverStrMsg))//메세지를 받아서 체크함.. 에러 보여줄필요없음.
						isRet = true; 
				}
			} catch (JSONException e) {
				Logger.debug(Logger.DEBUG.DEBUG, "DeviceAuthorityErrorManager -> onNetworkResult  JSONException ");
			}
		    
			if(isRet || (isLogin && authInfoIsAuth(resultMsg, false) ) ) { //인가 에러 이면.. 
				isRet = true; //인가에러 이면은  이것도 무시하도록 처리함.
				logout();
				
			}
		}		
		
		return isRet;
	}
	
	@Override
	public void onNetworkCancel() {
		
	}
	
	
	/**
	 * Returns true for an auth error when AuthInfo is missing, or when IsAuth is false while
	 * logged in. For an SDK response, a playpath field clears the error. Example: with login,
	 * {"AuthInfo":{"IsAuth":false}} gives true, while {"playpath":"x"} with isSdk gives false.
	 * Invalid JSON, or an AuthInfo without IsAuth, jumps to the catch block with authError still
	 * false, so the result is false.
	 */
	public boolean authInfoIsAuth(String msg, boolean isSdk)
	{
		boolean authError = false;
		boolean bAuth = true;
		
		try
		{
			JSONObject resultJson=new JSONObject(msg);
			
			if(!resultJson.isNull("AuthInfo"))
			{
				JSONObject authInfoReg = resultJson.getJSONObject("AuthInfo");
				
				if(authInfoReg != null)
				{
					bAuth = authInfoReg.getBoolean("IsAuth");
					
				}
				else
				{
					authError = true;
				}
			}
			else
			{
				authError = true;	
			}
			
			
			if(resultJson.isNull("playpath") == false)
			{
				if(isSdk == true)
				{
					
					String playpath = resultJson.getString("playpath");
					
					if(playpath != null)
					{
						authError = false;
						bAuth = true;
					}
				}
			}
			
			
		}catch (JSONException e)
		{
			Logger.debug(Logger.DEBUG.DEBUG, "DeviceAuthorityErrorManager -> authInfoIsAuth  JSONException ");
		}
		
		// Without login, IsAuth false alone never counts as an error.
		if(isLogin)
		{
			if(bAuth == false)
			{
				authError = true;	
			}
		}
		
		
		
		
		return authError;
	}
	
	
	
	
}
