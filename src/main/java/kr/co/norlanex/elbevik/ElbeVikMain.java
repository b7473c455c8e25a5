/*
 * Main home screen activity. On creation it takes shared state from the Norlanex base, plays the
 * start sound and login toast once per launch, then builds the screen through refreshLayout. When
 * no page data came in, it requests MAIN_V2, and onNetworkResult stores the reply in pageData and
 * rebuilds; this time the reply is parsed into a PLAYLIST, an optional banner and the metro tiles.
 * A PopupInfo block in the data opens the popup activity, and only when there is none is the cast
 * listener registered, whose device-detected callback may show a one-time cast showcase. Clicks,
 * kids-lock results and other API replies route to other pages.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import kr.co.norlanex.elbevik.chromecast.CastConsumer;
import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.control.DownLoadControl;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.PLAYLIST;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.Section;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;
import kr.co.norlanex.elbevik.view.PororoToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVikMain extends Norlanex implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private Norlanex.PAGE pageType;
    private Intent intent;
    /**
     * Raw MAIN_V2 JSON text, null until the base class supplies it or a reply arrives; showPopUp
     * and onNetworkResult both overwrite it.
     */
    private String pageData;
    private String titleData;
    private AppInfo appInfo;
    private LoginInfo loginInfo;
    private PagerAdapter adapter = null;
    private SysUtil util;
    /**
     * Null until refreshLayout has parsed page data, which is why onPause, onResume and
     * onActivityResult check it before use.
     */
    private PLAYLIST playList;
    private RelativeLayout kakaoLinkLayout;
    private NoticeDialog dialog;
    private NavigationBar navigation;
    private ShowcaseView ftu;
    private PororoSdkManager sdk;
    private ElbeVikCastManager mCastManager;
    
    @Override
    public void onBackPressed() {
        // Only the main page asks for confirmation; every other page type goes to the default back
        // handling.
        switch(pageType) {
            case MAIN_PAGE :
                final NoticeDialog.OnNoticeListener listener = new NoticeDialog.OnNoticeListener() {
                    @Override
                    public void onNoticeResult(View view) {
                        dialog.dismiss();
                        // Both buttons dismiss the dialog; only the left (OK) button closes the
                        // SDK session and calls finishPage with MANAGER_ACTIVITY.
                        if(view.getId() == R.id.noticeLeft) {
                            sdk.close();
                            finishPage(MANAGER_ACTIVITY, true);
                        }
                    }
                };
                dialog = new NoticeDialog(this);
                dialog.setText(R.string.strExit);
                dialog.setLeftButton(R.string.strOk, listener);
                dialog.setRightButton(R.string.strCancel, listener);
                dialog.show();
                break;
            default :
                super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Shows the cast-button showcase at most once: ftu must be null, the SDK level at least
     * HONEYCOMB, and CastInfo's stored flag still false. The cast item is looked up in the
     * navigation toolbar's menu, and the showcase targets its action view only when that view is a
     * MediaRouteButton.
     */
    public void showFtu(MenuItem mediaRouteMenuItem) {
        Logger.debug(Logger.DEBUG.DEBUG, "showFtu s");
        final boolean shownFtu = CastInfo.getInstance().isFtu(this);
        final boolean isJELLY_BEAN = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
        
        if(ftu == null && isJELLY_BEAN && !shownFtu) {
            // The flag is stored before the action view is checked. If the toolbar's menu has no
            // cast item or its view is not yet a MediaRouteButton, the showcase is skipped and is
            // not tried again.
            CastInfo.getInstance().setFtu(this);
            Toolbar toolBar = navigation.getToolBar();
            MenuItem mediaRouteMenuItemTmp = toolBar.getMenu().findItem(R.id.media_route_menu_item);
            View menuView = mediaRouteMenuItemTmp != null ? mediaRouteMenuItemTmp.getActionView() : null;
            if (menuView != null && menuView instanceof MediaRouteButton) {
                new ShowcaseView.Builder(this)
                        .setTarget(new ViewTarget(menuView))
                        .setContentTitle(R.string.touch_to_cast_tv)
                        .build();
            } 
        }        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(Logger.DEBUG.DEBUG, "elbeVikMain onCreate start");
        
        // Read before refreshLayout, which uses appInfo and sdk to build the MAIN_V2 request and
        // util in showPopUp.
        pageType = getPageType(); 
        pageData = getPageData();
        titleData = getTitleData();
        appInfo = getAppInfo();
        loginInfo = getLoginInfo();
        util = getUtil();
        sdk = getSdk();
        mCastManager = getCastManager();
        
        CastInfo.getInstance().taskHistoryClear();
        
        // A non-empty download queue with no active download only produces a short notice here.
        if(downLoad != null) {
            if(downLoad.getDownLoadQueSize() > 0 && !DownLoadControl.isDownLoading()) {
                Toast.makeText(this, R.string.noticeStrDownload, Toast.LENGTH_SHORT).show();
            }
        }
        
        // Define.appStated is process-wide, so the login toast and start BGM play once per launch.
        // ElbeVikManager.finishApp sets it back to false.
        if(Define.appStated == false) { // show App Start... 
            if(getLoginInfo().isLogin()) {
                // showToast may return null; then the login message is skipped but the start BGM
                // still plays and the flag is still set.
                PororoToast toast = showToast();
                if(toast != null) {
                    Spanned msg = util.getHtmlString(String.format(getString(R.string.strLoginSuccess), loginInfo.getEmail()));
                    toast.loginShowMsg(msg); // auto-login play
                }
            }
            bgmPlayer.appStartPlay();
            Define.appStated = true;
        }
        
        // Cleared before the first layout so that the next displayLoad binds the pager instead of
        // sending a new MAIN_V2 request.
        callRefresh = false;
        refreshLayout(true);
        
        isHighRankActivite = true;
        isHomebtnStart = false;
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Before the first successful parse playList is null, so the animation calls here and in
        // onResume are skipped.
        if(playList != null) playList.animationStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(playList != null) playList.animationStart();
    }

    private void refreshLayout() {
        refreshLayout(false);
    }
    
    /**
     * Rebuilds the whole screen for pageType. With no data it builds a MAIN_V2 request: the call
     * from onCreate sends it, while a later call, made after a reply still left pageData null,
     * hands the request to networkError instead of sending it again.
     */
    private void refreshLayout(boolean isOncreate) {
        setContentLayout(pageType);
        // data seting 
        if(pageData == null) {
            NetDto dto = new NetDto(NetDto.API.MAIN_V2);
            dto.setMain(true, appInfo.getLastNid(),sdk.getDeviceId(),false);
            if(isOncreate) httpRequest(dto);
            else networkError(dto);
        } else {
            
            // Data that dataSetMainV2 cannot parse takes the same networkError path and returns
            // before any view is built.
            try {
                dataSetMainV2(pageData);
            } catch (JSONException e) {
                NetDto dto = new NetDto(NetDto.API.MAIN_V2);
                dto.setMain(true, appInfo.getLastNid(),sdk.getDeviceId(),false);
                networkError(dto);
                return;
            }
            
            // Order matters: navigation must be set before MainSetV2 checks it, and playList must
            // exist before metroLoad posts addMetroView.
            navigation = this.getNavigationBar();
            playList = new PLAYLIST(this, navigation);
            playList.makeLayout(this.getContentData());
            playList.loadLayout();
            playList.animationStart();
            navigation.setPageType(this, pageType);
            MainSetV2(pageData);
            
            // showPopUp returns true only after launching the popup activity; in that case the
            // cast listener is not registered by this pass.
            boolean hasPopUp = showPopUp(pageData);
            if(!hasPopUp) {
                mCastManager.setOnVideoCastConsumerListener(onVideoCastConsumerListener);
            }
        }
    }
    
    /**
     * Marks the navigation as the content page and shows a banner when Result.BannerInfo is
     * present and not null. Null data, bad JSON, or a missing ImageUrl or TargetUrl ends in the
     * catch, which only logs; metroLoad still runs because it sits after the try.
     */
    private void MainSetV2(String pageData) {
        final boolean ENABLE = true;
        Logger.debug(Logger.DEBUG.DEBUG, "MainSetV2 : " + pageData);
        
        if(navigation != null) {
            navigation.setNavigationPage(new Section(NavigationBar.NAVIGATION.CONTENT));
            
            JSONObject result;
            
            try {
                if(pageData == null) {
                    throw new JSONException("json is Null");
                }

                JSONObject json = new JSONObject(pageData);
                JSONObject jsonResult = json.getJSONObject("Result");
                boolean hasBanner = !jsonResult.isNull("BannerInfo") && ENABLE;
                
                if(hasBanner) {
                    result = jsonResult.getJSONObject("BannerInfo");
                    if(result != null) {
                        String imgUrl = result.getString("ImageUrl");
                        String targetUrl = result.getString("TargetUrl");
                        navigation.showForumView(imgUrl, targetUrl);
                    }
                }
            } catch(Exception e) {
                Logger.e("JSONException", e);
            }
        }
        
        metroLoad();
    }
    
    /**
     * The spinner is shown first. The worker thread only posts back to the UI thread, so
     * addMetroView and hiddenProgress run later on the UI thread, once the current message has
     * finished.
     */
    private void metroLoad() {
        showProgress();
        new Thread() {
            @Override
            public void run() {
                super.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playList.addMetroView();
                        hiddenProgress();
                    }
                });
            }
            
        }.start();
    }
    
    /**
     * Calls util.deleteImg with "popup", then looks for Result.PopupInfo. When it is found,
     * pageData is replaced by the re-serialised JSON, the clicked state is reset, and the popup
     * activity opens as an IMAGE popup with the PopupInfo object as its text. Null data, malformed
     * JSON or a missing Result is logged and returns false.
     */
    private boolean showPopUp(String data) {
        util.deleteImg("popup");
        
        ElbeVikPopUp.POPUP popupType = ElbeVikPopUp.POPUP.IMAGE;
        JSONObject result = null;
        boolean hasPoupinfo = false;
        try {
            if(data == null) {
                throw new JSONException("json is Null");
            }

            boolean showPopup = false;
            JSONObject json = new JSONObject(data);
            JSONObject jsonResult = json.getJSONObject("Result");
            hasPoupinfo = !jsonResult.isNull("PopupInfo");
            
            if(hasPoupinfo) {
                showPopup = true;
                result = jsonResult.getJSONObject("PopupInfo");
                json.remove("PopupInfo");
                pageData = json.toString();
                setClicked(false);
            }
            
            if(showPopup) {
                loadPopUpPage(POPUP_ACTIVITY, pageType, popupType, hasPoupinfo ? result.toString() : null,  false);
                return true;
            }
        } catch(JSONException e) {
            Logger.e("JSONException", e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only kids-lock results are handled. On RESULT_OK the PAGE_TYPE extra chooses where to go
        // next; any other result code only shows a failure toast.
        if(requestCode == KIDSLOCK_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                // This local hides the field; the comparison below uses this.pageType to reach the
                // field.
                Norlanex.PAGE pageType = (Norlanex.PAGE) data.getSerializableExtra("PAGE_TYPE");
                switch(pageType) {
                    case MAIN_LIST_PAGE : 
                    case FAVORITE_PAGE : 
                        // Edit mode opens only when the returned page type equals this activity's
                        // own page type.
                        if(this.pageType == pageType) {
                            if(playList != null)playList.callEditMode(true);
                        }
                        break;
                    case STORE : 
                        Logger.debug(Logger.DEBUG.DEBUG, "elbeVikMain -> onActivityResult() case STORE");
                        // Every navigation case below calls callRefresh(true) before opening the
                        // next page, except PLAYSTORE_SUBSCRIPTION.
                        callRefresh(true);
                        storePage(false);
                        break;
                    case PLAYSTORE_SUBSCRIPTION :
                        loadPage(PayMentPlayStore.class, PAGE.PLAYSTORE_SUBSCRIPTION, false);
                        break;
                    case DOWNLOAD_STATUS_PAGE :
                        callRefresh(true);
                        loadPage(DOWNLOAD_ACTIVITY, PAGE.DOWNLOAD_STATUS_PAGE, false);
                        break;
                    case SETTING_PAGE :
                        callRefresh(true);
                        loadPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, false);
                        break;
                    case SETTING_PAGE_LOGIN :
                        callRefresh(true);
                        loadPopUpPage(POPUP_ACTIVITY, getPageType(), ElbeVikPopUp.POPUP.LOGIN, null, false); 
                        break;
                }
            } else {
                String msg = getString(R.string.strKidsLockFail);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void displayLoad() {
        // With the refresh flag clear, it sets the flag (inside this branch the toggle always
        // yields true), binds the pager when an adapter exists and reloads the navigation. The
        // pager opens at lastPage, or at defaultPage when lastPage is -1: lastPage -1 with
        // defaultPage 2 selects item 2. With the flag set, it sends a MAIN_V2 request instead, and
        // the reply rebuilds the screen through onNetworkResult.
        if(!callRefresh) {
            callRefresh = callRefresh ? false : true;
            if(adapter != null) {
                int i = lastPage != -1 ? lastPage : defaultPage;
                pager.setOnClickListener(this);
                pager.setOnPageChangeListener(this);
                pager.setAdapter(adapter);
                pager.setCurrentItem(i); // Pager switching init
            }
            
            if(navigation != null) {
                navigation.reload();
            }
        } else {
            NetDto dto = new NetDto(NetDto.API.MAIN_V2);
            dto.setMain(true, appInfo.getLastNid(),sdk.getDeviceId(),false);
            httpRequest(dto);
        }
    }

    @Override
    public void onClick(final View v) {
        // Every click plays the touch sound before the id is checked.
        BGMPlayer.eventSound(this, BGMPlayer.TOUCH);
        int pos;
        
        switch(v.getId()) {
            case R.id.btnExit :
                kakaoLinkLayout.setVisibility(View.GONE);
                break;
            case R.id.leftArrow :
                // Arrow buttons carry the current page index as an Integer tag. Left steps down
                // but stops at 0: tag 2 gives 1, and tag 0 stays 0.
                pos = (Integer) v.getTag();
                if(pos > 0) pos--;
                else pos = 0;
                pager.setCurrentItem(pos);
                break;
            case R.id.rightArrow :
                pos = (Integer) v.getTag();
                if(pager != null ) {
                // The bound is the adapter's count when an adapter exists, otherwise the pager's
                // child count. A tag below the bound goes up by one, and any other tag becomes the
                // bound: with 4 pages, tag 1 gives 2 and tag 4 gives 4.
                int size = pager.getChildCount();
                if(adapter != null) {
                    size = adapter.getCount();
                }
                    if(pos < size) pos++;
                    else pos = size;
                    pager.setCurrentItem(pos);
                }
                break;
            case R.id.kakaoLink :
                callRefresh(false);
                loadPopUpPage(POPUP_ACTIVITY, getPageType(), ElbeVikPopUp.POPUP.KAKAO, Define.kakaoImg, false);
                break;
        }
    }
    
    @Override
    public boolean onNetworkResult(NetDto dto) {
        // On success the API picks the next step. MAIN_V2 stores the reply and rebuilds this
        // screen. The other listed APIs hide progress, call callRefresh(true) and open a content
        // page with the reply as its data. A failed result goes to networkError, and the spinner
        // is hidden again at the end on every path.
        boolean result = super.onNetworkResult(dto);
        if(result) {
            switch(dto.getApi()) {
                case MAIN_V2 :
                    String resData = dto.getResultMsg();
                    pageData = resData;
                    refreshLayout();
                    break;
                case SEASON :
                    hiddenProgress();
                    callRefresh(true);
                    loadPage(CONTENT_ACTIVITY, PAGE.MAIN_SEASON_PAGE, dto.getResultMsg(), false);
                    break;
                case VIDEO :
                    hiddenProgress();
                    callRefresh(true);
                    // VIDEO is the only case that uses loadResultPage, passing the dto's title and
                    // EPISODE_REQUEST_CODE.
                    loadResultPage(CONTENT_ACTIVITY, PAGE.MAIN_LIST_PAGE, dto.getResultMsg(), dto.getTitleData(), EPISODE_REQUEST_CODE);
                    break;
                case FAVORITE :
                    hiddenProgress();
                    callRefresh(true);
                    String title = getString(R.string.titleStrBookMark);
                    loadPage(CONTENT_ACTIVITY, PAGE.FAVORITE_PAGE, dto.getResultMsg(), title, false);
                    break;
                case FAMILY_APPS :
                    hiddenProgress();
                    callRefresh(true);
                    loadPage(CONTENT_ACTIVITY, PAGE.MAIN_FAMILY_PAGE, dto.getResultMsg(), false);
                    break;
                case MYMAIN :
                    hiddenProgress();
                    callRefresh(true);
                    loadPage(CONTENT_ACTIVITY, PAGE.MYROOM_PAGE, dto.getResultMsg(), false);
                    break;
                default :
                    break;
            }
        } else {
            networkError(dto);
        }
        hiddenProgress();
        return result;
    }

    /**
     * The three page-change callbacks are required by ViewPager.OnPageChangeListener and do
     * nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int pos) {
        
    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2) {
        
    }

    @Override
    public void onPageSelected(int pos) {
        
    }
    
    /**
     * Registered only from refreshLayout when no popup was shown. Every callback only logs except
     * onCastDeviceDetected, which may trigger the cast showcase.
     */
    private CastConsumer.VideoCastConsumerListener onVideoCastConsumerListener = new CastConsumer.VideoCastConsumerListener() {
        @Override
        public void onFailed(int resourceId, int statusCode) {
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer onFailed : [" + resourceId + "] ["+ statusCode + "]");
        }

        @Override
        public void onDisconnected() {
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer onDisconnected");
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer onApplicationDisconnected : [" + errorCode + "]");
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + appMetadata.getName() + "]");
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + appMetadata.getApplicationId() + "]"); 
            Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + sessionId + "]" + " wasLaunched [" + wasLaunched + "]");
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated(MediaInfo info) {
            if(info != null) { 
                Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + info.getContentId() + "]");
                Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + info.getContentType() + "]");
                Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer [" + info.getStreamDuration() + "]");
                
                MediaMetadata metadata = info.getMetadata();
                Logger.debug(Logger.DEBUG.DEBUG, "PlayConsumer KEY_STUDIO : [" + metadata.getString(MediaMetadata.KEY_STUDIO) + "]");
            }
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            // The check runs 100 ms later through a Handler bound to the callback thread's looper.
            // It goes to showFtu only when the cast manager exists and its media-route item is
            // present and visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCastManager != null) {
                        MenuItem mediaRouteMenuItem = mCastManager.getMediaRouteMenuItem();
                        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                            showFtu(mediaRouteMenuItem);
                        }
                    }
                }
            }, 100); 
        }
    };
}
