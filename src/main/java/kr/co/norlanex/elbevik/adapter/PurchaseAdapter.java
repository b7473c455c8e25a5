/*
 * Renders Purchase items as rows using a view holder that caches child views on first lookup. Each
 * row shows the goods name, the price with a "원" suffix, and the quantity. The row's purchase
 * button gets the shared click listener and has the Purchase as its tag. getView also writes the
 * current position into each Purchase it binds.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.Purchase;

public class PurchaseAdapter extends ArrayAdapter<Purchase>{
	private List<Purchase> list;
	private int resource;
	private Context context;
	/**
	 * Shared by every row's button; getView attaches whatever value is set at bind time, so rows
	 * bound before setOnClickListener keep the earlier value until rebound.
	 */
	private View.OnClickListener listener;
	/**
	 * getConvertView casts the row root to LinearLayout, so the inflated layout's root must be a
	 * LinearLayout or getView throws ClassCastException.
	 */
	class WrapperView
	{
		private View convertView;
		private TextView purchaseTitle ,purchaseCash,purchaseDetail;
		private LinearLayout pamentList;
		public WrapperView(View v)
		{
			this.convertView=v;
		}
		public LinearLayout getConvertView()
		{
			return (LinearLayout)this.convertView;
		}
		public void setConvertView(View v)
		{
			this.convertView=v;
		}
		public TextView getPurchaseTitle() {
			if(this.purchaseTitle==null)
				this.purchaseTitle=(TextView) convertView.findViewById(R.id.purchaseTitle);
			return this.purchaseTitle;
		}
		public TextView getPurchaseCash() {
			if(this.purchaseCash==null)
				this.purchaseCash=(TextView) convertView.findViewById(R.id.purchaseCash);
			return this.purchaseCash;
		}
		public TextView getPurchaseDetail() {
			if(this.purchaseDetail==null)
				this.purchaseDetail=(TextView) convertView.findViewById(R.id.purchaseDetail);
			return this.purchaseDetail;
		}
		public LinearLayout getPurchaseList() {
			if(this.pamentList==null)
				this.pamentList=(LinearLayout) convertView.findViewById(R.id.pamentList);
			return this.pamentList;
		}
	}
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.listener=listener;
	}
	public PurchaseAdapter(Context context, int resource, List<Purchase> list) {
		super(context, resource, list);
		this.list=list;
		this.context=context;
		this.resource=resource;
	}
	public View getView(int position,View v,ViewGroup parent) {
		View row=v;
		WrapperView wraper=null;
		// A new row gets a new holder in its tag; a recycled row reads it back, which requires
		// that the row was created here.
		if(row==null)
		{
			row = View.inflate(context, resource, null);
			wraper=new WrapperView(row);
			row.setTag(wraper);
		}else{
			wraper=(WrapperView)row.getTag();
		}
		// Even positions are right-aligned and odd ones left-aligned, e.g. position 2 → RIGHT, 3 →
		// LEFT.
		if(position%2==0)
			wraper.getConvertView().setGravity(Gravity.RIGHT);else wraper.getConvertView().setGravity(Gravity.LEFT);	
		TextView purchaseTitle=wraper.getPurchaseTitle();
		TextView purchaseCash=wraper.getPurchaseCash();
		TextView purchaseDetail=wraper.getPurchaseDetail();
		wraper.getPurchaseList();
		Purchase info = list.get(position);
		int purchaseEa=info.getEa();
		int purchasePrice=info.getPrice();
		// The Purchase records the position it was last bound at, so the value changes if the list
		// shifts and the row is rebound.
		info.setPos(position);
		String purchaseTitle$=info.getGoodsName();
		purchaseTitle.setText(purchaseTitle$);
		// Plain concatenation with no digit grouping: a price of 12000 shows as "12000원".
		String purchasePrice$=purchasePrice+"원";
		purchaseCash.setText(purchasePrice$);
		// The price string variable is reused for the quantity text: ea 3 shows as " x 3".
		purchasePrice$=" x "+purchaseEa;
		purchaseDetail.setText(purchasePrice$);
		// The button is looked up on every bind rather than cached in the holder.
		ImageButton purchaseBtn=(ImageButton)row.findViewById(R.id.purchaseBtn);
		purchaseBtn.setOnClickListener(listener);
		// The button's tag is the bound Purchase, so a click handler can read the item from the
		// clicked view's getTag().
		purchaseBtn.setTag(info);
		return row;
	}
}
