/*
 * Runs a store screen that sells items through in-app billing, for either the PLAYSTORE_FISH or
 * the PLAYSTORE_SUBSCRIPTION page type read from the intent. onCreate builds one Purchase view per
 * price entry, then sets up IabHelper, which queries the inventory and consumes any owned inapp
 * items. A tap on a purchase button goes through the kids-lock activity, then onAutoClick and
 * callPayMent launch the billing flow. The purchase listeners set tId, consume inapp items first,
 * and hand the signed purchase to sendPayLoad. sendPayLoad forwards it through PaymentManager, and
 * the server reply comes back in onNetworkResult or onSdkResult as a notice. payInfo's selected
 * position, tId, payload and payLoading are shared across these steps.
 */
package kr.co.norlanex.elbevik.payment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.ArrayList;

import kr.co.norlanex.payment.tool.IabHelper;
import kr.co.norlanex.payment.tool.IabResult;
import kr.co.norlanex.payment.tool.Inventory;
import kr.co.norlanex.elbevik.ElbeVikPayMent;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.SETTING;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PaymentManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.PriceInfo;
import kr.co.norlanex.elbevik.share.Purchase;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 플레이스토어 결제모듈. 특정결제의 경우 본 액티비티 내에서의 처리가 필요하다.
 *
 */
