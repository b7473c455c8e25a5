/*
 * Shows either the downloaded-files list as a metro view or the download status page, depending on
 * the page type given to the activity. onCreate caches the page type, SDK manager and helpers, and
 * arms callRefresh. displayLoad calls refreshLayout only while that flag is set, and both branches
 * of refreshLayout clear it, so the layout is built once. The list branch loads local content on a
 * background thread in metroLoad and adds the views on the UI thread.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.control.DOWNLOAD;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.PLAYLIST;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

public class ElbeVikDownLoad extends Norlanex implements View.OnClickListener
{
    private Intent intent;
    private PAGE pageType;
    private NavigationBar navigation;
    private PLAYLIST playList;
    private PororoSdkManager sdk;
    private SysUtil util;
    private DOWNLOAD downLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        pageType = getPageType();
        sdk = getSdk();
        util = getUtil();

        // Arms the first displayLoad so it builds the layout.
        callRefresh = true;
    }

    private void refreshLayout()
    {
Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikDownLOAD -> refreshLayout() START");

        setContentLayout(pageType);
        // The navigation bar is fetched only after the layout for this page type has been set.
        navigation = getNavigationBar();

        if (navigation != null)
            navigation.setPageType(this, pageType);

        switch (pageType)
        {
            // 다운로드 리스트 화면
            case DOWNLOAD_LIST :
Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikDownLOAD -> refreshLayout() DOWNLOAD_LIST");


                playList = new PLAYLIST(this, getNavigationBar());

                navigation.setNavigationTitle(getString(R.string.titleDownLoadList));
                // The navigation listener is attached before the list is loaded, unlike on the
                // content screen.
                navigation.setOnNavigationListener(playList);

                // Cleared so later displayLoad calls do not rebuild the list.
                callRefresh = false;

                metroLoad();

                break;
            // 다운로드 상태 화면
            case DOWNLOAD_STATUS_PAGE :


Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikDownLOAD -> refreshLayout() DOWNLOAD_STATUS_PAGE");

                downLoad = new DOWNLOAD(this);

                downLoad.viewDownLoadListLoad();

                downLoad.setDownLoadList();

                callRefresh = false;

                navigation.setNavigationPage(NavigationBar.NAVIGATION.DOWNLOAD_STATUS);

                break;


        }
    }

    /**
     * 다운로드 리스트 메트로 load
     */
    private void metroLoad()
    {

        showProgress();

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                ArrayList<Content> contentData = getLocalContentData();
                // Stored first so that getContentData returns this local list both here and in the
                // empty check on the UI thread.
                setContentData(contentData);
                playList.viewLocalFileLoad(getContentData());

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        playList.addMetroView();

                        hiddenProgress();

                        ArrayList<Content> content = getContentData();
                        // An empty local list shows a notice instead of a blank screen.
                        if (content == null || content.size() == 0)
                        {
                            util.showNoticeDone(R.string.strPlayListError);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikDownLOAD -> onActivityResult() START");

        // Only kids lock results are handled, and a failed or cancelled check is ignored without
        // any message.
        if (requestCode == KIDSLOCK_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                PAGE pageType = (PAGE)data.getSerializableExtra("PAGE_TYPE");
                switch (pageType)
                {
                   case DOWNLOAD_LIST :
                        // Edit mode opens only if this screen is the unlocked download list.
                        if (this.pageType == pageType)
                        {
Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikDownLOAD -> onActivityResult() this.pageType == pageType && playList != null");


                            if (playList != null)
                                playList.callEditMode(true);
                        }
                        break;
                    case DOWNLOAD_STATUS_PAGE :
                        callRefresh(true);
                        loadPage(DOWNLOAD_ACTIVITY, PAGE.DOWNLOAD_STATUS_PAGE, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void displayLoad()
    {
        // A cleared flag is not reset here, so after the first build later displayLoad calls do
        // nothing while it stays false.
        if (callRefresh)
        {
            refreshLayout();
        }
    }
}
