/*
 * Wraps one price list row. The constructor copies price, amount, page type, product name,
 * position and order and product types out of a PriceInfo. It then tags the row view with this
 * object and looks up its purchase button, so click and touch listeners can recover the Purchase
 * from either view's tag. isPayAble and getPayValue both work from the sum of the two type values.
 */
package kr.co.norlanex.elbevik.share;

import android.view.View;
import android.widget.ImageView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;

/**
 * 재생 구독 권유창 및 결재를 하기위해 필요한 정보를 담고 있는 계약서 역활을 한다.
 * 
 */

public class Purchase {
	private View convertView;
	private ImageView payBtn;
	private int price;
	private int ea;
	private Norlanex.PAGE pageType;
	
	private String goodsName;
	private String tId;
	
	private int usingTicket = 0;
	private int subOlderType = -1;
	private int subProductType = -1;
	private int pos;
	private PriceInfo info;
	
	public Purchase(PriceInfo info) {
		this.info = info;
		this.price = info.getPrice();
		this.ea = info.getAmount();
		this.pageType = info.getPageType();
		this.goodsName = info.getProductName();
		this.pos = info.getSelPos();
		this.subOlderType = info.getOrderType();
		this.subProductType = info.getProductType();
		this.convertView = info.getItem();
		// Tagging the row view lets list or click code get this Purchase back from the view alone;
		// getItem must return a non-null view here.
		this.convertView.setTag(this);
		this.payBtn = (ImageView) convertView.findViewById(R.id.purchaseBtn);
	}
	
	public boolean isPayAble(){
		// Payable unless the ticket value equals the type sum: usingTicket 3 with types 1 and 2
		// gives 3 == 3, so the result is false; with both types left at -1 the sum is -2.
		return usingTicket == subOlderType + subProductType ? false : true;
	}
	
	public int getPayValue(){
		return subOlderType + subProductType;
	}
	
	public void setUsingTicket(int useingTicket){
		this.usingTicket = useingTicket;
	}
	
	public void setPayBtnEvent(View.OnClickListener listener){
		// findViewById gives null when the row layout has no purchaseBtn, so listeners are
		// attached only when the button exists; the button is tagged as well so the listener's
		// view carries this Purchase.
		if(payBtn != null){
			payBtn.setTag(this);
			payBtn.setOnClickListener(listener);
		}
	}
	
	public void setPayBtnTouchEvent(View.OnTouchListener listener){
		if(payBtn != null){
			payBtn.setTag(this);
			payBtn.setOnTouchListener(listener);
		}
	}
	
	public PriceInfo getInfo() {
		return info;
	}
	
	public void setInfo(PriceInfo info) {
		this.info = info;
	}
	
	public View getConvertView() {
		return convertView;
	}
	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getEa() {
		return ea;
	}
	public void setEa(int ea) {
		this.ea = ea;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	/**
	 * Builds pageType's toString, then "_", then the current millisecond clock for the three store
	 * pages, and "ETC_" plus the clock for any other page; a new value comes back on each call,
	 * but two calls in the same millisecond give the same id.
	 */
	public String gettId() {
		String id;
		if(pageType == Norlanex.PAGE.PLAYSTORE_FISH)
		{
			id = pageType.toString()+"_"+System.currentTimeMillis();
		}
		
		else if(pageType == Norlanex.PAGE.PLAYSTORE_SUBSCRIPTION)
		{
			id = pageType.toString()+"_"+System.currentTimeMillis();
		}
		else if( pageType == Norlanex.PAGE.STORE )
		{
			id = pageType.toString()+"_"+System.currentTimeMillis();
		}
		else
		{
			id = "ETC_"+System.currentTimeMillis();
		}
		
		return id;
	}
	
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	public void settId(String tId) {
		this.tId = tId;
	}
	
	public String getResourceData() {
		return info.getResourceData();
	}	
}
