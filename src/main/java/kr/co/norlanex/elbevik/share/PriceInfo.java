/*
 * Describes the products for one store page as parallel arrays of product ids, amounts, prices and
 * image names, all indexed by the selected position selPos. setPageType picks either the fish
 * arrays or the subscription arrays. Every getter and message builder then reads entry selPos, so
 * selPos must lie within the current arrays (0-3 for fish, 0-1 for subscriptions) before any of
 * them is read. The message methods format localized strings from the selected entry.
 */
package kr.co.norlanex.elbevik.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.SysUtil;

/**
 * 가격별 정보를 담고 있는 클래스
 */
public class PriceInfo {
	private Context context;
	private SysUtil util;
	private Norlanex.PAGE page;
	
	//템플릿
	private int layout = R.layout.raw_purchase_store_ticket;
	
	//물고기 CASE
	private int fishIcon = R.drawable.icon_fish_popup;
	private int ticketIcon = R.drawable.icon_medal_popup;
	//물고기 상품 정보
	private int[] fishPrice = new int[]{1000, 3000, 5000, 10000};
	/**
	 * Entries line up by index with fishPrice, fishPId and fishImgs: position 0 pairs amount 1000
	 * with price 1000, and position 3 pairs amount 100 with price 10000.
	 */
	private int[] fishEa = new int[]{1000, 500, 300, 100};
	private String[] fishPId = new String[]{"fish_g_a0004", "fish_g_a0003", "fish_g_a0002", "fish_g_a0001"};
	private String[] fishImgs = new String[]{"Product-Android-fish-1000_", "Product-Android-fish-500_", "Product-Android-fish-300_",
												"Product-Android-fish-100_"};
	
	//구독 정보
	private int[] subPrice = new int[]{9900, 5900};
	private String[] subPId = new String[]{"ticket_streaming_30_1", "ticket_streaming_sub1"};
	/**
	 * Order and product types are set only for subscriptions. A fish page leaves them as they
	 * were, and while they are unset, getOrderType and getProductType return 0.
	 */
	private int[] subOlderType = new int[]{16, 32};
	private int[] subProductType = new int[]{1, 1};
	
	private String[] ticketImgs = {"Product-Android-30day-subscription","Product-Android-monthly-subscription"};
	private int[] subProductName = new int[]{R.string.strStreamTicket, R.string.strStreamTickets};
	private int[] subProductUiName = new int[]{R.string.strStreamTicketHtml, R.string.strStreamTicketsHtml};
	private boolean isStreamLock = false;
	private boolean isPrimiumLock = false;
	
	private int selPos;

	/**
	 * The Norlanex passed in serves as the Context for inflating views and loading strings. An
	 * unsupported page throws from setPageType.
	 */
	public PriceInfo(Norlanex norlanex, Norlanex.PAGE page) throws Exception {
		this.context 	= norlanex;
		this.util 		= norlanex.getUtil();
		
		setPageType(page);
	}
	
	public void setPageType(Norlanex.PAGE page) throws Exception{
		this.page 		= page;
		
		// Any page other than the two store pages throws a bare Exception. For subscriptions, the
		// price array is also assigned as the amount array, so getAmount returns the same value as
		// getPrice.
		switch(page){
			case PLAYSTORE_FISH : 
				setPId(fishPId);
				setAmount(fishEa);
				setPrice(fishPrice);
				setImgs(fishImgs);
				break;
			case PLAYSTORE_SUBSCRIPTION : 
				setPId(subPId);
				setAmount(subPrice);
				setPrice(subPrice);
				setOlderType(subOlderType);
				setProductType(subProductType);
				setImgs(ticketImgs);
				break;
			default : throw new Exception();
		}
	}
	
	public Norlanex.PAGE getPageType(){
		return page;
	}
	
	public boolean isStreamLock() {
		return isStreamLock;
	}

	public void setStreamLock(boolean isStreamLock) {
		this.isStreamLock = isStreamLock;
	}

	public boolean isPrimiumLock() {
		return isPrimiumLock;
	}

