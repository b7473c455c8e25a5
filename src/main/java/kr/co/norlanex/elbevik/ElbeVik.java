/*
 * Runs the launch sequence before the main screen. When Google Play services are available,
 * onCreate screens for blocked apps, a missing SD card and airplane mode, then asks the SDK to
 * check the device. onSdkResult reports SDK errors or moves on to init, which may register for
 * push and sends the INTRO request. onNetworkResult answers INTRO by opening the terms page, an
 * update prompt or callMain, and answers MAIN_V2 by copying files from the cache to the content
 * folder before loading the main page. onActivityResult resumes this chain after the terms or
 * settings pages, and pushData, isScheme and isBackPressLock carry state between the steps.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbevik.bean.ResponseCore;

import java.io.IOException;
import java.lang.reflect.Method;

import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.BaseCastManager;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.FileCopy;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVik extends Norlanex implements View.OnClickListener {
	/**
	 * JSON text from the PUSH_DATA intent extra; callMain reads Data.Pid from it and sets it to
	 * null when it cannot be parsed.
	 */
	private String pushData;
	/**
	 * Set when page data decodes or a push Pid is read, and sent with the MAIN_V2 request.
	 */
	private boolean isScheme = false;
	private String pageData;
	private Norlanex.PAGE pageType;
	private Intent intent;
	private SysUtil util;
	private PororoSdkManager sdk;
	private LoginInfo loginInfo;
	private AppInfo appInfo;
	private ElbeVikCastManager mCastManager;
	
	private RelativeLayout infoPage;
	private Button btnClose;
	private LinearLayout statusLayout;
	private TextView statusInfo;
	private ProgressBar statusProc;
	
	private String imgPath;
	private String title;
	
	/**
	 * True lets back close the activity; it is false only while a file copy reports progress, so
	 * back shows a wait message instead.
	 */
	private boolean isBackPressLock = true;
	
	// Closes the notice; on the intro page the app is shut down
	private NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
		@Override
		public void onNoticeResult(View v) {
			util.closeDialog();
			if(pageType == Norlanex.PAGE.INTRO) {
				bgmStop();
				finish();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		if(isBackPressLock == true) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, getString(R.string.strWaitMsg), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Logs the SDK device id and starts push registration; init calls this only when alarms are on
	 * and no registration key is stored.
	 */
	public void setC2DM(){
		Logger.debug(Logger.DEBUG.DEBUG, "ElbeVik -> setC2DM() start");
		Logger.debug(Logger.DEBUG.DEBUG, "ElbeVik -> setC2DM() getDeviceId : " + sdk.getDeviceId());
		GCMIntentService.registerID(this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(Logger.DEBUG.DEBUG, "ElbeVik -> onCreate() start");
		
		// The whole setup is skipped when Play services are unavailable, so the layout and fields
		// stay unset.
		if (BaseCastManager.checkGooglePlayServices(this)) {
		
			pageType = getPageType();
			pageData = getPageData();
			intent = getIntent();
			
			// No page type means a fresh launch: default to the intro page and reset the shared
			// notice and started flags.
			if(pageType == null) {
				pageType = Norlanex.PAGE.INTRO;
				setPageType(pageType);
				Define.isNotice = true;
				Define.appStated = false;
			}
			
			pushData = intent.getStringExtra("PUSH_DATA");
			
			setContentView(R.layout.layout_intro);
			
			infoPage = (RelativeLayout) findViewById(R.id.infoPage);
			
			statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
			statusInfo = (TextView) findViewById(R.id.statusInfo);
			statusProc = (ProgressBar) findViewById(R.id.statusProc);
			
			util = getUtil();
			sdk  = getSdk();
			loginInfo = getLoginInfo();
			appInfo = getAppInfo();
			
			title = null;
			imgPath = null;
			
			// Each of the first three checks stops the launch with a notice whose listener
			// finishes the activity on the intro page.
			String[] check = getResources().getStringArray(R.array.APPCHECK);
			if(util.isAppCheck(this, check)) {
				util.showNoticeDone(R.string.strAppCheckError, listener);
			} else if(util.isAppRunCheck(this, check)) {
				util.showNoticeDone(R.string.strAppCheckError, listener);
			} else if(!util.isSDCARDMOUNTED()) {
				util.showNoticeDone(R.string.strSystemSDCardError, listener);
			} else {
				boolean autoLogin = loginInfo.isAutoLogin();
				// initLogin(false) runs only when auto-login is off; the launch continues either
				// way.
				if(autoLogin == false) initLogin(false);
	
				if(pageData != null) {
					pageData = parsePageData(pageData);
				}
				
				// In airplane mode the decoded page data goes to offline mode and this activity
				// ends; otherwise checkDevice answers through onSdkResult.
				if(isAirPlainMode()) {
					moveOfflineMode(pageData);
					finish();
				} else {
					sdk.checkDevice(pageData, this);
					Define.kakaoLink = true;
				}
			}
		}
	}
	
	/**
	 * Decodes Base64 page data by loading the commons-codec Base64 class by reflection and calling
	 * its static decodeBase64, whose receiver argument to invoke is ignored. On success isScheme
	 * is set; on any failure the error is logged and an empty string is returned, so pageData
	 * becomes empty rather than null.
	 */
	private String parsePageData(String pageData) {
		String temp = "";
		byte[] binaryData = pageData.getBytes();
		try {
			Class Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Class[] parameterTypes = { byte[].class };
			Method decodeBase64 = Base64.getMethod("decodeBase64", parameterTypes);
			byte[] buf = (byte[]) decodeBase64.invoke(Base64, binaryData);
			isScheme = true;
			temp = new String(buf);
		} catch (Exception e) {
			Logger.e("parsePageData", e);
		}
		Logger.debug(Logger.DEBUG.INFO, "SCHEME DATA : ["+temp+"]");
		return temp;
	}

	@Override
	public void onSdkResult(ResponseCore core) {
		super.onSdkResult(core);
		if(sdk != null) sdk.closeProgress();
		// A null core means the device check gave no response, shown as a Play services error.
		if(core == null) {
			util.showNoticeDone(R.string.strPlayServiceError, listener);
		} else {
			try {
				String result = core.getResult();
				// A missing or malformed result is only logged by the catch below, and the flow
				// falls through to the network notice and init as on success.
				if(result == null) throw new JSONException("json is Null");
				JSONObject json = new JSONObject(result);
				boolean isSuccess = json.getBoolean("Success");
				int errorCode = json.getInt("ErrorCode");
				// On failure the Errors text is shown, replaced by a generic system error when the
				// code is an SDK error or the text is empty or the literal null; the Done button
				// finishes to the manager activity.
				if(!isSuccess) {
					String msg = null;
					msg = json.getString("Errors");
					NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View v) {
							noticeDialog.dismiss();
							if(R.id.noticeLeft == v.getId()) {
								finishPage(MANAGER_ACTIVITY, true);
							}
						}
					};
					// Any earlier dialog is dismissed first so only one notice is on screen.
					if(noticeDialog != null) {
						noticeDialog.dismiss();
						noticeDialog = null;
					}
					noticeDialog = new NoticeDialog(this);
					if(sdk != null && sdk.isSDKError(errorCode)) {
						msg = getString(R.string.strSystemError);
					}
					if("null".equals(msg) || "".equals(msg)) {
						msg = getString(R.string.strSystemError);
					}
					noticeDialog.setText(msg);
					noticeDialog.setLeftButton(R.string.strDone, listener);
					noticeDialog.show();
					return;
				}
			} catch (JSONException e) {
				Logger.e("JSONException", e);
			}
			
			// On a mobile network with the notice preference on, the user is warned before init;
			// the right button also turns the warning off for later launches, and both buttons go
			// on to init.
			if(util.isMobileNetwork(this) && Preferences.isNetworkNotice(this)) {
				NoticeDialog.OnNoticeListener notice = new NoticeDialog.OnNoticeListener() {
					@Override
					public void onNoticeResult(View v) {
						NoticeDialog noticeDialog = util.showNoticeDialog();
						noticeDialog.dismiss();
						if (v.getId() == R.id.noticeRight) {
							Preferences.setNetworkNotice(ElbeVik.this, false);
							init();
						} else {
							init();
						}
					}
				};
				util.showNoticeDialog().setCancel(false)
					.setText(R.string.strNetworkNotice)
					.setLeftButton(R.string.strDone, notice)
					.setRightButton(R.string.strNoRepete, notice)
					.show();
			} else {
				init();
			}
		}
	}
	
	private void init() {
		
		// Push registration happens only when alarms are enabled and no registration key is stored
		// yet.
		boolean gcmService = appInfo.isMobileAlram();
		if(gcmService && appInfo.getRegistrationKey() == null)
		{
			setC2DM();
		}
		
		// Falls back to 1.0 when the package version cannot be read.
		String version = "1.0";
		try {
			version = util.getVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		NetDto dto = new NetDto(NetDto.API.INTRO);
		dto.setVersion(version);
		httpRequest(dto);
	}
	
	/**
	 * Reads the update type from the INTRO response and passes it to isUpdate with a listener
	 * whose left button runs updatePage(type) and any other button runs callMain; a true result
	 * means the caller stops here and the listener continues the flow.
	 */
	private boolean parseUpdate(String result) throws PackageManager.NameNotFoundException, JSONException {
		final int type = isVersionCheck(result);
		NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
			@Override
			public void onNoticeResult(View v) {
				noticeDialog.dismiss();
				if(R.id.noticeLeft == v.getId()) {
					updatePage(type);
				} else {
					callMain();
				}
			}
		};

		return isUpdate(type, listener);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns from the terms page opened in onNetworkResult: cancel finishes to the manager
		// activity, success resumes the update check with the INTRO response passed back as
		// PAGE_DATA.
		if(requestCode == TERMS_RESULT_CODE) {
			if(resultCode == ElbeVikPopUp.CANCEL) {
				finishPage(MANAGER_ACTIVITY, true);
			} else if(resultCode == ElbeVikPopUp.SUCESS) {
				String update = data.getStringExtra("PAGE_DATA");
				try {
					if(parseUpdate(update)) return;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.e("NameNotFoundException", e);
				} catch (JSONException e) {
					Logger.e("JSONException", e);
				}
				// callMain runs here only when isMobileConnect passes; otherwise its dialog
				// continues the flow.
				if(isMobileConnect()) callMain();
			}
		} else if(requestCode == SETTING_RESULT_CODE) {
			if(isMobileConnect()) callMain();
		}
	}
	
	@Override
	public boolean onNetworkResult(NetDto dto) {
		// The base result gates all handling, while hiddenProgress runs on every reply.
		boolean result = super.onNetworkResult(dto);
		hiddenProgress();
		try {
			if(result) {
				switch (dto.getApi()) {
				case INTRO:
					String update = dto.getResultMsg();
					// When terms must be accepted, the update check waits for onActivityResult.
					if(appInfo.isTermsRequire()) {
						loadTurmPage(TURM_ACTIVITY, getPageType(), update, TERMS_RESULT_CODE);
						return result;
					}
					
					result = parseUpdate(update);
					if(result) return result;

					// Same check as isMobileConnect: on mobile data without the network
					// preference, ask before loading; the right button calls callMain, the left
					// opens settings, which returns with SETTING_RESULT_CODE.
					if(util.isMobileNetwork(this) && !Preferences.isNetworkAvailable(this)) {
						NoticeDialog.OnNoticeListener notice = new NoticeDialog.OnNoticeListener() {
							@Override
							public void onNoticeResult(View v) {
								NoticeDialog noticeDialog = util.showNoticeDialog();
								noticeDialog.dismiss();
								if(v.getId() == R.id.noticeRight) {
									callMain();
								} else {
									loadResultPage(SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING_RESULT_CODE);
								}
							}
						};
						util.showNoticeDialog().setCancel(false)
							.setText(R.string.networkMobile)
							.setLeftButton(R.string.strOk, notice)
							.setRightButton(R.string.strNone, notice)
							.show();
					} else {
						callMain();
					}
					break;


				case MAIN_V2:
					FileCopy copy = new FileCopy();
					// Held as final so the copy listener can read the MAIN_V2 response after the
					// copy ends.
					final NetDto data = dto;
					try {
						// If either folder cannot be prepared, a system error notice is shown
						// instead and the main page is not loaded.
						copy.setCacheFoder(sdk.getCachePath(ElbeVik.this));
						copy.setDestForder(sdk.getContentPath(ElbeVik.this));
					} catch (IOException e) {
						Logger.e("FileCopy", e);
						util.showNoticeDone(R.string.strSystemError, listener);
						break;
					}
					
					copy.setOnManageListener(new FileCopy.ManageListener() {
						@Override
						public void getCount(int count, int total) {
							// Back is blocked from the first progress report until endCopy.
							isBackPressLock = false;
							statusLayout.setVisibility(View.VISIBLE);
							
							int height = -100;
							Animation anim = null;
							// The status bar slides in on the first item and out on the last: with
							// total 5, count 1 starts upDownAnimation and count 5 starts
							// downUpAnimation. When total is 1 only the closing animation runs,
							// because count == total is tested first.
							if(count == total) {
								anim = util.downUpAnimation(height);
								statusLayout.startAnimation(anim);
							} else if(count == 1) {
								anim = util.upDownAnimation(height);
								statusLayout.startAnimation(anim);
							}
							
							// strDataSort is a format string taking count then total.
							String msg = getResource().getString(R.string.strDataSort);
							msg = String.format(msg, count, total);

							statusProc.setProgress(count);
							statusProc.setMax(total);
							statusInfo.setText(msg);
						}

						@Override
						public void endCopy(int code) {
							isBackPressLock = true;
							statusLayout.setVisibility(View.GONE);
							// The main page opens with the MAIN_V2 response text once copying
							// ends, whatever the code.
							String mainData = data.getResultMsg();
							clearloadPage(MANAGER_ACTIVITY, Norlanex.PAGE.MAIN_PAGE, mainData, true);
						}
					});
					copy.move();
					break;
					
				default:
					// Replies for any other API go to networkError.
					networkError(dto);
				}
			}
		} catch (JSONException e) {
			networkError(dto);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Network", e);
			util.showNoticeDone(R.string.strSystemError, listener);
		}
		return result;
	}
	
	/**
	 * Returns true when loading may go on at once; on mobile data without the network preference
	 * it shows the choice dialog and returns false, leaving its buttons to call callMain or open
	 * settings.
	 */
	private boolean isMobileConnect() {
		if(util.isMobileNetwork(this) && !Preferences.isNetworkAvailable(this)) {
			NoticeDialog.OnNoticeListener notice = new NoticeDialog.OnNoticeListener() {
				@Override
				public void onNoticeResult(View v) {
					NoticeDialog noticeDialog = util.showNoticeDialog();
					noticeDialog.dismiss();
					if(v.getId() == R.id.noticeRight) {
						callMain();
					} else {
						loadResultPage(SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING_RESULT_CODE);
					}
				}
			};
			util.showNoticeDialog().setCancel(false)
				.setText(R.string.networkMobile)
				.setLeftButton(R.string.strOk, notice)
				.setRightButton(R.string.strNone, notice)
				.show();
			return false;
		} 
		 
		return true;
	}
	
	/**
	 * Builds the MAIN_V2 request from the last nid, device id and isScheme; when push data holds
	 * Data.Pid the push variant is used and isScheme is forced true. Unparsable push data is
	 * logged and dropped so later calls skip it.
	 */
	private void callMain() {
		String pId = null;
		if(pushData != null) {
			try {
				JSONObject json = new JSONObject(pushData);
				pId  = json.getJSONObject("Data").getString("Pid");
				isScheme = true;
			} catch (JSONException e) {
				Logger.e("pushData", e);
				pushData = null;
				pId = null;
			}
		}
		
		NetDto dto = new NetDto(NetDto.API.MAIN_V2);
		if(pId != null) {
			dto.setMainPush(false, appInfo.getLastNid(), sdk.getDeviceId(), isScheme, pId);
		} else {
			dto.setMain(false, appInfo.getLastNid(),  sdk.getDeviceId(), isScheme);
		}
		
		httpRequest(dto);
	}
	
	/**
	 * Parses Result.AppConfig, stores the optional link flag, message and image in Define, and
	 * returns the update type. A server message gives 3 if required or 4 if not; without one, a
	 * server Version above the app version gives 1 if required or 2 if not, otherwise 0. For
	 * example, no message, required false, server 1.3 and app 1.2 give 2.
	 */
	private int isVersionCheck(String result) throws JSONException, PackageManager.NameNotFoundException {
		if(result == null) throw new JSONException("json is Null");
		int type = 0;
		JSONObject json = new JSONObject(result).getJSONObject("Result").getJSONObject("AppConfig");
		
		if(json.isNull("ShowKakaoLink") == false) {
			Define.kakaoLink =  json.getBoolean("ShowKakaoLink");
		}
		
		if(json.isNull("KakaoMessage") == false) {
			Define.kakaoMsg =  json.getString("KakaoMessage");
		}

		if(json.isNull("KakaoLinkImage") == false) {
			Define.kakaoImg =  json.getString("KakaoLinkImage");
			if("".equals(Define.kakaoImg)) {
				Define.kakaoImg = null;
			} else {
				// The stored pop-up image is deleted and fetched again from the new address.
				try {
					util.deleteResource("KAKAO_POPUP");
					util.getURLResourcePopUp(null, Define.kakaoImg, "KAKAO_POPUP");
				} catch (IOException e) {
					Logger.e("getURLResourceThumbNail", e);
				}
			}
		}

		
		boolean required = json.getBoolean("UpdateRequired");
		// Empty image, message and link strings are stored as null, so an empty UpdateMsg counts
		// as no message.
		if(json.isNull("UpdateMsg") == false) {
			upDateMsg = json.getString("UpdateMsg");
			if("".equals(upDateMsg)) {
				upDateMsg = null;
			}
		}
		
		if(json.isNull("UpdateUri") == false) {
			upDateLink = json.getString("UpdateUri");
			if("".equals(upDateLink)) {
				upDateLink = null;
			}
		}
		
		if(upDateMsg != null) {
			type = required ? 3 : 4;
		} else {
			if(required) {
				// Define.UPDATEVERSION is set only on this path, when no update message is given.
				float version  = (float) json.getDouble("Version");
				Define.UPDATEVERSION = version;
				float ver = Float.parseFloat(util.getVersion());
				if(version > ver) {
					type = 1;
				}
			} else {
				float version  = (float) json.getDouble("Version");
				Define.UPDATEVERSION = version;
				float ver = Float.parseFloat(util.getVersion());
				if(version > ver) {
					type = 2;
				}
			}
		}
		
		return type;
	}

	@Override
	public void displayLoad() {
		
	}

	@Override
	public void onClick(View v) {
		// Marks the intro info page as seen, hides it and sends the same INTRO request as init,
		// without the push registration step.
		Preferences.setIntroPage(this, true);
		infoPage.setVisibility(View.GONE);
		
		String version = "1.0";
		try {
			version = util.getVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		NetDto dto = new NetDto(NetDto.API.INTRO);
		dto.setVersion(version);
		httpRequest(dto);
	}
}
