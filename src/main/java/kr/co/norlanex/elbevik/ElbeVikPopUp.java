/*
 * Shows one popup screen whose layout and behaviour are chosen by the POPUP type in the launching
 * intent, with the page data passed in as a JSON string. onCreate reads that type, lets
 * SysUtil.check_attendance override it to ATTENDANCE, and hands the data to one loader per type;
 * each loader sets a layout, fills it from JSON fields and wires clicks. Button taps go through
 * onClick to other pages, result codes or network requests, and replies return through
 * onNetworkResult. The KAKAO flow runs kakaoBtn, then the kids-lock activity, then
 * onActivityResult, a KAKAOLINK request and finally sendKakaoLink. A nested PopupInfo object in
 * the data opens a further IMAGE popup through checkMorePopup.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.control.SETTING;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, network and image-popup listener, so every view and request set up
 * here calls back into this activity.
 */
public class ElbeVikPopUp extends Norlanex implements View.OnClickListener,View.OnTouchListener,Network.OnNetworkListener,SysUtil.OnImgPopupListener{

    /**
     * Helper taken from the base class in onCreate; it loads remote images, checks attendance
     * data, opens links and shows dialogs.
     */
    private SysUtil util;
    private ImageView imgBtnExit;
    private CheckBox termsCheck;
    private TextView detail;

    /**
     * Selects the loader that onCreate runs; PREVIEW closes at once and ATTENDANCE can also be
     * forced from the data itself.
     */
    public enum POPUP {IMAGE,LOGIN,EVENT,KAKAO,ATTENDANCE,PREVIEW};
    private POPUP popupType = POPUP.IMAGE;
    /**
     * The launching intent, kept so the terms-done path can hand it back unchanged as the result
     * data.
     */
    private Intent intent;
    private LoginInfo loginInfo;
    private AppInfo appInfo;
    /**
     * Always set to PAGE.POPUP in onCreate and passed on to any chained popup opened by
     * checkMorePopup.
     */
    private PAGE pageType;

    /**
     * Set only in the non-purchase image layout, so onImgPopup must null-check it and imgBtnExit
     * before showing them.
     */
    private LinearLayout imgPopupLayout;
    private boolean isBlock = true;

    //뒤로가기 키...
    public void onBackPressed() {
        // The flag is set only after the popup has started closing, for ATTENDANCE popups alone,
        // which matches the exit-button path in onClick.
        super.onBackPressed();
        if( popupType == POPUP.ATTENDANCE ) {
            isAttendNow = true;
        }
    }

    public void finish(){
        // Every close, including the early finish calls in the loaders, fades out over a held
        // page; onResume pairs this with a fade-in.
        super.finish();
        overridePendingTransition(R.anim.page_hold, R.anim.fade_out);
    }

    protected void onResume(){
        super.onResume();
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> onResume() satar");
        overridePendingTransition(R.anim.fade_in, R.anim.page_hold);
    }

    //네트워크 콜백
    public boolean onNetworkResult(NetDto dto){
        JSONObject net;
        // A null result message means the request produced no body, so it is reported as a network
        // error rather than parsed.
        String result = dto.getResultMsg();

        if(result == null) {
            networkError(dto);
            hiddenProgress();
        }else{
            try {
                net = new JSONObject(result);

                // Only a reply whose Success field is true is acted on; a false value, a missing
                // key or unparseable text all end in networkError.
                if(net.getBoolean("Success")){
                    switch(dto.getApi()){
                        case PURCHASELIST:
                            // The whole reply is passed as page data, so the payment list page
                            // parses the same JSON that came back for the request made with range
                            // 10, 0.
                            loadPage(PAYMENT_ACTIVITY, PAGE.PAYMENT_LIST, net.toString(), true);
                            break;
                        case KAKAOLINK:
                            // The link URL is stored in the shared Define field before
                            // sendKakaoLink runs, since the send step reads it from there and not
                            // from this reply.
                            Define.KAKAOEXURL = net.getString("LinkUrl");
                            Logger.debug(Logger.DEBUG.INFO,"KAKAOLINK : "+Define.KAKAOEXURL);
                            sendKakaoLink();
                            break;
                        // Replies for any other API are accepted silently; only the two requests
                        // issued from this class have handlers.
                        default:
                            break;
                    }
                }else{
                    networkError(dto);
                }
            } catch (JSONException e) {
                Logger.e("NET_WORK_ERROR", e);
                networkError(dto);
            }
            // Progress is hidden on every parsed path, success or failure, so no spinner is left
            // behind after a reply.
            hiddenProgress();
        }
        // Always returns false, whatever the reply.
        return false;
    }

