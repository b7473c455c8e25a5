/*
 * Builds and drives the toolbar of a Norlanex activity. setToolBar finds the toolbar, has
 * setTitleUi inflate a title layout chosen by page type and attach it through setToolBarView,
 * picks a background, then installs the toolbar as the support action bar. onCreateOptionsMenu
 * separately inflates a page-specific right-hand menu and hooks its buttons to this object. Taps
 * on title and menu buttons, and touches on the forum image, reach onClick, which opens pages
 * through the activity or sends requests whose replies return through onNetworkResult. The
 * activity and page type are shared fields; resource, util and the other helpers exist only when
 * the constructor got a non-null activity.
 */
package kr.co.norlanex.elbevik.view;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.SETTING;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.Section;
import kr.co.norlanex.elbevik.util.BitmapCache;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener, touch listener for the forum image and network listener,
 * so every callback sees the same norlanex and pageType fields.
 */
public class NavigationBar implements View.OnClickListener, View.OnTouchListener, Network.OnNetworkListener {

	private AppInfo appInfo;
	private LoginInfo loginInfo;
    private View navigationView;
    /**
     * The view that setToolBarView last added to the toolbar, kept so the next call can remove it
     * before adding a replacement.
     */
    private View toolBarView;
    private RelativeLayout titleView;
    private Resources resource;
    
    private Norlanex norlanex;
	private ImageButton autoPlay;
	/**
	 * Found by menuBtnSetting inside the default menu's action view; stays null on pages whose
	 * menu never goes through that branch.
	 */
	private ImageButton rightBtn;
	private ImageButton leftBtn;
	private ActionBar actionBar;
    /**
     * Reached only from onEditMode when the STORE coupon button is tapped; a null listener makes
     * that tap do nothing.
     */
    private OnNavigationListener listener;
    /**
     * Taken from the activity in init, re-read in onCreateOptionsMenu and replaced by setPageType;
     * setToolBar and menuBtnSetting read this copy, while onClick asks the activity directly.
     */
    private Norlanex.PAGE pageType;
    private DownLoadCount countView;
    private BitmapCache cache;
    private SysUtil util;
    private Toolbar toolBar;
    private FishCount fishCountView;
    private ImageButton homeBtn;
    /**
     * Found only in the MAIN_PAGE title layout, so showForumView does nothing on other pages.
     */
    private ImageView forumView;
    private ImageView forumView2;


	@SuppressLint("InflateParams")
	public NavigationBar(Norlanex appCompat) {
        // With null, no fields are set. Methods that check norlanex do nothing, and the others fail
        // until setPageType supplies an activity; the fields set by init stay null.
        if(appCompat != null ) {
            this.norlanex = appCompat;
        	init(appCompat);
        }
    }

	/**
	 * Only MAIN_SEASON_PAGE and the default text layout go through navigationButtonStyle;
	 * MAIN_PAGE and PLAYER leave leftBtn and homeBtn as an earlier call left them. A null page
	 * changes nothing, so navigationView keeps the previous layout.
	 */
	public void setTitleUi(Norlanex.PAGE page) {
		Logger.debug(Logger.DEBUG.DEBUG, "pororoToolbar -> setTitleUi START");
        Logger.debug(Logger.DEBUG.DEBUG, "pororoToolbar -> setTitleUi pageType : " + page);
		if (page != null)  {
        	// Inflating with a null root yields no layout params from a parent, which is why each
        	// branch sets MATCH_PARENT width and WRAP_CONTENT height itself.
        	LayoutInflater inflater = norlanex.getLayoutInflater();
	        if (page != null) {
			    switch (page) {
			    case MAIN_PAGE:
			        navigationView = inflater.inflate(R.layout.navigation_title_main, null);
			        navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			        forumView = (ImageView) navigationView.findViewById(R.id.Forums);

                    // The forum image stays hidden until showForumView finishes loading its
                    // picture; the touch listener supplies the pressed tint and fires onClick on
                    // release.
                    forumView.setVisibility(View.GONE);
                    ImageView imgTitle = (ImageView) navigationView.findViewById(R.id.mainLogo);
                    forumView.setOnTouchListener(this);
                    ImageView imgTitle2 = (ImageView) navigationView.findViewById(R.id.titleImg);
			        break;

                case MAIN_SEASON_PAGE:
			    	navigationView = inflater.inflate(R.layout.navigation_title_img, null);
			    	navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    navigationButtonStyle(page, navigationView);
                    break;
                case PLAYER:
                    navigationView = inflater.inflate(R.layout.navigation_title_player, null);
                    navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    break;
                default:
                	navigationView = inflater.inflate(R.layout.navigation_title_txt, null);
			    	navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    navigationButtonStyle(page, navigationView);
			        break;
				}
	        	// Replaces any title view this object attached earlier; nothing happens if
	        	// setToolBar has not yet found the toolbar.
	        	setToolBarView(navigationView);
	        }
	   	}
	}

