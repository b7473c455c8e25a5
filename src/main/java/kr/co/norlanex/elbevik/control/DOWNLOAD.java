/*
 * Builds the download-list page inside the activity's default container and binds its list to the
 * download queue. The constructor captures the activity, its default layout, the SDK manager and a
 * DownLoadManager. viewDownLoadListLoad must run first: it inflates the page, finds the info text,
 * button and list views, and appends the page to the container. setDownLoadList then attaches an
 * adapter over the manager's queue. The button label reflects whether any queue entry is currently
 * downloading. onSdkResult and refreshLayout do nothing here.
 */
package kr.co.norlanex.elbevik.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.SDKManagerTask;

import kr.co.norlanex.elbevik.adapter.DownLoadListAdapter;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.util.SysUtil;

public class DOWNLOAD extends ViewController implements SDKManagerTask.OnCoreListener, View.OnClickListener
{
	private Norlanex norlanex;
	private LinearLayout layout;
	private PororoSdkManager sdk;
	private SysUtil util;
	private DownLoadManager downloadManager;
	
	private TextView	downloadInfo;
	private Button 		downLoadBtn;
	private ListView	downLoadList;
	
	
	private DownLoadManager	downLoadManager;

	public DOWNLOAD(Norlanex activity) 
	{
		super(activity);
		
		norlanex = activity;
		// The page built by viewDownLoadListLoad is added into this container, so the activity
		// must already have its content view set.
		layout = (LinearLayout) norlanex.findViewById(R.id.defaultView);

		sdk = norlanex.getSdk();

		downloadManager = new DownLoadManager(norlanex);
		
		util = new SysUtil(norlanex);
	}

	@Override
	public void onSdkResult(ResponseCore result)
	{
	}


	/**
	 * downLoadList is assigned only in viewDownLoadListLoad, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void setDownLoadList()
	{
		downLoadList.setAdapter( new DownLoadListAdapter(norlanex, this, R.layout.raw_download_list, downloadManager.getDownLoadQue()) );
	}
	
	public Button getDownLoadBtn()
	{
		return downLoadBtn;
	}

	/**
	 * Each call inflates a new page and appends it to the container without removing earlier
	 * children, so calling it twice stacks two pages.
	 */
	public DOWNLOAD viewDownLoadListLoad()
	{
		downLoadManager		= new DownLoadManager(norlanex);
		
		View view = View.inflate(norlanex, R.layout.page_download_list, null);
		
		downloadInfo = (TextView)view.findViewById( R.id.downloadInfo );
		downloadInfo.setText( util.getHtmlString( norlanex.getString(R.string.strDownloadListInfo) ) );
		downLoadBtn = (Button)view.findViewById( R.id.downLoadBtn );

		// The label is chosen once at build time from the shared queue state; it does not update
		// by itself when a download later starts or stops.
		if( DownLoadManager.isDownLoading() )	downLoadBtn.setText( R.string.strDownLoadStop );
		else									downLoadBtn.setText( R.string.strDownLoadRecv );
		
		downLoadList	= (ListView)view.findViewById( R.id.download_list );
		
		// Turning off the scrolling cache, cache colour hint and fading edges makes rows draw
		// directly over the list background while scrolling.
		downLoadList.setScrollingCacheEnabled(false);
		downLoadList.setCacheColorHint( 0 );
		downLoadList.setFadingEdgeLength( 0 );
		
		// Forces the container to fill its parent before the page is added, whatever size it had
		// before.
		layout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT ) );
		layout.addView( view );
		
		return this;
	}

	@Override
	public void refreshLayout()
	{
		
	}

}
