/*
 * Core is the Android-side front of the SDK: it turns caller arguments into RequestCore objects
 * and runs each one through its own SDKManagerTask, with this object as the task's listener, so
 * results come back to onSdkResult and on to whatever OnCoreListener the app registered. File and
 * player work goes straight to an ElbeVik instance, and account, token, push and payment work goes
 * to an ElbeVikPortal; both are built in the constructor. Video downloads take a separate path:
 * one background thread calls ElbeVik.DownLoad while a Timer polls the download status and reports
 * it through the OnDownLoadListener. The thread, response and timer fields are that download's
 * shared state, and downLoadDone clears them. Device identity comes from getDeviceId, which works
 * out a UUID string once per instance and caches it.
 */
package com.elbevik.sdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.elbevik.bean.RequestCore;
import com.elbevik.bean.ResponseCore;
import com.elbevik.util.PororoSdkLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCoreListener so each SDKManagerTask can report back here. onSdkResult then passes
 * the result on to the app's own listener.
 */
public class Core implements SDKManagerTask.OnCoreListener {
	
	private Context context;
	private ElbeVik elbevik;
	private ElbeVikPortal portal;
	private SDKManagerTask.OnDownLoadListener downLoadListener;
	/**
	 * Non-null only while a download thread is running. It is the single flag that both download
	 * and isDownLoading check.
	 */
	private Thread downLoader;
	private SDKManagerTask.OnCoreListener coreListener;
	/**
	 * ResponseCore reused for download status and result callbacks. It is created lazily and set
	 * back to null by downLoadDone.
	 */
	private ResponseCore response;
	
	/**
	 * Timer that polls download progress, paired with timerTask. Both exist only between
	 * downLoadStatus and downLoadDone.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	public static boolean DEVELOPER = false;
	public static boolean GLOBAL = true;
	/**
	 * Worked out once, when the class loads, from the system property or from the DEVELOPER/GLOBAL
	 * flags. Setting DEVELOPER later through setDevVersion does not change this value or the URLs
	 * built from it.
	 */
	public static final String POTAL_URL = System.getProperty("elbevik.sdk.host", (DEVELOPER) ? ((GLOBAL)?"http://dev-global-api.example":"http://203.0.113.10:9015") : ((GLOBAL)?"http://globalapi.portal.example":"http://api.portal.example"));
	/**
	 * Each page URL is POTAL_URL plus a fixed path, so all of them follow whichever host was
	 * picked at class load.
	 */
	public static final String POROROHOME_JOIN = POTAL_URL + "/Member/Join";
	public static final String POROROHOME_FINISH = POTAL_URL + "/Member/JoinSubmit";
	public static final String POROROHOME_AGREEMENT_FOR_MOBILE = POTAL_URL + "/member/agreement/2";
	public static final String POROROHOME_AGREEMENT_FOR_TV = POTAL_URL + "/member/agreementfortv/2";
	public static final String POROROHOME_AGREEMENT_INFO = POTAL_URL + "/content/documents/agreementformobile.txt";
	
	/**
	 * DEFAULT (-1) marks the OSTYPE, SERVICECODE, MARKET and PUSHTYPE fields as not yet set. The
	 * portal methods overwrite them with the last values a caller passed.
	 */
	private int DEFAULT = -1;
	private int OSTYPE = DEFAULT;
	private int SERVICECODE = DEFAULT;
	private int MARKET = DEFAULT;
	private int PUSHTYPE = DEFAULT;
	private String refreshToken = null;
	/**
	 * Cached result of getDeviceId. It is a String field, and inside getDeviceId the name UUID
	 * also stands for the java.util.UUID type.
	 */
	private String UUID = null;
	
	/**
	 * Each request sets one of these API types, and the responses built here carry them too, so
	 * listeners can tell which call a result belongs to.
	 */
	public enum SDKAPI{NONE,CHECK_DEVICE,CHECK_EMAIL,ACCESS_TOKEN,FINDPASSWORD,MAILCERT,REGIST_POTAL,REQUEST_TOKEN,RESETPASSWORD,UNAUTHORIZE,BALANCE,TRANSACTION,TRANSACTIONII,COUPONREGIST,PARTICIPATEEVENT,PUSHUNREGIST,PUSHREGIST,PUSHREGISTED,ISAUTHORIZED,TOKENINFO,DOWNLOAD,POROROTVPLAY,POROROTVPLAY_VERIFY}
	
