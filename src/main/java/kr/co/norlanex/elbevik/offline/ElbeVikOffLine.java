/*
 * Hosts the offline flow: a guide fragment is shown first, its login callback swaps in a content
 * fragment listing downloads, and that fragment's play callback launches the offline player for a
 * result. Fragments enter the single container through movePage, which also hands each one the
 * action bar and this activity as listener. An ElbeVikOfflineManager gates the steps: login starts
 * the stored offline window, playback needs that window unexpired and airplane mode on, and the
 * home button works only with airplane mode off. Background music follows pause and resume, and
 * back asks for confirmation before finishing the app through ElbeVikManager.
 */
package kr.co.norlanex.elbevik.offline;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.ElbeVikManager;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.offline.fragment.OfflineFragment;
import kr.co.norlanex.elbevik.offline.fragment.ElbeVikOfflineContent;
import kr.co.norlanex.elbevik.offline.fragment.ElbeVikOfflineGuide;
import kr.co.norlanex.elbevik.offline.player.ElbeVikOfflinePlayer;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

public class ElbeVikOffLine extends ActionBarActivity implements OfflineFragment.OnOfflineFragmentListener{
	/**
	 * Created in onCreate, paused in onPause and restarted for the download-status page in
	 * onResume, so music stops while the screen is hidden.
	 */
	private BGMPlayer bgmPlayer = null;
	
	/**
	 * Used by ElbeVikOfflineManager.moveOfflineActivity as the target class when airplane mode is
	 * switched on.
	 */
	public static Class<ElbeVikOffLine> OFFLINE_ACTIVITY = ElbeVikOffLine.class;
	/**
	 * Passed to startActivityForResult for the player and matched in onActivityResult; results
	 * with other request codes are ignored.
	 */
	public static int PLAY_REQUEST_CODE = 888;
	
	private final String TAG_LOGIN = "login";
	private final String TAG_CONTENT = "content";
		
	/**
	 * PAGE_DATA extra from the launching intent; it may be null and is forwarded unchanged when
	 * the home button returns to the main activity.
	 */
	private String pageData;
	private ActionBar titleBar;
	
	private Resources resource;
		
	private FragmentManager fragmentManager;
	private ElbeVikOfflineManager offlineManager;
	private SysUtil util;
	
	private TextView titleTxt;
	
	private NoticeDialog dialog;
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BGMPlayer.eventSound(ElbeVikOffLine.this, BGMPlayer.TOUCH);
			
