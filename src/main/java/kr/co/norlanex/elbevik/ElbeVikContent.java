/*
 * Shows one content screen: my room, a season or family-app pager, or a video or favourite metro
 * list, chosen by the page type the base activity supplies. onCreate caches the page type, page
 * data and title, and arms callRefresh. Each displayLoad then calls refreshLayout, which parses
 * the page data; when my room has no data, it requests it from the server and finishes in
 * onNetworkResult. callRefresh is shared with the base class: metro pages clear it, so the next
 * displayLoad skips one rebuild and re-arms it. Pager pages keep the current position in lastPage
 * and mirror it onto the arrow buttons, whose clicks move the pager.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.adapter.SeasonPagerAdapter;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.MYROOM;
import kr.co.norlanex.elbevik.control.PLAYLIST;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.Season;
import kr.co.norlanex.elbevik.share.Section;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVikContent extends Norlanex implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private Intent intent;
    /**
     * Read once in onCreate, it picks the branch taken by refreshLayout, arrowControl and
     * onActivityResult.
     */
    private PAGE pageType;
    private NavigationBar navigation;
    private PLAYLIST playList;
    private NoticeDialog dialog;
    /**
     * Raw response text for the page. For my room, null means the data must be fetched, and the my
     * room branch clears it after use so each later refresh fetches again.
     */
    private String pageData;
    private String titleData;
    /**
     * Set only for season and family pages and stays null otherwise, so arrowControl leaves the
     * other pages alone.
     */
    private PagerAdapter adapter = null;
    private SysUtil util;
    private PororoSdkManager sdk;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The playlist exists only after metroLoad has built a list or favourite page.
        if (playList != null)
        {
            playList.callImageLoadCancel();
            playList.destroyMetroLayout();
        }

        // Dismisses any progress indicator still shown by a pending request or by metroLoad.
        hiddenProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        navigation = getNavigationBar();

        pageType = getPageType();
        pageData = getPageData();
        titleData = getTitleData();
        util = getUtil();

        // Arms the first displayLoad so it builds the layout.
        callRefresh = true;
    }


    /**
     * 내방(full), 시즌(left/right), 비디오목록(metro), 북마크(metro) 전체적인 데이터를 반영한다.
     * 데이터는 NetDto message등 PAGETYPE별의 데이터가 getPageData() 존재하거나 없는경우 서버로부터 데이터를 가져와 재반영한다.
     */
    private void refreshLayout()
    {
        sdk = getSdk();

        // Without page data only my room can recover: it posts a MYMAIN request, and
        // onNetworkResult stores the reply in pageData and calls this method again. Other page
        // types show nothing.
        if (pageData == null)
        {
            // 내방 데이터가 없으면 서버에서 새로 가져온다.
            switch (pageType)
            {
                case MYROOM_PAGE :
                    NetDto dto = new NetDto(NetDto.API.MYMAIN);
                    dto.setPostAppInfo(2, sdk.getDeviceId(), 3);
                    httpRequest(dto);
                    callRefresh(true);
                    break;
            }
        }
        else
        {
            // Sets the layout for this page type before the branches below fill it.
            setContentLayout(pageType);

            if (navigation != null)
                navigation.setPageType(this, pageType);

            try
            {
                switch (pageType)
                {
                    case MYROOM_PAGE :
                        Logger.debug(Logger.DEBUG.DEBUG,"MYROOM DATA : "+ pageData);
                        if (pageData != null)
                        {
                            Section section = new Section(NavigationBar.NAVIGATION.MYROOM);
                            section.setProfileData(new JSONObject(pageData));

                            MYROOM myroom = new MYROOM(this);
                            myroom.setMyRoom(section);
                            navigation.setNavigationTitle(myroom.getMyRoomName());
                            // Clearing the data makes the next refresh go back to the server.
                            pageData = null;
                            callRefresh(true);
                        }
                        break;
                    case MAIN_SEASON_PAGE :
                        dataSetSeason(pageData);

                        // Navigation sections and seasons are read back after parsing. With no
                        // sections no adapter is built, and the first section otherwise becomes
                        // the navigation page.
                        ArrayList<Section> data = getNavigationData();
                        if (data != null && data.size() > 0)
                        {
                            ArrayList<Season> season = getSeasonData();
                            if (season != null)
                                adapter = new SeasonPagerAdapter(this, data, season);

                            navigation.setNavigationPage(data.get(0));
                        }
                        break;
                    case MAIN_FAMILY_PAGE :
                        dataSetFamilyApps(pageData);

                        data = getNavigationData();
                        if (data != null && data.size() > 0)
                        {
                            ArrayList<Season> season = getSeasonData();
                            if (season != null)
                                adapter = new SeasonPagerAdapter(this, data, season);

                            navigation.setNavigationPage(data.get(0));
                        }
                        break;
                    case MAIN_LIST_PAGE :
                        dataSetVideo(pageData);
                        navigation.setNavigationTitle(titleData);
                        metroLoad();
                        // Clearing the flag makes the next displayLoad skip the rebuild once and
                        // re-arm it, so the loaded metro view is kept.
                        callRefresh = false;
                        break;
                    case FAVORITE_PAGE :
                        dataSetFavorite(pageData);
                        navigation.setNavigationTitle(titleData);
                        metroLoad();
                        callRefresh = false;
                        break;
                }
            }
            catch (JSONException e)
            {
                // Malformed data leaves only the error notice; the pager step below still runs.
                Logger.e("JSONException", e);
                util.showNoticeDone(R.string.strSystemError);
            }

            if (pager != null)
            {
                // Local copy of the page to show: the page stored by onPageSelected, or
                // defaultPage while the field is still -1.
                int lastPage;
                if (this.lastPage != -1)
                    lastPage = this.lastPage;
                else
                    lastPage = defaultPage;

                pager.setOnClickListener(this);
                pager.setOnPageChangeListener(this);
                // The adapter is attached before setCurrentItem so the restored page is applied to
                // the new pages.
                pager.setAdapter(adapter);
                pager.setCurrentItem(lastPage);

                if ((pageType == PAGE.MAIN_PAGE) && (getNavigationData().size() > 0))
                    navigation.setNavigationPage(getNavigationData().get(lastPage));

                // Arrows are set directly for the restored page instead of waiting for a page
                // change callback.
                arrowControl(lastPage);
            }

        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops the animation that metroLoad started while the screen is not visible.
        if (playList != null)
            playList.animationStop();

    }

    /**
     * 메트로얼 화면의 데이터를 반영함.
     * 1.PLAYLIST 객체 생성하면서 생성자 참조.
     * 2. viewLoad로 데이터적용 객체
     * 3. Ui Thread로 전환하여 addMetroView()로 메트로 레이아웃 갱신 및 애니메이션 시작.
     * 4. navigation.lister에 Navigation 버튼(수정/완료 등등 의 이벤트적용)
     */
    private void metroLoad()
    {
        // The progress indicator stays up until the UI-thread step below finishes.
        showProgress();
        playList = new PLAYLIST(this, getNavigationBar());

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // Loading runs off the main thread; the view changes are posted back through
                // runOnUiThread because views may only be touched on the UI thread.
                playList.viewLoad(getContentData());

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playList.addMetroView();
                        playList.animationStart();

                        // The navigation listener is attached only once the metro view exists, so
                        // navigation buttons act on a loaded list.
                        navigation.setOnNavigationListener(playList);

                        hiddenProgress();

                        // 즐겨찾기 목록이 비어 있으면 안내 메시지를 표시한다.
                        if (pageType == PAGE.FAVORITE_PAGE)
                        {
                            ArrayList<Content> content = getContentData();
                            if (content == null || content.size() == 0)
                            {
                                util.showNoticeDone(R.string.strFavoriteListError);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Display Load method
     * 각 page type 별로 페이지 레이아웃을 다시 로드
     */
    @Override
    public void displayLoad()
    {
        // A cleared flag skips exactly one refresh and re-arms itself. For example, after a list
        // page sets it false, the next displayLoad returns and the one after that rebuilds.
        if (!callRefresh)
        {
            callRefresh = !callRefresh;
            return;
        }
        else
        {
            switch (pageType)
            {
                case MYROOM_PAGE :
                case MAIN_SEASON_PAGE :
                case MAIN_FAMILY_PAGE :
                case MAIN_LIST_PAGE :
                case FAVORITE_PAGE :
                    refreshLayout();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only kids lock results are handled here. The PAGE_TYPE extra tells which action the lock
        // was guarding.
        if (requestCode == KIDSLOCK_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                PAGE pageType = (PAGE)data.getSerializableExtra("PAGE_TYPE");
                switch (pageType)
                {
                    case MAIN_LIST_PAGE :
                    case FAVORITE_PAGE :
                        // Edit mode opens only if the unlocked list is the one on this screen.
                        if (this.pageType == pageType)
                        {
                            if (playList != null)
                                playList.callEditMode(true);
                        }
                        break;
                    case STORE :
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
                        loadPopUpPage(POPUP_ACTIVITY, pageType, ElbeVikPopUp.POPUP.LOGIN, null, false);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // Any result other than OK, including a cancel, only shows a short toast.
                String msg = getString(R.string.strKidsLockFail);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 1.HTTP NETWORKING 데이터 반환시 아래 데이터가 정상적인 경우 각 PAGETYPE별로 페이지 이동 및 데이터 설정.
     * 2. PAGETYPE 별로 한번더 세부처리함.
     */
    @Override
    public boolean onNetworkResult(NetDto dto)
    {
        // The base class decides success; on failure networkError receives the dto.
        boolean result = super.onNetworkResult(dto);
        hiddenProgress();
        if (result)
        {
            switch (dto.getApi())
            {
                case SEASON :
                    loadPage(CONTENT_ACTIVITY, PAGE.MAIN_SEASON_PAGE, dto.getResultMsg(), false);
                    break;
                case VIDEO :
                    loadResultPage(CONTENT_ACTIVITY, PAGE.MAIN_LIST_PAGE, dto.getResultMsg(), dto.getTitleData(), EPISODE_REQUEST_CODE);
                    break;
                case FAVORITE :
                    String title = getString(R.string.titleStrBookMark);
                    loadPage(CONTENT_ACTIVITY, PAGE.FAVORITE_PAGE, dto.getResultMsg(), title, false);
                    break;
                case FAMILY_APPS :
                    callRefresh(true);
                    loadPage(CONTENT_ACTIVITY, PAGE.MAIN_FAMILY_PAGE, dto.getResultMsg(), false);
                    break;
                case MYMAIN :

                    // When this screen is my room waiting for its data, the reply fills pageData
                    // and the layout is rebuilt in place. Otherwise a new my room page is opened
                    // with the reply.
                    if (pageType == PAGE.MYROOM_PAGE)
                    {
                        this.pageData = dto.getResultMsg();
                        Logger.debug(Logger.DEBUG.DEBUG, "MYROOM_PAGE NET: " + this.pageData);

                        refreshLayout();
                    }
                    else
                    {
                        hiddenProgress();
                        callRefresh(true);
                        loadPage(CONTENT_ACTIVITY, PAGE.MYROOM_PAGE, dto.getResultMsg(), false);
                    }

                    break;
            }
        }
        else
        {
            networkError(dto);
        }

        return result;
    }

    @Override
    public void onPageScrollStateChanged(int pos)
    {

    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int pos)
    {
        // Stored so a later refreshLayout restores this page.
        lastPage = pos;
        arrowControl(pos);
    }

    private void arrowControl(int pos)
    {
        // Arrows need an adapter and both arrow views, and only season and family pages change
        // them.
        if (adapter != null && leftArrow != null && rightArrow != null)
        {
            int size = adapter.getCount();

            switch (pageType)
            {
                case MAIN_SEASON_PAGE :
                case MAIN_FAMILY_PAGE :

                    // Example with 3 pages: pos 0 shows only the right arrow, pos 1 shows both and
                    // pos 2 shows only the left. Fewer than 2 pages hides both.
                    if (size < 2)
                    {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                    }
                    else if (pos == 0)
                    {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    else if (pos == (size - 1))
                    {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.GONE);
                    }
                    else
                    {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }

                    if (leftArrow != null && rightArrow != null)
                    {
                        // Both arrows carry the current page so that onClick can step from it.
                        leftArrow.setTag(pos);
                        rightArrow.setTag(pos);
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // A touch sound plays for every click, whichever view was clicked.
        BGMPlayer.eventSound(this, BGMPlayer.TOUCH);

        switch (view.getId())
        {
            case R.id.leftArrow :
                int pos = (int)view.getTag();

                // Steps back one page, never below 0.
                if (pos > 0)
                    pos--;
                else
                    pos = 0;

                pager.setCurrentItem(pos);
                break;
            case R.id.rightArrow :

                pos = (int)view.getTag();

                if (pager != null)
                {
                    // The child count is only a fallback; the adapter's page count replaces it
                    // whenever an adapter is set.
                    int size = pager.getChildCount();

                    if (adapter != null)
                        size = adapter.getCount();

                    // Example with 3 pages at pos 1: pos becomes 2, the last page, where
                    // arrowControl then hides the right arrow.
                    if (pos < size)
                        pos++;
                    else
                        pos = size;

                    pager.setCurrentItem(pos);
                }
                break;
        }
    }
}
