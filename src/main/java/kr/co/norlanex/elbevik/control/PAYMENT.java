/*
 * Shows the payment screens: the purchase and ticket history lists, the payment help text, the
 * coupon entry form and the coupon list with its two tabs. Each view...Load or view... method
 * inflates its layout into the shared defaultView container and wires the buttons to onClick.
 * onClick builds NetDto requests that httpRequest sends. Their results arrive either in
 * callPayList or callCouponList, which open a new page through loadPage, or in onNetworkResult,
 * which appends the next page of rows in place. Lists are fetched ten rows at a time. The scroll
 * listener shows a "more" button once the last row is in view and the server reported IsMore.
 * Coupon registration typed in the edtCoupon field goes through the SDK and returns in
 * onSdkResult.
 */
package kr.co.norlanex.elbevik.control;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.adapter.CouponListAdapter;
import kr.co.norlanex.elbevik.adapter.PurchaseListAdapter;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.CouponList;
import kr.co.norlanex.elbevik.share.PurchaseList;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAYMENT extends ViewController  implements SDKManagerTask.OnCoreListener, View.OnClickListener, Network.OnNetworkListener, AbsListView.OnScrollListener {

	/**
	 * Host activity; it supplies the container, SDK, page type, progress display and page
	 * navigation.
	 */
	private Norlanex norlanex;
	private LinearLayout layout;
	private PororoSdkManager sdk;
	/**
	 * Read once in the constructor; onScrollStateChanged uses it to decide whether the coupon list
	 * or the purchase list is being scrolled.
	 */
	private Norlanex.PAGE pageType;
	private SysUtil util;
	private PurchaseListAdapter purchaseAdapter;
	private CouponListAdapter couponAdapter;
	private ListView paymentList;
	private ListView couponListView;
	private TextView txtBalance;
	private TextView contentEa;
	private TextView purchaseInfo;
	private Button isMoreBtn;
	private Button isCouponMoreBtn;

	private ImageButton btnPororoCoupon, btnOtherCoupon;
	private ImageView  couponListOverview;
	/**
	 * Rows loaded so far. Its size is the offset for the next page request, so it must be created
	 * by viewPaymentListLoad or viewTicketListLoad before any data arrives.
	 */
	private ArrayList<PurchaseList> purchaseList;
	private ArrayList<CouponList> couponList;
	/**
	 * isMore and isCouponMore hold the server's IsMore flag from the latest page. isTicket picks
	 * the ticket row layout and which list API the buttons request.
	 */
	private boolean isMore = false, isTicket = false, isCouponMore = false;
	/**
	 * isOtherCoupon is 3 while the btnPororoCoupon tab is selected and 4 for btnOtherCoupon; it is
	 * sent as the coupon type and passed to each CouponList row.
	 */
	private int totalCount, totalCouponCount , isOtherCoupon = 3;
	
	private EditText edtCoupon;
	private EditText edtTvCoupon;
	private LayoutInflater mInflater;

	public PAYMENT(Norlanex context) {
		super(context);
		norlanex = context;
		layout = (LinearLayout) norlanex.findViewById(R.id.defaultView);
		sdk = norlanex.getSdk();
		pageType = norlanex.getPageType();
		util = new SysUtil(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The overview image is shown only after the list has scrolled off its first row and is
		// hidden again at the top; the null check covers pages that have no coupon list.
		if(firstVisibleItem != 0){
			if(couponListOverview != null){
				couponListOverview.setVisibility(View.VISIBLE);				
			}
		}else {			
			if(couponListOverview != null){
				couponListOverview.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the coupon list page reads couponAdapter; every other page type reads
		// purchaseAdapter, so the matching adapter must already exist.
		switch (pageType) {
	     case COUPON_LIST_PAGE:
	    	 int countCoupon_firstVisibleItem=view.getFirstVisiblePosition();
	 		 int countCoupon_visibleItemCount=view.getChildCount();
	 		 int countCoupon_totalItemCount=couponAdapter.getCount();
	 	
	 		// The button appears only when scrolling stops and the last row is on screen. Example:
	 		// first visible 5 plus 5 children equals 10 rows in the adapter, so the button shows
	 		// if IsMore was true. Any other state hides it again.
	 		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	 				&&countCoupon_totalItemCount>0
	 				&&countCoupon_firstVisibleItem+countCoupon_visibleItemCount==countCoupon_totalItemCount){
	 			isCouponMoreBtn.setVisibility( isCouponMore ? View.VISIBLE : View.GONE );
	 		    view.invalidateViews();
	 		}else{
	 			isCouponMoreBtn.setVisibility( View.GONE );
	 		}
	    	 break;
	     default:	
	 		int firstVisibleItem=view.getFirstVisiblePosition();
	 		int visibleItemCount=view.getChildCount();
	 		int totalItemCount=purchaseAdapter.getCount();
	 	
	 		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	 				&&totalItemCount>0
	 				&&firstVisibleItem+visibleItemCount==totalItemCount){
	 			isMoreBtn.setVisibility( isMore ? View.VISIBLE : View.GONE );
	 		    view.invalidateViews();
	 		}else{
	 			isMoreBtn.setVisibility( View.GONE );
	 		}
			break;
		}
		
	}
	
	//소장내역 리스트 셋팅
	public void setPurchaseList(String jsonData) throws JSONException{
		// Appends the parsed rows before the adapter is built, so the adapter starts with them.
		addList(jsonData);
		int layout = isTicket ? R.layout.raw_ticket_list : R.layout.raw_purchaselist_list;
		mInflater = (LayoutInflater) norlanex.getSystemService(norlanex.LAYOUT_INFLATER_SERVICE);
		purchaseAdapter = new PurchaseListAdapter(norlanex, layout, purchaseList);
		paymentList.setAdapter(purchaseAdapter); 
		paymentList.setOnScrollListener(this); //리스트 스크롤리스너 체크 

		// The header count comes from the server TotalCount, not from the number of rows loaded.
		contentEa.setText( String.format( norlanex.getString(R.string.strPaymentList, totalCount)) );
		// Pages are ten rows each. Example: TotalCount 23 gives ceil(2.3) = 3 pages; 10 loaded
		// rows give page 1, so strPurchasePage is formatted with 1 and 3.
		int totalPage = (int)Math.ceil((double)totalCount * 0.1);
		int contentSize = purchaseList.size();
		if( contentSize > 0 ){ //컨텐트 하나 이상 인경우 
			int page = (int)Math.ceil((double)contentSize * 0.1);
			isMoreBtn.setText( getStringFormat(R.string.strPurchasePage, page, totalPage) );
		}
		purchaseAdapter.notifyDataSetChanged();
	}
	
	//소장 내역리스트 page 수 결정
	private void addList(String jsonData)throws JSONException{
		
		// A null body is turned into a JSONException, so callers handle it the same way as
		// malformed JSON.
		if( jsonData == null )throw new JSONException("json is Null");
	  	// Expects {"Result":{"IsMore":..,"TotalCount":..,"Items":[..]}}. A missing key throws
	  	// before any row is added.
	  	JSONObject json = new JSONObject(jsonData).getJSONObject("Result"); 
	  		
	  	isMore = json.getBoolean("IsMore");	
	  	totalCount = json.getInt("TotalCount");
	  	JSONArray items = json.getJSONArray("Items"); 	  	
	  	
	  	// Rows are appended, never replaced, so repeated pages grow the same list the adapter
	  	// already holds.
	  	for( int j=0 ; j < items.length() ; j++ ){
			purchaseList.add( new PurchaseList(util, items.getJSONObject(j)) );
	  	}

		int totalPage = (int)Math.ceil((double)totalCount * 0.1);
		int contentSize = purchaseList.size();
	
		if( contentSize > 0 ){ //컨텐트 하나 이상 인경우
			int page = (int)Math.ceil((double)contentSize * 0.1);
			isMoreBtn.setText( getStringFormat(R.string.strPurchasePage, page, totalPage) );
		}
		
		// Each new page hides the button; onScrollStateChanged shows it again once the user
		// reaches the new end.
		isMoreBtn.setVisibility(View.GONE);
	}
	
	//결제 취소 규정 
	public PAYMENT viewPaymentHelp(){
		View view = View.inflate(norlanex, R.layout.page_payment_help, null);
		TextView helpTitle = (TextView) view.findViewById(R.id.pamentHelpTitle);
		TextView help = (TextView) view.findViewById(R.id.pamentHelp);
		String msg = norlanex.getString(R.string.strPaymentHelpInfo);
		helpTitle.setText( Html.fromHtml(msg) );
		Button cancelInfo = (Button) view.findViewById(R.id.playPaymentCancelInfo);
		// Market code 2 selects the tstorePaymentCancelInfo button instead of
		// playPaymentCancelInfo; in both branches the selected button is hidden.
		if( 2 == norlanex.getMarketCode()){
			cancelInfo = (Button) view.findViewById(R.id.tstorePaymentCancelInfo);
			cancelInfo.setVisibility(View.GONE);
		}else {
			cancelInfo.setVisibility(View.GONE);
		}	
		help.setText( Html.fromHtml( norlanex.getString(R.string.strPaymentHelp)   ) );
		layout.addView(view);		
		return this;
	}
	
	
    //소장내역 List 기본 레이아웃 
	public PAYMENT viewPaymentListLoad(){
		// Resets the mode and the list so a reload starts from an empty purchase history.
		isTicket = false;
		purchaseList = new ArrayList<PurchaseList>();
		View view = View.inflate(norlanex, R.layout.page_payment_list, null);
		ImageButton payList = (ImageButton) view.findViewById(R.id.payList);
		payList.setImageResource(R.drawable.btn_flat_sum_system_purchase_list);
		
		contentEa = (TextView) view.findViewById(R.id.contentEa);
		purchaseInfo = (TextView) view.findViewById(R.id.purchaseInfo);
		isMoreBtn = (Button) view.findViewById(R.id.isMore);
		purchaseInfo.setText(util.getHtmlString( norlanex.getString(R.string.strPaymentListInfo) ));
		paymentList = (ListView) view.findViewById(R.id.payment_list); //소장, 이용내역 
		paymentList.setScrollingCacheEnabled(false);
        paymentList.setCacheColorHint( Color.TRANSPARENT );
        paymentList.setFadingEdgeLength(0);
		// Stretches the shared container to fill its parent before the page is added to it.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		layout.addView(view);
		payList.setOnClickListener(this);
		isMoreBtn.setOnClickListener(this);
		return this;
	}
	
	public PAYMENT viewTicketListLoad(){
		isTicket = true;
		purchaseList = new ArrayList<PurchaseList>();
		View view = View.inflate(norlanex, R.layout.page_payment_list, null);
		ImageButton payList = (ImageButton) view.findViewById(R.id.payList);
		payList.setImageResource(R.drawable.btn_download_purchase_list);
		// This local shadows the container field, which is why the following lines use
		// this.layout.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.purchaseInfoLayout);
		layout.setVisibility(View.GONE);
		contentEa = (TextView) view.findViewById(R.id.contentEa);
		purchaseInfo = (TextView) view.findViewById(R.id.purchaseInfo);
		isMoreBtn = (Button) view.findViewById(R.id.isMore);
		paymentList = (ListView) view.findViewById(R.id.payment_list);
		paymentList.setScrollingCacheEnabled(false);
        paymentList.setCacheColorHint( Color.TRANSPARENT );
        paymentList.setFadingEdgeLength(0);
		this.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.layout.addView(view);
		payList.setOnClickListener(this);
		isMoreBtn.setOnClickListener(this);
		return this;
	}
	
	//결제 인증번호 입력 페이지 
	public PAYMENT viewCouponPage(String code){
		int layoutId = R.layout.page_payment_coupon;
		View view = View.inflate(norlanex, layoutId, null);
		ImageButton btnTvSubmit = (ImageButton) view.findViewById(R.id.btnTvSubmit);
		ImageButton btnSubmit = (ImageButton) view.findViewById(R.id.btnSubmit);
		ImageButton btnCoupon = (ImageButton) view.findViewById(R.id.btnCoupon);
		edtCoupon = (EditText) view.findViewById(R.id.edtCoupon);
		edtTvCoupon = (EditText) view.findViewById(R.id.edtTvCoupon);

		layout.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT) );
		layout.addView( view );
		
		// Pre-fills the TV coupon field with the code passed in by the caller.
		edtTvCoupon.setText(code);
		
		btnTvSubmit.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCoupon.setOnClickListener(this);
		return this;
	}
	//결제 쿠폰 리스트 
	public PAYMENT viewCouponListLoad(){
		isTicket = false;
		couponList = new ArrayList<CouponList>();
		// Passing layout as root attaches the page directly to the container, so no addView call
		// follows and view is used only for lookups.
		View view = View.inflate(norlanex, R.layout.page_coupon_list, layout);
		isCouponMoreBtn = (Button) view.findViewById(R.id.isCouponMore);
		btnPororoCoupon = (ImageButton) view.findViewById( R.id.btnPororoCoupon );
		btnOtherCoupon = (ImageButton) view.findViewById( R.id.btnOtherCoupon );
		couponListOverview = (ImageView) view.findViewById( R.id.coupon_list_overview);
		// 목록 폭을 오버뷰 이미지 폭에 맞춘다
		couponListOverview.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams param = couponListView.getLayoutParams();
				param.width = couponListOverview.getMeasuredWidth();			
				couponListView.setLayoutParams(param);
			}
		});
		couponListView = (ListView) view.findViewById(R.id.coupon_list); //이용쿠폰
		couponListView.setScrollingCacheEnabled(false);
        couponListView.setCacheColorHint( Color.TRANSPARENT );
        couponListView.setFadingEdgeLength(0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		btnPororoCoupon.setOnClickListener(this);
		btnOtherCoupon.setOnClickListener(this);
		isCouponMoreBtn.setOnClickListener(this);
		return this;
	}
	
	//쿠폰 페이지수 결정 
	private void addCouponList(String jsonData)throws JSONException{
		if( jsonData == null )throw new JSONException("json is Null");
		JSONObject json = new JSONObject(jsonData).getJSONObject("Result"); 
	  	// Same Result/IsMore/TotalCount/Items shape as the purchase list; rows are appended to
	  	// couponList and tagged with the current coupon type.
	  	isCouponMore = json.getBoolean("IsMore");
	  	totalCouponCount = json.getInt("TotalCount");	  	
	  	JSONArray items = json.getJSONArray("Items"); 
	  	for( int j=0 ; j < items.length() ; j++ ){
			couponList.add( new CouponList(util, items.getJSONObject(j), isOtherCoupon) );

	  	}
	  
		// Pages are ten coupons each; the label is computed as in addList.
		int totalPage = (int)Math.ceil((double)totalCouponCount * 0.1);
		int contentSize = couponList.size();
		if( contentSize > 0 ){ //컨텐트 하나 이상 인경우
			int page = (int)Math.ceil((double)contentSize * 0.1);
			isCouponMoreBtn.setText( getStringFormat(R.string.strPurchasePage, page, totalPage) );
		}
		isCouponMoreBtn.setVisibility(View.GONE);
	}
	
	public void setCouponList(String jsonData)throws JSONException{
		addCouponList(jsonData);
		int layoutId = R.layout.raw_coupon_list;		
		
		mInflater = (LayoutInflater) norlanex.getSystemService(norlanex.LAYOUT_INFLATER_SERVICE);
		couponAdapter = new CouponListAdapter(norlanex, layoutId, couponList);
		// The adapter receives the list view itself; this class only registers the scroll listener
		// on it.
		couponAdapter.setListView(couponListView);
		couponListView.setOnScrollListener(this); //리스트 스크롤리스너 체크 
		
		int totalPage = (int)Math.ceil((double)totalCouponCount * 0.1);
		int contentSize = couponList.size();
		Logger.debug(Logger.DEBUG.DEBUG, "couponList contentSize : "+ contentSize);
		if( contentSize > 0 ){ //컨텐트 하나 이상 인경우
			int page = (int)Math.ceil((double)contentSize * 0.1);
			isCouponMoreBtn.setText( getStringFormat(R.string.strPurchasePage, page, totalPage) );
		}
	
		couponAdapter.notifyDataSetChanged();	
	}
	
	public void setCouponTabButtonChange(int type){
		// Clears the old tab's coupons before the new request with offset 0, so the first page of
		// the new type is not mixed with the previous one.
		couponList.clear();
		couponAdapter.notifyDataSetChanged();
		// Type 3 gives the Pororo tab the selected (_s) image and background; any other value
		// selects the other tab.
		if(type == 3){		
			btnPororoCoupon.setImageResource( R.drawable.btn_pororotvcoupon_s );
			btnPororoCoupon.setBackgroundResource( R.drawable.tab_copon_s );
			btnOtherCoupon.setImageResource( R.drawable.btn_alliance_coupon );
			btnOtherCoupon.setBackgroundResource( R.drawable.tab_copon );
		}else{
			btnPororoCoupon.setImageResource( R.drawable.btn_pororotvcoupon );
			btnPororoCoupon.setBackgroundResource( R.drawable.tab_copon );
			btnOtherCoupon.setImageResource( R.drawable.btn_alliance_coupon_s );
			btnOtherCoupon.setBackgroundResource( R.drawable.tab_copon_s );
		}
	}

	@Override
	public void onClick(View v) {
		// The base controller handles the click first, then a touch sound plays for every button.
		super.onClick( v );
		BGMPlayer.eventSound( norlanex, BGMPlayer.TOUCH );
		switch (v.getId()) {
		// Opens the coupon list through callCouponList, which loads a new page, rather than
		// appending to this one.
		case R.id.btnCoupon:
			NetDto dto = new NetDto( NetDto.API.COUPONLIST ); //COUPONLIST
			dto.setRange(10, 0);
			dto.setCouponType(isOtherCoupon);
			httpRequest(dto, callCouponList, true);
			break;
		case R.id.btnPororoCoupon:
			// Acts only when switching tabs; tapping the tab that is already selected sends
			// nothing.
			if(isOtherCoupon==4){
				isOtherCoupon=3;
				setCouponTabButtonChange(isOtherCoupon);
				dto = new NetDto( NetDto.API.COUPONLIST );
				dto.setRange(10, 0);
				dto.setCouponType(isOtherCoupon);
				httpRequest(dto, this, true);
			}
			break;
		case R.id.btnOtherCoupon:
			if(isOtherCoupon==3){
				isOtherCoupon=4;
				setCouponTabButtonChange(isOtherCoupon);
				dto = new NetDto( NetDto.API.COUPONLIST );
				dto.setRange(10, 0);
				dto.setCouponType(isOtherCoupon);
				httpRequest(dto, this, true);
			}
			break;
		case R.id.isCouponMore:
			if(isOtherCoupon==3){
			dto = new NetDto( NetDto.API.COUPONLIST );
			// Offset is the number of coupons already held. Example: 20 loaded asks for 10 rows
			// starting at 20.
			dto.setRange(10, couponList.size());
			dto.setCouponType(isOtherCoupon);
			}else{
			dto = new NetDto( NetDto.API.COUPONLIST );
			dto.setRange(10, couponList.size());
			dto.setCouponType(isOtherCoupon);
			}
			httpRequest(dto, this, true);
			break;
		case R.id.btnTvSubmit:
		
			if( util.isEmptyEditText(edtTvCoupon) ){
				util.showNoticeDone( R.string.strEdtCouponError );
			}else{
				if( edtTvCoupon != null){
					String couponNm = edtTvCoupon.getText().toString();
					// The TV coupon code is registered through the network API and answered in
					// onNetworkResult under COUPONREGIST.
					dto = new NetDto(NetDto.API.COUPONREGIST);
					dto.setCouponCode(couponNm);
					httpRequest(dto, this, true);
				}
			}
			break;
		case R.id.btnSubmit:
			if( util.isEmptyEditText(edtCoupon) ){
				util.showNoticeDone( R.string.strEdtCouponError );
			}else{
				String couponNm = edtCoupon.getText().toString();
				// The other coupon field is registered through the SDK instead; the answer arrives
				// in onSdkResult.
				sdk.couPonRegist( couponNm, this );
			}
			break;
		case R.id.payList: //소장 이용내역 
			// The tab button asks for the other list: on the ticket page it loads purchases,
			// otherwise tickets, and callPayList opens the matching page.
			if( isTicket ){
				dto = new NetDto( NetDto.API.PURCHASELIST );
				dto.setRange(10, 0);
			}else{
				dto = new NetDto( NetDto.API.PURCHASETICKETLIST );
				dto.setRange(10, 0);
			}
			httpRequest(dto, callPayList, true);
			break;
		case R.id.isMore:
			if( isTicket ){
				dto = new NetDto( NetDto.API.PURCHASETICKETLIST );
				// The next page keeps the current list type and starts after the rows already
				// loaded.
				dto.setRange(10, purchaseList.size());
			}else{
				dto = new NetDto( NetDto.API.PURCHASELIST );
				dto.setRange(10, purchaseList.size());
			}
			httpRequest(dto, this, true);
			break;
		}
	}
	
	/**
	 * 구매 리스트를 가지고 있거나 구매한 이용권 내역이 있는지 user 에게 알려준다.
	 */
	Network.OnNetworkListener callPayList = new Network.OnNetworkListener() {
		
		@Override
		public boolean onNetworkResult(NetDto dto) {
			String result = dto.getResultMsg();
			if(result == null){
				norlanex.networkError(dto);
				norlanex.hiddenProgress();
			}else{
				JSONObject net;
				try {
					net = new JSONObject(result);
					if( net.getBoolean("Success") ){
						NetDto.API apiReceive = dto.getApi();
						switch ( apiReceive ) {
						case PURCHASELIST:
							// The JSON is passed on as a string for the new page, which parses it
							// again in setPurchaseList.
							norlanex.loadPage( norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.PAYMENT_LIST, net.toString(), true );
							break;
						case PURCHASETICKETLIST:
							norlanex.loadPage( norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.TICKET_LIST, net.toString(), true );
							break;
						}
					}else{
						norlanex.networkError(dto);
					}
				} catch (JSONException e) {
					Logger.e( "NET_WORK_ERROR", e );
					norlanex.networkError(dto);
				}
				norlanex.hiddenProgress();
			}
			return false;
		}
		
		@Override
		public void onNetworkCancel() {
			
		}
	};
	
	/**
	 * Same flow as callPayList, but only for COUPONLIST, and it opens the coupon list page.
	 */
	Network.OnNetworkListener callCouponList = new Network.OnNetworkListener() {
		
		@Override
		public boolean onNetworkResult(NetDto dto) {
			String result = dto.getResultMsg();
			if(result == null){
				norlanex.networkError(dto);
				norlanex.hiddenProgress();
			}else{
				JSONObject net;
				try {
					net = new JSONObject(result);
					if( net.getBoolean("Success") ){
						NetDto.API apiReceive = dto.getApi();
						switch ( apiReceive ) {
						case COUPONLIST:
							norlanex.loadPage( norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.COUPON_LIST_PAGE, net.toString(), false );
							break;
						}
					}else{
						norlanex.networkError(dto);
					}
				} catch (JSONException e) {
					Logger.e( "NET_WORK_ERROR", e );
					norlanex.networkError(dto);
				}
				norlanex.hiddenProgress();
			}
			return false;
		}
		
		@Override
		public void onNetworkCancel() {
			
		}
	};


	@Override
	public void onNetworkCancel() {
		norlanex.hiddenProgress();
	}

	@Override
	public boolean onNetworkResult(NetDto dto) {
		Logger.debug(Logger.DEBUG.DEBUG, "PAYMENT -> onNetworkResult() start");
		String result = dto.getResultMsg();
		if(result == null){
			util.showNoticeDone(R.string.strNetworkError);
			norlanex.hiddenProgress();
		}else{
			JSONObject net;
			try {
				net = new JSONObject(result);
				if( !net.getBoolean("Success") ){
					// The server's Errors text is shown when present; otherwise the generic
					// network error is shown. The method returns before any dispatch.
					if(net.isNull("Errors") == false){
						if(net.getString("Errors") == null){
							util.showNoticeDone(R.string.strNetworkError);
						}else{
							String strError = net.getString("Errors");
							util.showNoticeDone(strError);
						}
					}else{
						util.showNoticeDone(R.string.strNetworkError);
					}
					
					norlanex.hiddenProgress();
					return false;
				}
			} catch (JSONException e) {
				Logger.e( "NET_WORK_ERROR", e );
				util.showNoticeDone(R.string.strNetworkError);
				norlanex.hiddenProgress();
				return false;
			}

			switch ( dto.getApi() ) {
			case COUPONLIST:
				Logger.debug(Logger.DEBUG.DEBUG, "PAYMENT -> onNetworkResult()  COUPONLIST" );
				try {					
						// Parses the body a second time and appends the rows. A failure is only
						// logged, so the list stays as it was.
						addCouponList(result);						
						couponAdapter.notifyDataSetChanged();				 						
				} catch (JSONException e) {
					Logger.e( "NetworkException", e );
				}
				break;
			case COUPONREGIST:
				try {
					String msg = new JSONObject(result).getString("Message");
					Logger.debug(Logger.DEBUG.JDS, "COUPONREGIST MSG : "+msg);
			       // Closing the notice closes the dialog and finishes the activity.
			       util.showNoticeDone(msg, new NoticeDialog.OnNoticeListener() {
							
						@Override
						public void onNoticeResult(View view) {
							util.closeDialog();																	
							norlanex.finish();
						}
					});
					
				} catch (JSONException e1) {
					util.showNoticeDone(R.string.strNetworkError);
				}
				
				break;
				// Any other API, meaning PURCHASELIST or PURCHASETICKETLIST, is treated as the
				// next page of the purchase list.
				default:
					try {					
					    addList(result);
					    purchaseAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Logger.e( "NetworkException", e );
					}
					break;
				
			}
			norlanex.hiddenProgress();
		}
		return false;
	}
	
	/**
	 * Shows the progress before sending and records the request on the activity. A fresh Network
	 * is created per call, and the given listener decides which handler gets the result.
	 */
	private void httpRequest(NetDto dto, Network.OnNetworkListener listener, boolean isProgress){
		norlanex.showProgress();
		norlanex.setNetDto(dto);
		Network net = new Network(norlanex);
		net.setOnNetworkListener(listener);
		net.execute(dto);
	}

	@Override
	public void refreshLayout() {
		
	}

	@Override
	public void onSdkResult(ResponseCore core) {
		// Success, Errors and ErrorCode are all read before anything is checked, so a response
		// missing any of them lands in the catch and shows the system error.
		String result = core.getResult();
		Core.SDKAPI api = core.getApiType();
		Logger.debug(Logger.DEBUG.DEBUG, api.toString() + "|" + result );
		try {
			if( result == null ) throw new JSONException("json is Null");
			JSONObject json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");
			int resCode = json.getInt("ErrorCode");			
			
			// A BALANCE response that checkResponseCode flags is dropped silently.
			if( json == null || ( api == Core.SDKAPI.BALANCE && util.checkResponseCode(result) ) )return;
			if( !isSuccess ){
				// SDK error codes and an empty or "null" Errors text are replaced with the generic
				// system-error message.
				if( ( sdk != null && sdk.isSDKError(resCode) ) || "null".equals(msg)  || "".equals(msg) )msg = norlanex.getString(R.string.strSystemError);
				util.showNoticeDone(msg);
			}else{			
				switch ( api ) {
				case BALANCE: // 보유포로포 
					int ea = json.getJSONObject("Result").getInt("Balance");
					txtBalance.setText( Integer.toString(ea) );
					break;
				case COUPONREGIST: //쿠폰 등록 
					// On success the SDK coupon path shows the server Message and finishes the
					// activity, the same as the network COUPONREGIST path.
					msg = json.getString("Message");
			       util.showNoticeDone(msg, new NoticeDialog.OnNoticeListener() {
							
						@Override
						public void onNoticeResult(View view) {
							util.closeDialog();																	
							norlanex.finish();
						}
					});
					break;
					default:
						break;
				}				
			}
		} catch (JSONException e) {
			Logger.e( "SDK RESULT ERROR" , e );
			util.showNoticeDone(R.string.strSystemError);
		}
	}
}