	public void setPrimiumLock(boolean isPrimiumLock) {
		this.isPrimiumLock = isPrimiumLock;
	}

	private String[] imgs;

	/**
	 * Inflates the ticket template, caps the image size at Define.IMG_QUALITY in both dimensions,
	 * then loads the image named by imgs[selPos] into purchaseBtn. Returns null if inflation
	 * yields null.
	 */
	public View getItem(){
		View view = View.inflate(context, layout, null);
		
		if(view != null){
			ImageView purchaseBtn = (ImageView) view.findViewById(R.id.purchaseBtn);
			
			util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
			util.getLocalChangImageBitmap(purchaseBtn, imgs[selPos], 0);
			
			if(page == Norlanex.PAGE.PLAYSTORE_FISH){
			}
			
		}
		
		return view;
	}
	
	public String getResourceData(){
		return imgs[selPos];
	}
	
	public String getProductName(){
		String msgStr = "";
		
    	if(page == Norlanex.PAGE.PLAYSTORE_FISH){
	    	msgStr = String.format(context.getString(R.string.strFish), getAmount());
    	}else if(page == Norlanex.PAGE.PLAYSTORE_SUBSCRIPTION){
    		msgStr = context.getString(subProductName[selPos]);
    	}
    	
    	return msgStr;
	}
	
	/**
	 * Fish messages put the amount and then the price into strPayNotify; for example, selPos 1
	 * gives 500 and 3000. Subscription messages use the product name and subPrice[selPos]; for
	 * example, selPos 0 gives strStreamTicket and 9900.
	 */
	public String getRequestMsg(){
		String msgStr = "";
		int price = getPrice();
		int ea = getAmount();
		
    	if(page == Norlanex.PAGE.PLAYSTORE_FISH){
	    	msgStr = String.format(context.getString(R.string.strPayNotify), ea, price);
    	}else if(page == Norlanex.PAGE.PLAYSTORE_SUBSCRIPTION){
			int type = getProductType();
			getOrderType();
			
			switch(type){
				default : msgStr = String.format(context.getString(R.string.strTicketNotify), context.getString(subProductName[selPos]), subPrice[selPos]);
			}
    	}
    	
    	return msgStr;
	}
	
	public int getSelPos() {
		return selPos;
	}

	public void setSelPos(int selPos) {
		this.selPos = selPos;
	}

	public String getCompleteMsg(){
		String msgStr = "";
		
    	if(page == Norlanex.PAGE.PLAYSTORE_FISH){
	    	msgStr = String.format(context.getString(R.string.strPayComplete));
    	}else if(page == Norlanex.PAGE.PLAYSTORE_SUBSCRIPTION){
    		msgStr = String.format(context.getString(R.string.strTicketComplete), context.getString(subProductName[selPos]));
    	}
    	
    	return msgStr;
	}
	
	public int getProductType(){
		return productType == null ? 0 : productType[selPos];
	}
	
	public int getOrderType() {
		return olderType == null ? 0 : olderType[selPos];
	}

	public int getPrice() {
		return price[selPos];
	}

	public String getPId() {
		return pId[selPos];
	}

	public int getAmount() {
		return amount[selPos];
	}

	/**
	 * Set only through setPageType. The get...s methods return these arrays themselves, so a
	 * change made through them alters this object.
	 */
	private int price[];
	private String pId[];
	private int amount[];
	public int[] getPrices(){
		return price;
	}
	
	public String[] getPIds(){
		return pId;
	}
	
	public int[] getAmounts(){
		return amount;
	}
	
	private int[] olderType;
	private int[] productType;

	public void setOlderType(int[] olderType) {
		this.olderType = olderType;
	}
	
	public void setProductType(int[] productType) {
		this.productType = productType;
	}

	private void setPrice(int[] price) {
		this.price = price;
	}
	
	private void setAmount(int[] amount){
		this.amount = amount;
	}
	
	private void setPId(String[] pId) {
		this.pId = pId;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}
	
}
