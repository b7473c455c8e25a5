/*
 * Drives the playlist screen: it finds a MetroLayout in the host Norlanex view, fills it with rows
 * of tiles built from Content lists, and routes tile events to page loads, HTTP requests and
 * popups. Content passes through norlanex.setContentData first and is then cut into LinearLayout
 * rows that are handed to metroList. makeLayout builds rows ahead of time and loadLayout attaches
 * them later, so makeLayout must run first for loadLayout to do anything. The download list takes
 * its own path through viewLocalFileLoad and refreshLayout, which store their result in
 * metroArray.
 */
package kr.co.norlanex.elbevik.control;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.MetroLayout;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONObject;

/**
 * Main Page : Playlist Screen
 */
public class PLAYLIST extends ViewController implements Metro.OnMetroViewListener {

    /**
     * Tile container looked up by R.id.metroList; it stays null until setMakeView runs with a
     * non-null norlanex, and only refreshLayout checks it for null before use.
     */
    private MetroLayout metroList;
    /**
     * Rows prepared by makeLayout and held until loadLayout attaches them; null before the first
     * makeLayout call.
     */
    private ArrayList<LinearLayout> layoutList;
    private final int ROW = 3;                  // 가로 3줄

    private Norlanex norlanex;
    private PororoSdkManager sdk;

    /**
     * Binds the host and its SDK manager, then looks up metroList through init.
     */
    public PLAYLIST(Norlanex norlanex, JSONObject jsonData) {
        super(norlanex);
        this.norlanex = norlanex;
        this.sdk = this.norlanex.getSdk();
        init();
    }

    /**
     * Same setup as the other constructor, with the navigation bar attached after the view lookup.
     */
    public PLAYLIST(Norlanex norlanex, NavigationBar navigation) {
        super(norlanex);
        this.norlanex = norlanex;
        this.sdk = this.norlanex.getSdk();
        init();
        setNavigation(navigation);
    }


    /**
     * Repeats the metroList lookup and returns this so calls can be chained.
     */
    public PLAYLIST init() {
        setMakeView();
        return this;
    }

    public void showProgress() {
        metroList.showProgress();
    }

    private void setMakeView() {
        // metroList is only assigned when norlanex is present.
        if (norlanex != null) {
            metroList = (MetroLayout) norlanex.findViewById(R.id.metroList);
        }
    }

    /**
     * Calls the inherited loadMetroView first, then asks metroList to load its content.
     */
    public void addMetroView() {
        loadMetroView();
        metroList.loadContent();
    }

    public void viewLoad(ArrayList<Content> data) {
        // Marks the screen as showing the non-local list before the content is stored.
        setLocalFileList(false);
        ArrayList<Content> listData = norlanex.setContentData(data);

        ArrayList<LinearLayout> layout = new ArrayList<LinearLayout>();
        // The loop ends only if the calls inside remove entries from listData; each pass picks a
        // layout type from the remaining items, fills one row from them and appends it.
        while(listData.size() != 0) {
            LinearLayout metro = getLayoutType(getType(listData));
            setMetroUi(metro, listData, false);
            layout.add(metro);
        }
        // Rows replace the container's list at once, unlike makeLayout, which only stores them.
        metroList.setLayoutList(layout);
    }

    public void makeLayout(ArrayList<Content> data) {
        setLocalFileList(false);
        ArrayList<Content> listData = norlanex.setContentData(data);

        // A new list is made on each call, so rows from an earlier makeLayout are dropped.
        layoutList = new ArrayList<LinearLayout>();
        while(listData.size() != 0) {
            LinearLayout metro = getLayoutType(getType(listData));
            setMetroUi(metro, listData, false);
            layoutList.add(metro);
        }
    }

    public void loadLayout() {
        // Does nothing until makeLayout has run; otherwise it looks up metroList again, attaches
        // the stored rows and then loads the content.
        if (layoutList != null) {
            setMakeView();
            metroList.setLayoutList(layoutList);
            addMetroView();
        }
    }

    public PLAYLIST viewLocalFileLoad(ArrayList<Content> data) {
        // Flags the list as local files, the counterpart of the false flag in viewLoad and
        // makeLayout.
        setLocalFileList(true);
        ArrayList<Content> listData = norlanex.setContentData(data);
        // With an empty list nothing is laid out and metroArray keeps its previous value.
        if (listData.size() != 0) {
            // The display height is passed to downLoadListLayout together with this as the tile
            // listener.
            int height = norlanex.getDisplayHeight();
            metroArray = metroList.downLoadListLayout(listData, height, this);
        }
        return this;
    }

