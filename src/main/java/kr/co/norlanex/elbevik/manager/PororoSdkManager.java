/*
 * Wraps one process-wide Core SDK instance and routes the app's account, token, purchase, push and
 * content calls through it. The constructor creates Core and points it at cache, content and
 * header directories the first time only, so every later instance shares that SDK and the token
 * manager. Most request methods show a progress dialog, register this manager as the SDK's core
 * listener, set the current access token and then call the SDK. Results come back through
 * onSdkResult or onSdkResultDownLoad, which close the dialog, adjust some error responses and
 * forward them to the caller's listener. After close() the content getters return defaults until a
 * new instance rebuilds the SDK.
 */
package kr.co.norlanex.elbevik.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;
import com.elbevik.sdk.core.SDKManagerTask.OnCoreListener;
import com.elbevik.sdk.core.SDKManagerTask.OnDownLoadListener;

import java.io.File;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PororoSdkManager implements OnCoreListener, OnDownLoadListener
{
	/**
	 * Static, so it is shared by every instance; a null value both means it has not been built yet
	 * and means close() has run, and most wrappers check it before calling through.
	 */
	private static Core coreSdk;
	private static TokenManager tokenManager ;
	private Context context;
	/**
	 * Appended to the device id to form the play key and to the previous key to form the download
	 * stream name.
	 */
	private final static String MARKET = "&market=2";

	private OnCoreListener corelistener;
	private OnDownLoadListener downLoadlistener;
	private static String CONSUMERID = "kr.co.norlanex.elbevik.global";

	private static String CONSUMERTOKEN = "YOUR_CONSUMER_TOKEN";
	/**
	 * Static device id, refreshed only by getDeviceId and checkDevice; registration, token, push
	 * and play calls pass whatever value it holds at that moment.
	 */
	private static String UUID = "";
	private ProgressDialog progress;
	private SysUtil util;

	// Content data path
	private String cachePath;
	/**
	 * Directory name added under both the cache root and the external files root, so cached and
	 * downloaded content sit in a folder of the same name.
	 */
	private static String CONTENT_PATH = "/wcd";
	private String content_path;
	private String header_path;
	private static String SECURITY_PATH = "/.header";
	
	private LoginInfo loginInfo;

	/**
	 * Only the first instance, or the first one after close(), builds the SDK and runs init; later
	 * instances share it and compute their own path fields lazily through the getters.
	 */
	public PororoSdkManager(Context context)
	{
		this.context = context;
		this.util = new SysUtil(context);
		this.loginInfo = new LoginInfo(context);

		Logger.debug(Logger.DEBUG.DEBUG, "PM_II" + context.getClass().getName());

		if (coreSdk == null)
		{
			coreSdk = new Core(context);
			coreSdk.setLog(false);
			coreSdk.setDevVersion(false);

			tokenManager = new TokenManager(context);

			init(context);
		}
	}

	/**
	 * Resolves the content and header paths and hands them to the SDK; getContentPath also fills
	 * cachePath on the way.
	 */
	private void init(Context context)
	{
		this.context = context;

		// Set cache location
		setCachePath(context);

		// Set content location
		setConentPath(getContentPath(context), getHeader_path(context));
	}

	/**
	 * Prefers external cache storage and falls back to internal cache when that returns null, so
	 * cachePath is set on every call that reaches its last line.
	 */
	public void setCachePath(Context c)
	{
		File cache = c.getExternalCacheDir();
		if (cache == null)
			cache = c.getCacheDir();
		String cachePath = cache.getAbsolutePath();
		this.cachePath = cachePath + CONTENT_PATH;
	}

	public String getCachePath(Context c)
	{
		if (this.cachePath == null) 
			setCachePath(c);
		
		return this.cachePath;
	}

	/**
	 * setCachePath runs first so that the fallback through getCachePath returns the freshly
	 * computed cache path when external files storage is unavailable.
	 */
	public void setContentPath(Context c)
	{
		this.context = c;
		setCachePath(c);

		File file = c.getExternalFilesDir(null);
		if (file == null)
		{
			Logger.debug(Logger.DEBUG.DEBUG, "setContentPath file null");
			this.content_path = getCachePath(c);
		} else
		{
			Logger.debug(Logger.DEBUG.DEBUG, "setContentPath file full");
			String filePath = file.getAbsolutePath();
			this.content_path = filePath + CONTENT_PATH;
		}
	}

	public String getContentPath(Context c)
	{
		if (this.content_path == null)
		{
			setContentPath(c);
		}

		return this.content_path;
	}

	/**
	 * If both getFilesDir and getDir return null, header_path stays null, and getHeader_path then
	 * returns null.
	 */
	public void setHeader_path(Context c)
	{
		File file = c.getFilesDir();
		if (file == null)
		{
			Logger.debug(Logger.DEBUG.DEBUG, "setHeader_path file null");
			file = c.getDir("files", Context.MODE_PRIVATE);
			if (file == null)
				return;

			String filePath = file.getAbsolutePath();
			this.header_path = filePath + SECURITY_PATH;
		} else
		{
			Logger.debug(Logger.DEBUG.DEBUG, "setHeader_path file full");
			String filePath = file.getAbsolutePath();
			this.header_path = filePath + SECURITY_PATH;
		}
	}

	public String getHeader_path(Context c)
	{
		if (this.header_path == null)
		{
			setHeader_path(c);
		}

		return this.header_path;
	}

	/**
	 * Skipped when the SDK is null; the SDK's own user agent is set again alongside the two paths.
	 */
	private void setConentPath(String fileName, String securityPath)
	{
		if (coreSdk != null)
		{
			coreSdk.elbeVikSetFilePath(fileName);
			coreSdk.elbeVikSetSecurityPath(securityPath);

			coreSdk.elbeVikSetUserAgent(coreSdk.getUserAgent());
		}
	}

	/**
	 * True only for the codes -1 and -2; every other code, including -402, counts as not an SDK
	 * error here.
	 */
	public boolean isSDKError(int errorCode)
	{
		if (errorCode == -1
				|| errorCode == -2)
		{
			return true;
		}
		return false;
	}

	public String getUserAgent()
	{
		return coreSdk.getUserAgent();
	}

	public boolean isAutoLogin()
	{
		return tokenManager.isAutoLogin();
	}

	public String getAccessToken()
	{
		return tokenManager.getAccessToken(this);
	}

	public String getConsumerToken()
	{
		return this.CONSUMERTOKEN;
	}

	public String getConsumerId()
	{
		return this.CONSUMERID;
	}

	public String getDeviceId()
	{
		PororoSdkManager.UUID = coreSdk.getDeviceId();
		return PororoSdkManager.UUID;
	}

	public int getServiceType()
	{
		return 3;
	}

	/**
	 * Reuses the cached dialog or fetches one from SysUtil, dismisses it and shows it again if it
	 * is not showing.
	 */
	public void showProgress()
	{
		// launch dialog
		if (progress == null)
			progress = util.getProgressDialog();

		if (progress != null)
			progress.dismiss();

		if (!progress.isShowing())
			progress.show();
	}

	/**
	 * Dropping the reference makes the next showProgress fetch a new dialog from SysUtil.
	 */
	public void closeProgress()
	{
		if (progress != null)
		{
			if (progress.isShowing())
				progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Receives download results from the SDK; the caller only hears them if setOnDownLoadListener
	 * was called first.
	 */
	@Override
	public void onSdkResultDownLoad(ResponseCore response)
	{
		closeProgress();
		if (downLoadlistener != null)
			downLoadlistener.onSdkResultDownLoad(response);
	}

	/**
	 * DeviceAuthorityErrorManager sees every result first; when it reports a block, the caller's
	 * listener is never called for this response.
	 */
	@Override
	public void onSdkResult(ResponseCore response)
	{
		Logger.debug(Logger.DEBUG.DEBUG, "pororosdkmanager -> onSdkResult start");
		
		closeProgress();
		DeviceAuthorityErrorManager deviceErrorManager = DeviceAuthorityErrorManager.getInstance();
		deviceErrorManager.onSdkResult(response);
		
		if(!deviceErrorManager.isBlock())
		{
			String result = response.getResult();
			if(result != null)
			{
				try
				{
					JSONObject jsonresult = new JSONObject(result);
					// A missing or null ErrorCode, or a result that fails to parse, leaves the
					// response unchanged and it is still forwarded below.
					if(!jsonresult.isNull("ErrorCode"))
					{
						int errorCode = jsonresult.getInt("ErrorCode");

						Logger.debug(Logger.DEBUG.DEBUG, "pororosdkmanager -> SDK_RESULT  errorCode : " + errorCode);
						// Code -402 resets the stored login state before the response is passed on
						// unchanged.
						if(errorCode == -402)
						{
							loginInfo.initLogin();
						}
						else if(errorCode == -2)
						{
							// For code -2 the localized network error text is written into an
							// Errors field and the rewritten JSON replaces the response's result.
							String strErrors = context.getString(R.string.strNetworkError);
							
							jsonresult.put("Errors", strErrors);
							result = jsonresult.toString();
							response.setResult(result);
						}
					}
				}
				catch (JSONException e)
				{
					Logger.e("SDK_JSONException", e);
				}
			}
			
			if (this.corelistener != null)
				corelistener.onSdkResult(response);
		}
	}

	/**
	 * Only one caller listener is kept, so a later request replaces the listener of an earlier one
	 * still in flight and both results reach the newer listener.
	 */
	private void setOnCoreListener(OnCoreListener listener)
	{
		corelistener = listener;
		if (coreSdk != null)
			coreSdk.setOnCoreListener(this);
	}

	/**
	 * Unlike setOnCoreListener, this calls the SDK without checking it for null.
	 */
	public void setOnDownLoadListener(OnDownLoadListener listener)
	{
		downLoadlistener = listener;
		coreSdk.setOnDownLoadListener(this);
	}

	public void setSecurityPath(String path)
	{
		coreSdk.elbeVikSetSecurityPath(path);
	}

	public void setConentPath(String path)
	{
		coreSdk.elbeVikSetFilePath(path);
	}

	/**
	 * The logged-in email serves as the user key for the SDK's file lookup.
	 */
	public boolean isDownLoadedData(int idx)
	{
		String userId = loginInfo.getEmail();
		return coreSdk.elbeVikIsExistFile(Integer.toString(idx), userId);
	}

	/**
	 * A null agent resets the SDK to its own default user agent.
	 */
	public void setUserAgent(String userAgent)
	{
		if (userAgent == null)
		{
			coreSdk.elbeVikSetUserAgent(coreSdk.getUserAgent());
		} else
		{
			coreSdk.elbeVikSetUserAgent(userAgent);
		}
	}

	/**
	 * Returns "" once the SDK is closed, while elbeVikGetFileList returns null in the same case.
	 */
	public String getFileList(String accessToken)
	{
		return coreSdk == null ? "" : coreSdk.elbeVikGetFileList(accessToken);
	}

	public String getRecentryFileInfo(String accessToken)
	{
		return coreSdk == null ? "" : coreSdk.elbeVikGetLastFileInfo(accessToken);
	}

	/**
	 * Returns 0 when the SDK has been closed.
	 */
	public int getFileListSize(String accesToken)
	{
		return coreSdk == null ? 0 : coreSdk.elbeVikGetDownLoadListSize(accesToken);
	}

	/**
	 * Clears the shared instance, so the next constructor call builds a new SDK and runs init
	 * again.
	 */
	public void close()
	{
		if (coreSdk != null)
		{
			elbeVikClose();
			coreSdk = null;
		}
	}

	/**
	 * 토큰 API
	 */
	public void setOAuth(String Accesstoken)
	{
		if (coreSdk != null)
			coreSdk.portalSetAuth(Accesstoken);
	}

	/**
	 * Returns null when the SDK has been closed.
	 */
	public String getRefreshToken(String token)
	{
		if (coreSdk != null)
			return coreSdk.portalRefreshToken(token);
		else
			return null;
	}

	public void checkEmail(String email, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);

		if (coreSdk != null)
		{
			coreSdk.portalCheckEmail(CONSUMERID, CONSUMERTOKEN, email);
		}
	}

	public void memberRegist(String email, String pwd, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);

		if (coreSdk != null)
		{
			// UUID is the cached static value; if neither getDeviceId nor checkDevice has run yet,
			// it still holds its initial value.
			coreSdk.portalRegistPotal(CONSUMERID, CONSUMERTOKEN, UUID, email,
					pwd, 3);
		}
	}

	public void logIn(String email, String pwd, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		if (coreSdk != null)
		{
			coreSdk.portalAccessToken(email, pwd);
		}
	}

	public void checkDevice(String accessToken, OnCoreListener listener)
	{
		Logger.debug(Logger.DEBUG.DEBUG, "PororoSdkManager -> checkDevice start");
		
		showProgress();
		setOnCoreListener(listener);
		// The stored token from the token manager is set as OAuth, while the accessToken argument
		// is sent separately with the device check after UUID is refreshed.
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			UUID = coreSdk.getDeviceId();
			coreSdk.portalCheckDevice(CONSUMERID, CONSUMERTOKEN, UUID,
					2, 3, accessToken);
		}
	}

	public void logout(OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		DeviceAuthorityErrorManager  manager = DeviceAuthorityErrorManager.getInstance();
		// The login flag is cleared before the unauthorize request is sent, so it stays cleared
		// whatever the server answers.
		manager.setLogin(false);
		
		if (coreSdk != null)
		{
			coreSdk.portalUnAuthorize();
		}
	}

	public void requestToken(OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);

		if (coreSdk != null)
		{
			coreSdk.portalRequestToken(CONSUMERID, CONSUMERTOKEN, UUID, 3);
		}
	}

	public void findPassword(String email, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.portalFindPassword(CONSUMERID, CONSUMERTOKEN, email);
		}
	}

	public void mailCert(OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.portalMailCert();
		}
	}

	public void changePassword(String oldPwd, String newPwd,
			OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.portalResetPassword(oldPwd, newPwd);
		}
	}

	/**
	 * With isProgress false no dialog is shown, so closeProgress in onSdkResult has nothing to
	 * dismiss.
	 */
	public void baLance(OnCoreListener listener , boolean isProgress)
	{
		Logger.debug(Logger.DEBUG.DEBUG, "PororoSdkManager -> baLance start");
		if(isProgress)
			showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		
		Logger.debug(Logger.DEBUG.DEBUG, "PororoSdkManager -> baLance getAccessToken");
		coreSdk.portalBalance();
	}

	/**
	 * No progress dialog is shown here; only the listener and the OAuth token are set before the
	 * transaction call.
	 */
	public void tranSaction(String cpOrd, int cpPrc, String OmpToken,
			String storeOrdNo, String packageNm, String signedData, OnCoreListener listener)
	{
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		if (coreSdk != null)
		{
			coreSdk.portalTransaction(cpOrd, cpPrc, 2, OmpToken,
					storeOrdNo, packageNm, signedData);
		}
	}

	public void participateEvent(String evetCode, int coin, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		if (coreSdk != null)
		{
			coreSdk.portalParticipateEvent(CONSUMERID, CONSUMERTOKEN, evetCode,
					coin, 2);
		}
	}

	public void couPonRegist(String coupon, OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		if (coreSdk != null)
		{
			coreSdk.portalCouponeRegist(coupon);
		}
	}

	
	public void pushRegist(String registrationId, OnCoreListener listener)
	{
		Logger.debug(Logger.DEBUG.DEBUG, "PororoSdkManager -> pushRegist() DeviceId UUID : "+UUID);
		// Registration is skipped when UUID is empty or null, so getDeviceId or checkDevice must
		// have stored a device id first.
		if(!"".equals(UUID) && UUID !=null){
			setOnCoreListener(listener);
			setOAuth(tokenManager.getAccessToken(this));
			coreSdk.portalPushRegist(CONSUMERID, CONSUMERTOKEN, UUID, 3,
					registrationId, 4);
		}
		
	}

	/**
	 * Calls the SDK without a null check and without a progress dialog.
	 */
	public void pushRegisted(long AppId, OnCoreListener listener)
	{
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		coreSdk.portalPushRegisted(CONSUMERID, CONSUMERTOKEN, AppId);
	}

	public void pushUnRegist(OnCoreListener listener)
	{
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));
		if (coreSdk != null)
		{
			coreSdk.portalPushUnRegist(CONSUMERID, CONSUMERTOKEN, UUID, 3);
		}
	}

	public void IsAuthorized(OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.portalIsAuthorized();
		}
	}

	public void TokenInfo(OnCoreListener listener)
	{
		showProgress();
		setOnCoreListener(listener);
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.portalTokenInfo();
		}
	}

	/**
	 * Content API
	 */
	public boolean isExistFile(String idx)
	{
		// The login email is used as the user key despite the variable name; an empty email
		// returns false without calling the SDK.
		String accessToken = loginInfo.getEmail();
		if ("".equals(accessToken))
			return false;
		else if (coreSdk != null)
		{
			return coreSdk.elbeVikIsExistFile(idx, accessToken);
		}
		return false;
	}

	public String elbeVikGetFileList(String accessToken)
	{
		return coreSdk != null ? coreSdk.elbeVikGetFileList(accessToken) : null;
	}

	public boolean elbeVikRemoveFile(String EpisodeId, String accessToken)
	{
		return coreSdk != null ? coreSdk.elbeVikRemoveFile(EpisodeId, accessToken) : false;
	}

	public void elbeVikRemovePlayFile()
	{
		if (coreSdk != null)
			coreSdk.elbeVikRemovePlayFile();
	}

	public void elbeVikGetPlayPath(String episodeId, String streamName,
			String accessToken, OnCoreListener listener)
	{
		setOnCoreListener(listener);

		// The key is the cached device id followed by the market suffix, so it depends on UUID
		// having been set before this call.
		String key = UUID + PororoSdkManager.MARKET;
		if (coreSdk != null)
		{
			coreSdk.elbeVikGetPlayPath(episodeId, streamName, accessToken, key, 3);
		}
	}

	public void elbeVikGetCastPlayVerify(String episodeId, String streamName,
			String key, OnCoreListener listener)
	{
		setOnCoreListener(listener);
		// Unlike elbeVikGetPlayPath, this sets the OAuth token before verifying and passes the
		// caller's key with UUID as separate arguments.
		setOAuth(tokenManager.getAccessToken(this));

		if (coreSdk != null)
		{
			coreSdk.elbeVikPlayVerify(episodeId, streamName, key, UUID, 3, 2);
		}
	}

	public void elbeVikDownloadCancel()
	{
		if (coreSdk != null)
		{
			coreSdk.elbeVikDownloadCancel();
		}
	}

	public void elbeVikDownloadPause()
	{
		if (coreSdk != null)
		{
			coreSdk.elbeVikDownloadPause();
		}
	}

	public boolean elbeVikLocalPlayyable(String episodeId, String key)
	{
		if (coreSdk != null)
		{
			// The comparison is strict, so a file exactly as large as the free space is reported
			// as not playable.
			long playing = coreSdk.elbeVikFileSize(episodeId, key);
			long useMemory = getAvailableInternalMemorySize();

			// Playable only when the file fits into the free internal storage
			if (playing < useMemory)
				return true;
		}
		return false;
	}

	private long getAvailableInternalMemorySize()
	{
		// Measures the volume of the data directory, not the external content path chosen in
		// setContentPath.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// Block size is widened to long before multiplying, so large volumes do not overflow int;
		// for example 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
		return availableBlocks * blockSize;
	}

	public boolean isDownLoad()
	{
		return coreSdk != null ? coreSdk.isDownLoading() : false;
	}

	public void elbeVikDownLoad(String episodeId, String key, String beforeKey)
	{
		setOAuth(tokenManager.getAccessToken(this));

		// The market suffix is appended to the previous key, so a beforeKey of "abc" becomes the
		// stream name "abc&market=2".
		String streamName = beforeKey + PororoSdkManager.MARKET;
		if (coreSdk != null)
		{
			coreSdk.elbeVikDownLoad(episodeId, key, streamName);
		}
	}

	/**
	 * Only the SDK's own close; close() wraps it and also clears the shared reference.
	 */
	private void elbeVikClose()
	{
		if (coreSdk != null)
		{
			coreSdk.elbeVikClose();
		}
	}

	/**
	 * Callback with no arguments for an unauthorize event.
	 */
	public interface UnAuthorize
	{
		void unAuth();
	}
}