	public Core(Context context){
		this.context = context;
		
		elbevik = new ElbeVik(context);
		portal = new ElbeVikPortal(context);
	}
	
	/**
	 * SDK DEVELOPER flag
	 * @param developer(default:false)
	 */
	public void setDevVersion(boolean developer){
		// Changes only the static flag; see POTAL_URL for when that flag is read.
		DEVELOPER = developer;
	}
	
	/**
	 * SDK Setting LOG
	 * @param isLog
	 */
	public void setLog(boolean isLog){
		// Passes the log setting to both back ends, skipping any that is null.
		if(elbevik!=null)
			elbevik.setLog(isLog);
		if(portal!=null)
			portal.setLog(isLog);
	}
	
	/**
	 * SDK PlayerView UserAgent
	 * @return
	 */
	public String getUserAgent(){
		// Builds a new WebView on every call just to read its default user agent, so call it where
		// creating a WebView is allowed, normally the UI thread.
		return (new WebView(context)).getSettings().getUserAgentString();
	}
	
	/**
	 * CORE SDK LISTENER
	 * @param listener
	 */
	public void setOnCoreListener(SDKManagerTask.OnCoreListener listener){
		coreListener = listener;
	}
	
	/**
	 * THREAD SDK DOWLOAD LISTENER
	 * @param listener
	 */
	public void setOnDownLoadListener(SDKManagerTask.OnDownLoadListener listener){
		downLoadListener = listener;
	}
	
	@Override
	public void onSdkResult(ResponseCore response) {
		if(coreListener!=null){
			coreListener.onSdkResult(response);
		}
	}
	