    @Override
    public void refreshLayout() {
        if (metroList != null) {
            // Only the download list page reloads its data; on other pages the current edit mode
            // is just applied again.
            if (norlanex.getPageType() == Norlanex.PAGE.DOWNLOAD_LIST) {
                norlanex.showProgress();
                // Views are cleared and the progress shown on the calling thread before the worker
                // starts.
                metroList.removeAllViews();
                // 다운로드 목록 데이터(현재 상태의 리스트) 불러오기
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The worker stores the local content, then reads it back through
                        // getContentDataClone and rebuilds the rows off the UI thread.
                        norlanex.setContentData(norlanex.getLocalContentData());
                        ArrayList<Content> listData = norlanex.getContentDataClone();

                        metroArray = metroList.refreshListLayout(listData);
                        // View work after the rebuild is posted back through
                        // norlanex.runOnUiThread: views are added, the current edit mode is
                        // applied again, and the progress is hidden last.
                        norlanex.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addMetroView();
                                callEditMode(isEditMode());
                                norlanex.hiddenProgress();
                            }
                        });
                    }
                }.start();

            } else {
                callEditMode(isEditMode());
            }
        }
    }

    @Override
    public boolean onEvent(int mode, Content content, Metro view) {
        // The base handler decides whether the event counts; this method acts only when that
        // result is true and content is non-null, and it returns the result unchanged.
        boolean result = super.onEvent(mode, content, view);

        if (result && content != null) {
            // Branches on the item type; types without a case, such as 1 and 6, take no action.
            switch (content.getItemType()) {
                case 0:
                    // 페이지 이동
                    if("C".equals(content.getIPPrefix())) {
                        BGMPlayer.setIp(3);
                    } else if("T".equals(content.getIPPrefix())) {
                        BGMPlayer.setIp(2);
                        BGMPlayer.eventSound(norlanex, BGMPlayer.TAYO);
                    } else if("P".equals(content.getIPPrefix())) {
                        BGMPlayer.setIp(1);
                        BGMPlayer.eventSound(norlanex, BGMPlayer.PORORO);
                    }
                    // The season request is sent for every type 0 item, whatever its prefix.
                    NetDto dto = new NetDto(NetDto.API.SEASON);
                    dto.setPid(content.getId());            // 아이피 ID
                    norlanex.httpRequest(dto);
                    break;
                case 2:
                    norlanex.callRefresh(false);
                    norlanex.loadPlayMultiContent(content, view.isSingleMode(), false);       // 스트리밍 재생
                    break;
                case 3:
                    // 마이페이지 페이지 이동
                    if(loginInfo.isLogin()) {
                        NetDto dto1 = new NetDto(NetDto.API.MYMAIN);
                        dto1.setPostAppInfo(2, sdk.getDeviceId(), 3);
                        norlanex.httpRequest(dto1);
                    } else {
                        norlanex.loadSettingPage(norlanex.SETTING_ACTIVITY, Norlanex.PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, false, false);
                    }
                    break;
                case 4:
                    // 로그인 상태면 추천 리스트 요청, 아니면 로그인 팝업
                    if(loginInfo.isLogin()) {
                        NetDto dto2 = new NetDto(NetDto.API.FAVORITE);
                        norlanex.httpRequest(dto2);
                    } else {
                        norlanex.callRefresh(true);
                        norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN,  null, false);
                    }
                    break;
                case 5:
                    // 웹 페이지 이동
                    if(content != null && content.getVideoUrl() != null) {
                        norlanex.loadPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE, content.getVideoUrl(), content.getTitle(), false);
                    }
                    break;
                case 10:
                    // 가족 앱 페이지 이동
                    NetDto dto3 = new NetDto(NetDto.API.FAMILY_APPS);
                    norlanex.httpRequest(dto3);
                    break;
                case 7:
                    // 이벤트 > 안드로이드용(팝업)
                    if(content != null) {
                        try {
                            // Reading the popup JSON sits inside the try, so an exception there or
                            // while loading the popup shows a notice whose single Done button
                            // dismisses it.
                            String popup = content.getEventPopupJson();

                            // Click state and the refresh callback are reset before the event
                            // popup opens.
                            norlanex.setClicked(false);
                            norlanex.callRefresh(false);                      // 콜백처리 초기화
                            norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.EVENT, popup, false);
                        } catch (Exception ex) {
                            final NoticeDialog noticeDialog = norlanex.getUtil().showNoticeDialog();
                            noticeDialog.setText(norlanex.getResource().getString(R.string.strPlayServiceError))
                                    .setLeftButton(R.string.strDone, new NoticeDialog.OnNoticeListener() {
                                        @Override
                                        public void onNoticeResult(View v) {
                                            if (noticeDialog != null) noticeDialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                    break;

                case 8:
                    // 이미지 팝업
                    if(content != null) {
                        try {
                            // Same flow as type 7, but with the image popup JSON and the IMAGE
                            // popup kind.
                            String popup = content.getImagePopupJson();

                            norlanex.setClicked(false);
                            norlanex.callRefresh(false);                      // 콜백처리 초기화
                            norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.IMAGE, popup, false);
                        } catch (Exception ex) {
                            final NoticeDialog noticeDialog = norlanex.getUtil().showNoticeDialog();
                            noticeDialog.setText(norlanex.getResource().getString(R.string.strPlayServiceError))
                                    .setLeftButton(R.string.strDone, new NoticeDialog.OnNoticeListener() {
                                        @Override
                                        public void onNoticeResult(View v) {
                                            if (noticeDialog != null) noticeDialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                    break;

                case 9:
                    // Same steps as type 2: reset the refresh callback, then play the item in the
                    // tile's single or multi mode.
                    norlanex.callRefresh(false);
                    norlanex.loadPlayMultiContent(content, view.isSingleMode(), false);
                    break;

                case 11:
                    // 다운로드 목록 페이지 이동
                    if(loginInfo.isLogin()) {
                        norlanex.loadPage(norlanex.DOWNLOAD_ACTIVITY, Norlanex.PAGE.DOWNLOAD_LIST, false);
                    } else {
                        norlanex.callRefresh(true);
                        norlanex.loadPopUpPage(norlanex.POPUP_ACTIVITY, norlanex.getPageType(), ElbeVikPopUp.POPUP.LOGIN,  null, false);
                    }
                    break;
            }
        }

        return result;
    }

}
