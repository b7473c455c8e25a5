/*
 * Shows one of three web views (member login, agreement, or a link page) picked by the page type
 * in the launching intent, and acts on the result codes those views report. onCreate reads the
 * page type, data and title, sets the layout, and attaches the shared listener to the view it
 * finds. The listener closes the screen, opens other pages, stores login tokens, starts network or
 * SDK requests, or shows messages. Answers come back through callCouponList, onNetworkResult or
 * onSdkResult. An external link waits in outLink until onActivityResult reports that the lock
 * screen passed.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elbevik.bean.ResponseCore;
import com.elbevik.bean.Token;
import com.elbevik.sdk.core.Core;
import com.elbevik.view.ElbeVikAgreeMent;
import com.elbevik.view.ElbeVikMember;
import com.elbevik.view.ElbeVikWebView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 뽀로로TV 모바일 웹뷰페이지
 *
 */
public class ElbeVikWeb extends Norlanex {

	/**
	 * Read once in onCreate; it chooses which view is set up and is passed on when the login popup
	 * opens.
	 */
	private Norlanex.PAGE pageType;

	/**
	 * Only the view that matches the page type is assigned; the others stay null, so onDestroy
	 * checks each one first.
	 */
	private ElbeVikMember webLogin;
	private ElbeVikAgreeMent webAgreeMent;
	private ElbeVikWebView webView;

	/**
	 * Page URL; its query string is parsed for isInner, and displayLoad rewrites its install flag.
	 */
	private String pageData;
	private String titleTxt;

	private Intent intent;

	/**
	 * Link from result code 5, kept across the lock screen round trip and cleared once
	 * onActivityResult has tried to open it.
	 */
	private String outLink;

	private PororoSdkManager sdk;

	private LoginInfo loginInfo;

	private SysUtil util;

	boolean isInner = false;

	/**
	 * Taken from the FAMILY_APP_DATA extra; displayLoad does nothing while it is null.
	 */
	private String pIdFamilyApp = null;