    public void onClick(View v)
    {
        // The base handler runs first for every click, then the id switch below adds the
        // popup-specific actions.
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.btnExit:
            {
                // Closing through the exit button sets the same attendance flag as the back key,
                // so both ways out of an attendance popup behave alike.
                if(popupType == POPUP.ATTENDANCE) {
                    isAttendNow = true;
                }
                this.finish();
                break;
            }
            case R.id.loginBtn: {
                loadSettingPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, true);
                break;
            }
            case R.id.kakaoBtn: {
                // Opens the kids-lock screen for a result; the reply is handled in
                // onActivityResult, which starts the link request only if that check passes.
                loadResultPage(KIDSLOCK_ACTIVITY, getPageType(), KIDSLOCK_REQUEST_CODE);
                break;
            }
            case R.id.memberBtn: {
                loadPage(WEB_ACTIVITY, PAGE.SETTING_MEMEBER_PAGE, true);
                break;
            }
            case R.id.previewImgBtn: {
                // Reached from onTouch as well, which forwards an ACTION_UP on this image to
                // onClick.
                loadPage(PayMentPlayStore.class,PAGE.PLAYSTORE_SUBSCRIPTION,true);
                break;
            }
            case R.id.termsCancel:
            {
                // Returns the CANCEL code defined below with no data, for the caller that opened
                // this popup for a result.
                setResult(CANCEL);
                this.finish();
                break;
            }
            case R.id.termsDone:
            {
                // Terms must be accepted before continuing; otherwise a notice dialog appears, its
                // button only closes the dialog, and the popup stays open.
                if(!termsCheck.isChecked())
                {
                    util.showNoticeDone(R.string.strTermsNotify, new NoticeDialog.OnNoticeListener() {
                        @Override
                        public void onNoticeResult(View view) {
                            util.closeDialog();
                        }
                    });
                }
                else
                {
                    // Clears the stored terms requirement before returning SUCESS with the
                    // original intent as data.
                    this.appInfo.setTermsRequire(false);
                    setResult(SUCESS, intent);
                    this.finish();
                }
                break;
            }
        }
    }

    protected void onActivityResult(int _requestCode, int _resultCode, android.content.Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);

        if (_requestCode == KIDSLOCK_REQUEST_CODE) {
            if (_resultCode == RESULT_OK) {
                // Only the KAKAO type reacts to a passed kids-lock check; other popup types ignore
                // a RESULT_OK here.
                switch(this.popupType) {
                    case KAKAO:
                        callKakaoTalk();
                        break;
                }
            }
            else {
                // Any result other than RESULT_OK, including a back-out from the kids-lock screen,
                // shows the failure toast and leaves the popup open.
                String msg = getString(R.string.strKidsLockFail);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Result codes this popup hands back: SUCESS after terms are accepted, CANCEL when they are
     * declined.
     */
    public static int SUCESS = 100;
    public static int CANCEL = 80;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> onCreate() satar");
        this.intent = getIntent();

        // The page type is fixed to POPUP for this screen before the page data is read and before
        // it is passed on to any chained popup.
        this.pageType = PAGE.POPUP;
        getPageType();
        String data = getPageData();
        setPageType(this.pageType);

        // The popup type comes from the POPUP_TYPE serializable extra that the opener puts in the
        // intent.
        this.popupType = (POPUP) intent.getSerializableExtra("POPUP_TYPE");
        this.loginInfo = getLoginInfo();

        this.util = getUtil();

        this.appInfo = getAppInfo();

        // Attendance data takes priority: when check_attendance accepts the data, the type from
        // the intent is replaced by ATTENDANCE.
        if(this.util.check_attendance(data)) {
            this.popupType = POPUP.ATTENDANCE;
        }

        switch (this.popupType) {
            case KAKAO:
                loadKakao(data);
                break;
            case IMAGE:
                loadImagePopup(data);
                break;
            case LOGIN:
                loadLoginPopup(data);
                break;
            case EVENT:
                loadEvent(data);
                break;
            case ATTENDANCE:
                attendancePopup(data);
                break;
            case PREVIEW:
                previewPopup();
                break;
            // Any unmatched type closes the popup without showing a layout.
            default:
                this.finish();
                break;
        }
    }

    private void callKakaoTalk() {
        // Asks the server for the share link; the reply is handled in the KAKAOLINK branch of
        // onNetworkResult.
        NetDto dto = new NetDto(NetDto.API.KAKAOLINK);
        httpRequest(dto);
    }


    private void loadKakao(String data) {
        // Without data there is no info image to show, so the popup closes at once.
        if(data != null)
        {
            // Login state is read once, when the popup loads; a later login does not change which
            // button the callback reveals.
            final boolean isLogin = loginInfo.isLogin();
            setContentView(R.layout.layout_popup_kakao);

            ImageView btnExit = (ImageView) findViewById(R.id.btnExit);
            ImageView kakaoInfo = (ImageView) findViewById(R.id.kakaoInfo);
            final ImageButton loginBtn = (ImageButton) findViewById(R.id.loginBtn);
            final ImageButton kakaoBtn = (ImageButton) findViewById(R.id.kakaoBtn);
            // Both buttons stay hidden until the info image finishes loading, so the user never
            // sees a button without its picture.
            loginBtn.setVisibility(View.GONE);
            kakaoBtn.setVisibility(View.GONE);

            try {
                // The callback shows exactly one button: login when logged out, the share button
                // when logged in.
                this.util.getURLResourcePopUp(kakaoInfo, data, "KAKAO_POPUP",new SysUtil.OnImgListener() {
                    @Override
                    public void Event() {
                        loginBtn.setVisibility(isLogin ? View.GONE : View.VISIBLE);
                        kakaoBtn.setVisibility(!isLogin ? View.GONE : View.VISIBLE);
                    }
                });

            } catch (IOException e) {
                Logger.e("getURLResourceThumbNail", e);
            }

            // Listeners are set even while the buttons are hidden, so they work as soon as the
            // image callback shows them.
            loginBtn.setOnClickListener(this);
            kakaoBtn.setOnClickListener(this);

            btnExit.setOnClickListener(this);
        }
        else {
            this.finish();
        }
    }


    private void loadEvent(String data) {
        if(data != null)
        {
            try {

                // Title and Id are read with getString and getInt and so are required; if either
                // is missing, the JSONException handler finishes the popup.
                final JSONObject json = new JSONObject(data);
                setContentView(R.layout.layout_popup_event);

                ImageView btnExit = (ImageView) findViewById(R.id.btnExit);
                TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
                final Button editBtn = (Button) findViewById(R.id.copyTextBtn);
                ImageView popupImg = (ImageView)findViewById(R.id.popupImg);

                btnExit.setOnClickListener(this);
                popupImg.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);

                String title = json.getString("Title");
                txtTitle.setText(title);

                // The numeric Id is used only to build a per-event image cache key, for example
                // EVENT_POPUP_7 for Id 7.
                int eventType = json.getInt("Id");
                if(!json.isNull("CouponImage")) {
                    String couponImg = json.getString("CouponImage");
                    try {
                        this.util.getURLResourcePopUp(popupImg, couponImg, "EVENT_POPUP_"+eventType);
                    } catch (IOException e) {
                        Logger.e("getURLResourceThumbNail", e);
                    }
                }

                // The copy button starts as GONE and becomes visible only when a coupon code is
                // present.
                if(!json.isNull("CouponCode")) {
                    String couponCode = json.getString("CouponCode");
                    if(couponCode != null) {
                        // Dashes are removed before display and copy, so a code such as AB12-CD34
                        // becomes AB12CD34.
                        couponCode = couponCode.replaceAll("-", "");
                    }
                    final String couponStr = couponCode;

                    EditText eventEdt = (EditText) findViewById(R.id.eventEdt);
                    // Dropping focus and the key listener makes the field display-only while still
                    // showing the code.
                    eventEdt.setFocusable(false);
                    eventEdt.setKeyListener(null);
                    eventEdt.setText(couponStr);

                    editBtn.setVisibility(View.VISIBLE);
                    editBtn.setText(R.string.strCpy);
                    // When Define.ANDROID_VERSION is below 12, the older android.text clipboard
                    // class is used; otherwise the android.content one is used. Both copy the same
                    // dash-free string.
                    if (Define.ANDROID_VERSION < 12) {
                        final ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        editBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                manager.setText(couponStr);
                                Toast.makeText(ElbeVikPopUp.this, R.string.strCopy, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        final android.content.ClipboardManager manager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        editBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                manager.setText(couponStr);
                                Toast.makeText(ElbeVikPopUp.this, R.string.strCopy, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                if(!json.isNull("TargetUrl")) {
                    final String targetUrl = json.getString("TargetUrl");
                    Logger.debug(Logger.DEBUG.DEBUG,"TARGET :["+targetUrl+"]");
                    // A blank or whitespace-only TargetUrl leaves the image without a click
                    // action; the check inside the listener also rejects the literal text null.
                    if( "".equals(targetUrl.trim()) == false ) {
                        popupImg.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                if(targetUrl != null && "null".equals(targetUrl) == false && "".equals(targetUrl) == false) {
                                    loadUrl(targetUrl);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                Logger.e("loadImagePopup", e);
                this.finish();
            }
        }
        else {
            this.finish();
        }
    }


    private void loadUrl(String linkUrl) {
        // The scheme handler gets the first try; if it reports the URL handled, the popup only
        // closes.
        if(!util.sendSchemeUrl(this, linkUrl)) {
            if(linkUrl != null && linkUrl.startsWith("page://")) {
                return;
            }
            // A URL is opened in an external viewer only when some activity can resolve it;
            // otherwise a toast explains that it cannot be opened.
            if(util.isAvailableIntent(this, linkUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl) );
                startActivity( intent );
            }
            else {
                Toast.makeText(this,R.string.strSchemeNotify, Toast.LENGTH_SHORT).show();
            }
        }
        this.finish();
    }


    private void loadLoginPopup(String data) {
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> loadLoginPopup() satar");
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> loadLoginPopup() data : " + data);

        // Shows no layout of its own: it requests a refresh and opens the login settings page, and
        // the data is only logged. displayLoad closes this popup once the user is logged in.
        callRefresh(true);
        loadSettingPage(ElbeVikSetting.class, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, false);
    }

    private void attendancePopup(String data) {
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() satar");
        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() data : " + data);

        // The layout and exit button are set before the data is checked, so null or bad data still
        // shows an empty attendance popup that can be closed.
        setContentView(R.layout.layout_popup_attendance);

        ImageView btnExit = (ImageView) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        if(data != null) {
            try {
                JSONObject json = new JSONObject(data);

                // Everything below, including the check for more popups, runs only when the
                // ImageUrl key holds a value.
                if (!json.isNull("ImageUrl")) {
                    String type = json.getString("ImageUrl");

                    Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() ImageUrl : " + type);

                    // The ImageUrl field here holds a code, not a URL; two codes select the two
                    // drawable sets for the background stamps, and any other value keeps the
                    // layout's own images.
                    if("E0012".equals(type.trim()) || "E0013".equals(type.trim())) {
                        LinearLayout attendBackgroundLay = (LinearLayout) findViewById(R.id.attendBackgroundLay);
                        for(int i=0; i < attendBackgroundLay.getChildCount(); i++) {
                            ImageView attenStamp = (ImageView) attendBackgroundLay.getChildAt(i);
                            if("E0012".equals(type.trim())) {
                                attenStamp.setImageDrawable(this.getAttendanceNormalImg(i));
                            }
                            else if("E0013".equals(type.trim())) {
                                attenStamp.setImageDrawable(this.getAttendanceTicketImg(i));
                            }
                        }
                    }

                    Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() json.isNull(MetaData) : " + json.isNull("MetaData"));

                    if (!json.isNull("MetaData")) {
                        String code = json.getString("MetaData");
                        // MetaData holds JSON text inside a string field, so it is parsed a second
                        // time to read AttendCount and EventEndDate.
                        JSONObject jsonMeta = new JSONObject(code);
                        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() AttendCount/EventEndDate : " + jsonMeta.isNull("AttendCount") + "////" + jsonMeta.isNull("EventEndDate"));

                        if (!jsonMeta.isNull("AttendCount") && !jsonMeta.isNull("EventEndDate")) {
                            String attendCount = jsonMeta.getString("AttendCount");
                            String eventEndDate = jsonMeta.getString("EventEndDate");

                            Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() attendCount : " + attendCount);
                            Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> attendancePopup() eventEndDate : " + eventEndDate);

                            // Both fields must be present; an empty count string skips the stamp
                            // drawing and the end-date text.
                            if (attendCount.length() > 0) {
                                this.attendanceCheckStamp(Integer.parseInt(attendCount), eventEndDate);
                            }
                        }
                    }
                    // After the attendance view is filled, any PopupInfo in the same data opens
                    // the next popup.
                    this.checkMorePopup(data);
                }
            } catch (JSONException e) {
                Logger.e("JSONException", e);
            }
        }
    }

    private Drawable getAttendanceNormalImg(int cnt) {
        Drawable draw = null;

        // Maps a child index from 0 to 6 to its stamp background; any other index returns null,
        // which clears that image view.
        switch(cnt)
        {
            case 0:
                draw = getResources().getDrawable(R.drawable.attend_fish_green1day_10);
                break;
            case 1:
                draw = getResources().getDrawable(R.drawable.attend_fish_green2day_10);
                break;
            case 2:
                draw = getResources().getDrawable(R.drawable.attend_fish_green3day_10);
                break;
            case 3:
                draw = getResources().getDrawable(R.drawable.attend_fish_green4day_10);
                break;
            case 4:
                draw = getResources().getDrawable(R.drawable.attend_fish_green5day_10);
                break;
            case 5:
                draw = getResources().getDrawable(R.drawable.attend_fish_green6day_10);
                break;
            case 6:
                draw = getResources().getDrawable(R.drawable.attend_fish_or7day_50);
                break;
        }

        return draw;
    }

    private Drawable getAttendanceTicketImg(int cnt) {
        Drawable draw = null;

        // Same index mapping as getAttendanceNormalImg but with the second drawable set; indices
        // outside 0 to 6 also return null.
        switch(cnt)
        {
            case 0:
                draw = getResources().getDrawable(R.drawable.attend_fish_green1day_20);
                break;
            case 1:
                draw = getResources().getDrawable(R.drawable.attend_fish_green2day_20);
                break;
            case 2:
                draw = getResources().getDrawable(R.drawable.attend_fish_green3day_20);
                break;
            case 3:
                draw = getResources().getDrawable(R.drawable.attend_fish_green4day_20);
                break;
            case 4:
                draw = getResources().getDrawable(R.drawable.attend_fish_green5day_20);
                break;
            case 5:
                draw = getResources().getDrawable(R.drawable.attend_fish_green6day_20);
                break;
            case 6:
                draw = getResources().getDrawable(R.drawable.attend_fish_or_100);
                break;
        }

        return draw;
    }


    private void attendanceCheckStamp(int stampCnt, String endDate) {
        LinearLayout attendStampLay = (LinearLayout) findViewById(R.id.attendStampLay);
        TextView endDateView = (TextView) findViewById(R.id.attendEndDate);

        String addDateStr = "";
        // The end date is split at T into date and time parts; without a T the end-date text stays
        // empty.
        String[] endDateArrs = endDate.split("T");
        if(endDateArrs.length > 1) {
            // For a value shaped YYYY-MM-DDTHH:MM:SS, the date part splits into year, month and
            // day; the year is not shown.
            String[] endDateArr = endDateArrs[0].split("-");

            addDateStr = getString(R.string.attendDate);

            if(endDateArr.length > 0) {
                addDateStr += " " + endDateArr[1] + getString(R.string.strMonth);
                addDateStr += " " + endDateArr[2] + getString(R.string.strDay) + " ";
                // The time keeps its first five characters, HH:MM, so the text reads: attendDate
                // label, month, day, time, then the end label.
                addDateStr += endDateArrs[1].substring(0, 5) + getString(R.string.strEnd);
            }
        }

        endDateView.setText(addDateStr);


        for(int i=0; i < attendStampLay.getChildCount(); i++) {
            ImageView attenStamp = (ImageView) attendStampLay.getChildAt(i);
            // Each stamp's visibility follows attendanceReturnDraw; with a count of 3 and seven
            // children, indices 0 to 2 show and 3 to 6 are hidden.
            attenStamp.setVisibility(this.attendanceReturnDraw(i, stampCnt, attendStampLay.getChildCount()));

            // Only the stamp for the current count, index stampCnt-1, is animated, 1.5 s after the
            // popup shows. A count of 0 or one above the child count animates none.
            if( i == stampCnt-1 ) {
                attenStamp.postDelayed(new Runnable(){public void run(){startAnimation(attenStamp);}}, 1500);
            }
        }
    }

    private int attendanceReturnDraw(int viewNum, int stampCnt, int limitCnt) {
        // Shifts the zero-based child index to a one-based day so it can be compared directly with
        // the stamp count.
        int viewCnt = viewNum+1; //카운트 계산을 위한 카운트값+1
        int res;

        // INVISIBLE keeps the hidden stamps' space in the row, so visible stamps stay in their day
        // positions.
        if(viewCnt <= stampCnt) { // 뷰 카운트가 스탬프 카운트보다 작거나 같으면 스탬프 켬
            res = View.VISIBLE;
        }
        else { //아니면 숨김
            res = View.INVISIBLE;
        }

        return res;
    }

    public void startAnimation(ImageView attenStamp) {
        // The animation is loaded fresh for each call, so every stamp that is animated gets its
        // own Animation instance.
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together_zoom_inout);
        // 애니메이션 시작
        attenStamp.startAnimation(anim);
    }

    private void loadImagePopup(String data) {

        if(data != null)
        {
            try
            {
                final JSONObject json = new JSONObject(data);

                // PurchaseBtn is required: a missing key throws JSONException and the popup
                // finishes, while true or false picks one of two layouts.
                boolean purchase = json.getBoolean("PurchaseBtn");
                if(purchase)
                {
                    setContentView(R.layout.layout_popup_appmove);

                    ImageView btnExit = (ImageView) findViewById(R.id.btnExit);
                    TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
                    LinearLayout layout = (LinearLayout) findViewById(R.id.frameLayout);
                    ImageView popupImg = (ImageView)findViewById(R.id.popupImg);
                    ScrollView frameScroll = (ScrollView)findViewById(R.id.frameLayoutScroll);

                    btnExit.setOnClickListener(this);
                    popupImg.setVisibility(View.VISIBLE);

                    String title = json.getString("Title");
                    txtTitle.setText(title);



                    if(!json.isNull("ImageUrl")) {
                        String url = json.getString("ImageUrl");

                        // The image click is attached before the image load starts, so it works as
                        // soon as the image shows.
                        if(!json.isNull("TargetUrl")) {
                            final String targetUrl = json.getString("TargetUrl");
                            if( "".equals(targetUrl.trim()) == false ) {
                                popupImg.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        if(targetUrl != null && "null".equals(targetUrl) == false && "".equals(targetUrl) == false) {
                                            loadUrl(targetUrl);
                                        }
                                    }
                                });
                            }
                        }

                        // The cache key is popup_ plus the image's file name; the frame branch
                        // below uses popup with no underscore, so the two branches keep separate
                        // cached files.
                        this.util.getURLResourcePopUp(popupImg, url, "popup_"+this.util.getLastImgFileName(url));
                    }

                    // The button image is chosen from the login state at load time, but the click
                    // handler checks the login state again when tapped.
                    final boolean isLogin = loginInfo.isLogin();
                    ImageButton purchaseBtn = (ImageButton) findViewById(R.id.purchaseBtn);
                    purchaseBtn.setImageResource(isLogin ? R.drawable.btn_info_app_purchase : R.drawable.btn_login);
                    purchaseBtn.setVisibility(purchase ? View.VISIBLE : View.GONE);
                    purchaseBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            // A logged-out tap requests a refresh and opens the login settings
                            // page instead of buying.
                            if(!loginInfo.isLogin()) {
                                callRefresh(true);
                                loadSettingPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, true);
                            }
                            else {
                                // A logged-in tap asks for the purchase list with range 10, 0;
                                // onNetworkResult then opens the payment list with that reply.
                                NetDto dto = new NetDto(NetDto.API.PURCHASELIST);
                                dto.setRange(10, 0);
                                httpRequest(dto);
                            }
                        }
                    });
                }
                else
                {
                    // Without the purchase button the frame layout is used, and its message box
                    // and exit button are kept in fields for onImgPopup.
                    setContentView(R.layout.layout_popup_frame);

                    imgPopupLayout = (LinearLayout)findViewById(R.id.msgBox);
                    imgBtnExit = (ImageView)findViewById(R.id.btnExit);
                    TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
                    ImageView popupImg = (ImageView)findViewById(R.id.popupImg);
                    ScrollView frameScroll = (ScrollView)findViewById(R.id.frameLayoutScroll);

                    imgBtnExit.setOnClickListener(this);
                    popupImg.setVisibility(View.VISIBLE);

                    try{
                        int eventType = json.getInt("Id");
                    }catch(Exception e){ }

                    // This log line reads ImageUrl with getString before the null check below, so
                    // data without that key ends in the JSONException handler, which closes the
                    // popup.
                    Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> loadImagePopup() ImageUrl : "+ json.getString("ImageUrl"));
                    if(!json.isNull("ImageUrl")) {
                        String url = json.getString("ImageUrl");

                        if(!json.isNull("TargetUrl")) {
                            final String targetUrl = json.getString("TargetUrl");
                            if( "".equals(targetUrl.trim()) == false ) {
                                popupImg.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if(targetUrl != null && "null".equals(targetUrl) == false && "".equals(targetUrl) == false) {
                                            loadUrl(targetUrl);
                                        }
                                    }
                                });
                            }
                        }

                        // Passing this as the listener makes SysUtil call onImgPopup once the
                        // image has loaded.
                        this.util.getURLResourcePopUp(popupImg, url, "popup"+this.util.getLastImgFileName(url), this);
                    }
                }

                // Both layouts then look for a nested PopupInfo so that further popups open from
                // this one.
                if(data!=null) {
                    this.checkMorePopup(data.toString());
                }

            } catch (JSONException e)
            {
                Logger.e("loadImagePopup", e);
                this.finish();
            }catch (IOException e)
            {
                Logger.e("loadImagePopup IOException", e);
                this.finish();
            }
        }
        else {
            this.finish();
        }
    }

    /**
     * A PREVIEW popup closes as soon as it is created.
     */
    private void previewPopup() {
        this.finish();
    }

    private void checkMorePopup(String data) {
        if(data != null) {
            try
            {
                // Bad JSON is only logged here; the current popup stays as it is.
                final JSONObject json = new JSONObject(data);
                boolean hasPoupinfo = false;
                if( !json.isNull("PopupInfo") )
                {
                    // Only an object value is accepted; a PopupInfo of another type throws, and
                    // the exception is logged.
                    JSONObject checkPopinfo = json.getJSONObject("PopupInfo");
                    if(!json.isNull("PopupInfo")) {
                        hasPoupinfo = true;
                    }
                    if(hasPoupinfo) {
                        Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikPopUp -> hasPoupinfo!!!");
                        JSONObject result = json.getJSONObject("PopupInfo");
                        // The nested object is handed as data to a new IMAGE popup with this
                        // popup's page type; that popup runs checkMorePopup again, so nested
                        // levels open one after another.
                        this.loadPopUpPage(POPUP_ACTIVITY, this.pageType, POPUP.IMAGE, result.toString(), false);

                        // The base click state is reset after opening the next popup; this popup
                        // is not closed here.
                        this.setClicked(false);
                    }
                }
            } catch (JSONException e)
            {
                Logger.e("JSONException", e);
            }
        }
    }

    public void displayLoad() {
        // Closes only a LOGIN popup, and only once a login is present, so opening the login page
        // from it ends the popup after a successful login.
        if(this.popupType == POPUP.LOGIN && this.loginInfo!=null&&this.loginInfo.isLogin()) {
            this.finish();
        }
    }
    public void onImgPopup(Bitmap result) {
        // Called when the frame-layout image has loaded; it makes the message box and exit button
        // visible, and both are null in the purchase layout.
        if(this.imgPopupLayout!=null) {
            this.imgPopupLayout.setVisibility(View.VISIBLE);
        }
        if(this.imgBtnExit!=null){
            this.imgBtnExit.setVisibility(View.VISIBLE);
        }
    }


    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        // Only the preview image is handled; touches on any other view return false and go to
        // normal handling.
        if(R.id.previewImgBtn == v.getId()) {
            final ImageView view = (ImageView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing darkens the image with the semi-transparent blackAlpha20 filter,
                    // giving press feedback drawn over the image.
                    view.setColorFilter(getResource().getColor(R.color.blackAlpha20), PorterDuff.Mode.SRC_ATOP);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setColorFilter(null);
                    // Cancel only removes the tint; a real release also runs the click, which
                    // opens the subscription page.
                    if(MotionEvent.ACTION_UP == event.getAction()) {
                        onClick(v);
                    }
                    break;
            }
        }
        else
        {
            result = false;
        }

        // Returning true consumes every event on the preview image, so its click runs only through
        // the ACTION_UP forward above.
        return result;
    }
}
