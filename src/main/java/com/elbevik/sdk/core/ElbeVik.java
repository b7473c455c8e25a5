/*
 * Bridges Java calls to a native library whose name is chosen once from the Core developer and
 * global flags, so all instances share one loaded library. Two dispatchers, DownLoad and Run, read
 * the API type from a RequestCore and forward the request's fields to the matching native method.
 * They return the native string result, or null when the type has no case. The remaining public
 * elbeVik-prefixed methods are thin wrappers around private natives for paths, file queries,
 * download control and shutdown.
 */
package com.elbevik.sdk.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.elbevik.bean.RequestCore;
import com.elbevik.util.PororoSdkLogger;

import java.io.File;

public class ElbeVik {

	private static boolean DEVELOPER = Core.DEVELOPER;
	private static boolean GLOBAL = Core.GLOBAL;
	/**
	 * Picks one of four names from the two flags; for example, DEVELOPER true and GLOBAL false
	 * gives "elbevik_dev".
	 */
	private static String LIBNAME = DEVELOPER?(GLOBAL?"elbevik_global_dev":"elbevik_dev"):(GLOBAL?"elbevik_global":"elbevik");

	static {
		// Runs at class initialization, after LIBNAME is set, because static initializers execute
		// in source order. A library that cannot be found makes class initialization fail with
		// UnsatisfiedLinkError, and no native method below can be called until this load succeeds.
		System.loadLibrary(LIBNAME);
	}
	
    private Context context;

	public ElbeVik(Context context) {
		this.context = context;
	}

    /**
     * Multiplies the free block count of the external storage volume by its block size. Both
     * values are assigned to long first, so the product is computed in long arithmetic and does
     * not overflow for large volumes.
     */
    private long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
	
	/**
	 * Only the DOWNLOAD type does any work; any other API type skips the switch and returns null.
	 */
	public String DownLoad(RequestCore request) {
		String result = null;

		Core.SDKAPI api = request.getApiType();
		PororoSdkLogger.d("CALL TASK "+api.toString());
		
		switch(api) {
		case DOWNLOAD:
            // Converts bytes to whole megabytes, truncating: 4,096-byte blocks times 1,000,000
            // free blocks is 4,096,000,000 bytes, which divides down to 3906 MB.
            int extStorageAvailableMB = (int) (getAvailableExternalMemorySize()/1024L/1024L);
            PororoSdkLogger.d("SDCARD SPACE : ["+extStorageAvailableMB+"]");
			// The argument order here is videoId, userId, videoKey, unlike the play natives, which
			// take videoKey before userId. The long returned by the native download is discarded.
			// The caller instead gets the status string read right after this call returns.
			downLoad(request.getVideoId(),request.getUserId(),request.getVideoKey(),extStorageAvailableMB);
			result = getDownLoadStatus();
			break;
		}

		PororoSdkLogger.d("CALL RECEIVE "+api.toString());
		return result;
	}

	/**
	 * Handles the two play types; any other API type passes through the switch and returns null.
	 */
	public String Run(RequestCore request) {
		String result = null;

		Core.SDKAPI api = request.getApiType();
		PororoSdkLogger.d("CALL TASK "+api.toString());
		
		switch(api) {
		case POROROTVPLAY:	// play api
			result = elbeVikGetPlayPath(request.getVideoId(),request.getVideoKey(),request.getUserId(),request.getUuId(),request.getServiceType());
			break;
		case POROROTVPLAY_VERIFY:
			// The request's market value is passed as the native telecomType argument.
			result = reqDownLoadVerified(request.getVideoId(),request.getVideoKey(),request.getUserId(),request.getUuId(),request.getServiceType(),request.getMarket());
		}

		PororoSdkLogger.d("CALL RECEIVE "+api.toString());
		return result;
	}

