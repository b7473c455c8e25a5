/*
 * Shows the terms-agreement popup and reports its outcome to the caller through setResult.
 * loadTerms inflates the layout and keeps Done blocked until the terms view delivers a token with
 * result code 3. Any other code opens a system-error dialog whose left button cancels. Done also
 * needs the checkbox. On success it clears the terms-required flag in AppInfo and returns SUCESS.
 * finish and onResume apply the fade transitions.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elbevik.bean.Token;
import com.elbevik.view.ElbeVikAgreeMentTextView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

/*
 * 이용약관 동의 페이지
 */


public class ElbeVikTurms extends Norlanex implements  View.OnClickListener,Network.OnNetworkListener{
	
	/**
	 * The caller receives SUCESS after agreement, and CANCEL from back, the cancel button, or the
	 * error dialog's left button.
	 */
	public static int SUCESS = 100;
	public static int CANCEL = 80;
	
	private Intent intent;
	
	private Norlanex.PAGE pageType;
	private LoginInfo loginInfo;
	private AppInfo appInfo;

	
	private CheckBox termsCheck;	
	private SysUtil util;
	
	private TextView detail;	
	private boolean isBlock = true;
	
	
	@Override
	public void onBackPressed() {
		setResult(CANCEL);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition is overridden right after super.finish() so the closing popup fades out.
		overridePendingTransition(R.anim.page_hold, R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fade_in,R.anim.page_hold);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId())
		{		
		
			case R.id.detail:
				loadPage(WEB_ACTIVITY, Norlanex.PAGE.AGREEMENT_PAGE, false);
				break;
			
			case R.id.termsCancel:
				setResult(CANCEL);
				finish();
				break;
				
			case R.id.termsDone:
				
				// Nothing is accepted while the terms token has not been confirmed.
				if(isBlock){
					return;
				}
				
				// An unchecked box shows a notice and leaves the popup open.
				if(!termsCheck.isChecked()){
					
					util.showNoticeDone(R.string.strTermsNotify,new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View v) {
							util.closeDialog();
						}
					});
					return;
				}
				
				// The flag is cleared before the result is set, and the launching intent goes back
				// as the result data.
				appInfo.setTermsRequire(false);
				setResult(SUCESS,intent);
				finish();				
				break;	
		
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		intent = getIntent();

		pageType = Norlanex.PAGE.POPUP;
		getPageType();				
		String params = getPageData();		
		 loginInfo = getLoginInfo();
	
		 util= getUtil();
		appInfo = getAppInfo();
		
		if(params == null){
			finish();
		}
		this.loadTerms(params);
	}
	

	
	/*
	 * 이용약관 레이아웃 로드
	 * 토큰 결과가 정상이 아니면 오류 안내
	 */
	
	private void loadTerms(String params){	
	

		setContentView(R.layout.layout_popup_terms);
		// Done is blocked on each load until the terms view delivers a token.
		isBlock = true;
		
		ImageButton termsDone = (ImageButton) this.findViewById(R.id.termsDone);
		ImageButton termsCancel= (ImageButton) this.findViewById(R.id.termsCancel);
		ElbeVikAgreeMentTextView terms= (ElbeVikAgreeMentTextView) this.findViewById(R.id.termsView);	
		termsCheck = (CheckBox) this.findViewById(R.id.termsCheck);
		
		detail = (TextView) this.findViewById(R.id.detail);	
		terms.setOnTextViewListener(new ElbeVikAgreeMentTextView.OnTextViewListener() {
			
			@Override
			public void onRecieveToken(Token token) {
				// Only result code 3 unlocks Done; any other code keeps Done blocked and shows a
				// system-error dialog.
				if(token.getResultCode() == 3){
					isBlock = false;	
				}else{
					isBlock = true;		
					NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
						@Override
						public void onNoticeResult(View v) {
							// The dialog is dismissed on any button, but only the left button
							// closes the popup with CANCEL.
							util.showNoticeDialog().dismiss();
							if(v.getId() == R.id.noticeLeft){
								
								setResult(CANCEL);
								finish();
							}
						}
					};					

					util.showNoticeDialog().setCancel(false)
					.setText(R.string.strSystemError)
					.setLeftButton(R.string.strDone,listener).show();
				}
			}
		});
		
		
		termsDone.setOnClickListener(this);
		termsCancel.setOnClickListener(this);
		detail.setOnClickListener(this);

	}

	@Override
	public void displayLoad() {

	}



}
