/*
 * Serves several settings screens, chosen by the page type taken from the base class. onCreate
 * sets the layout and navigation bar, and for member and profile pages builds a MEMBER or PROFILE
 * controller bound to this activity. displayLoad then wires the settings list or applies the
 * profile image. onActivityResult keeps the image path that displayLoad hands to PROFILE.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.MEMBER;
import kr.co.norlanex.elbevik.control.PROFILE;
import kr.co.norlanex.elbevik.control.SETTING;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

public class ElbeVikSetting extends Norlanex {

	private Intent intent;
	private SysUtil util;
	private PAGE pageType;
	private MEMBER member;
	
	private PROFILE profile;
	
	private ListView settingList;
	private SETTING settingView;
	private String pageData;
	private NavigationBar navigation;
	
	private String profileImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(Logger.DEBUG.DEBUG, "IMG RETURN : onCreate ["+profileImg+"]");
		
		pageType = this.getPageType();
		pageData = this.getPageData();
		intent = this.getIntent();
		// PAGE_POS defaults to 0, the first row, and is applied to the list in displayLoad.
		pagePosition = intent.getIntExtra("PAGE_POS",0);
		isPageResult = intent.getBooleanExtra("PAGE_RESULT",false);
		util = this.getUtil();
		
		
		setContentLayout(pageType);
		
		navigation = this.getNavigationBar();
		if(navigation != null){
			navigation.setPageType(this, pageType);
		}
		
		// Each member page keeps the object returned by its view...Load call, and only the modify
		// page receives pageData.
		switch (pageType) {
		case SETTING_MEMEBER_PAGE:			
			member = new MEMBER(this);
			member = member.viewMemberLoad();
			navigation.setNavigationPage(NavigationBar.NAVIGATION.MEMBER);
			break;
		case SETTING_INQURE_PAGE:
			member = new MEMBER(this);
			member = member.viewInquiryLoad();
			navigation.setNavigationPage(NavigationBar.NAVIGATION.INQUIRY);
			break;
		case SETTING_PASSWORD_PAGE:
			member = new MEMBER(this);
			member = member.viewFindPasswordLoad();
			navigation.setNavigationPage(NavigationBar.NAVIGATION.FINDPASSWD);
			break;		
		case SETTING_MODIFY_PAGE:
			member = new MEMBER(this);
			member = member.viewModifyLoad(pageData);
			navigation.setNavigationPage(NavigationBar.NAVIGATION.MODIFY);			
			break;	
		case SETTING_SIGNOUT_PAGE:
			member = new MEMBER(this);
			member = member.viewSignOutLoad();
			navigation.setNavigationPage(NavigationBar.NAVIGATION.SIGNOUT);
			break;
		case SETTING_PROFILE_PAGE:			
			if(profile == null)
			{
				setContentLayout(pageType);
				navigation.setPageType(this, pageType);
				profile = new PROFILE(this);
				profile = profile.viewProfileLoad();
				navigation.setNavigationPage(NavigationBar.NAVIGATION.PROFILE);
			}
			break;		
		
		default:
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/*
	 * 레이아웃 배치후
	 */
	@Override
	public void displayLoad() {
		
		switch (pageType) {		
	
		case SETTING_PROFILE_PAGE:
			// profileImg stays null until onActivityResult stores a path.
			profile.setProfileImage(profileImg);
			
			break;
		case SETTING_PAGE:
			settingList = (ListView) findViewById(R.id.setting_list);
			settingList.setScrollingCacheEnabled(false);
			settingList.setCacheColorHint(0x00000000);
			settingList.setFadingEdgeLength(0);
			settingView = (SETTING) findViewById(R.id.setting_view);
			settingView.setNorlanex(this);
			settingView.setListView(settingList);
			navigation.setNavigationPage(NavigationBar.NAVIGATION.SETTING);
			
			// The list scroll and the SETTING selection both use pagePosition, so the visible row
			// and the selected item match.
			settingList.setSelection(pagePosition);
			settingView.selectPosition(pagePosition);
			break;
		default:
			break;
		}		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(Logger.DEBUG.DEBUG, "IMG RETURN : onActivityResult");
		// 이미지 업로드시 리턴
		String imgPath = getUtil().resultComplete(this, requestCode, resultCode);
		// A null from resultComplete keeps the earlier path, so a result without an image does not
		// clear the profile image.
		if(imgPath ==null)
		{
			imgPath = this.profileImg;
		}
		profileImg = imgPath;
	}
		
	@Override
	public boolean onNetworkResult(NetDto netDto) {	
		boolean result=  super.onNetworkResult(netDto);
				
		// The progress indicator is hidden after the base handling, whatever result that handling
		// returns.
		hiddenProgress();		
		return result;
	}

}