	////////////////////////////////////////////////////////////////////////////
	public String elbeVikDownLoadStatus() {
		return getDownLoadStatus();
	}
	public void elbeVikSetUserAgent(String userAgent) {
		setUserAgent(userAgent);
	}
	public void elbeVikSetFilePath (String filePath) {
		setFilePath(filePath);
	}
	public void elbeVikSetFilePathCache (String filePath) {
		setFilePathCache(filePath);
	}
	public void elbeVikSetSecurityPath (String filePath) {
		setHeaderPath(filePath);
	}
	public String elbeVikGetFilePath () {
		String fPath = getFilePath();
		return fPath;
	}
	public String elbeVikGetFilePathCache () {
		String cPath = getFilePathCache();
		return cPath;
	}
	public String elbeVikGetSecurityPath () {
		String hPath = getHeaderPath();
		return hPath;
	}
	public boolean elbeVikIsExistFile (String videoId, String userId) {
		return isExistFile(videoId, userId);
	}
	public void elbeVikDownloadCancel() {
		downloadCancel();
	}
	public void elbeVikDownloadPause() {
		downloadPause();
	}
	/**
	 * Reports success by checking existence after the native removal rather than by a native
	 * return value. It therefore returns true whenever the file is absent afterwards, including
	 * when it never existed.
	 */
	public boolean elbeVikRemoveFile (String videoId, String userId) {
		removeFile(videoId, userId);
        return !isExistFile(videoId, userId);
    }
	public String elbeVikGetPlayPath (String videoId, String videoKey, String userId, String uuId, int serviceType) {
		return getPlayPath(videoId, videoKey, userId, uuId, serviceType);
	}
	public String elbeVikGetFileList(String userId) {
		return getFileList( userId);
	}
	public String elbeVikGetFileInfo(String videoId, String userId) {
		return getFileInfo(videoId, userId);
	}
	public String elbeVikGetLastFileInfo(String userId) {
		return getLastFileInfo(userId);
	}
	public int elbeVikGetFileListSize(String userId) {
		return getFileListSize(userId);
	}
	public int elbeVikRemovePlayFile() {
		return removePlayFile();
	}
	public long elbeVikFileSize(String videoId, String userId) {
		return getFileSize( videoId,userId);
	}
	public void elbeVikClose() {
		Final();
	}
	
	/**
	 *User Agent 등록 
	 */
	private final native void setUserAgent(String caller);
	
	/**
	 * Download Function
	 * @param videoId
	 * @param userId
	 * @param videoKey
	 * @param extStorageAvailableMB
	 */
	private final native  long downLoad(String videoId, String userId, String videoKey, int extStorageAvailableMB);
	private final native  String getDownLoadStatus();

	/**
	 * Play Function
	 * @param videoId
	 * @param videoKey
	 * @param userId
	 * @param uuId
	 * @param serviceType
	 * @param telecomType
	 */
	
	private final native  String reqDownLoadVerified(String videoId, String videoKey, String userId, String uuId, int serviceType, int telecomType);
	
	
	private final native  String getPlayPath(String videoId, String videoKey, String userId, String uuId, int serviceType);

	/**
	 * origin file download path
	 * @param path
	 */
	private final native  void setFilePath(String path);
	
	/**
	 * security header path
	 * @param path
	 */
	private final native  void setHeaderPath(String path);
	
	/**
	 * cache path
	 * @param path
	 */
	private final native  void setFilePathCache(String path);
	
	/**
	 * 다운된 파일 정보 리턴.
	 * @return
	 */
	private final native  String getLastFileInfo(String userId);
	
	private final native  boolean isExistFile(String videoId, String userId);
	
	/**
	 * get video file path
	 * @return
	 */
	private final native  String getFilePath();
	
	private final native  String getFilePathCache();
	
	private final native  String getHeaderPath();
	
	private final native  String getFileList(String userId);
	
	private final native  String getFileInfo(String videoId, String userId);
	
	private final native  int getFileListSize(String userId);
	
	private final native void downloadPause();
	
	private final native void downloadCancel();
	
	/**
	 * 파일 삭제 
	 * @param videoId
	 * @param userId
	 */
	private final native  void removeFile(String videoId, String userId);

	/**
	 * 재생 파일 삭제.
	 */
	private final native  int removePlayFile();
	
	private final native  void Final();

	/**
	 * 로그 여부 설정
	 * @param TerminalLog
	 */
	public final native void setLog(boolean TerminalLog);

	/**
	 * 파일 Size 조회
	 * @param videoId
	 * @param userId
	 */
	private final native long getFileSize(String videoId, String userId);
}
