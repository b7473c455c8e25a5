/*
 * Shows the content already downloaded for one account as a grid of Metro tiles and hands a tapped
 * tile to a host listener for playback. The host sets the email and the optional listener.
 * onAttach builds the SDK manager, the helper and the progress dialog, and onCreateView inflates
 * the layout and calls loadMetroView. That method reads the SDK file list for the email, keeps the
 * downloaded entries, sorts them and lays them out. onEvent later turns contentList into the play
 * queue.
 */
package kr.co.norlanex.elbevik.offline.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.norlanex.elbevik.ElbeVikApplication;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.MetroLayout;
import kr.co.norlanex.elbevik.view.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVikOfflineContent extends OfflineFragment implements Metro.OnMetroViewListener {
	
	private PororoSdkManager sdk;
	private ElbeVikApplication elbeVikApp;
	private ProgressDialog progress;
	private SysUtil util = null;
	private MetroLayout metroLayout;
    
	/**
	 * Filled by loadMetroView and read by onEvent to build the play queue, so before a load it is
	 * null and the queue comes out empty.
	 */
	private ArrayList<Content> contentList;
    private ArrayList<Metro> metroList;
    private String email;
    private Activity activity;
	/**
	 * Must be set before the view is created, because getLocalContentData reads it while
	 * loadMetroView runs from onCreateView.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	public interface OnOfflineContentListener {
    	void callPlay(Session info, ArrayList<Session> playData, String loginEmail) ;
	}
    private OnOfflineContentListener OnOfflineContentListener;
    public void setOnOfflineContentListener(OnOfflineContentListener listener) {
    	OnOfflineContentListener = listener;
    }
    
    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.elbeVikApp = (ElbeVikApplication) activity.getApplication();
    	util = new SysUtil(activity);
    	sdk = new PororoSdkManager(activity); 
    	// The dialog is created only once, so a later attach keeps the first one.
    	if (progress == null) progress = util.getProgressDialog();
    	this.activity = activity;
    	
    	// Has an effect only if setTitleBar was called before the fragment attached.
    	titleHide();
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public boolean onEvent(int mode, Content info, Metro view) {
		// Every content of item type 2 goes into the queue in contentList's sorted order, and the
		// tapped item is passed beside it; for example, tiles of types 2, 1, 2 yield a two-item
		// queue.
		ArrayList<Session> playData = new ArrayList<Session>();
		if(contentList != null) {
			for(Content con : contentList) {
				if(con.getItemType() == 2) playData.add(con);
			}
		}
		if(OnOfflineContentListener != null) OnOfflineContentListener.callPlay(info, playData, email);
		// Always false; the listener's work does not change the return value.
		return false;
	}
    
	/**
	 * Returns null for a null or blank email. Otherwise it returns a list sorted by Content's
	 * natural order that holds only entries whose download flag is true. A null SDK result or
	 * malformed JSON is logged and yields whatever was collected so far, possibly an empty list.
	 */
	protected ArrayList<Content> getLocalContentData() {
    	ArrayList<Content> contents = new ArrayList<Content>();
    	try {
    		String result = sdk.getFileList(email); 
    		if (email == null || "".equals(email.trim())) {
    			return null;
    		}
    		Logger.debug(Logger.DEBUG.DEBUG, "RESULT : ["+email+"]["+result+"]");
			if(result == null) throw new JSONException("json is Null");
			// Expects an object whose info array holds one object per file, each with a boolean
			// download key.
			JSONArray json = new JSONObject(result).getJSONArray("info");
			for(int i=0; i<json.length(); i++) {
				JSONObject content = json.getJSONObject(i);
				boolean isDownLoad = content.getBoolean("download");
				if(isDownLoad) contents.add(new Content(content, isDownLoad));
			}
		} catch (JSONException e) {
			Logger.e("GETLOCAL_CONTENTDATA", e);
		}
    	Collections.sort(contents);
		return contents;
	}
	    
    public void loadMetroView(MetroLayout metroLayout) {
    	if(metroLayout != null) {
    		this.metroLayout = metroLayout;
    		if(progress != null) if(!progress.isShowing()) progress.show();
			// onCreateView runs on the main thread, where runOnUiThread executes the runnable at
			// once, so the tiles are built before the view is returned.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					titleShow();
					contentList = getLocalContentData();
					metroList = ElbeVikOfflineContent.this.metroLayout.downLoadListLayout(contentList, elbeVikApp.getHeight(), ElbeVikOfflineContent.this);
					// Tiles without child views get their content added. A null or empty tile list
					// shows the play-list error notice instead, and loadContent still runs in both
					// cases.
					if(metroList != null && metroList.size() > 0) { 
						for(Metro metro : metroList) { if(metro.getChildCount() == 0) metro.addMetroContent(); }
					} else {
						util.showNoticeDone(R.string.strPlayListError);
					}
					ElbeVikOfflineContent.this.metroLayout.loadContent();
					if(progress != null) progress.hide();
	    		}
			});
    	}
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_offline_scrollview, container, false);
    	MetroLayout metroLayout = (MetroLayout) view.findViewById(R.id.metroList);
    	loadMetroView(metroLayout);
    	return view;
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();
	}
}
