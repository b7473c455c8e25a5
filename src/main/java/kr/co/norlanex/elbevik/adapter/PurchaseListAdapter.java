/*
 * Binds a list of purchased items to list rows using one of two row layouts. Ticket rows show a
 * medal icon, a title and a converted date range. Other rows show a thumbnail, an episode
 * subtitle, a purchase date and a download button. The constructor hands this adapter to a
 * DownLoadManager as its DownLoadInterface, and completeDownLoadContent refreshes the list. Each
 * getView call inflates a fresh row and wraps it in an inner helper that finds child views lazily.
 * It starts a background thumbnail load when the item has no stored bitmap, and sets the button
 * from the download queue and from files already saved. An empty list still yields one row, drawn
 * with the empty-list layout.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.PurchaseList;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.PurchaseView;

public class PurchaseListAdapter extends ArrayAdapter<PurchaseList> implements DownLoadInterface {
	private Context context;
	private int resource;
	private int displayH 			= 0;
	private Resources res;	
	private List<PurchaseList> list;
	private View.OnClickListener listener;
	private SysUtil util;
	private AsyncTask<String, Void, Bitmap> task;
	private DownLoadManager downLoadManager;
	private LoginInfo loginInfo;
	private String userId			= "";
	private PororoSdkManager sdk;
	/**
	 * Size of the backing list as last read by getCount; getView relies on it to decide whether to
	 * draw the empty-list row, so getCount has to run before getView.
	 */
	private int count = 0;
	
	public PurchaseListAdapter(Norlanex context, int resource, List<PurchaseList> list) {
		super(context, resource, list);
		this.list = list;
		this.context = context;
		res = this.context.getResources();	
		displayH = context.getDisplayHeight();
		this.resource = resource;			
		this.util = context.getUtil();
		loginInfo = context.getLoginInfo();	
		sdk = new PororoSdkManager(this.context);
		downLoadManager = new DownLoadManager(context);
		downLoadManager.setDownLoadList(this);
		userId = loginInfo.getEmail();		
	}	
	
	@Override
	public int getCount() {
		count = super.getCount();
		// Reports one row when the list is empty so the placeholder built in getView still
		// appears; for example 0 items gives 1 row, while 5 items give 5.
		return count == 0 ? 1 : super.getCount();
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is discarded, so every call inflates a new row and its holder starts
		// with no cached child views.
		convertView = null;
		
		// When the list is empty the only position is 0, and list.get would have nothing to
		// return, so the placeholder layout is used instead.
		if(count == 0) {
			convertView = View.inflate(context,R.layout.raw_empty_list, null);
		} else {	
			convertView = View.inflate(context, resource, null);
			PurchaseList purchas = list.get(position);
			purchas.setPos(position);
			if(resource == R.layout.raw_ticket_list) {
				TicketView ticket = new TicketView(convertView);
				ImageView icon = ticket.getIcon();
				
				if(purchas.isHasBadge()) {
					icon.setImageResource(R.drawable.icon_yellow_medal_list);
				} else {
					icon.setImageResource(R.drawable.icon_gray_medal_list);					
				}
				
				TextView title = ticket.getInfo();
				TextView date = ticket.getDate();
				
				// Turns the subtitle into a range: dots are removed, then it is split at the
				// tilde, so "A.1~B.2" gives "A1" and "B2", each converted from UTC to local time
				// and formatted; without a tilde the date part stays empty.
				String[] dataArray = purchas.getSubTitle().trim().replace(".", "").split("~");
				String dataStr = "";
							
				
				if(dataArray.length > 1) {
					dataStr =  util.getDateformat(SysUtil.convertUtcToLocal(dataArray[0])) + " ~ " + util.getDateformat(SysUtil.convertUtcToLocal(dataArray[1]));
				} 
				
				String day = res.getString(R.string.strTicketDay);
				
				// The localized string is a format pattern that receives the joined range.
				String text =  String.format(day, dataStr);
				
				title.setText(purchas.getTitle());
				date.setText(text);
			} else {			
				WrapperView wraper = new WrapperView(context, convertView, displayH);					
				wraper.setsPos(position);
				wraper.setPurchaseView(purchas);	
				wraper.setListner(this);
				// Shows the stored thumbnail, or starts loading it off the UI thread.
				getLocalImageBitmap(purchas, wraper.getPurchaseView());
				
				// Button state is chosen in order: already queued for download first, then already
				// saved as a file, otherwise enabled; only the enabled case tags the button with
				// the item, which onClick needs in order to queue it.
				if(downLoadManager.isExistDownLoadQue(purchas.getVideoId(), userId)) {
					wraper.getDownLoadBtn().setEnabled(false);
					wraper.getDownLoadBtn().setTextColor(res.getColor(R.color.RGB_D3BB00));
					wraper.getDownLoadBtn().setText(R.string.strDownLoadWait);
				} else if(sdk.isExistFile(Integer.toString(purchas.getVideoId()))) {
					wraper.getDownLoadBtn().setEnabled(false);
					wraper.getDownLoadBtn().setTextColor(res.getColor(R.color.RGB_D3BB00));
					wraper.getDownLoadBtn().setText(R.string.strDownLoadComplete);
				} else {
					wraper.getDownLoadBtn().setEnabled(true);
					wraper.getDownLoadBtn().setTag(purchas);
					wraper.getDownLoadBtn().setTextColor(res.getColor(R.color.RGB_251308));
					wraper.getDownLoadBtn().setText(R.string.strDownLoadEnable);
				}				
			}
		} 
		return convertView;
	}
		
	/**
	 * Holds one product row: finds its child views lazily on first access, fills them from a
	 * PurchaseList, and handles the download button click by queuing the item with the listener
	 * set through setListner.
	 */
	class WrapperView implements View.OnClickListener{	
		private int displayH;
		private DownLoadInterface listner;
		private View convertView;
		private PurchaseList purchaseData;
		private PurchaseView purchaseView;
		private TextView title;
		private TextView subtitle;
		private TextView contentBody;	
		/**
		 * Row position, -1 until setsPos is called.
		 */
		private int sPos = -1;
		private Button downLoadBtn;
		
		private Context context;
		
		public WrapperView(Context context, View convertView, int displayH) {
			this.convertView = convertView;
			this.context = context;
			setDisplayH(displayH);
		}

		public DownLoadInterface getListner() {
			return listner;
		}

		public void setListner(DownLoadInterface listner) {
			this.listner = listner;
		} 
		public void setDisplayH(int displayH) {
			this.displayH = displayH;
		}
		
		public int getsPos() {
			return sPos;
		}

		public void setsPos(int sPos) {
			this.sPos = sPos;
		}

		@Override
		public void onClick(View v) {	
			BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
			switch (v.getId()) {
				case R.id.downLoadBtn:
					// The tag is set only when getView left the button enabled, so a null tag
					// means nothing is queued.
					PurchaseList data = (PurchaseList) v.getTag();
					
					if(data != null) {
						// On a mobile connection the download is refused with a notice unless
						// Preferences.isNetworkAvailable returns true; other connections skip this
						// check.
						if(util.isMobileNetwork(context)) {
							if(!Preferences.isNetworkAvailable(context)) {
								util.showNoticeDone(R.string.strNetworkDisableNotice);
								return;
							}
						}

						String userId = loginInfo.getEmail();
						// Queues the item under the current login email, passing the video key for
						// two parameters and this row's listener for callbacks, then shows the
						// waiting state at once before the list redraws.
						downLoadManager.setDownLoadStack(userId, data.getVideoId(), data.getVideoKey(), data.getVideoKey(), data.getTitle(), listner);
						getDownLoadBtn().setEnabled(false);
						getDownLoadBtn().setTextColor(res.getColor(R.color.RGB_D3BB00));
						getDownLoadBtn().setText(R.string.strDownLoadWait);
						notifyDataSetChanged();
					}
				break;
			}
		}
		
		private void setPurchaseView(PurchaseList data) {
			purchaseData = data;
			getPurchaseView().setPurchase(data);
			getTitle().setText(data.getTitle());
			String sub_title = data.getSubTitle();
			
			if(sub_title != null) {
				// Rebuilds the subtitle word by word, dropping the last word when it is one of the
				// markers 0화, Ep0, 99화 or Ep99; for example "Title Ep0" becomes "Title " with its
				// trailing space kept.
				String[] tempStr = sub_title.split(" ");
				int len = tempStr.length;
				StringBuffer subTitle = new StringBuffer();
				for(int i = 0; i < len; i++ ) {
					String temp = tempStr[i];
					if(i == len - 1) {
						if("0화".equals(temp) || "Ep0".equals(temp)) {
							subTitle.append("");
						} else if("99화".equals(temp) || "Ep99".equals(temp)) {
							subTitle.append("");
						} else {
							subTitle.append(temp);
						}
					} else {
						subTitle.append(temp+" ");
					}
				}
				
				sub_title = subTitle.toString();
			}
			
			getSubTitle().setText(sub_title);
			
			String date = "";
			// The purchase date is the second colon-separated part of the content body, with dots
			// removed, converted from UTC to local time and given a fixed label; with no colon the
			// field is left blank.
			String[] dateArray = data.getContentBody().trim().split(":");			
			
			if(dateArray.length > 1) {
				date = "구매일 : " + util.getDateformat(SysUtil.convertUtcToLocal(dateArray[1].replace(".", "").trim()));
			}
			
			getContentBody().setText(date);
			
			// The row itself handles the click, so onClick works on this row's button and
			// listener.
			getDownLoadBtn().setOnClickListener(this);
		}
		
		/**
		 * On first lookup the view is also styled from the display height given to the
		 * constructor.
		 */
		private PurchaseView getPurchaseView() {
			if(purchaseView == null) {
				purchaseView = (PurchaseView) convertView.findViewById(R.id.content);	
				purchaseView.setImageStyle(displayH);			
			}
			return purchaseView;
		}	
	
		public TextView getTitle() {
			if(title == null) {
				title = (TextView) convertView.findViewById(R.id.title);
			}
			return title;
		}
	
		public TextView getSubTitle() {
			if(subtitle == null) {
				subtitle = (TextView) convertView.findViewById(R.id.subTitle);
			}
			return subtitle;
		}
		
		public TextView getContentBody() {
			if(contentBody == null) {
				contentBody = (TextView) convertView.findViewById(R.id.contentBody);
			}
			
			return contentBody;
		}
		
		public Button getDownLoadBtn() {
			if(downLoadBtn == null) {
				downLoadBtn = (Button) convertView.findViewById(R.id.downLoadBtn);
			}			
			return downLoadBtn;
		}
	}
	
	/**
	 * Lazily looks up and caches the icon, info and date views of a ticket row.
	 */
	class TicketView {
		private ImageView icon;
		private TextView info;
		private TextView date;
		private View convertView;
		
		public TicketView(View convertView) {
			this.convertView = convertView;
		}	
		
		public ImageView getIcon() {
			if(icon == null) {
				icon = (ImageView) convertView.findViewById(R.id.icon);
			}
			
			return icon;
		}
		
		public TextView getInfo() {
			if(info == null) {
				info = (TextView) convertView.findViewById(R.id.info);
			}
			
			return info;
		}

		public TextView getDate() {
			if(date == null) {
				date = (TextView) convertView.findViewById(R.id.date);
			}
			
			return date;
		}
	}
		
	/**
	 * Fills a product row's thumbnail. A bitmap already stored on the item is shown at once.
	 * Otherwise any load task kept in the view's tag is cancelled, and a new AsyncTask reads the
	 * bitmap in the background. It stores the bitmap on the item, so later getView calls reuse it,
	 * and shows it when done.
	 */
	private void getLocalImageBitmap(final PurchaseList purchase, final PurchaseView purchaseView) {
		if(purchase != null) {
			if(purchase.getBitmap() == null) {	
				if(purchaseView.getTag() != null) {
					AsyncTask<PurchaseList, Void, PurchaseList> task = (AsyncTask<PurchaseList, Void, PurchaseList>) purchaseView.getTag();
					task.cancel(true);				
				}
										
				AsyncTask<PurchaseList, Void, PurchaseList> task = new AsyncTask<PurchaseList, Void, PurchaseList>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Clears the previous image while the new one loads.
						purchaseView.setImageBitmap(null);
					}

					@Override
					protected PurchaseList doInBackground(PurchaseList... params) {
						PurchaseList download = params[0];						
						// Runs off the UI thread; the bitmap is stored on the item before it is
						// returned.
						Bitmap map = util.loadBitMap(download.getVideoKey(), 2);
						download.setBitmap(map);
						return download;
					}
					
					@Override
					protected void onCancelled() {	
						super.onCancelled();
					}

					@Override
					protected void onPostExecute(PurchaseList result) {
						super.onPostExecute(result);		
						// Clears the tag so a later call does not try to cancel a finished task.
						purchaseView.setTag(null);
						
						if(isCancelled()) {
							purchaseView.setImageResource(R.drawable.thumbnail_default_small);
						} else {
							if(result != null) {
								if(purchaseView != null) { 
									purchaseView.setImageBitmap(purchase.getBitmap());
								}
							}
						}
					}
				};		
				
				task.execute(purchase);
				// Kept in the tag so a later call for the same view can cancel it.
				purchaseView.setTag(task);
			} else {
				purchaseView.setImageBitmap(purchase.getBitmap());
			}
		}	
	}

	@Override
	public void completeDownLoadContent(DownLoad content, int queSize) {
		Logger.debug(Logger.DEBUG.DEBUG, "[PurchaseList completeDownLoadContent]");
		for(PurchaseList data : list) {
			data.getVideoId();
		}
		
		// Redraws all rows so each button state is read again from the queue and from saved files
		// after a download finishes.
		notifyDataSetChanged();
	}

	@Override
	public void startDownLoadContent(DownLoad content) {
	}

	@Override
	public Content getContent() {
		return null;
	}
}
