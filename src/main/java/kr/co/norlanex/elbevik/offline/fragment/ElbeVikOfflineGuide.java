/*
 * Walks the user through two guide images and then either logs in with a stored email or shows an
 * email entry form. The current page is the STATE value the host sets through setState, and
 * onCreateView applies it with changeGuidePage. Button taps report the next page or the chosen
 * email back through OnOfflineGuideListener instead of changing STATE here. Each tap is first
 * forwarded to the base class listener.
 */
package kr.co.norlanex.elbevik.offline.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.ProgressDialog;

public class ElbeVikOfflineGuide extends OfflineFragment {
	
	private PororoSdkManager sdk;
	private SysUtil util = null;
	private ProgressDialog progress;
	private Activity activity;
	private FrameLayout offlineGuide;
	private int STATE;
	private EditText edtEmail;
	private ImageButton nextBtn;
	private ImageButton confirmBtn;
	private LinearLayout offlineSignUp;
	
	private LoginInfo loginInfo;

	/**
	 * Each guide state is also the drawable drawn as the guide background, so changeGuidePage
	 * passes the state straight to setBackgroundResource.
	 */
	public static final int STATE_GUIDE_01 = R.drawable.fabric_flat_fly_mode_one;
	public static final int STATE_GUIDE_02 = R.drawable.fabric_flat_fly_mode_two;
	/**
	 * A plain number for the login form, with no drawable behind it.
	 */
	public static final int STATE_LOGIN = 1000;
	
	public void setState(int state) {
		this.STATE = state;
	}
	
	public interface OnOfflineGuideListener {
    	void onLogin(String email) ;
    	void pageLoad(int state);
	}
	private OnOfflineGuideListener OnOfflineGuideListener;
    public void setOnOfflineLoginListener(OnOfflineGuideListener listener) {
    	this.OnOfflineGuideListener = listener;
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	// Without a guide listener the tap is ignored here, but the base listener has already
    	// received it.
    	if(v == null || OnOfflineGuideListener == null) return; 
		BGMPlayer.eventSound(activity, BGMPlayer.TOUCH);
    	switch (v.getId()) {
    		case R.id.nextBtn :
    			// On the first guide page, next asks for the second page. On the second page, a
    			// non-blank saved email goes straight to onLogin, while a null or blank one asks
    			// for the login page. Any other STATE does nothing.
    			switch (STATE) {
    				case STATE_GUIDE_01 :
    					OnOfflineGuideListener.pageLoad(STATE_GUIDE_02);
    					break;
    				case STATE_GUIDE_02 :
    					String email = loginInfo.getEmail();
						if(email == null || "".equals(email.trim())) {
							OnOfflineGuideListener.pageLoad(STATE_LOGIN);
						} else {
							OnOfflineGuideListener.onLogin(email);
						}
    					break;
    			}
    			break;
    		case R.id.confirmBtn :
    			String email = edtEmail.getText().toString();
    			// Only text that passes util.isEmail is reported; otherwise an error notice
    			// appears and the form stays open.
    			if(util.isEmail(email)) {
    				OnOfflineGuideListener.onLogin(email);
    			} else {
    				util.showNoticeDone(R.string.strEdtEmailError);
    			}
    			break;
    	}
	}
    
    /**
     * Does nothing until the view exists, and a value other than the three states leaves the
     * layout's initial visibility untouched. Both guide pages hide the title bar and show the
     * guide frame, changing only the button image and the background. The login state shows the
     * title bar and replaces the guide frame with the sign-up form.
     */
    private void changeGuidePage(int res) {
    	if(nextBtn != null) {
    		switch (res) {
				case STATE_GUIDE_01 :
					titleHide();
					nextBtn.setImageResource(R.drawable.btn_next);
					offlineGuide.setBackgroundResource(res);
					offlineGuide.setVisibility(View.VISIBLE);
					break;
				case STATE_GUIDE_02 :
					titleHide();
					nextBtn.setImageResource(R.drawable.btn_elbevik_id_registration);
					offlineGuide.setBackgroundResource(res);
					offlineGuide.setVisibility(View.VISIBLE);
					break;
				case STATE_LOGIN : 
					titleShow();
					if(offlineSignUp != null && offlineGuide != null) {
						offlineGuide.setVisibility(View.GONE);
						offlineSignUp.setVisibility(View.VISIBLE);
					}
					break;
			}
    	}
    }
	
    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	util = new SysUtil(activity);
    	// Created here so that onClick can read the saved email on the second guide page.
    	loginInfo = new LoginInfo(activity);
    	sdk = new PororoSdkManager(activity); 
    	if (progress == null) progress = util.getProgressDialog();
    	this.activity = activity;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_offline_login, container, false);
    	offlineGuide = (FrameLayout) view.findViewById(R.id.offlineGuide);
    	offlineSignUp = (LinearLayout) view.findViewById(R.id.offlineSignUp);
    	nextBtn = (ImageButton) view.findViewById(R.id.nextBtn);
    	nextBtn.setOnClickListener(this);
    	
    	edtEmail = (EditText) view.findViewById(R.id.edtEmail);
    	confirmBtn = (ImageButton) view.findViewById(R.id.confirmBtn);
    	confirmBtn.setOnClickListener(this);
    	
    	// Applies whatever STATE was set before the view was created.
    	changeGuidePage(STATE);
    	return view;
    }
}