	/**
	 * Every view reports a Token whose result code picks the action; codes not listed only reach
	 * the final debug log.
	 */
	private ElbeVikMember.OnWebViewListener listener = new ElbeVikMember.OnWebViewListener() {

		@Override
		public void onRecieveToken(Token token) {
			int type = token.getResultCode();

			Logger.debug(Logger.DEBUG.DEBUG, "CODE : " + type);

			switch (type) {
			case 1: { // close
				finish();
				break;
			}
			case 2: { // open profile settings
				isAppMoveAnimation = false;
				loadPage(SETTING_ACTIVITY, PAGE.SETTING_PROFILE_PAGE, true);
				break;
			}
			case 3: { // page loaded
				hiddenProgress();
				break;
			}
			// Auto login is switched on before the email, tokens and expiry are stored.
			case 0: { // login completed
				setAutoLogin(true);
				setLogin(token.getEmail(), token.getAccessToken(), token.getRefreshToken(), token.getExpiresIn());
				break;
			}

			// A null link does nothing. With the title "광고" the link opens at once; any other
			// title first opens the lock screen with KIDSLOCK_REQUEST_CODE.
			case 5: { // external link
				outLink = token.getOutLink();

				Logger.debug(Logger.DEBUG.DEBUG, "outLink : [" + outLink + "]");

				if(outLink != null) {
					if("광고".equals(titleTxt)) {
						try {
							startUrl(outLink);
						} catch (Exception e) {
							Logger.e("startActivity", e);
							Toast.makeText(ElbeVikWeb.this, R.string.strErrorDefault, Toast.LENGTH_SHORT).show();
						}
					} else {
						loadResultPage(KIDSLOCK_ACTIVITY, getPageType(), KIDSLOCK_REQUEST_CODE);
					}
				}
				break;
			}
			// Asks for coupon type 3 with range (10, 0); the answer goes to callCouponList, not
			// onNetworkResult.
			case 18: { // coupon list
				NetDto dto = new NetDto(NetDto.API.COUPONLIST);
				dto.setRange(10, 0);
				dto.setCouponType(3);

				httpRequest(dto, callCouponList, true);
				break;
			}
			// No listener is passed, so the answer reaches onNetworkResult, where MAIN_V2 falls to
			// default and only hides the progress.
			case 20: { // main sync
				NetDto dto = new NetDto(NetDto.API.MAIN_V2);
				dto.setMain(true, getAppInfo().getLastNid(), getSdk().getDeviceId(), false);

				httpRequest(dto);
				break;
			}
			// Without a login the login popup opens. Otherwise the count string is parsed, so "5"
			// gives 5; a non-numeric count throws and shows the default error toast. The SDK
			// answer arrives in onSdkResult.
			case 16: { // participate in event
				BGMPlayer.eventSound(ElbeVikWeb.this, BGMPlayer.TOUCH);
				if(loginInfo==null||!loginInfo.isLogin()) {
					loadPopUpPage(POPUP_ACTIVITY, pageType, ElbeVikPopUp.POPUP.LOGIN, null, false);
				} else {
					String count = token.getReqFish();
					String event = token.getEventCode();
					try {
						Logger.debug(Logger.DEBUG.DEBUG, "");

						int fCount = Integer.parseInt(count);

						if(sdk!=null)sdk.participateEvent(event, fCount, ElbeVikWeb.this);
					} catch (Exception e) {
						Logger.e("startActivity", e);
						Toast.makeText(ElbeVikWeb.this, R.string.strErrorDefault, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 6: { // subscription purchase
				BGMPlayer.eventSound(ElbeVikWeb.this, BGMPlayer.TOUCH);
				if(loginInfo!=null&&loginInfo.isLogin()) {
					loadPage(PayMentPlayStore.class, PAGE.PLAYSTORE_SUBSCRIPTION, false);
				} else {
					loadPopUpPage(POPUP_ACTIVITY, pageType, ElbeVikPopUp.POPUP.LOGIN, null, false);
				}
				break;
			}
			case 22: { // popup message
				String txt = token.getPopupMsg();
				if (txt != null) {
					util.showNoticeDone(txt);
				}
				break;
			}
			default:
				break;
			}

			Logger.debug(Logger.DEBUG.DEBUG, "FINISH : " + token.getResultUrl());
		}
	};
	
	/**
	 * Handles the coupon list answer: a null message or a false "Success" calls networkError, a
	 * good answer opens the coupon page with the whole JSON text, and the progress is hidden and
	 * false returned on every path.
	 */
	private Network.OnNetworkListener callCouponList = new Network.OnNetworkListener() {
		
		@Override
		public boolean onNetworkResult(NetDto dto) {
			
			String result = dto.getResultMsg();

			if (result == null) {

				networkError(dto);

				hiddenProgress();

				return false;
			}

			try {
				JSONObject net = new JSONObject(result);

				// getBoolean throws JSONException when the key is absent or not a boolean, which
				// the catch below treats as a network error.
				boolean isReceive = net.getBoolean("Success");

				if (isReceive) {
					NetDto.API apiReceive = dto.getApi();

					switch (apiReceive) {
					case COUPONLIST: {
						loadPage(PAYMENT_ACTIVITY, PAGE.COUPON_LIST_PAGE, net.toString(), false);
						break;
					}
					default:
						break;
					}

				} else {
					networkError(dto);
				}
			} catch (JSONException e) {
				Logger.e("NET_WORK_ERROR", e);

				networkError(dto);
			}

			hiddenProgress();

			return false;
		}
		
		@Override
		public void onNetworkCancel() {}
	};
	
	/**
	 * Closes the SDK progress before anything else; a null core shows the play service error
	 * notice.
	 */
	@Override
	public void onSdkResult(ResponseCore core) {

		if (sdk != null)
			sdk.closeProgress();

		if (core == null) {
			util.showNoticeDone(R.string.strPlayServiceError);
			return;
		}

		Core.SDKAPI api = core.getApiType();
		String result = core.getResult();

		switch (api) {
		case PARTICIPATEEVENT:
			try {
				JSONObject json = new JSONObject(result);

				// Both values are read with getString, which throws JSONException for an absent
				// key; that path shows the system error notice.
				boolean isSuccess = json.getBoolean("Success");
				String msg = json.getString("Errors");

				if (!isSuccess) {
					if (msg == null) {
						util.showNoticeDone(R.string.strSystemError);
					} else {
						util.showNoticeDone(msg);
					}

				} else {
					msg = json.getString("Message");
					if (msg == null)
						throw new JSONException("Message is Null");
					
					util.showNoticeDone(msg);
				}
			} catch (JSONException e) {
				util.showNoticeDone(R.string.strSystemError);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Default network callback for this screen: the purchase and ticket lists open payment pages
	 * with the JSON text, other APIs only hide the progress, and bad or failed answers call
	 * networkError.
	 */
	@Override
	public boolean onNetworkResult(NetDto dto) {
		String result = dto.getResultMsg();

		if (result == null) {

			networkError(dto);

			hiddenProgress();

			return false;
		}

		try {
			JSONObject net = new JSONObject(result);

			boolean isReceive = net.getBoolean("Success");

			if (isReceive) {
				NetDto.API apiReceive = dto.getApi();

				switch (apiReceive) {
				case PURCHASELIST: {
					loadPage(PAYMENT_ACTIVITY, PAGE.PAYMENT_LIST, net.toString(), false);
					break;
				}
				case PURCHASETICKETLIST: {
					loadPage(PAYMENT_ACTIVITY, PAGE.TICKET_LIST, net.toString(), false);
					break;
				}
				default:
					break;
				}
			} else {
				networkError(dto);
			}
		} catch (JSONException e) {
			Logger.e("NET_WORK_ERROR", e);

			networkError(dto);
		}

		hiddenProgress();

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webLogin != null)
			webLogin.destory();

		if (webView != null)
			webView.destory();

		pIdFamilyApp = null;
	}

	/**
	 * The page type must be read before setContentLayout, and each findViewById must come after
	 * it. The progress stays up until listener code 3 or a network result hides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageType = getPageType();
		pageData = getPageData();
		titleTxt = getTitleData();
		intent = getIntent();

		// Defaults to 0 when the extra is missing.
		pagePosition = intent.getIntExtra("PAGE_POS", 0);
		pIdFamilyApp = intent.getStringExtra("FAMILY_APP_DATA");

		util = getUtil();
		sdk = getSdk();
		loginInfo = getLoginInfo();

		setContentLayout(pageType);
		showProgress();

		Logger.debug(Logger.DEBUG.DEBUG, "PAGE_DATA : [" + pageData + "]");

		switch (pageType) {

		case SETTING_MEMEBER_PAGE: {
			webLogin = (ElbeVikMember) findViewById(R.id.webLogin);
			webLogin.requestLogin(getSdk().getConsumerId(), getSdk().getConsumerToken(), getSdk().getDeviceId(), getSdk().getServiceType());
			webLogin.setOnWebViewListener(listener);
			break;
		}

		case AGREEMENT_PAGE: {
			webAgreeMent = (ElbeVikAgreeMent) findViewById(R.id.webAgreeMent);
			webAgreeMent.requestAgreeMent();
			webAgreeMent.setOnWebViewListener(listener);
			break;
		}

		case WEB_PAGE: {
			// Without a URL the screen closes and the break skips all view setup.
			if (pageData == null) {
				finish();
				break;
			}

			webView = (ElbeVikWebView) findViewById(R.id.webLink);

			// A missing or empty title falls back to the app name.
			if (titleTxt == null || "".equals(titleTxt))
				titleTxt = getResource().getString(R.string.app_name);

			if (titleTxt != null)
				webView.setTitleTxt(titleTxt);

			// indexOf returns -1 when there is no "?", so the whole string is split;
			// "a?x=1&isInner=true" gives ["x=1", "isInner=true"].
			String[] params = pageData.substring(pageData.indexOf("?") + "?".length()).split("&");

			isInner = isInner(params);

			webView.requestWebLink(pageData, isInner);
			webView.setOnWebViewListener(listener);
			break;
		}

		// Same setup as WEB_PAGE, plus a debug log of the URL and flag.
		case WEB_PAGE_ONLY: {
			if (pageData == null) {
				finish();
				break;
			}

			webView = (ElbeVikWebView) findViewById(R.id.webLink);

			if (titleTxt == null || "".equals(titleTxt))
				titleTxt = getResource().getString(R.string.app_name);

			if (titleTxt != null)
				webView.setTitleTxt(titleTxt);

			String[] params = pageData.substring(pageData.indexOf("?") + "?".length()).split("&");

			isInner = isInner(params);

			Logger.debug(Logger.DEBUG.DEBUG, "pageData : "+pageData+"|"+isInner);
			
			webView.requestWebLink(pageData, isInner);
			webView.setOnWebViewListener(listener);

			break;
		}

		default:
			break;
		}

	}

	/**
	 * The first parameter that starts with "isInner=" decides, and later ones are ignored;
	 * "isInner=TRUE" gives true, and a missing parameter gives false.
	 */
	private boolean isInner(String[] params) {

		boolean inner = false;
		for (String param : params) {
			if (!param.startsWith("isInner="))
				continue;

			inner = param.replaceAll("isInner=", "").equalsIgnoreCase("true");
			break;
		}

		return inner;
	}

	/**
	 * Only the lock screen request is handled. On success outLink is opened, and any failure shows
	 * a toast before outLink is cleared. Any other result shows the lock failure message and keeps
	 * outLink.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == KIDSLOCK_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				try {
					Logger.debug(Logger.DEBUG.DEBUG, "outLink : [" + outLink + "]");

					startUrl(outLink);
				} catch (Exception e) {
					Logger.e("startActivity", e);
					Toast.makeText(this, R.string.strErrorDefault, Toast.LENGTH_SHORT).show();
				}
				outLink = null;
			} else {
				String msg = getString(R.string.strKidsLockFail);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Needs the family app id, the page data and an existing webView, and acts only when the URL
	 * holds an install flag.
	 */
	@Override
	public void displayLoad() {
		if(pIdFamilyApp == null || pageData == null || webView==null)
			return;

		if(pageData.contains("install=false") || pageData.contains("install=true")){

			// If isAppCheck reports the app, "install=false" becomes "install=true"; otherwise the
			// reverse, so the page shows the current state.
			boolean isAppRun=util.isAppCheck(this,pIdFamilyApp);

			if(isAppRun) {
				pageData = pageData.replaceAll("install=false", "install=true");
			} else {
				pageData = pageData.replaceAll("install=true", "install=false");
			}

			if (pageData == null)
				finish();

			// Reloads the view with the same title fallback and isInner parsing that onCreate
			// uses.
			webView = (ElbeVikWebView) findViewById(R.id.webLink);

			if (titleTxt == null || "".equals(titleTxt))
				titleTxt = getResource().getString(R.string.app_name);

			if (titleTxt != null)
				webView.setTitleTxt(titleTxt);

			String[] params = pageData.substring(pageData.indexOf("?") + "?".length()).split("&");

			isInner = isInner(params);

			webView.requestWebLink(pageData, isInner);
			webView.setOnWebViewListener(listener);
		}
	}
}