public class PayMentPlayStore extends Norlanex implements View.OnClickListener, View.OnTouchListener,
		SDKManagerTask.OnCoreListener, Network.OnNetworkListener {

	/**
	 * Intent extra key holding the PAGE value; onCreate reads it before anything else is built.
	 */
	protected final String PAGE_TYPE = "PAGE_TYPE";
	protected final String PAGE_DATA = "PAGE_DATA";

	private LinearLayout storePage = null;
	private LinearLayout goodsList;
	private NavigationBar navigation;
	private SysUtil util;

	private PororoSdkManager sdk;

	private PaymentManager paymentManager;

	private LoginInfo loginInfo;

	/**
	 * Chooses the flow: PLAYSTORE_FISH buys through PaymentManager.purchase, and
	 * PLAYSTORE_SUBSCRIPTION buys through purchaseTicket. Most other values only change labels and
	 * ticket checks.
	 */
	private PAGE pageType;

	/**
	 * Shared PriceInfo whose selected position decides which product the pay, send and inventory
	 * code read. onAutoClick and the inventory listener both move that position.
	 */
	private PriceInfo payInfo;
	/**
	 * Holds one Purchase row per price entry, in the same order as the amounts from PriceInfo.
	 */
	private ArrayList<Purchase> purchaseList;

	/**
	 * Filled from the tapped Purchase in onAutoClick. setTid replaces it with the store order id
	 * once the purchase succeeds, and sendPayLoad sends that value.
	 */
	private String tId;

	private Intent intent;

	private TextView storeMaintopTxt;

	/*--------------------------------------------------------------
	 *
	 * Google Play Store inapp 변수 모음
	 *
	 */

	// billing 관련.
	private IabHelper mHelper;

	// 공개키 (store개발자 console->서비스 및 API->license 키) BASE64
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// 아이템 아이디 == 상품코드 재확인
	static final String SKU_GAS = "gas";
	static final String SKU_PREMIUM = "premium";
	// 구매 페이지 부가 데이터
	private String payload = "ElbeVik";

	// 요청 code
	static final int RC_REQUEST = 10001;

	/**
	 * Stays empty until the runnable posted in initialize copies the login email. The
	 * pending-purchase lookups and sendPayLoad use it.
	 */
	private String userId = "";

	protected BGMPlayer bgmPlayer = null;

	/**
	 * Ticket count from the last CHECKTICKET reply. onAutoClick compares it with the item's pay
	 * value to decide whether to ask for confirmation.
	 */
	private int usingTicket = 0;

	@Override
	public void finish() {
		// Plays the exit slide after the normal finish, so every close path (back button, store
		// error, left button) animates the same way.
		super.finish();
		overridePendingTransition(R.anim.page_hold, R.anim.page_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes any open notice so a dialog is not left attached while the activity is paused.
		if(util != null) util.closeDialog();
	}

	/**
	 * Set on the first resume, so the enter animation plays only once per instance.
	 */
	private boolean isLoad = false;

	@Override
	protected void onResume() {
		super.onResume();

		// The fish page refreshes the SDK balance on every resume. Other pages re-check tickets
		// instead, but only until a purchase button has been stored in kidsLockAfterButton; after
		// that, resumes skip the check.
		if(pageType == PAGE.PLAYSTORE_FISH) {
			if (sdk != null)
				sdk.baLance(this, true);
		}else{

			if (kidsLockAfterButton == null) checkTicket();
		}

		if (!isLoad) {
			isLoad = true;
			overridePendingTransition(R.anim.page_left_in, R.anim.page_hold);
		}

	}

	@Override
	public void displayLoad() {

	}

	/**
	 * Sends an asynchronous CHECKTICKET request. On Success it shows any Message, stores
	 * UsingTicket, and reads Market, OrderType and ProductType from Result. A JSONException is
	 * swallowed, so the fields keep their earlier values.
	 */
	private void checkTicket(){
		NetDto netDto = new NetDto(NetDto.API.CHECKTICKET);
		Network net = new Network(this);
		net.setOnNetworkListener(new Network.OnNetworkListener() {
			@Override
			public boolean onNetworkResult(NetDto dto) {
				String result = dto.getResultMsg();
				Logger.debug(Logger.DEBUG.JDS,"checkTicket result : " + result);

				try {
					JSONObject net = new JSONObject(result);
					if (net.getBoolean("Success")) {

						if(net.has("Message") && !net.isNull("Message")) {
							String msgStr = net.getString("Message");

							if(util != null)
								util.showNoticeDone(msgStr);
						}

						if(net.has("UsingTicket")){
							usingTicket = net.getInt("UsingTicket");
						}

						net = net.getJSONObject("Result");

						int orderType = 0,productType = 0;
						// Market stays 0 unless the reply carries it; onAutoClick treats the value
						// 128 (freeMarket) as a free-ticket market.
						if(net.has("Market"))
							Market = net.getInt("Market");
						orderType  = net.getInt("OrderType");
						productType= net.getInt("ProductType");
						String purMsg = getString(R.string.strNoTicket);

						// Picks a label from the product and order type. For example, productType
						// 1 with orderType 16 gives strStreamTicket, productType 1 with any other
						// order type gives strStreamTickets, and any type other than 1 or 3 keeps
						// strNoTicket.
						switch(productType){
							case 3 :{
								if(orderType == 16){
									purMsg = getString(R.string.strMultiStreamTicket);
								}else{
									purMsg = getString(R.string.strMultiStreamTickets);
								}
								break;
							}
							case 1 :{
								if(orderType == 16){
									purMsg = getString(R.string.strStreamTicket);
								}else{
									purMsg = getString(R.string.strStreamTickets);
								}
								break;
							}
							default: break;
						}

					}

				} catch (JSONException e) {
				}

				return false;
			}

			@Override
			public void onNetworkCancel() {

			}
		});
		net.execute(netDto);
	}

	// 개발자 페이로드 검증. 구매 요청 시 전달한 페이로드와 일치해야 통과시킨다.
	private boolean verifyDeveloperPayload(kr.co.norlanex.payment.tool.Purchase p) {
		// A purchase with no payload fails the check, because equals(null) is false. The stored
		// payload carries this instance's timestamp suffix set in onCreate.
		String payload = p.getDeveloperPayload();

		Logger.debug(Logger.DEBUG.DEBUG, "verifyDeveloperPayloadCheck : [" + payload
				+ "] Default : [" + this.payload + "]");
		return this.payload != null && this.payload.equals(payload);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// billing 해제를 위한 helper dispose . activity 가 종료될때 해지 필요.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * Closes the progress indicator that sendPayLoad opened when a PaymentManager request is
	 * cancelled.
	 */
	@Override
	public void onNetworkCancel() {
		if(sdk != null)
			sdk.closeProgress();
	}

	/**
	 * Handles the PaymentManager network replies; only PURCHASETICKET is acted on. A null body
	 * shows the network-error notice, and a parse failure shows the same notice through the catch.
	 */
	@Override
	public boolean onNetworkResult(NetDto dto) {
		if(sdk != null)
			sdk.closeProgress();

		NetDto.API api = dto.getApi();
		String result = dto.getResultMsg();
		Logger.debug(Logger.DEBUG.JDS,"onNetworkResult result : " + result);
		if (result == null) {
			util.showNoticeDone(R.string.strNetworkError);
			return false;
		}

		try {
			JSONObject net = new JSONObject(result);

			String msgStr = "";
			switch (api) {
				case PURCHASETICKET :{

					if(net.getBoolean("Success")){

						// The server Message takes priority. If it is missing or JSON null, the
						// completion text of the selected price entry is used.
						if(net.has("Message") && !net.isNull("Message"))
							msgStr = net.getString("Message");
						else{
							if(payInfo != null)
								msgStr = payInfo.getCompleteMsg();
						}

						if(util != null){
							if(net.has("TargetLink") && !net.isNull("TargetLink")){

								String target = net.getString("TargetLink");
								// TargetLink must be the exact name of a PAGE constant.
								// COUPON_LIST_PAGE gets a two-button dialog, and any other page a
								// plain notice.
								PAGE page = PAGE.valueOf(target);
								switch(page){

									case COUPON_LIST_PAGE:{

										util.showNoticeTwoBtn(msgStr, R.string.strOk,
												R.string.strNone, new NoticeDialog.OnNoticeListener() {
													@Override
													public void onNoticeResult(View view) {
														util.closeDialog();
														if(view.getId() == R.id.noticeLeft) {
															// The left button asks for the coupon list with
															// range arguments 10 and 0 and coupon type 3. The
															// reply goes to callCouponList, which opens the list
															// page.
															NetDto dto = new NetDto(NetDto.API.COUPONLIST);
															dto.setRange(10, 0);
															dto.setCouponType(3);
															httpRequest(dto, callCouponList, true);
														}
													}
												});
										break;
									}
									default:{
										util.showNoticeDone(msgStr);
										break;
									}
								}
							}else{
								util.showNoticeDone(msgStr);
							}

						}
					}else{
						// When Errors holds JSON null, getString returns the text "null", so that
						// case is mapped to the generic network error instead of being shown as
						// is.
						msgStr = net.getString("Errors");
						if(util != null){
							if("null".equals(msgStr))
								util.showNoticeDone(R.string.strNetworkError);
							else
								util.showNoticeDone(msgStr);
						}
					}
					break;
				}
				default : break;
			}

		} catch (JSONException e) {
			util.showNoticeDone(R.string.strNetworkError);
		}
		return false;
	}

	/**
	 * Handles SDK core replies for balance and transaction calls. A null result is turned into a
	 * JSONException so it ends in the same system-error notice as a malformed reply. Success,
	 * Errors and ErrorCode must all be present, or parsing fails the same way.
	 */
	@Override
	public void onSdkResult(ResponseCore core) {

		Logger.debug(Logger.DEBUG.DEBUG, "##### [ onSdkResult ] #####");
		String result = core.getResult();
		Core.SDKAPI api = core.getApiType();
		String msgStr = "";

		if (sdk != null)
			sdk.closeProgress();

		try {
			if (result == null)
				throw new JSONException("json is Null");

			JSONObject json = new JSONObject(result);

			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");
			int errorCode = json.getInt("ErrorCode") ;

			if (json != null) {

				// server에서 내려오는 리턴값에 대해서 처리 네트워크 null 일때는 예외로 처리됨.
				if (util.checkResponseCode(result)) {
					if (msg != null)
						util.showNoticeDone(msg);
					else
						util.showNoticeDone(R.string.strSystemError);

					return;
				}

				// 데이터 실패 메세지 처리. api 마다 처리 필요함.
				if (!isSuccess) {
					util.showNoticeDone(msg);
					return;
				}

				switch (api) {
				case BALANCE: {
					json = json.getJSONObject("Result");
					int bLance = json.getInt("Balance");
					break;
				}
				case TRANSACTION:
				case TRANSACTIONII:
					json = json.getJSONObject("Result");

					// The TRANSACTION reply must carry PostBalance, or the catch turns it into a
					// system error. The notice uses payInfo's completion message for the currently
					// selected entry.
					int postBalance = json.getInt("PostBalance");

					msgStr = payInfo.getCompleteMsg();
					if (util != null) {
						util.showNoticeDone(msgStr);
					}
					break;
				default:
					break;
				}
			}

		} catch (JSONException e) {
			Logger.e("SDK_ERROR", e);
			util.showNoticeDone(R.string.strSystemError);
		}
	}

	/**
	 * Builds one Purchase view per amount, each with its own PriceInfo fixed at its position, and
	 * wires the pay buttons back to this activity. Any failure shows the store-error dialog, and
	 * closing it finishes the activity.
	 */
	private void initialize() {

		/*
		 * 결제항목 목록을 화면에 구성한다.
		 */
		purchaseList = new ArrayList<Purchase>();
		try {
			Purchase good;
			goodsList.removeAllViews();
			payInfo = new PriceInfo(this, pageType);
			// 항목이 3개 미만이면 화면 폭에 맞춘다.
			int[] ea = payInfo.getAmounts();
			// With fewer than 3 entries the list fills the width; with 3 or more it wraps its
			// content. For example, 2 amounts give MATCH_PARENT, and 4 give WRAP_CONTENT.
			if (ea.length < 3)
				goodsList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			else
				goodsList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT));

			for (int i = 0; i < ea.length; i++) {
				PriceInfo info = new PriceInfo(this, pageType);
				info.setSelPos(i);
					good = new Purchase(info);
				View view = good.getConvertView();
				good.setPayBtnTouchEvent(this);
				goodsList.addView(view);
				goodsList.setGravity(Gravity.CENTER_VERTICAL);

				purchaseList.add(good);
			}

		} catch (Exception e) {
			Logger.e("UI SET ERROR : ",e);
			util.showNoticeDone(R.string.strPaymentStoreError, storeError);
			return;
		}

		// PaymentManager, LoginInfo and userId are created in a runnable posted to the list view,
		// so they stay null or empty until the UI thread runs it after this layout pass.
		goodsList.post(new Runnable() {
			public void run() {
				paymentManager = new PaymentManager(PayMentPlayStore.this);
				paymentManager.setOnCoreListener(PayMentPlayStore.this);
				paymentManager.setOnNetworkListener(PayMentPlayStore.this);

				loginInfo = new LoginInfo(PayMentPlayStore.this);

				userId = loginInfo.getEmail();

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bgmPlayer = new BGMPlayer(this);

		intent = getIntent();
		// pageType has to be read before initialize and init, because PriceInfo and getSkusArray
		// both build from it.
		pageType = (PAGE) intent.getSerializableExtra(PAGE_TYPE);

		sdk = new PororoSdkManager(this);
		util = new SysUtil(this);

		// The layout must be set before the navigation bar and findViewById lookups below.
		setContentView(R.layout.layout_store_page);

		navigation = this.getNavigationBar();
		navigation.setPageType(this, pageType);
		navigation.setToolBar();
		storePage = (LinearLayout) findViewById(R.id.storePage);
		goodsList = (LinearLayout) storePage.findViewById(R.id.goodsLayout);

		if(pageType == PAGE.PLAYSTORE_FISH){
			String title = getString(R.string.titlePayment);
			navigation.setNavigationTitle(title);
		}else{
			String title = getString(R.string.titleTicket);
			navigation.setNavigationTitle(title);
		}

		storeMaintopTxt = (TextView) findViewById(R.id.storeMaintopTxt);

		storeMaintopTxt.setText(Html.fromHtml(getString(R.string.strStoreMainTopHtml)));

		ImageButton btnCoupon = (ImageButton)findViewById(R.id.btnCoupon);
		btnCoupon.setOnClickListener(this);
		// The payload gets a millisecond timestamp suffix once per activity instance, giving for
		// example "ElbeVik_" plus the millis at creation. verifyDeveloperPayload compares against
		// this exact string, so only purchases launched from this instance pass.
		payload = payload + "_" + System.currentTimeMillis();

		// initialize runs before init because the inventory listener reads the payInfo that
		// initialize creates.
		initialize();

		init();
	}

	private void setTid(String tid) {
		// Prefixes the store order id, so an order id "A1" becomes "PLAYSTORE_A1".
		tId =  "PLAYSTORE_" + tid;
	}

	private int Market = 0;
	private final int freeMarket = 128 ;
	/*----------------------------------
	 *  billing 결제 완료 후 킷 통신 처리
	 */
	private void sendPayLoad(kr.co.norlanex.payment.tool.Purchase purchase) {

		Logger.debug(Logger.DEBUG.INFO, "PaymentPlayStore -> sendplayLoad start");

		if (sdk !=null) {
			sdk.showProgress();
		}

		String purchData, sigNature;

		purchData = purchase.getmInappPurchaseData();
		sigNature = purchase.getmInappSignature();
		int orderType   = payInfo.getOrderType();
		int productType = payInfo.getProductType();
		int ea = payInfo.getAmount();
		String pId = payInfo.getPId();
		String goods = payInfo.getProductName();
		if(verifyDeveloperPayload(purchase)){
			Logger.debug(Logger.DEBUG.INFO, "PaymentPlayStore -> sendplayLoad sdk.getAccessToken()!");
			if(pageType == PAGE.PLAYSTORE_FISH){
				Logger.pay("goods : " + goods + "| ea : " + ea + "| pid : " + pId
						+ "| tid : " + tId + "| userId : " + userId);
				paymentManager.purchase(goods, ea, pId, userId, tId, sigNature, purchData);

			}else if(pageType == PAGE.PLAYSTORE_SUBSCRIPTION){
				// For subscriptions, the purchase time is sent as the pay day alongside the ticket
				// purchase.
				String payDay  = purchase.getPurchaseTime() +"";
				String nextPay = purchase.getPurchaseState()+"";
				Logger.pay("orderType: "+orderType+"| productType: "+productType+"| goods : " + goods + "| ea : " + ea + "| pid : " + pId
						+ "| tid : " + tId + "| userId : " + userId+"|initialize : "+ payDay);
				paymentManager.purchaseTicket(orderType, productType, goods, ea, pId, userId, tId, sigNature, purchData,payDay);
			}
		} else if (sdk != null) {
			sdk.closeProgress();
		}
	}


	/*-------------------------------------------------------------------------------------
	 * SKU의 이름 (PLAY Store console ,상품) 상품의 갯수를 가변적으로 설정할수 있게 하고자함.
	 */
	protected ArrayList<String> getSkusArray() {

		ArrayList<String> skus;

		if (pageType == null) {
			skus = null;
		} else {

			skus = new ArrayList<String>();

			PriceInfo payInfo;
			try{
				payInfo = new PriceInfo(this, pageType);
				String[] pid = payInfo.getPIds();

				for (int pos = 0; pos < pid.length; pos++) {
					skus.add(pid[pos]);
					Logger.pay("getSkusArray pid : " + pid[pos]);
				}
			}catch(Exception e){

			}

		}
		return skus;

	}
	/*--------------------------------------------------------------------------------
	 * 0. 페이지 초기화시.
	 * 스토어 서비스와 연결관리를 위한 helper 객체를 초기화하고 사용하기위해 준비시킨다. &&   1. 스토어로부터 inapp 등록 정보를 가져온다.
	 */
	private void init() {
		/*----------------------------------------------------------------
		 * create the helper, passing it our context and the public key to verify signatures with
		 */
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);


		// start setup. This is asynchronous and the specified listener will be
		// called
		// once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Logger.pay("Setup finished.");

				if (!result.isSuccess()) {
					// oh noes, there was a problem.
					Logger.pay("Problem setting up in-app billing: " + result);
					util.showNoticeDone(R.string.strPaymentStoreError, storeError);
					return;
				}
				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Logger.pay("Setup successful. Querying inventory.");
				ArrayList<String> ls = getSkusArray();
				mHelper.queryInventoryAsync(true, ls, mGotInventoryListener);
			}
		});

	}
	/**
	 * Shared by the setup, inventory and layout failures: it closes the notice and finishes the
	 * store.
	 */
	private NoticeDialog.OnNoticeListener storeError = new NoticeDialog.OnNoticeListener(){

		@Override
		public void onNoticeResult(View view) {
			util.closeDialog();
			finish();
		}


	};
	/*------------------------------------------------------------------------------------------------------
	 * 1. 스토어로부터 설정된 inapp 등록 정보를 가져오는(로딩) 중에 User가 가지고 있는 정보를 확인한다.
	 * Listener that's called when we finish querying the items and subscriptions we own
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				 Inventory inventory) {
			Logger.pay("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Logger.pay("Failed to query inventory: " + result);
				if(util != null) {
					util.showNoticeDone(R.string.strPaymentStoreError, storeError);
				}
				return;
			}

			Logger.pay("Query inventory was successful.");

			PriceInfo info = payInfo;
			String[] pIds = info.getPIds();

			int pos = 0;
			for(pos = 0; pos < pIds.length; pos++){

				final String pId = pIds[pos];
				// 현재 아이템의 금액을 표시한다.
				storeMaintopTxt.setText(storeMaintopTxt.getText() + inventory.getSkuDetails(pId).getPrice()+"||");
				Logger.pay("onQueryInventoryFinished getPrice :" + inventory.getSkuDetails(pId).getPrice());

				// 현재 아이템의 소비 상태 검증.
				if (inventory !=null && inventory.hasPurchase(pId)) {
					kr.co.norlanex.payment.tool.Purchase goods = inventory.getPurchase(pId);

					String sku = goods.getSku();
					String payLoad =  goods.getDeveloperPayload();
					String itemType = goods.getItemType();
					String orderId = goods.getOrderId();

					Logger.pay("GOODSINFO SKU : [" + sku+"]");
					Logger.pay("GOODSINFO PAYLOAD : [" + payLoad+"]");
					Logger.pay("GOODSINFO ITEMTYPE : [" + itemType+"]");
					Logger.pay("GOODSINFO ORDERID : [" + orderId+"]");

					// 소비 가능한 inapp 이라면 바로 소비 처리한다.
					if ("inapp".equals(goods.getItemType())) {
						Logger.pay("BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED \ucc98\ub9ac[ " + pId + " ]");
						mHelper.consumeAsync(inventory.getPurchase(pId), aGotInventoryListener);
					} else {
						// This moves the shared payInfo selection; onAutoClick sets it again from
						// the tapped row before any payment.
						info.setSelPos(pos);

						if(info.getOrderType() == 32){
							int priceType = info.getProductType();
							switch(priceType){
								//스트림
								case 1 : {
									payInfo.setStreamLock(true);
									break;
								}
								//멀티 스트림
								case 3 : {
									payInfo.setPrimiumLock(true);
									break;
								}
								default : break;
							}


						}

						continue;
					}

				}
			}
			Logger.pay(""+inventory.toString());

		}
	};

	/**
	 * consume 완료 callback.
	 *
	 * 소비에 실패한 경우 미처리 결제 정보를 다시 조회한다.
	 *
	 */
	private IabHelper.OnConsumeFinishedListener aGotInventoryListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(kr.co.norlanex.payment.tool.Purchase purchase, IabResult result) {

			if (result.isFailure()) {
				int code = result.getResponse();
				Logger.pay("GOODSINFO CODE : " + code);
				if(pageType == PAGE.PLAYSTORE_FISH){
					paymentManager.getPurchaseData(userId);
				}else if(pageType == PAGE.PLAYSTORE_SUBSCRIPTION){
					paymentManager.getPurchaseTicket(userId);
				}


			}

		}
	};

	// Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(kr.co.norlanex.payment.tool.Purchase purchase, IabResult result) {

			if (result.isFailure()) {
				int code = result.getResponse();
				if (util != null) {
					String errorMsg = String.format(getString(R.string.strPaymentError), code);
					util.showNoticeDone(errorMsg);
				}

			} else {

				// 결제 정보가 없을때.
				if (payInfo == null) {
					Toast.makeText(PayMentPlayStore.this, R.string.strSystemError, Toast.LENGTH_SHORT).show();

				} else {

					sendPayLoad(purchase);
				}
			}
		}
	};

	/**
	 * 구매 시도에 대한 응답처리 ( 구매화면 callback)
	 *
	 * mHelper.launchPurchaseFlow(); 시 해당 시작 pId 명시 시작화면.
	 *
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result,  kr.co.norlanex.payment.tool.Purchase purchase) {
			Logger.pay("PURCHASE finished: " + result + ", purchase: " + purchase);
			payLoading = false;
			// 구매 실패시 처리.
			if (result.isFailure() ) {

				Logger.pay("########## [ PURCHASE FAIL ] #########");
				int code = result.getResponse();
				Logger.pay("CODE : " + code);
				// -1005 : 사용자 취소
				if(-1005 != code ){

					// Response code 7 means the item is already owned. An inapp item is consumed
					// so a later attempt can go through, and the error notice still appears.
					if(code == 7){
						if ("inapp".equals(purchase.getItemType())) {
							//RESPONSE_CODE 7(이미 보유)일 경우 해당 아이템을 소비한다.
							mHelper.consumeAsync(purchase, aGotInventoryListener);
						}
					}

					if (util != null) {
						String errorMsg = String.format(getString(R.string.strPaymentError), code);
						util.showNoticeDone(errorMsg);
					}

					return;
				}
			}
			Logger.pay("PURCHASE SUCCESSFUL.");

			if (purchase != null) {
				Logger.pay("(PURCHASE PLAYLOAD :" + purchase.getDeveloperPayload() + "\n"
						+ "PURCHASE ORDERI : " + purchase.getOrderId() + "\n"
						+ "PURCHASE JSON : " + purchase.getOriginalJson() + "\n"
						+ "PURCHASE PACK : " + purchase.getPackageName() + "\n"
						+ "PURCHASE STATE : " + purchase.getPurchaseState() + "\n"
						+ "PURCHASE SIGNATURE : " + purchase.getSignature() + "\n"
						+ "PURCHASE SKU : " + purchase.getSku() + "\n"
						+ "PURCHASE TOKEN : " + purchase.getToken() + "\n"
						+ "PURCHASE INAPP_SIGNATURE : " + purchase.getmInappSignature() + "\n"
						+ "PURCHASE INAPP_PURCHASEDATA : " + purchase.getmInappPurchaseData() + "\n"
						+ "]");

				// tId must be set before consuming, because the consume callback calls
				// sendPayLoad, which sends it.
				setTid(purchase.getOrderId());

				Logger.pay("Purchase is gas. Starting gas consumption.");

				Logger.pay("##### [ PURCHASE CONSUMEASYNC ] #####");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			}
		}
	};

	/**
	 * Purchase callback for subscriptions. Unlike the inapp path, nothing is consumed, and a
	 * success goes straight to sendPayLoad.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseSubscriptionListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, kr.co.norlanex.payment.tool.Purchase purchase) {
			Logger.pay("PURCHASE finished: " + result + ", purchase: " + purchase);
			payLoading = false;
			// 구매 실패시 처리.
			if (result.isFailure() ) {

				Logger.pay("########## [ PURCHASE FAIL ] #########");
				int code = result.getResponse();
				Logger.pay("CODE : " + code);
				// -1005 : 사용자 취소
				if(-1005 != code ){

					if (util != null) {
						String errorMsg = String.format(getString(R.string.strPaymentError), code);
						util.showNoticeDone(errorMsg);
					}

					return;
				}
			}
			Logger.pay("PURCHASE SUCCESSFUL.");

			if (purchase != null) {
				Logger.pay("(PURCHASE PLAYLOAD :" + purchase.getDeveloperPayload() + "\n"
						+ "PURCHASE ORDERI : " + purchase.getOrderId() + "\n"
						+ "PURCHASE JSON : " + purchase.getOriginalJson() + "\n"
						+ "PURCHASE PACK : " + purchase.getPackageName() + "\n"
						+ "PURCHASE STATE : " + purchase.getPurchaseState() + "\n"
						+ "PURCHASE SIGNATURE : " + purchase.getSignature() + "\n"
						+ "PURCHASE SKU : " + purchase.getSku() + "\n"
						+ "PURCHASE TOKEN : " + purchase.getToken() + "\n"
						+ "PURCHASE INAPP_SIGNATURE : " + purchase.getmInappSignature() + "\n"
						+ "PURCHASE INAPP_PURCHASEDATA : " + purchase.getmInappPurchaseData() + "\n"
						+ "PURCHASE GETPURCHASETIME : " + purchase.getPurchaseTime() + "\n"
						+ "PURCHASE GETPURCHASESTATE : " + purchase.getPurchaseState() + "\n"
						+ "]");

				setTid(purchase.getOrderId());

				Logger.pay("Purchase is gas. Starting gas consumption.");
				sendPayLoad(purchase);



			}
		}
	};
	
	/**
	 * Remembers the purchase button tapped before the kids-lock check, so the tap can be replayed
	 * when that check returns RESULT_OK.
	 */
	private View kidsLockAfterButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,	final Intent data){
		Logger.pay("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		isHomebtnStart = false;

		if (requestCode == Norlanex.KIDSLOCK_REQUEST_CODE) {
			if (resultCode == RESULT_OK){
				onAutoClick(kidsLockAfterButton);
			}
		} else {								
			
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Logger.pay("onActivityResult handled by IABUtil.");
			}
		}

	}
	
	/**
	 * Opens the coupon page in ElbeVikPayMent through the PAGE_TYPE extra.
	 */
	private void couponePage(){
		Class<ElbeVikPayMent> PAYMENT_ACTIVITY = ElbeVikPayMent.class;
		Intent intent = new Intent();
		intent.setClass(this, PAYMENT_ACTIVITY);
		intent.putExtra("PAGE_TYPE", PAGE.PAYMENT_COUPON);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		BGMPlayer.eventSound(this, BGMPlayer.TOUCH);
		switch (view.getId()) {
			case R.id.purchaseBtn: {
					if (!loginInfo.isLogin()) {
						// 회원 아닌 분들 로그인 창으로 이동 시켜드린다.
						this.loadSettingPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, false, false);

					}else{
						kidsLockAfterButton = view;
						this.loadResultPage(KIDSLOCK_ACTIVITY, pageType, Norlanex.KIDSLOCK_REQUEST_CODE);				
					}

				break;
			}
			case R.id.btnCoupon: {
				if (!loginInfo.isLogin()) {
					callRefresh(true);
					this.loadSettingPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, false, false);
				}else {
					loadPage(ElbeVikPayMent.class, PAGE.PAYMENT_COUPON, false);
				}
				break;
			}

			case R.id.rightBtn: {
				couponePage();
				break;
			}

			case R.id.leftBtn: {
				finish();
				break;
			}
		}
	}

	/**
	 * Replays a purchase tap. The view's tag is the row's Purchase, whose position becomes
	 * payInfo's selection. A row that cannot be paid on a non-fish page only shows a notice. An
	 * order type 16 whose ticket count equals the pay value (for example, both 1) asks for
	 * confirmation. Otherwise, order type 32 stream or multi-stream rows that cannot be paid show
	 * the already-purchased notice, and everything else pays.
	 */
	private void onAutoClick(View v){
		Purchase purchase = (Purchase) v.getTag();
		purchase.setUsingTicket(usingTicket);
		int payValue = purchase.getPayValue();
		tId = purchase.gettId();
		int pos = purchase.getPos();
		Logger.debug(Logger.DEBUG.DEBUG, "POS : [" + pos +"] " + usingTicket + "|" + payValue + "|" + Market );
		payInfo.setSelPos(pos);
		
		// For rows that cannot be paid, Market 128 selects the free-ticket notice; any other
		// market shows the purchase notice.
		if (!purchase.isPayAble() && pageType != PAGE.PLAYSTORE_FISH){
			
			if  (freeMarket== Market)
				util.showNoticeDone(R.string.strFreeTicketNoty);
			else 
				util.showNoticeDone(R.string.strPurchaseNoty);
			
		}else{
			if((payInfo.getOrderType() == 16) && (usingTicket == payValue)){

				util.showNoticeTwoBtn(R.string.strPurchaseNotyExt, R.string.strPay, R.string.strCancel, 
						new NoticeDialog.OnNoticeListener(){

							@Override
							public void onNoticeResult(View view) {
								if(view.getId() == R.id.noticeLeft) 
									callPayMent(); 
							}

						});
			}else{
				
				if(payInfo.getOrderType() == 32){
					int priceType = payInfo.getProductType();
					switch(priceType){
						//스트림
						case 1 : {
							if(!purchase.isPayAble()){
								util.showNoticeDone(R.string.strAreadyPurchaseNoty);
								return;
							}

							break;
						}
						//멀티 스트림
						case 3 : {
							if(!purchase.isPayAble()){
								util.showNoticeDone(R.string.strAreadyPurchaseNoty);
								return;
							}

							break;
						}
						default : break;
					}
				}
				
				callPayMent();
				
			}

		}		
	}
	
	/**
	 * 결제 진행 중 여부.
	 */
	private boolean payLoading = false;

	/**
	 * 해당 버튼 클릭시 선택된 item이 정해져있기 때문에 해당 itemPocket sku/pid 정해져 있으므로 처리한다.
	 */
	private void callPayMent() {
		int size = paymentManager.purchaseDataSize(userId);
		size += paymentManager.purchaseTicketSize(userId);

		if (paymentManager != null && size > 0) {

			util.showNoticeDone(R.string.strPaymentErrorNoty);

		} else {
			// 결제 중인 정보가 있는경우에. 중복 결제 block
			if (payLoading) {
				util.showNoticeDone(R.string.strWaitMsg);
				return;
			}

			if (mHelper != null) {
				try {
					String pId = payInfo.getPId();
					if(pageType == PAGE.PLAYSTORE_SUBSCRIPTION &&  payInfo.getOrderType() == 32) {
						Logger.pay("\uc815\uc561\uad8c \uad6c\ub9e4\uc2dc\ub3c4");
						mHelper.launchPurchaseFlow(this, pId, "subs", RC_REQUEST, mPurchaseSubscriptionListener, payload);
					}else {
						Logger.pay("\ubbc8\uace0\uae30 \uad6c\ub9e4 \uc2dc\ub3c4");
						mHelper.launchPurchaseFlow(this, pId, RC_REQUEST, mPurchaseFinishedListener, payload);
					}
					payLoading = true;
				} catch (Exception e) {
					Logger.e("launchPurchaseFlow", e);
					util.showNoticeDone(R.string.strPaymentStoreError);
				}

			} else {
				Toast.makeText(this, R.string.strStoreError, Toast.LENGTH_SHORT).show();
				// 상점을 종료한다.
				finish();
			}

		}

	}

	/**
	 * 쿠폰 목록 조회 결과 처리.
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
				boolean isSuccess = net.getBoolean("Success");
				if (isSuccess) {
					NetDto.API apiReceive = dto.getApi();
					switch (apiReceive) {
						case COUPONLIST: {
							loadPage(PAYMENT_ACTIVITY, PAGE.COUPON_LIST_PAGE,
									net.toString(), false);
							break;
						}
						default:
							break;
					}
				} else {
					// 실패 메세지를 보여준다.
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
		public void onNetworkCancel() {

		}
	};

	/**
	 * Gives image buttons pressed feedback: a 20% black tint while down, cleared on up or cancel.
	 * Only an up event counts as a click. The view must be an ImageView, and every event is
	 * consumed by returning true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int id = v.getId();

		ImageView imgView = (ImageView)v;

		switch( action ) {
			case MotionEvent.ACTION_DOWN: {
				// down
				imgView.setColorFilter(getResource().getColor(R.color.blackAlpha20), PorterDuff.Mode.SRC_ATOP);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				imgView.setColorFilter(null);

				if (MotionEvent.ACTION_UP == action)
					onClick(v);

				break;
			}
		}

		return true;
	}
}