	/**
	 * Handler-based status poller. Each message 0 reads the status once and, while the download
	 * goes on, posts another message 0 to itself.
	 */
	private Handler statusHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case 0:
				String result = elbevik.elbeVikDownLoadStatus();
				response.setResult(result);
				try {
					// The status JSON must hold a boolean "isdownload". If that key is missing or
					// the JSON cannot be parsed, the error is logged and the loop stops.
					boolean download = new JSONObject(result).getBoolean("isdownload");
					if (downLoadListener != null && download)
						downLoadListener.onSdkResultDownLoad(response);
					if(download){
						// Reposting only while isdownload is true is what ends the loop once the
						// download finishes.
						statusHandler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					PororoSdkLogger.e("SDK JSONException", e);
				}
				break;
			}
		}
	};
	
	/**
	 * Starts polling with a Timer. It does nothing when no download thread exists, so it has to
	 * run after downLoader is assigned.
	 */
	private void downLoadStatus(){
		if(downLoader!=null){
			if(response==null)
				response = new ResponseCore();
			
			// The task keeps a local reference, so it still has a response object after
			// downLoadDone sets the field to null.
			final ResponseCore statusResponse = response;
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					String result = elbevik.elbeVikDownLoadStatus();
					statusResponse.setResult(result);
					if (downLoadListener != null)
						downLoadListener.onSdkResultDownLoad(statusResponse);
				}
			};
			// Starts right away and repeats every 10 ms until downLoadDone cancels the timer. Each
			// run reads the status again and notifies the listener.
			timer.schedule(timerTask,0,10);
		}
	}
	
	/**
	 * Another way to poll, through statusHandler instead of a Timer. It sends the first message 0,
	 * and the handler keeps the loop going.
	 */
	private void downLoadStatusHandler(){
		if(downLoader!=null){
			if(response==null)
				response = new ResponseCore();
			
			if (statusHandler != null)
				statusHandler.sendEmptyMessage(0);
		}
	}
	
	private void download(final RequestCore core){
		// Only one download at a time: a call made while downLoader is set is ignored without any
		// notice.
		if(downLoader==null){
			
			// The thread is stored before start(), so downLoadStatus inside run() finds it
			// non-null and starts the timer.
			downLoader = new Thread(){

				@Override
				public void run() {
					super.run();
					
					downLoadStatus();
					String result = elbevik.DownLoad(core);
					// Clearing state before the final callback means isDownLoading is already
					// false when the listener sees the result, and the timer has been cancelled so
					// it sends no more progress updates.
					downLoadDone();
					
					if(downLoadListener!=null){
						// downLoadDone has just set response to null, so a new one is made to
						// carry the final result.
						if(response==null)
							response = new ResponseCore();
						response.setResult(result);
						downLoadListener.onSdkResultDownLoad(response);
					}
					
					PororoSdkLogger.d("DOWNLOAD FINISH : " + result);
				}
				
			};
			downLoader.start();
		}
	}
	private void downLoadDone(){
		// Resets all download state so the next elbeVikDownLoad call can start a new thread.
		downLoader = null;
		response = null;
		if(timer!=null)
			timer.cancel();
		timer = null;
		timerTask = null;
	}
	
	/**
	 * DOWNLOAD
	 * @param videoid
	 * @param id
	 * @param key
	 */
	public void elbeVikDownLoad(String videoid,String id,String key){
		// Wraps the video id, user id and key in a DOWNLOAD request and hands it to download().
		// Progress and the final result reach only the OnDownLoadListener, never OnCoreListener.
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.DOWNLOAD);
		core.setVideoId(videoid);
		core.setUserId(id);
		core.setVideoKey(key);
		download(core);
	}
	
	/**
	 * DOWNLOAD CANCEL
	 */
	public void downLoadCancel(){
		// Only forwards the cancel to ElbeVik. The thread and timer are cleared by downLoadDone
		// once DownLoad returns.
		if(elbevik!=null)
			elbevik.elbeVikDownloadCancel();
	}
	
	public boolean isDownLoading(){
		// True from the moment download() stores the thread until downLoadDone runs inside it.
		return (downLoader!=null);
	}
	
	
	private void execute(RequestCore... core){
		// Each call gets a new SDKManagerTask, and all given requests go to that one task.
		SDKManagerTask task = new SDKManagerTask();
		task.setOnCoreListener(this);
		task.execute(core);
	}
	
	/**
	 * GET DEVICE CODE NAME
	 * @return
	 */
	public String getCodeName(){
		// Returns the OS release version string (Build.VERSION.RELEASE), despite the method name.
		String release = Build.VERSION.RELEASE;
		PororoSdkLogger.d("DEVICE RELEASE : ["+ release +"]");
		return release;
	}
	
	/**
	 * GET DEVICE MODEL NAME
	 * @return
	 */
	public String getModelName(){
		String model = Build.MODEL;
		PororoSdkLogger.d("DEVICE NAME : ["+ model +"]");
		return model;
	}
	
	private long getAvailableMemorySize(){//available bytes on the data partition
        
        // Free space is available blocks times block size. For example, 1000 blocks of 4096 bytes
        // gives 4,096,000 bytes.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        
        return availableBlocks  * blockSize ;
        
    }
	
	/**
	 * GET DEVICE KEY
	 * @return
	 */
	public String getDeviceId(){
		// Returns the cached value, so the identifiers below are read only on the first successful
		// call for each Core instance.
		if (UUID != null && !"".equals(UUID))
			return UUID;
		
		int TYPE = 0;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// When the telephony id is null, the code reads the ro.serialno system property through
		// reflection. If the reflection throws, the exception is swallowed and the device part
		// becomes the empty string.
		String tmDevice = tManager.getDeviceId(); 
	    if( tmDevice == null ) { 
	    	String serialnum = "";
	        try { 
	        	TYPE = 1;
	            Class<?> myclass = Class.forName("android.os.SystemProperties"); 
	            Object[] params = { new String("ro.serialno"), new String("Unknown") }; 
	            Method mymeth = myclass.getMethod("get", String.class, String.class); 
	            serialnum = (String) mymeth.invoke(myclass, params); }
	        catch(Exception e) {}
	        tmDevice = serialnum;
	    }
		
		String androidid = Settings.Secure.ANDROID_ID;
		// The empty-string prefix turns a null ANDROID_ID into the text "null", so hashCode below
		// never sees a null.
		androidid = ""+Settings.Secure.getString(context.getContentResolver(), (androidid));
		// The high 64 bits come from the ANDROID_ID hash, sign-extended. The low 64 bits hold the
		// device-id hash shifted into their upper half. For example, a device hash of 1 gives low
		// bits 0x0000000100000000.
		UUID deviceUuid = new UUID(androidid.hashCode(), ((long)tmDevice.hashCode() << 32)); 
		
		PororoSdkLogger.d(new StringBuilder().append("DEVICE ID [ANDROID_ID](").append(androidid).append(")").append(" [DEVICE (").append(TYPE).append(")](").append(tmDevice).append(")}").toString());
		
		UUID = deviceUuid.toString();
		
		return UUID;
	}
	
	
	
	public ElbeVik getElbevik() {
		return elbevik;
	}

	public ElbeVikPortal getPortal() {
		return portal;
	}
	
	public String portalRefreshToken(String refreshtoken){
		return portal.portalRefreshToken(refreshtoken);
	}

	/**
	 * SET AUTH
	 * @param authToken
	 */
	public void portalSetAuth(String authToken){
		portal.portalSetAuth(authToken);
	}

	/**
	 * CHECK DEVICE VERSION
	 * @param packageName
	 * @param keyHash
	 * @param appKey
	 * @param os_type
	 * @param service_type
	 * @param keyType
	 */
	public void portalCheckDevice(String packageName,String keyHash,String appKey,int os_type,int service_type,String keyType){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.CHECK_DEVICE);
		// Saves the OS type and service code in fields before the request is sent. The app key
		// travels as the request's UuId, and model and release come from the device getters.
		OSTYPE = os_type;
		SERVICECODE = service_type;
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setUuId(appKey);
		core.setOsType(os_type);
		core.setServiceType(service_type);
		core.setModel(getModelName());
		core.setVersion(getCodeName());
		core.setKey(keyType);
		execute(core);
	}

	/**
	 * CHECK E-MAIL
	 * @param packageName
	 * @param keyHash
	 * @param email
	 */
	public void portalCheckEmail(String packageName,String keyHash,String email){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.CHECK_EMAIL);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setEmail(email);
		execute(core);
	}

	/**
	 * SIGN-UP
	 * @param packageName
	 * @param keyHash
	 * @param appKey
	 * @param email
	 * @param password
	 * @param service_type
	 */
	public void portalRegistPotal(String packageName,String keyHash,String appKey,String email,String password, int service_type){
		// Records the service code; the request below carries package, key hash, app key and
		// credentials.
		SERVICECODE = service_type;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.REGIST_POTAL);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setUuId(appKey);
		core.setEmail(email);
		core.setPassword(password);
		execute(core);
	}

	/**
	 * REQUEST TOKEN
	 * @param packageName
	 * @param keyHash
	 * @param appKey
	 * @param service_type
	 */
	public void portalRequestToken(String packageName,String keyHash,String appKey,int service_type){
		// Same field bookkeeping as the other portal calls, then a REQUEST_TOKEN call with the
		// service type attached.
		SERVICECODE = service_type;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.REQUEST_TOKEN);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setUuId(appKey);
		core.setServiceType(service_type);
		execute(core);
	}

	/**
	 * SIGN-IN
	 * @param email
	 * @param password
	 */
	public void portalAccessToken(String email,String password){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.ACCESS_TOKEN);
		core.setEmail(email);
		core.setPassword(password);
		execute(core);
	}

	/**
	 * UNAUTHORIZED
	 */
	public void portalUnAuthorize(){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.UNAUTHORIZE);
		execute(core);
	}

	/**
	 * SAVE PASSWORD
	 * @param origin
	 * @param renew
	 */
	public void portalResetPassword(String origin,String renew){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.RESETPASSWORD);
		core.setOriginPassword(origin);
		core.setRenewPassword(renew);
		execute(core);
	}

	/**
	 * REQUEST CHECK E-MAIL
	 */
	public void portalMailCert(){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.MAILCERT);
		execute(core);
	}

	/**
	 * SIGN-IN FIND PASSWORD
	 * @param packageName
	 * @param keyHash
	 * @param email
	 */
	public void portalFindPassword(String packageName,String keyHash,String email){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.FINDPASSWORD);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setEmail(email);
		execute(core);
	}

	/**
	 * COUPON REGISTRY
	 * @param couponNm
	 */
	public void portalCouponeRegist(String couponNm){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.COUPONREGIST);
		core.setCoupon(couponNm);
		execute(core);
	}

	/**
	 * TRANSACTION
	 * @param productNm
	 * @param amount
	 * @param market
	 * @param pId
	 * @param tId
	 */
	public void portalTransaction(String productNm,int amount,int market,String pId,String tId){
		// MARKET keeps the last market passed by a transaction, event or play-verify call.
		MARKET = market;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.TRANSACTION);
		core.setProductNm(productNm);
		core.setAmount(amount);
		core.setMarket(market);
		core.setpId(pId);
		core.settId(tId);
		execute(core);
	}
	/**
	 * Overload that adds signature and purchase data and sends them as TRANSACTIONII instead of
	 * TRANSACTION.
	 */
	public void portalTransaction(String productNm,int amount,int market,String pId,String tId,String signature,String pdata){
		MARKET = market;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.TRANSACTIONII);
		core.setProductNm(productNm);
		core.setAmount(amount);
		core.setMarket(market);
		core.setpId(pId);
		core.settId(tId);
		core.setSignature(signature);
		core.setPdata(pdata);
		execute(core);
	}

	/**
	 * BALANCE
	 */
	public void portalBalance(){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.BALANCE);
		execute(core);
	}

	/**
	 * REGISTRY PUSH
	 * @param packageName
	 * @param keyHash
	 * @param appKey
	 * @param service_type
	 * @param gcmKey
	 * @param push_type
	 */
	public void portalPushRegist(String packageName,String keyHash,String appKey,int service_type,String gcmKey,int push_type){
		// Saves both the service code and the push type before sending the push token as a
		// PUSHREGIST request.
		SERVICECODE = service_type;
		PUSHTYPE = push_type;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.PUSHREGIST);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setUuId(appKey);
		core.setServiceType(service_type);
		core.setToken(gcmKey);
		core.setPushType(push_type);
		execute(core);
	}

	/**
	 * REGISTED PUSH
	 * @param packageName
	 * @param keyHash
	 * @param nId
	 */
	public void portalPushRegisted(String packageName,String keyHash,long nId){
		// Identifies the notification by its numeric nId alongside the package and key hash.
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.PUSHREGISTED);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setnId(nId);
		execute(core);
	}

	/**
	 * UNREGISTRY PUSH
	 * @param packageName
	 * @param keyHash
	 * @param appKey
	 * @param service_type
	 */
	public void portalPushUnRegist(String packageName,String keyHash,String appKey,int service_type){
		SERVICECODE = service_type;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.PUSHUNREGIST);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setUuId(appKey);
		core.setServiceType(service_type);
		execute(core);
	}

	/**
	 * PARTICIPATE EVENT
	 * @param packageName
	 * @param keyHash
	 * @param eventCode
	 * @param amount
	 * @param market
	 */
	public void portalParticipateEvent(String packageName,String keyHash,String eventCode,int amount,int market){
		MARKET = market;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.PARTICIPATEEVENT);
		core.setAppId(packageName);
		core.setSecureKey(keyHash);
		core.setEventCode(eventCode);
		core.setAmount(amount);
		core.setMarket(market);
		execute(core);
	}

	/**
	 * IS AUTHORIZED
	 */
	public void portalIsAuthorized(){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.ISAUTHORIZED);
		execute(core);
	}

	/**
	 * TOKEN INFO
	 */
	public void portalTokenInfo(){
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.TOKENINFO);
		execute(core);
	}
	
	/**
	 * PLAYER UserAgent Setting
	 * @param userAgent
	 */
	public void elbeVikSetUserAgent(String userAgent){
		elbevik.elbeVikSetUserAgent(userAgent);
	}
	
	/**
	 * FILEPATH Setting
	 * @param filePath
	 */
	public void elbeVikSetFilePath(String filePath){
		elbevik.elbeVikSetFilePath(filePath);
	}
	
	/**
	 * CACHEPATH Setting
	 * @param filePath
	 */
	public void elbeVikSetCachePath(String filePath){
		elbevik.elbeVikSetFilePathCache(filePath);
	}
	
	/**
	 * SECURITY PATH Setting
	 * @param filePath
	 */
	public void elbeVikSetSecurityPath(String filePath){
		elbevik.elbeVikSetSecurityPath(filePath);
	}
	
	/**
	 * GET FILEPATH
	 * @return
	 */
	public String elbeVikGetFilePath(){
		return elbevik.elbeVikGetFilePath();
	}
	
	/**
	 * GET CACHEPATH
	 * @return
	 */
	public String elbeVikGetCachePath(){
		return elbevik.elbeVikGetFilePathCache();
	}
	
	/**
	 * GET SECURITY PATH
	 * @return
	 */
	public String elbeVikGetSecurityPath(){
		return elbevik.elbeVikGetSecurityPath();
	}
	
	/**
	 * CHECK FILE 
	 * @param videoid
	 * @param id
	 * @return
	 */
	public boolean elbeVikIsExistFile(String videoid,String id){
		return elbevik.elbeVikIsExistFile(videoid, id);
	}
	
	/**
	 * DOWNLOAD CANCEL
	 */
	public void elbeVikDownloadCancel(){
		elbevik.elbeVikDownloadCancel();
	}
	
	/**
	 * DOWNLOAD PAUSE
	 */
	public void elbeVikDownloadPause(){
		elbevik.elbeVikDownloadPause();
	}
	
	/**
	 * FILE REMOVE 
	 * @param videoid
	 * @param id
	 * @return
	 */
	public boolean elbeVikRemoveFile(String videoid,String id){
		// The result is whether the file is gone afterwards, found by checking again with
		// elbeVikIsExistFile rather than trusting the removal call.
		elbevik.elbeVikRemoveFile(videoid, id);
		return !elbevik.elbeVikIsExistFile(videoid, id);
	}
	
	/**
	 * POROROTVPLAY VERIFY
	 * @param videoid
	 * @param key
	 * @param id
	 * @param appKey
	 * @param service_type
	 * @param market
	 */
	public void elbeVikPlayVerify(String videoid,String key,String id,String appKey,int service_type,int market){
		// Saves service code and market, then sends a POROROTVPLAY_VERIFY request asynchronously;
		// the answer arrives through onSdkResult.
		SERVICECODE = service_type;
		MARKET = market;
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.POROROTVPLAY_VERIFY);
		core.setVideoId(videoid);
		core.setVideoKey(key);
		core.setUserId(id);
		core.setUuId(appKey);
		core.setServiceType(service_type);
		core.setMarket(market);
		execute(core);
	}
	
	/**
	 * GET PATH TO PLAY VIDEO FILE
	 * @param videoid
	 * @param key
	 * @param id
	 * @param appKey
	 * @param service_type
	 */
	public void elbeVikGetPlayPath(String videoid,String key,String id,String appKey,int service_type){
		SERVICECODE = service_type;
		
		Log.d("SDK", "SIZE : "+getAvailableMemorySize());
		// Refuses to play when the file's size is greater than or equal to the free space on the
		// data partition. For example, a 5,000,000-byte file with 4,096,000 bytes free takes this
		// branch.
		if(elbeVikFileSize(videoid, id)>=getAvailableMemorySize()){
			JSONObject json = new JSONObject();
			try {
				// The refusal is reported as JSON with errorcode -9, null playpath and result, and
				// playerid 0.
				json.put("errorcode", -9);
				json.put("playpath",(String)null);
				json.put("result", (String)null);
				json.put("playerid", 0);

				ResponseCore core = new ResponseCore();
				core.setApiType(SDKAPI.POROROTVPLAY);
				core.setResult(json.toString());
				// Sent on the caller's thread instead of through SDKManagerTask, and the return
				// skips the request. If building the JSON throws, the code logs it and sends the
				// normal request.
				onSdkResult(core);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("SDK","JSON",e);
			}
			
		}
		
		// Normal path: a POROROTVPLAY request whose answer comes back through onSdkResult.
		RequestCore core = new RequestCore(this);
		core.setApiType(SDKAPI.POROROTVPLAY);
		core.setVideoId(videoid);
		core.setVideoKey(key);
		core.setUserId(id);
		core.setUuId(appKey);
		core.setServiceType(service_type);
		execute(core);
	}
	
	/**
	 * GET FILE LIST
	 * @param id
	 * @return
	 */
	public String elbeVikGetFileList(String id){
		return elbevik.elbeVikGetFileList(id);
	}
	
	/**
	 * REMOVE PLAY FILE
	 * @return
	 */
	public int elbeVikRemovePlayFile(){
		// Forwards to ElbeVik and returns its integer status unchanged.
		return elbevik.elbeVikRemovePlayFile();
	}
	
	/**
	 * Size as reported by ElbeVik. elbeVikGetPlayPath compares it with the free data-partition
	 * space.
	 */
	public long elbeVikFileSize(String videoid,String id){
		return elbevik.elbeVikFileSize(videoid, id);
	}
	
	/**
	 * LIST COUNTS
	 * @param id
	 * @return
	 */
	public int elbeVikGetDownLoadListSize(String id){
		// Count of downloaded files for a user id, read from ElbeVik.
		return elbevik.elbeVikGetFileListSize(id);
	}
	
	public String elbeVikGetLastFileInfo(String id){
		return elbevik.elbeVikGetLastFileInfo(id);
	}
	
	/**
	 * PLAYER CLOSE
	 */
	public void elbeVikClose(){
		// Forwards the player close to ElbeVik. It does not touch any download thread or timer
		// state held here.
		elbevik.elbeVikClose();
	}
}
