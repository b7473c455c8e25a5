/*
 * Hosts the upload screen and delegates its work to an UPLOAD controller. onCreate gives the
 * controller the page data, sets the layout and names the navigation bar. displayLoad makes the
 * controller load its page, and activity results are passed to it.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.UPLOAD;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

public class ElbeVikUpload extends Norlanex {

	private Intent intent;
	private AppInfo appInfo;
	private SysUtil util;
	private LoginInfo loginInfo;
	private PagerAdapter adapter = null;
	private PororoSdkManager sdk;

	private PAGE pageType;	
	private UPLOAD upLoad;

	private String pageData;

	private NavigationBar navigation;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		init();
		pageType = this.getPageType();
		pageData = this.getPageData();
		upLoad = new UPLOAD(this);
		// The data is handed over before the layout is set, so UPLOAD holds it before any loadPage
		// call.
		upLoad.setData(pageData);
		setContentLayout(pageType);
		navigation = this.getNavigationBar();
		if(navigation != null){
			navigation.setPageType(this, pageType);
		}
		navigation.setNavigationTitle(getString(R.string.titleUCC));
	}

	private void init() {
	
		appInfo = this.getAppInfo();
		loginInfo = this.getLoginInfo();
		util = this.getUtil();
		sdk =  this.getSdk();
	}


	@Override
	public void displayLoad() {

		refreshLayout();
	}


	private void refreshLayout(){
		upLoad.loadPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the base handling, each result goes to UPLOAD with its request code, result code
		// and data unchanged.
		if(upLoad != null){
			upLoad.onActivityResult(requestCode, resultCode, data);
		}
	}



}
