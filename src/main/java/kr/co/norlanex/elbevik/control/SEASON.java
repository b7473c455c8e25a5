/*
 * Fills the season selection page and reacts to taps on its entries. getSelectMain inflates the
 * page into the layout this object owns, and setSeasonUi hands up to three Season items, starting
 * at a given position, to the page's slots and registers this object as their listener. A tapped
 * family-app entry opens a web page whose URL records whether one of its apps is installed. Any
 * other entry sends a video list request to the host.
 */
package kr.co.norlanex.elbevik.control;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.share.Season;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.SeasonLayout;

public class SEASON implements SeasonLayout.OnSeasonLayoutListener {

    private Norlanex norlanex;
    private SysUtil util;

    /**
     * Container owned by this object; getSelectMain adds pages to it and callers fetch it through
     * getLayout.
     */
    private LinearLayout layout;

    public SEASON(Norlanex norlanex) {
        this.norlanex = norlanex;
        this.layout = new LinearLayout(norlanex);
        this.util = norlanex.getUtil();
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void getSelectMain(ArrayList<Season> seasonData, int pos) {
        LinearLayout seasonLayout = (LinearLayout) View.inflate(norlanex, R.layout.page_main_select, null);
        seasonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        setSeasonUi(seasonLayout, seasonData, pos);
        layout.addView(seasonLayout);

        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ImageView imgVi1 = (ImageView) layout.findViewById(R.id.seasonImg1);
        ImageView imgVi2 = (ImageView) layout.findViewById(R.id.seasonImg2);
        ImageView imgVi3 = (ImageView) layout.findViewById(R.id.seasonImg3);
    }

    /**
     * Fills the slots in order until the data runs out. For example, with 5 items and pos 3,
     * seasonA gets item 3 and seasonB gets item 4, while seasonC gets no data and no listener.
     */
    private void setSeasonUi(LinearLayout seasonLayout, ArrayList<Season> seasonData, int pos) {
        Logger.debug(Logger.DEBUG.JDS, "SEASON setSeasonUi start");
        SeasonLayout[] layout = new SeasonLayout[]{
                (SeasonLayout) seasonLayout.findViewById(R.id.seasonA),
                (SeasonLayout) seasonLayout.findViewById(R.id.seasonB),
                (SeasonLayout) seasonLayout.findViewById(R.id.seasonC)
        };
        for (int i = 0; i < layout.length; i++) {
            if (seasonData.size() > pos) {
                layout[i].setDataSeason(seasonData.get(pos));
                layout[i].setOnSeasonListner(this);
                pos++;
            }
        }
    }

    @Override
    public void onEvent(Season data) {
        Logger.debug(Logger.DEBUG.JDS, "SEASON onEvent start");
        if(data != null) {
            if(data.isFamilApps()) {
                ArrayList<Season.AppInfo> appData = data.getAppsInfo();
                String packageId = null;
                int i = 0, size = appData.size();
                int androidType = 2;
                boolean isAppRun = false;
                // Only entries with OS type 2 are checked. The loop stops at the first installed
                // package, so packageId and androidType belong to that app, or to the last type-2
                // entry if none is installed.
                for (i = 0; i < size; i++) {
                    Season.AppInfo appInfo = appData.get(i);
                    //iOS는 설치. 앱 체크 안함
                    if (appInfo.getOSType() == 2) {
                        androidType = appInfo.getMarketType();
                        packageId = appInfo.getPackageId();
                        //해당 앱이 깔려 있는지 체크
                        isAppRun = util.isAppCheck(norlanex, packageId);
                        if (isAppRun) {
                            break;
                        }
                    }
                }
                // Two query parameters are appended, e.g. "...?install=true&market=<type>" when an
                // app is installed, or "...?install=false&market=2" when none is.
                String targetUrl = data.getTargetUrl();
                targetUrl = targetUrl + "?";
                targetUrl = targetUrl + (isAppRun ? "install=true" : "install=false");
                targetUrl = targetUrl + "&";
                targetUrl = targetUrl + "market=" + (isAppRun ? androidType : 2);

                norlanex.loadFamilyPage(norlanex.WEB_ACTIVITY, Norlanex.PAGE.WEB_PAGE,
                        targetUrl, packageId, data.getAppName(), false);
            } else {
                // Non-app entries are passed to the host as a video request carrying the entry's
                // title and its pid and id.
                NetDto netDto = new NetDto(NetDto.API.VIDEO);
                netDto.setTitleData(data.getTitle());
                netDto.setVideoList(data.getPid(), data.getId());
                norlanex.httpRequest(netDto);
            }

        }
    }
}