			if(v != null){
				switch(v.getId()){
				case R.id.homeBtn:
					// Leaving for home needs a manager and airplane mode off; otherwise a notice
					// is shown and the activity stays.
					if(offlineManager != null && !offlineManager.isAirPlainMode()){
						offlineManager.moveHomeActivity(pageData);
				        finish();
				    }else{
				    	util.showNoticeDone(R.string.strAirPlainOff);
				    }
					break;
					
				default:
					break;
				}
			}
		}
	};
	
	private ElbeVikOfflineGuide.OnOfflineGuideListener guideListener = new ElbeVikOfflineGuide.OnOfflineGuideListener() {
		
		@Override
		public void onLogin(String email) {
			// The login is acted on only while a fragment occupies the container and the action
			// bar exists; otherwise the call does nothing.
			Fragment fragment = fragmentManager.findFragmentById(R.id.elbeVikView);
			
			if(fragment != null && titleBar != null){
				if(titleTxt != null) titleTxt.setText(R.string.titleDownLoadList);
				
				if(offlineManager != null){
				    // Starts the offline window; setTime keeps an earlier start if one is stored,
				    // so repeated logins do not extend it.
				    offlineManager.setTime();
				}
				
			    ElbeVikOfflineContent page = new ElbeVikOfflineContent();
				
			    page.setEmail(email);
			    page.setOnOfflineContentListener(contentListner);
			    
			    movePage(TAG_CONTENT, page);
			}
			
		}

		@Override
		public void pageLoad(int state) {
			// Rebuilds the guide with the given state, replacing whatever page is shown.
			ElbeVikOfflineGuide loginLayout = new ElbeVikOfflineGuide();
			
			loginLayout.setState(state);
			loginLayout.setOnOfflineLoginListener(guideListener);
			
			movePage(TAG_LOGIN, loginLayout);
		}
	};
	
	private ElbeVikOfflineContent.OnOfflineContentListener contentListner = new ElbeVikOfflineContent.OnOfflineContentListener() {
		
		@Override
		public void callPlay(Session pageData, ArrayList<Session> sessionData, String email) {
			boolean playAble = false;
			
			// Expiry is checked before airplane mode: with a window started at T, a call at T plus
			// 25 hours shows the expired notice and returns, while one at T plus 1 hour with
			// airplane mode off shows the airplane-mode notice instead.
			if(offlineManager != null && offlineManager.isPlayAble()){
				playAble = true;
			}else{
				util.showNoticeDone(R.string.strAirPlainExpired);
				return;
			}
			
			if(playAble && !offlineManager.isAirPlainMode()){
				playAble = false;
				util.showNoticeDone(R.string.strNeedAirPlainModePlay);
			}
			
			if(playAble){
				// The player gets the user id, the whole session list and the chosen session, and
				// reports failure back through onActivityResult.
				Intent intent = new Intent();
				
				intent.setClass(ElbeVikOffLine.this, ElbeVikOfflinePlayer.class);
				intent.putExtra("USERID", email);
				intent.putExtra("PLAY_ARRAY", sessionData);
				intent.putExtra("PLAY_DATA", pageData);
				
				startActivityForResult(intent, PLAY_REQUEST_CODE);
			}
		}
	};
	
	/**
	 * Empty body, so calls to this listener method have no effect.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onBackPressed() {
		// One listener serves both buttons; only the left (OK) button leads to finishPage, the
		// right one just closes the dialog.
		NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
			
			@Override
			public void onNoticeResult(View v) {
				if(dialog != null){
					dialog.dismiss();
				}	
				
				if(v.getId() == R.id.noticeLeft){
					finishPage();
				}
			}
		};
		
		// Each back press stores a new dialog in the shared field that playerError also uses.
		dialog = new NoticeDialog(this);
		dialog.setText(R.string.strExit);
		dialog.setLeftButton(R.string.strOk, listener);
		
		dialog.setRightButton(R.string.strCancel, listener);
		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		if(bgmPlayer != null) bgmPlayer.bgmpause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(bgmPlayer != null) bgmPlayer.bgmStart(Norlanex.PAGE.DOWNLOAD_STATUS_PAGE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	};
	
	public void movePage(String tag, OfflineFragment pageFragment){
		// Every page gets the action bar and this activity as its listener before it is shown.
		pageFragment.setTitleBar(titleBar);
		pageFragment.setOnOfflineListener(this);
		
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
	    
	    // replace removes the fragment currently in the container, so one page is live at a time;
	    // the tag names it for later lookup.
	    fragmentTransaction.replace(R.id.elbeVikView, pageFragment, tag);
	    fragmentTransaction.commit();
	}
	
	public void finishPage(){
		Intent intent = new Intent();
		// CLEAR_TOP drops activities above an existing ElbeVikManager, and APP_FINISH=true is
		// passed to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(this, ElbeVikManager.class);
		intent.putExtra("APP_FINISH", true);
		
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pageData = getIntent().getStringExtra("PAGE_DATA");
		bgmPlayer = new BGMPlayer(this);
		util = new SysUtil(this);
		
		fragmentManager = getSupportFragmentManager();
		offlineManager = new ElbeVikOfflineManager(this);
		
		setContentView(R.layout.layout_metro_offline);
		// setToolbar must follow setContentView, since it looks up the toolbar in that layout, and
		// must precede getSupportActionBar, which returns the bar it installs.
		setToolbar();
		
		titleBar = getSupportActionBar();
		
		ElbeVikOfflineGuide loginLayout = new ElbeVikOfflineGuide();
		
		// The first guide page starts in the state given by this drawable; pageLoad later swaps in
		// other states.
		loginLayout.setState(R.drawable.fabric_flat_fly_mode_one);
	    loginLayout.setOnOfflineLoginListener(guideListener);
	    
	    movePage(TAG_LOGIN, loginLayout);
	    
	    if(titleBar != null) titleBar.hide();
	}
	
	private void playerError(String msg){
		NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
			
			@Override
			public void onNoticeResult(View v) {
				dialog.dismiss();
			}
		};
		
		// A dialog still on screen, such as the exit prompt, is dismissed and dropped before the
		// error dialog replaces it.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = new NoticeDialog(this);
		
		// A null message, including the case where the player returned no intent, falls back to
		// the generic play-error text.
		if(msg != null){
			dialog.setText(msg);
		}else{
			dialog.setText(R.string.strPlayError);
		}
		
		dialog.setLeftButton(R.string.strDone, listener);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger.debug(Logger.DEBUG.DEBUG, "onActivityResult : " + requestCode + "|" + resultCode);
		
		// Result code 200 from the player is treated as a failure; any other result is only
		// logged.
		if(requestCode == PLAY_REQUEST_CODE && resultCode == 200){
			if(data != null){
				String msg = data.getStringExtra("MSG");
				playerError(msg);
			}else{
				playerError(null);
			}
		}
	}

	//TODO 네비게이션 바 셋팅 함수
	private void setToolbar(){
		LayoutInflater inflater = getLayoutInflater();
		
		Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
		
		// Inflated without a parent, so the match-parent width is set here explicitly before the
		// view is added to the toolbar.
		View navigationView = inflater.inflate(R.layout.navigation_offline_title_txt, null);
		navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		resource = getResources();
		
		toolBar.addView(navigationView);	
		
		// After this the toolbar is what getSupportActionBar returns; its default title is turned
		// off so the inflated title text stands alone.
		setSupportActionBar(toolBar);
	
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    
	    ImageButton homeBtn = (ImageButton)navigationView.findViewById(R.id.homeBtn);
	    // Kept in a field so onLogin can change the heading to the download list.
	    titleTxt = (TextView)navigationView.findViewById(R.id.titleTxt);
	    
	    homeBtn.setImageResource(R.drawable.btn_home);
	    homeBtn.setVisibility(View.VISIBLE);
	    homeBtn.setOnClickListener(btnClickListener);
	    
	    titleTxt.setText(R.string.confirmId);
	}
	
}
