/*
 * Runs the store screen, which offers fish and subscription products and a coupon entry. onCreate
 * takes the SDK manager and helper from the base class. displayLoad builds the layout, navigation
 * bar, product images and tap handlers. Each onResume asks the SDK for the balance, and the answer
 * arrives in onSdkResult. Taps and the navigation's right button open purchase or coupon pages
 * through loadPage, while onNetworkResult routes successful list responses to their pages and
 * reports failures.
 */
package kr.co.norlanex.elbevik.payment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;

import kr.co.norlanex.elbevik.ElbeVikPayMent;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMentStore extends Norlanex implements 
View.OnClickListener, 
Network.OnNetworkListener,
NavigationBar.OnNavigationListener{
	
	private PAGE pageType = PAGE.STORE;
	private PororoSdkManager sdk;
	private SysUtil util;
	private NavigationBar navigation;
	
	/**
	 * Name handed to util.getLocalChangImageBitmap to fill the fish product image; the ticket name
	 * below is used the same way.
	 */
	private String fishImgUrl = "Product-Android-fish-purchase"; // 유료.
	private String ticketImgUrl = "Product-Android-monthly-purchase"; // 유료.
	
	private void initUi() {
		// The content layout must be set before storePage is looked up, since every view below is
		// found inside it.
		setContentLayout(pageType);
		navigation = getNavigationBar();
		if (navigation != null) {
			navigation.setPageType(this, pageType);
			navigation.setNavigationPage(NavigationBar.NAVIGATION.STORE);
			navigation.setOnNavigationListener(this);
		}
		LinearLayout storePage = (LinearLayout) findViewById(R.id.storePage);
		LinearLayout payMentFishLayout = (LinearLayout)storePage.findViewById(R.id.payMentFishLayout); 
		LinearLayout payMentTicketLayout = (LinearLayout)storePage.findViewById(R.id.payMentTicketLayout);
		ImageButton btnCoupon = (ImageButton) storePage.findViewById(R.id.btnCoupon);
		TextView storeMaintopTxt = (TextView) storePage.findViewById(R.id.storeMaintopTxt);
		storeMaintopTxt.setText(Html.fromHtml(getString(R.string.strStoreMainTopHtml)));
		ImageView payMentFishImg = (ImageView)storePage.findViewById(R.id.payMentFishImg);
		ImageView payMentTicketImg = (ImageView)storePage.findViewById(R.id.payMentTicketImg);
		
		// The size limit is set before either image loads, so both product images use the same
		// limit.
		util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
		util.getLocalChangImageBitmap(payMentFishImg, fishImgUrl, 0);
		util.getLocalChangImageBitmap(payMentTicketImg, ticketImgUrl, 0);

		payMentFishLayout.setOnClickListener(this);
		payMentTicketLayout.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
	}

	@Override
	public void displayLoad() {
		initUi();
	}
	@Override
	public void onNavigationEvent(View v) {
		// Only the right button is handled; other navigation taps are ignored.
		switch(v.getId()) {
		case R.id.rightBtn:
			loadPage(ElbeVikPayMent.class, PAGE.PAYMENT_COUPON, false);
			break;
		}
	}
	
	@Override
	public void onSdkResult(ResponseCore core) {
		Logger.debug(Logger.DEBUG.DEBUG, "##### [ onSdkResult ] #####");
		String result = core.getResult();
		Core.SDKAPI api = core.getApiType();
		// The SDK progress is closed first, so it goes away even when parsing below fails.
		if (sdk != null) {
			sdk.closeProgress();
		}
		try {
			// A null result takes the same path as malformed JSON: the catch logs it and shows the
			// system error notice. Success, Errors and ErrorCode must all be present, or
			// getBoolean, getString and getInt throw into that catch as well.
			if(result == null) throw new JSONException("json is Null");
			JSONObject json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");
			json.getInt("ErrorCode");
			if(json != null) {
				// When the helper flags the response by its code, the Errors text is shown before
				// Success is checked. Otherwise a false Success shows that text, and a true one
				// reads Result.Balance for a balance call or Result.PostBalance for either
				// transaction call. Other API types take no action.
				if (util.checkResponseCode(result)) {
					if (msg != null) {
						util.showNoticeDone(msg);
					} else {
						util.showNoticeDone(R.string.strSystemError);
					}
				} else {
					if(!isSuccess) {
						util.showNoticeDone(msg);
					}else {
						 switch(api) {
							case BALANCE:
								json = json.getJSONObject("Result");
								json.getInt("Balance");
								break;
							case TRANSACTION:
							case TRANSACTIONII:
								json = json.getJSONObject("Result");
								json.getInt("PostBalance");
								break;
						} // switch
					}
				} // else
			}
		} catch (JSONException e) {
			Logger.e("SDK_ERROR", e);
			util.showNoticeDone(R.string.strSystemError);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(Logger.DEBUG.DEBUG, "PayMentStore -> onCreate start");
		// initUi dereferences util, which is assigned here.
		sdk = getSdk();
		util = getUtil();
		getLoginInfo(); // 로그인정보 세팅;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the balance is requested each time the
		// screen comes back.
		if (sdk != null) sdk.baLance(this, true);
	}
	
	@Override
	public boolean onNetworkResult(NetDto dto) {
		Logger.debug(Logger.DEBUG.DEBUG, "PayMentStore -> onNetworkResult() start");
		String s = dto.getResultMsg();
		// Without a message body, the failure goes to networkError and the progress is hidden at
		// once.
		if(s == null) { networkError(dto); hiddenProgress(); }
		else {
			try {
				JSONObject net = new JSONObject(s);
				// A false Success and a parse error both go to networkError, and the progress is
				// hidden afterwards in every case. Each of the three list APIs opens its page in
				// the payment activity with the response JSON passed along as text.
				if(net.getBoolean("Success")) {
					NetDto.API apiReceive = dto.getApi();
					switch(apiReceive) {
					case COUPONLIST: loadPage(PAYMENT_ACTIVITY, PAGE.COUPON_LIST_PAGE, net.toString(), false); break;
					case PURCHASELIST: loadPage(PAYMENT_ACTIVITY, PAGE.PAYMENT_LIST, net.toString(), false); break;
					case PURCHASETICKETLIST: loadPage(PAYMENT_ACTIVITY, PAGE.TICKET_LIST, net.toString(), false); break;
					case CHECKTICKET:
						net = net.getJSONObject("Result");
						int ordertype = net.getInt("OrderType");
						int productType = net.getInt("ProductType");
						String msg = getString(R.string.strNoTicket);
						switch(productType) {
						case 1:
							if(ordertype == 16) msg = getString(R.string.strStreamTicket);
							else msg = getString(R.string.strStreamTickets);
							break;
						case 3:
							if(ordertype == 16) msg = getString(R.string.strMultiStreamTicket);
							else msg = getString(R.string.strMultiStreamTickets);
							break;
						default: break;
						}
						break;
					default: break;
					}
				} else {
					networkError(dto);
				}
			} catch (JSONException e) {
				Logger.e("NET_WORK_ERROR", e);
				networkError(dto);
			}
			hiddenProgress();
        }
		// Always returns false, whatever the outcome.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		BGMPlayer.eventSound(this, BGMPlayer.TOUCH);
		// The fish and ticket layouts open PayMentPlayStore with the matching product page. The
		// coupon button opens the same coupon page as the navigation's right button.
		switch(v.getId()) {
			case R.id.payMentFishLayout:
				loadPage(PayMentPlayStore.class, PAGE.PLAYSTORE_FISH, false);
				break;
			case R.id.payMentTicketLayout:
				loadPage(PayMentPlayStore.class, PAGE.PLAYSTORE_SUBSCRIPTION, false);
				break;
			case R.id.btnCoupon:
				loadPage(ElbeVikPayMent.class, PAGE.PAYMENT_COUPON, false);
				break;
		}
	}
}