	/**
	 * Re-reads the page type from the activity first, so menuBtnSetting works on the current page.
	 * Returns true in every case, including a null page, where the menu is left without items.
	 */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		Logger.debug(Logger.DEBUG.DEBUG, "NavigationBar -> onCreateOptionsMenu start");
		pageType = norlanex.getPageType();
        Logger.debug(Logger.DEBUG.DEBUG, "NavigationBar -> onCreateOptionsMenu start MAIN_PAGE :" + pageType);
        if (pageType != null ) {
	        View view = null;
	        MenuItem item;
	        switch (pageType) {
            case MAIN_PAGE:
                inflater.inflate(R.menu.main, menu);
                item = menu.findItem(R.id.action_settings);
                view = MenuItemCompat.getActionView(item);
                ImageButton settingBtn = (ImageButton) view.findViewById(R.id.settingBtn);
                // The icon is chosen when the menu is built: a NOTICECOUNT of 0 gives setting_btn,
                // any other value such as 3 gives setting_btn_new, and a later change shows only
                // once the menu is recreated.
                settingBtn.setImageResource(Define.NOTICECOUNT == 0 ? R.drawable.setting_btn : R.drawable.setting_btn_new);
                settingBtn.setOnClickListener(this);

                ImageButton storeBtn = (ImageButton) view.findViewById(R.id.storeBtn);
                storeBtn.setOnClickListener(this);
                break;
	        // The item is looked up only for the log line; no listener is set on the player menu
	        // here.
	        case PLAYER:
	        	inflater.inflate(R.menu.player_right_btn, menu);
	        	item = menu.findItem(R.id.action_settings);
                Logger.debug(Logger.DEBUG.DEBUG, "NavigationBar -> onCreateOptionMenu item : " + item);
	        	break;	
	        // The action view is fetched but no button in it is hooked up here.
	        case PLAYSTORE_FISH:
	        case PLAYSTORE_SUBSCRIPTION:
            case STORE:
	        	inflater.inflate(R.menu.store, menu);
	        	item = menu.findItem(R.id.action_settings);
	        	view = MenuItemCompat.getActionView(item);
	            break;
	        case EXTERNAL_PLAYER:
	        	inflater.inflate(R.menu.external_web_right_btn, menu);
	        	item = menu.findItem(R.id.action_settings);
	        	break;
	        // All other pages share title_right_btn, whose rightBtn and autoPlay are set up per
	        // page by menuBtnSetting.
	        default:
	        	inflater.inflate(R.menu.title_right_btn, menu);
	            item = menu.findItem(R.id.action_settings);
	            view = MenuItemCompat.getActionView(item);
	            menuBtnSetting(view);
	        }
        }
        return true;
	}

	/**
	 * util and cache are used later by showForumView and the SEASON title image; loginInfo decides
	 * the settings and download taps in onClick; appInfo supplies the last nid for the home
	 * request.
	 */
	private void init(Norlanex appCompat) {
		pageType = appCompat.getPageType();
		resource = appCompat.getResources();
	    util = new SysUtil(appCompat);
	    loginInfo = new LoginInfo(appCompat);
        appInfo = new AppInfo(appCompat);
	    cache = BitmapCache.getInstance();
	}

	/**
	 * Both leftBtn and homeBtn ids must exist in the given view. The per-page switch runs first
	 * and the block after it overwrites visibility and listeners, so the switch's lasting effect
	 * is the images it assigns.
	 */
	private void navigationButtonStyle(Norlanex.PAGE page, View view) {
		leftBtn = (ImageButton) view.findViewById(R.id.leftBtn);
		homeBtn = (ImageButton) view.findViewById(R.id.homeBtn);

		switch(page) {
		case MAIN_SEASON_PAGE:
		case COUPON_LIST_PAGE:
		case MAIN_FAMILY_PAGE:
		case MYROOM_PAGE:	
			leftBtn.setVisibility(View.VISIBLE);
			homeBtn.setVisibility(View.VISIBLE);
			leftBtn.setImageResource(R.drawable.btn_back);
			homeBtn.setImageResource(R.drawable.btn_home);
			leftBtn.setOnClickListener(this);
			homeBtn.setOnClickListener(this);
			break;
		case MAIN_LIST_PAGE:
		case DOWNLOAD_LIST:
		case FAVORITE_PAGE:
			leftBtn.setVisibility(View.VISIBLE);
			homeBtn.setVisibility(View.VISIBLE);
			leftBtn.setImageResource(R.drawable.btn_back);

			homeBtn.setImageResource(R.drawable.btn_home);
			leftBtn.setOnClickListener(this);
			homeBtn.setOnClickListener(this);
			break;
		case STORE:
		case PLAYSTORE_FISH:
		case PLAYSTORE_SUBSCRIPTION:
		case SETTING_PROFILE_PAGE:
		case SETTING_SIGNOUT_PAGE:
		case SETTING_MEMEBER_PAGE:
		case SETTING_MODIFY_PAGE:
		case SETTING_INQURE_PAGE:
		case SETTING_PASSWORD_PAGE:
        case SETTING_PAGE:
        case DOWNLOAD_STATUS_PAGE:
        case PAYMENT_LIST:
        case UPLOAD_PAGE:
        case PAYMENT_COUPON:
        case TICKET_LIST:
        case PAYMENT_HELPER:
            leftBtn.setVisibility(View.VISIBLE);
            homeBtn.setVisibility(View.INVISIBLE);
			leftBtn.setImageResource(R.drawable.btn_back);
			leftBtn.setOnClickListener(this);
            homeBtn.setOnClickListener(null);
            // TICKET_LIST and STORE bring back the home button that this group hid.
            if (page == Norlanex.PAGE.TICKET_LIST) {
                homeBtn.setImageResource(R.drawable.btn_home);
                homeBtn.setVisibility(View.VISIBLE);
                homeBtn.setOnClickListener(this);
            } else if (page == Norlanex.PAGE.STORE) {
                homeBtn.setImageResource(R.drawable.btn_home);
                homeBtn.setVisibility(View.VISIBLE);
                homeBtn.setOnClickListener(this);
            }
		    break;
		// Leaves homeBtn as inflated; the block below then removes it for this page.
		case EXTERNAL_PLAYER:
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setImageResource(R.drawable.btn_back);
			leftBtn.setOnClickListener(this);
		    break;
		default:
			leftBtn.setVisibility(View.INVISIBLE);
			homeBtn.setVisibility(View.INVISIBLE);
			homeBtn.setOnClickListener(null);
            leftBtn.setOnClickListener(this);
		    break;
		}

        // Final layout: back button hidden, home button shown (except on the external player)
        leftBtn.setVisibility(View.GONE);
        leftBtn.setOnClickListener(null);
        homeBtn.setImageResource(R.drawable.btn_home);
        homeBtn.setVisibility(View.VISIBLE);
        homeBtn.setOnClickListener(this);

        if (page == Norlanex.PAGE.EXTERNAL_PLAYER) {
            homeBtn.setVisibility(View.GONE);
            homeBtn.setOnClickListener(null);
        }

	}

	/**
	 * The view is not used; the back and right buttons close the screen by finishing the activity,
	 * and a null activity makes the tap a no-op.
	 */
	private void onFinish(View v) {
		if (norlanex != null) {
            norlanex.finish();
		}
	}

    /**
     * Entered only from the STORE coupon listener in menuBtnSetting. A rightBtn id goes to the
     * registered listener, a leftBtn id finishes the activity, and any other id is ignored.
     */
    private void onEditMode(View v) {
        switch(v.getId()) {
            case R.id.rightBtn: 
                if (listener != null) {
                    listener.onNavigationEvent(v);
                }
                break;
            case R.id.leftBtn:
                onFinish(v);
                break;
        }
    }

	/**
	 * Handles replies to requests sent by httpRequest. A MAIN_V2 body loads the home page and a
	 * PURCHASELIST body opens the payment list page; a null result message is handed to
	 * networkError instead. Other APIs are ignored, and false is returned for every reply.
	 */
	@Override
	public boolean onNetworkResult(NetDto data) {
		switch(data.getApi()) {
		case MAIN_V2:
			String mainData = data.getResultMsg();
			if(mainData != null) {
				norlanex.loadHomePage(mainData);
			} else {
				norlanex.networkError(data);
			}
			break;
		case PURCHASELIST:
            String msg = data.getResultMsg();
            if (msg != null) {
                norlanex.loadPage(norlanex.PAYMENT_ACTIVITY, Norlanex.PAGE.PAYMENT_LIST, msg, true);
            } else {
            	norlanex.networkError(data);
			}
			break;
		default:
			break;
		}
		
		return false;
	}

	/**
	 * Each request uses a new Network with this as its listener. Progress is shown before sending;
	 * nothing is sent when norlanex is null.
	 */
	private void httpRequest(NetDto data) {
		if(norlanex != null) {
			norlanex.showProgress();
			Network net = new Network(norlanex);
			net.setOnNetworkListener(this);
			// The result comes back on this object through onNetworkResult because it was
			// registered as the listener just above.
			net.execute(data);
		}
	}

	@Override
	public void onNetworkCancel() {
		
	}
	
	/**
	 * Every recognised tap plays the touch sound before dispatching on the view id; with a null
	 * activity nothing runs, not even the sound.
	 */
	@Override
	public void onClick(View v) {
        if (norlanex != null) {
            BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
            Norlanex.PAGE page = norlanex.getPageType();
            switch(v.getId()) {
                case R.id.storeBtn:
                    // Store, and settings or downloads when logged in, open through loadResultPage
                    // with KIDSLOCK_ACTIVITY and KIDSLOCK_REQUEST_CODE rather than directly.
                    norlanex.loadResultPage(norlanex.KIDSLOCK_ACTIVITY, Norlanex.PAGE.STORE, Norlanex.KIDSLOCK_REQUEST_CODE);
                    break;
                case R.id.settingBtn:
                    // A logged-out user gets callRefresh(true) and the settings page opened at its
                    // login entry; a logged-in user gets callRefresh(false).
                    if (!loginInfo.isLogin()) {
                        norlanex.callRefresh(true);
                        norlanex.loadSettingPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, false, false);
                    } else {
                        norlanex.callRefresh(false);
                        norlanex.loadResultPage(norlanex.KIDSLOCK_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, Norlanex.KIDSLOCK_REQUEST_CODE);
                    }
                    break;
                case R.id.downLoadBtn:
                    if (!loginInfo.isLogin()) {
                        norlanex.callRefresh(true);
                        norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false);
                    } else {
                        Logger.debug(Logger.DEBUG.DEBUG, "NAVIGATIONber -> onclick dwonloadbtn");
                        norlanex.loadResultPage(norlanex.KIDSLOCK_ACTIVITY, Norlanex.PAGE.DOWNLOAD_STATUS_PAGE, Norlanex.KIDSLOCK_REQUEST_CODE);
                    }
                    break;
                // What this button does depends on the current page: PAYMENT_LIST moves to
                // download status, DOWNLOAD_STATUS_PAGE fetches the purchase list that
                // onNetworkResult then opens as PAYMENT_LIST, DOWNLOAD_LIST plays several items,
                // and other pages do nothing.
                case R.id.autoPlay:
                    if (page == Norlanex.PAGE.PAYMENT_LIST) {
                        norlanex.callRefresh(true);
                        norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY, Norlanex.PAGE.DOWNLOAD_STATUS_PAGE, true);
					} else if (page == Norlanex.PAGE.DOWNLOAD_STATUS_PAGE) {
                        NetDto data1 = new NetDto(NetDto.API.PURCHASELIST);
                        data1.setRange(10, 0);
                        httpRequest(data1);
                    } else if (page == Norlanex.PAGE.DOWNLOAD_LIST) {
                        norlanex.loadPlayMultiContent(null, false, false);
                    }
                    break;
                // On STORE the right button has its own listener from menuBtnSetting, so it goes
                // to onEditMode rather than here.
                case R.id.rightBtn:
                case R.id.leftBtn:
                    onFinish(v);
                    break;
                // On MAIN_SEASON_PAGE home just closes the screen; elsewhere it requests MAIN_V2
                // with the last nid and device id, and the reply loads the home page in
                // onNetworkResult.
                case R.id.homeBtn:
                    if (norlanex.getPageType() == Norlanex.PAGE.MAIN_SEASON_PAGE) {
                        norlanex.finish();
                    } else {
                        NetDto data = new NetDto(NetDto.API.MAIN_V2);
                        data.setMain(true, appInfo.getLastNid(), norlanex.getSdk().getDeviceId(), false);
                        httpRequest(data);
                    }
                    break;
                // The target URL is the tag set by showForumView; a null tag or one that is not a
                // String fails instanceof, so the tap is ignored.
                case R.id.Forums:
                    Object obj = v.getTag();
                    if (obj instanceof  String) {
                        String targetUrl = (String) obj;
                        norlanex.callRefresh(false);
                        norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE_ONLY, targetUrl, "", false);
                    }
                    break;
            }
        }
	}

	/**
	 * Reads the pageType field and is reached only from onCreateOptionsMenu after its null check.
	 * A null view leaves rightBtn and autoPlay unchanged.
	 */
	private void menuBtnSetting(View view) {
		if(view != null) {
			rightBtn = (ImageButton) view.findViewById(R.id.rightBtn);
	        autoPlay = (ImageButton) view.findViewById(R.id.autoPlay);

        switch(pageType) {
        case MAIN_SEASON_PAGE:
        case MAIN_FAMILY_PAGE:
        case MYROOM_PAGE:
    	        rightBtn.setVisibility(View.INVISIBLE);
    	        rightBtn.setOnClickListener(null);
		    break;
		case STORE:
		case SETTING_PROFILE_PAGE:
        case SETTING_SIGNOUT_PAGE:
        case SETTING_MEMEBER_PAGE:
        case SETTING_MODIFY_PAGE:
        case SETTING_INQURE_PAGE:
        case SETTING_PASSWORD_PAGE:
        case SETTING_PAGE:
        case DOWNLOAD_STATUS_PAGE:
        case PAYMENT_LIST:
        case UPLOAD_PAGE:
        case PAYMENT_COUPON:
        case TICKET_LIST:
        case PAYMENT_HELPER:
        	rightBtn.setVisibility(View.INVISIBLE);
        	rightBtn.setOnClickListener(null);

            // Of this group only STORE shows the right button, as a coupon icon routed to the
            // navigation listener.
            if (pageType == Norlanex.PAGE.STORE) {
                rightBtn.setImageResource(R.drawable.btn_coupon);
                rightBtn.setVisibility(View.VISIBLE);
                // This listener bypasses onClick, so it plays the touch sound itself.
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
                        onEditMode(v);
                    }
                });
            }
	        break;
		// List pages hide autoPlay and leave rightBtn as the menu layout defines it.
		case MAIN_LIST_PAGE:
		case DOWNLOAD_LIST:
		case FAVORITE_PAGE:
			autoPlay.setVisibility(View.GONE);
			break;
		default:
			rightBtn.setVisibility(View.INVISIBLE);
		    rightBtn.setOnClickListener(null);
		    break;
		}
		}
	}

	/**
	 * Returns true for every item, so the caller treats each selection as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
		if (id == R.id.media_route_menu_item) {

		}
		return true;
	}

	public void setOnNavigationListener(OnNavigationListener listener) {
		this.listener = listener;
	}

	/**
	 * Each counter is refreshed only if its view is set.
	 */
	public void reload() {
		if (fishCountView != null) {
			fishCountView.viewInvalidate(norlanex);
		}
		if (countView != null) {
			countView.downLoadInvalidate();
		}
	}

	/**
	 * FIXME 메트로 아이콘 설정 관련 확인필요
	 */
	public ImageButton getMetroEditBtn() {
		// Null until menuBtnSetting has run for a page using the default menu.
		return rightBtn;
	}

	/**
	 * Replaces only the activity and page; the helpers from init stay as they were, or null if the
	 * constructor got null. A later onCreateOptionsMenu overwrites this page type with the
	 * activity's own.
	 */
	public void setPageType(Norlanex norlanex, Norlanex.PAGE pageType) {
		this.norlanex = norlanex;
		this.pageType = pageType;
	}

    /**
     * The image loads through util with the shared cache and becomes visible only in the load
     * callback. The target URL is stored as the view's tag for onClick. IOException from the
     * loader is caught and logged here, not passed to the caller.
     */
    public void showForumView(String imgUrl, final String targetUrl) throws IOException {
        if (forumView != null && imgUrl != null) {
            forumView.setTag(targetUrl);
            try {
                util.getURLCacheThumbNail(forumView, imgUrl, cache, new SysUtil.OnImgListener() {
                    @Override
                    public void Event() {
                        Logger.debug(Logger.DEBUG.DEBUG, "EVENT");
                        forumView.setVisibility(View.VISIBLE);
                    }
                }, true);
            } catch (IOException e) {
                Logger.e("setAppImage", e);
            }
        }
    }

	/**
	 * Looks the title views up through the activity, so the attached title layout must contain
	 * them. Sections outside the five cases leave the title untouched.
	 */
	public void setNavigationPage(Section section) {
        switch (section.getPage()) {
            case FAVORITES:
            	TextView titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);
                titleTxt.setText(R.string.titleStrBookMark);
                titleTxt.setVisibility(View.VISIBLE);
                break;
            case FAMILYAPPS:
                titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);
                titleTxt.setText(R.string.titleStrFamilyApps);
                titleTxt.setVisibility(View.VISIBLE);
                break;
            case CONTENT:
                titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);
                titleTxt.setVisibility(View.GONE);
                break;
            case MYROOM:
                titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);
                try {
                    // getJSONObject throws if MyRoomInfo is missing, which lands in the catch
                    // below and shows the default room title.
                    JSONObject json = section.getProfileData().getJSONObject("MyRoomInfo");
                    // RoomName is used only when both Profile and RoomName are present and not
                    // null; any gap falls back to titleStrMyRoom.
                    if(!json.isNull("Profile")) {
                        json = json.getJSONObject("Profile");
                        if(!json.isNull("RoomName")) {
                            titleTxt.setText(json.getString("RoomName"));
                        } else {
                            titleTxt.setText(R.string.titleStrMyRoom);
                        }
                    } else {
                        titleTxt.setText(R.string.titleStrMyRoom);
                    }
                } catch (JSONException e) {
                    Logger.e("JSONException", e);
                    titleTxt.setText(R.string.titleStrMyRoom);
                }
            	titleTxt.setVisibility(View.VISIBLE);
                break;
            case SEASON:
                ImageView imgTitle = (ImageView) norlanex.findViewById(R.id.titleImg);
                
                util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
                util.getLocalImageBitmap(imgTitle, section.getTitleImg(),0);
                break;
        }
    }

   	public void setNavigationTitle(String titleData) {
        // Assumes the attached title layout has a titleTxt view.
        TextView titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);
        titleTxt.setText(titleData);
   	}

    /**
     * titleTxt is looked up before the switch, so it must exist even for values with no case;
     * FAVORITES, CONTENT, SEASON, FAMILYAPPS, MYROOM, VIDEO and MEMBER_MODIFY leave the text
     * unchanged.
     */
    public void setNavigationPage(NAVIGATION navi) {
        TextView titleTxt = (TextView) norlanex.findViewById(R.id.titleTxt);

        switch (navi) {
        case SETTING:
        	titleTxt.setText(R.string.titleStrSetting);
        	break;
        case MEMBER:
        	titleTxt.setText(R.string.titleStrMember);
        	break;
        case INQUIRY:
        	titleTxt.setText(R.string.titleStrInquiry);
        	break;
        case FINDPASSWD:
        	titleTxt.setText(R.string.titleFindPassword);
        	break;
        case MODIFY:
        	titleTxt.setText(R.string.titleModify);
        	break;
        case SIGNOUT:
        	titleTxt.setText(R.string.titleSignOut);
        	break;
        case PROFILE:
        	titleTxt.setText(R.string.titleProfile);
        	break;
        case PAYMENT:
        	titleTxt.setText(R.string.titlePayment);
        	break;
        case PAYMENT_LIST:
        	titleTxt.setText(R.string.titlePaymentList);
        	break;
        case PAYMENT_COUPON:
        	titleTxt.setText(R.string.titlePaymentCoupon);
        	break;
        case DOWNLOAD_STATUS:
            titleTxt.setText(R.string.strDownloadListTitle);
            break;
        case STORE:
            titleTxt.setText(R.string.titleTvStore);
            break;
        case TICKET_LIST:
            titleTxt.setText(R.string.titleTicketList);
            break;
        case TICKET_HELP:
            titleTxt.setText(R.string.titleTicketHelp);
            break;
        case PRESENT_LIST:
            titleTxt.setText(R.string.titleCouponList);
            break;
        }
    }

	public boolean isShowing() {
		// Reports false when the activity has no support action bar instead of failing.
		return norlanex.getSupportActionBar() == null ? false : norlanex.getSupportActionBar().isShowing();
	}

	/**
	 * Needs a non-null activity; with no support action bar it only logs.
	 */
	public void show() {
		Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> show start");
		Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> show norlanex.getSupportActionBar() : " + norlanex.getSupportActionBar());
		if (norlanex.getSupportActionBar() != null) {
			norlanex.getSupportActionBar().show();
		}
	}

	/**
	 * Needs a non-null activity; with no support action bar it only logs.
	 */
	public void hide() {
		Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> hide start");
		Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> hide norlanex.getSupportActionBar() : " + norlanex.getSupportActionBar());
		if (norlanex.getSupportActionBar() != null) {
			norlanex.getSupportActionBar().hide();
		}
	}

	public void setToolBarView(View view) {
		Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> setToolBarView start");
		Toolbar actionBar = getToolBar();
		if (actionBar != null) {
			Logger.debug(Logger.DEBUG.DEBUG, "navigationBar -> setToolBarView toolBar != null");
			// Removing first lets the same view be added to this toolbar again without the "child
			// already has a parent" error. The view added by the previous call is dropped as well.
			if (toolBarView != null) {
				actionBar.removeView(toolBarView);
			}
			actionBar.removeView(view);
			actionBar.addView(view);
			toolBarView = view;
		}
	}
	
	public Toolbar getToolBar() {
		return toolBar;
	}

	/**
	 * toolBar is stored before setTitleUi runs, because setTitleUi attaches its view through
	 * setToolBarView, which reads this field. PAYMENT_LIST and SETTING_PAGE get the shadowless
	 * background and other pages bg_title. If no toolbar is found, nothing is built or installed.
	 */
	public void setToolBar() {
		toolBar = (Toolbar) norlanex.findViewById(R.id.toolbar);
		if (toolBar != null) {
			setTitleUi(pageType);
		    Drawable draw;
		
		    if (pageType == Norlanex.PAGE.PAYMENT_LIST) {
		    	draw = 	resource.getDrawable(R.drawable.bg_title_noshadow);
		    } else if (pageType == Norlanex.PAGE.SETTING_PAGE) {
		    	draw = resource.getDrawable(R.drawable.bg_title_noshadow);
		    } else {
		    	draw = resource.getDrawable(R.drawable.bg_title);
		    }
	
		    // MAIN_PAGE and PLAYER keep the toolbar's own background and only clear the title
		    // view's, colour 0 being fully transparent; EXTERNAL_PLAYER keeps the toolbar
		    // background unchanged.
		    if (pageType == Norlanex.PAGE.MAIN_PAGE || pageType == Norlanex.PAGE.PLAYER) {
		    	navigationView.setBackgroundColor(0);
		    } else if (draw != null && pageType != Norlanex.PAGE.EXTERNAL_PLAYER){
		    	// View.setBackground exists only from API 16, so older devices use the deprecated
		    	// setBackgroundDrawable.
		    	if (Define.ANDROID_VERSION < 16) {
		    		toolBar.setBackgroundDrawable(draw);
		    	} else {
		    		toolBar.setBackground(draw);
		    	}
		    }
		
		    norlanex.pororoSetSupportActionBar(toolBar);
		}
	}

	/**
	 * Forum image touch event -> color filter
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for the forum image consumes the whole gesture, so onClick is called from
		// here and not by the framework; other views return false.
		boolean check = false;
		
		int action = event.getAction();
	      
	    switch (v.getId()) {
	    case R.id.Forums:
	    	ImageView logo = (ImageView) v;
			
	    	switch (action) {
          	case MotionEvent.ACTION_DOWN:
          		Logger.debug(Logger.DEBUG.JDS, "metro onTouch ACTION_DOWN");
			    	// While the finger is down the image is tinted with blackAlpha20 drawn over it
			    	// (SRC_ATOP).
			    	logo.setColorFilter(resource.getColor(R.color.blackAlpha20), PorterDuff.Mode.SRC_ATOP);
			    break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    	Logger.debug(Logger.DEBUG.JDS, "metro onTouch ACTION_CANCEL");
		    	logo.setColorFilter(null);
			    // Only a real release opens the forum; a cancelled gesture just clears the tint.
			    // Other actions, such as moves, change nothing.
			    if(MotionEvent.ACTION_UP == action) {
                    onClick(v);
			    }
			    break;
			}
	    	check = true;
	    	break;
	    }
		
		return check;
	}

	/**
	 * Navigation 영역의 버튼리스너
	 */
	public interface OnNavigationListener {
        /**
         * Called with the tapped view; here only the STORE coupon button reaches it.
         */
        public void onNavigationEvent(View v);
    }
	
	/**
	 * Title keys for setNavigationPage(NAVIGATION); several constants have no case there and leave
	 * the title as it was.
	 */
	public enum NAVIGATION {
		FAVORITES, CONTENT, SEASON, FAMILYAPPS, MYROOM, VIDEO, SETTING, MEMBER, MEMBER_MODIFY, INQUIRY, FINDPASSWD, MODIFY, SIGNOUT, PROFILE, PAYMENT, PAYMENT_LIST, TICKET_LIST, TICKET_HELP, PAYMENT_COUPON, DOWNLOAD_STATUS, STORE, PRESENT_LIST,
	}

}
