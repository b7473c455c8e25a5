/*
 * Builds the request for one server endpoint: the method code (POST or GET), the full URL, and a
 * body of key=value pairs joined by "&". It also holds the response text and result code that
 * callers store in it. The constructor and setApi choose the method and a URL template for the
 * given API value. Most public setters call setApi again to restore a fresh template before
 * filling its %s placeholders or writing the body, so a second call starts from a clean URL,
 * though setApi does not clear postData. Setters that only append to url must run after the setter
 * that rebuilds it, and one static flag shared by all instances shapes the refresh value that
 * setMain sends.
 */
package kr.co.norlanex.elbevik.network;

import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NetDto {
    /**
     * Read once, during class initialisation, to choose the default hosts below; HOST and PORTAL
     * are fixed at that point, so changing this later has no effect on them. The system properties
     * override either choice.
     */
    private static boolean DEV = false;
    public static final String HOST = System.getProperty("elbevik.host", DEV ? "http://dev-api.example" : "http://api.example");

    public static final String PORTAL = System.getProperty("elbevik.portal.host", DEV ? "http://dev-portal.example" : "http://portal.example");

    public static final String PAYMENT_HELP_URL = HOST + "/HelpStore/PlayStore";
    public static final String BANNER_URL = HOST + "/Banner/PlayStore";

    /**
     * The single %s takes an endpoint path that already starts with "/", e.g. "/Notice?%s" gives
     * HOST + "/api/Notice?%s", which leaves one placeholder for a later setter.
     */
    private static final String API_2 = HOST + "/api%s";
    private static final String PORTALAPI = PORTAL + "/api%s";

    /**
     * Filled by getPlayPath with the video key as it is passed.
     */
    private static final String STREAMING_PLAY = HOST + "/api/Video/play?key=%s";

    /**
     * Seven placeholders, filled in order by setMain: refresh flag, latest id, UUID, scheme flag,
     * then the fixed Service, ostype and market pairs.
     */
    private static final String MAIN_V2 = "/Main/Ver2?%s&%s&%s&%s&%s&%s&%s";

    private static final String MYMAIN = "/Member/MyMain";

    private static final String SEASON ="/Season?%s";
    private static final String VIDEO ="/Video?%s";

    private static final String PURCHASE = "/Video/Purchase";
    private static final String PURCHASELIST = "/Member/PurchaseList?%s";

    private static final String NOTICE = "/Notice?%s";
    private static final String HELP = "/CustomerHelp?%s";
    private static final String QUESTION = "/CustomerHelp/Question";

    private static final String PURCHASETICKET = "/Member/PurchaseTicket";
    private static final String CHECKTICKET = "/Member/CheckTicket";
    private static final String PURCHASETICKETLIST = "/Member/PurchaseTicketList?%s";
    private static final String CHECKPURCHASE = "/Video/CheckPurchase";

    private static final String PROFILE_REGIST = "/Membership/RegistProfile";
    private static final String PROFILE = "/Membership/Profile";

    private static final String COUPONREGIST = "/Member/CouponRegist";

    private static final String FAVORITE = "/Video/Favorites";

    private static final String KAKAOLINK = "/Main/KakaoLinkUrl";

    private static final String STATISTICS = "/Video/Playing";
    private static final String STATISTICS_OUT = "/Video/Played";

    private static final String CHECKATTENDEVENT = "/Member/CheckAttendEvent";

    private static final String APPS = "/Apps?%s";

    private static final String IMG = "/Image?nm=%s";
    private static final String STORE = "/image/store?nm=%s";
    private static final String PROFILEIMG = "/Image/Profile?id=%s";
    private static final String PROFILEIMGNEW = "/Image/Profile?id=%s&%s";
    private static final String BALANCE ="/Account/Balance";

    private static final String VIDEOIMG = "/Image/Video?Key=%s";

    private static final String INTRO = "/Intro?%s&%s";

    private static final String SERVICE ="Service=3";
    private static final String OSTYPE ="ostype=2";
    private static final String MARKET ="market=2";
    private static final String MODE ="mode=new";

    private static final String COUPONLIST = "/Coupon?%s";


    /**
     * Values stored in TYPE and returned by getNetType; GET is the default until setApi or
     * setNetType changes it.
     */
    public static final int POST = 1;
    public static final int GET = 2;
    public static final int NORMAL_IMG = 0;
    public static final int VIDEO_IMG = 2;
    public static final int PROFILE_IMG = 3;
    public static final int PROFILE_IMG_NEW = 4;

    public static final int PAY_STREAMING_CODE = 1;
    public static final int PAY_DOWNLOAD_CODE = 2;

    /**
     * Each value except BALBANCE has a case in setApi. BALBANCE leaves url and TYPE unchanged
     * there, and only setBalance fills them.
     */
    public enum API {
        INTRO,
        MAIN_V2,
        MYMAIN,
        SEASON,
        VIDEO,
        NOTICE,
        HELP,
        PURCHASE,
        PURCHASETICKET,
        CHECKTICKET,
        PURCHASETICKETLIST,
        CHECKPURCHASE,
        PURCHASELIST,
        QUESTION,
        STATISTICS,
        STATISTICS_OUT,
        PROFILE,
        PROFILE_REGIST,
        FAVORITE,
        KAKAOLINK,
        FAMILY_APPS,
        COUPONREGIST,
        ATTENDANCE,
        BALBANCE,
        COUPONLIST
    }

    private API api;

    /**
     * Overwritten by every call* helper, so a value set with setNetType lasts only until the next
     * setApi call.
     */
    private int TYPE = GET;

    private String url = null;
    /**
     * Null until a setter writes it. CHECKTICKET sets it to the market pair inside setApi, and the
     * appending setters add "&" only when it is already non-null.
     */
    private String postData = null;
    /**
     * Raw response text. getResultMsg turns null into "" and keeps it, and getResultJSon parses
     * it.
     */
    private String resultMsg = null;
    private String titleData = "";

    private String key = "";
    private String fileName = null;
    private String fileFullPath = null;

    private int resultCode = 0;

    private SysUtil util = null;

    private int pid = 0;
    private int sid = 0;
    private int top = 0;
    private int skip = 0;

    /**
     * Builds the URL and method right away, so getUrl works even if no setter is called. Templates
     * with %s still hold the placeholder until a setter fills them.
     */
    public NetDto(API api) {
        setApi(api);
    }

    /**
     * Restores the method and URL template for the API and keeps postData as it is. Every
     * rebuilding setter relies on this to drop earlier query parameters before formatting again.
     */
    public void setApi(API api) {
        this.api = api;
        switch (api) {
            case INTRO:
                callIntro();
                break;
            case MAIN_V2:
                callMainV2();
                break;
            case MYMAIN:
                callMyRoom();
                break;
            case SEASON:
                callSeason();
                break;
            case VIDEO:
                callVideo();
                break;
            case NOTICE:
                callNotice();
                break;
            case HELP:
                callHelp();
                break;
            case PURCHASE:
                callPurchase();
                break;
            case PURCHASETICKET:
                callPurchaseTicket();
                break;
            case CHECKTICKET:
                callCheckTicket();
                break;
            case PURCHASETICKETLIST:
                callPurchaseTicketList();
                break;
            case CHECKPURCHASE:
                callCheckPurchase();
                break;
            case PURCHASELIST:
                callPurchaselist();
                break;
            case QUESTION:
                callQuestion();
                break;
            case STATISTICS:
                callStatistics();
                break;
            case STATISTICS_OUT:
                callStatisticsOut();
                break;
            case PROFILE:
                callProfile();
                break;
            case PROFILE_REGIST:
                callProfileRegist();
                break;
            case FAVORITE:
                callFavorite();
                break;
            case KAKAOLINK:
                callKakaoLink();
                break;
            case FAMILY_APPS:
                callFamilyApp();
                break;
            case COUPONREGIST:
                callTicketCoupon();
                break;
            case ATTENDANCE:
                callAttendance();
                break;
            case COUPONLIST:
                callCoupon();
                break;
        }
    }

    public void setNetType(int type) {
        TYPE = type;
    }

    public int getNetType() {
        return TYPE;
    }

    public API getApi() {
        return api;
    }

    public String getPostData() {
        return postData == null ? "" : postData;
    }

    private void callTicketCoupon() {
        TYPE = POST;
        url = String.format(API_2, COUPONREGIST);
    }

    private void callPurchaseTicket() {
        TYPE = POST;
        url = String.format(API_2, PURCHASETICKET);
    }

    private void callCheckTicket() {
        TYPE = POST;
        url = String.format(API_2, CHECKTICKET);
        // The only endpoint whose body is seeded here. A later setKey would append "&" and more
        // pairs to "market=2".
        postData = MARKET;
    }

    private void callPurchaseTicketList() {

        TYPE = GET;
        url = String.format(API_2, PURCHASETICKETLIST);

    }

    private void callMyRoom() {
        TYPE = POST;
        url = String.format(API_2, MYMAIN);
    }

    /**
     * Formats twice: the portal template takes "/Apps?%s", and that placeholder then takes
     * "market=2&ostype=2", giving PORTAL + "/api/Apps?market=2&ostype=2".
     */
    private void callFamilyApp(){
        TYPE = GET;
        url = String.format(PORTALAPI, APPS);
        url = String.format(url,MARKET+"&"+OSTYPE);
    }

    private void callStatistics(){
        TYPE = POST;
        url = String.format(API_2, STATISTICS);
    }

    private void callStatisticsOut(){
        TYPE = POST;
        url = String.format(API_2, STATISTICS_OUT);
    }

    private void callNotice() {
        TYPE = GET;
        url = String.format(API_2, NOTICE);
    }
    private void callHelp() {
        TYPE = GET;
        url = String.format(API_2, HELP);
    }

    private void callIntro() {
        TYPE = GET;
        // The inner format fills the query first and the outer one wraps it, e.g. HOST +
        // "/api/Intro?ostype=2&market=2", which leaves no placeholder behind.
        url = String.format(INTRO,OSTYPE,MARKET);
        url = String.format(API_2, url);
    }

    private void callMainV2() {
        TYPE = GET;
        // The URL keeps all seven %s markers until setMain or setMainPush fills them.
        url = String.format(API_2, MAIN_V2);

    }
    private void callSeason() {
        TYPE = GET;
        url = String.format(API_2, SEASON);

    }

    private void callVideo() {
        TYPE = GET;
        url = String.format(API_2, VIDEO);

    }

    private void callPurchase() {
        TYPE = POST;
        url = String.format(API_2, PURCHASE);
    }
    private void callCheckPurchase() {
        TYPE = POST;
        url = String.format(API_2, CHECKPURCHASE);
    }

    private void callPurchaselist() {
        TYPE = GET;
        url = String.format(API_2, PURCHASELIST);
    }

    private void callQuestion() {
        TYPE = POST;
        url = String.format(API_2, QUESTION);
    }

    private void callProfile() {
        TYPE = POST;
        url = String.format(PORTALAPI, PROFILE);
    }

    private void callProfileRegist() {
        TYPE = POST;
        url = String.format(PORTALAPI, PROFILE_REGIST);
    }

    private void callFavorite() {
        TYPE = GET;
        url = String.format(API_2, FAVORITE);
        // FAVORITE has no "?", so addMarket adds "?market=2".
        url = addMarket(url);
    }


    private void callKakaoLink() {
        TYPE = POST;
        url = String.format(API_2, KAKAOLINK);
    }

    private void callAttendance() {
        TYPE = GET;
        url = String.format(API_2, CHECKATTENDEVENT);

        // Gives "/api/Member/CheckAttendEvent?market=2" on HOST, sent as GET.
        url = addMarket(url);
    }

    private void callCoupon() {
        TYPE = GET;
        url = String.format(API_2, COUPONLIST);
    }

    /**
     * Logs the URL, and the body for POST requests, before returning the URL unchanged.
     */
    public String getUrl() {
        Logger.debug(Logger.DEBUG.DEBUG, "URL CHECK : " + url);

        if(getNetType() == POST)
            Logger.debug(Logger.DEBUG.DEBUG, "URL CHECK POST: " + getPostData());

        return url;
    }

    /**
     * Needs no instance. The key goes straight into the query of the fixed play path.
     */
    public static String getPlayPath(String key) {
        return String.format(STREAMING_PLAY, key);
    }

    public static void setMainRefresh(boolean isRefresh) {
        isMainRefresh = isRefresh;
    }

    /**
     * Static, so it is shared by every instance. A non-refresh setMain call, or setMainRefresh,
     * sets it. It decides whether a later refresh request is sent as true.
     */
    private static boolean isMainRefresh = false;

    /**
     * Rebuilds the MAIN_V2 template and fills all seven placeholders. Example: setMain(false, 5,
     * "u1", true) yields
     * "...?isRefresh=false&latestNid=5&UUID=u1&isScheme=true&Service=3&ostype=2&market=2" and sets
     * the static flag. On the first ever refresh request the flag is only set, and "false" is
     * sent.
     */
    public void setMain(boolean isRefresh, int isNid, String uuId, boolean isScheme) {

        // a refresh is only passed on once an earlier call has set the flag
        if(isRefresh) {
            if(!isMainRefresh) {
                isMainRefresh = isRefresh;
                isRefresh = false;
            }
        } else {
            setMainRefresh(true);
        }

        // Must come before the format below, because that format consumes the fresh template.
        // Without this step a second setMain call would format a URL that has no placeholders
        // left.
        setApi(api);

        url = String.format(url,
                String.format(REFRESH, isRefresh ? "true" : "false"),
                String.format(LATESTNID, isNid),
                String.format(UUID, uuId),
                String.format(ISSCHEME, isScheme ? "true" : "false"),
                SERVICE,
                OSTYPE,
                MARKET
                );
    }

    /**
     * Replaces any previous body with "market=2&CouponCode=" plus the code.
     */
    public void setCouponCode(String coupon){
        setApi(api);
        postData = "";
        postData += MARKET+"&";
        postData += String.format(COUPONCODE,coupon);
    }

    /**
     * Appends to the current URL without rebuilding it, so it must follow any setter that calls
     * setApi, or the parameter is lost.
     */
    public void setCouponType(int type){
        url += "&"+String.format(COUPONTYPE,type);

    }

    /**
     * Replaces the body with ten pairs in a fixed order: OrderType, ProductType, ProductNM,
     * Amount, PID, TID, market, InitializedOn, Signature, PurchaseData. Each value is inserted as
     * passed.
     */
    public void setPurchaseTicket(int ordertype, int productType, String productNm, int amount, String pId, String tId,
                                  String signature, String purchaseData,String InitializedOn) {
        setApi(api);
        postData = "";
        postData += String.format(ORDERTYPE,ordertype)+"&";
        postData += String.format(PRODUCTTYPE,productType)+"&";
        postData += String.format(PRODUCTNM,productNm)+"&";
        postData += String.format(AMOUNT,amount)+"&";
        postData += String.format(ORDERPID,pId)+"&";
        postData += String.format(TID,tId)+"&";
        postData += MARKET+"&";
        postData += String.format(INITIALIZEDON,InitializedOn)+"&";
        postData += String.format(SIGNATURE,signature)+"&";
        postData += String.format(PURCHASEDATA,purchaseData);

    }

    /**
     * Runs setMain first, because that call rebuilds the URL, and then appends the popupId pair.
     * Reversing the order would drop the pair.
     */
    public void setMainPush(boolean isRefresh, int isNid, String uuId, boolean isScheme, String push) {
        setMain(isRefresh, isNid, uuId, isScheme);

        url += "&"+String.format(PUSHID,push);
    }

    /**
     * Adds market, UUID and Service to whatever body already exists. The market and service
     * arguments are not used, and the fixed pairs are sent instead.
     */
    public void setPostAppInfo(int market, String uuId, int service) {
        setApi(api);

        // Because setApi leaves postData in place, a second call adds another "&market=2&UUID=..."
        // group rather than replacing the first one.
        if (postData != null) {
            postData += "&";
        } else {
            postData = "";
        }


        postData += MARKET + "&";
        postData += String.format(UUID, uuId) + "&";
        postData += SERVICE;
    }

    /**
     * Appends without rebuilding, so call it after the setter that fills the URL's placeholders.
     */
    public void setVersion(String version) {
        url += "&appVer="+ version;
    }

    /**
     * Appends "market=2&key=" plus the key to any existing body. For CHECKTICKET this gives
     * "market=2&market=2&key=...".
     */
    public void setKey(String key) {
        setApi(api);

        if (postData != null) {
            postData += "&";
        } else {
            postData = "";
        }

        postData += MARKET+ "&";
        postData += String.format(KEY, key);
    }

    /**
     * Appends only the ProductType pair, preceded by "&" when a body already exists.
     */
    public void setPurchaseType(int type) {
        setApi(api);

        if (postData != null) {
            postData += "&";
        } else {
            postData = "";
        }

        postData += String.format(PRODUCTTYPE,type);
    }

    /**
     * Replaces the body with ten pairs: Email, Question, UserAgent, market, HFP, MFP, HFE, MFE,
     * UFE, UUID. It then logs the whole body.
     */
    public void setQuestion(String email, String quetion, String userAgent, String hfp, String mfp, String hfe, String mfe, String ufe, String uuId) {

        setApi(api);

        postData = String.format(EMAIL, email) + "&";
        postData += String.format(QUESTIONSTR, quetion) + "&";
        postData += String.format(USERAGENT, userAgent) + "&";
        postData += MARKET+ "&";
        postData += String.format(HFP, hfp) + "&";
        postData += String.format(MFP, mfp) + "&";
        postData += String.format(HFE, hfe) + "&";
        postData += String.format(MFE, mfe) + "&";
        postData += String.format(UFE, ufe) + "&";
        postData += String.format(UUID, uuId);

        Logger.debug(Logger.DEBUG.DEBUG, "setQuestion : " + postData);
    }

    /**
     * Fills the template's single %s with paging values. For NOTICE, setRange(10, 0) gives
     * "/api/Notice?top=10&skip=0&ostype=2&market=2", and addMarket finds market already there. A
     * template with more than one %s, such as MAIN_V2's, would throw
     * MissingFormatArgumentException.
     */
    public void setRange(int top, int skip) {

        setApi(api);

        this.top = top;
        this.skip = skip;

        url = String.format(url, String.format(RANGE, this.top, this.skip));

        url = addMarket(url);
    }

    /**
     * Does not call setApi. It sets the method, body and portal URL directly, so it works whatever
     * API the object was built with; e.g. isNew true gives body "IsNew=true".
     */
    public void setBalance(boolean isNew) {
        TYPE = POST;
        this.postData = String.format(ISNEW, isNew);
        this.url = String.format(PORTALAPI,BALANCE);
    }

    /**
     * Adds the market pair only when the URL lacks it, so repeated calls are harmless. Null is
     * returned unchanged.
     */
    private String addMarket(String url){
        if( url!=null && !url.contains("market=2")) {
            // A "?" past the first character means a query already exists, so "&" joins the pair;
            // otherwise "?" starts the query.
            if( url.indexOf("?") > 0)
                url += "&" + "market=2";
            else
                url += "?" + "market=2";
        }
        return  url;
    }

    /**
     * Rebuilds the template and puts "pid=N" in its first %s, then ensures the market pair, e.g.
     * "/api/Season?pid=4&market=2".
     */
    public void setPid(int pid) {

        setApi(api);

        this.pid = pid;
        url = String.format(url, String.format(PID, this.pid));

        url = addMarket(url);
    }

    /**
     * Same as setPid but fills "sid=N". Extra arguments are ignored by String.format when the
     * template has no %s.
     */
    public void setSid(int sid) {

        setApi(api);

        this.sid = sid;
        url = String.format(url, String.format(SID, this.sid));

        url = addMarket(url);

    }

    /**
     * Only the first %s is formatted; the pid pair is appended after "&". For VIDEO,
     * setVideoList(7, 3) gives "/api/Video?sid=3&pid=7&market=2".
     */
    public void setVideoList(int pid, int sid) {
        setApi(api);

        this.sid = sid;
        this.pid = pid;

        url = String.format(url, String.format(SID, this.sid))+"&";
        url = url+ String.format(PID, this.pid);

        url = addMarket(url);

    }

    /**
     * setApi runs first so TYPE matches the current API, and then the given path replaces the
     * template. The path should start with "/".
     */
    public void setUrl(String url) {
        setApi(api);
        this.url = String.format(API_2, url);
        Logger.net("setUrl : " + this.url);
    }


    private static final String REFRESH = "isRefresh=%s";
    private static final String LATESTNID = "latestNid=%d";
    private static final String UUID = "UUID=%s";
    private static final String ISSCHEME = "isScheme=%s";

    /**
     * The ostype pair is built into the range, so setRange URLs always carry it.
     */
    private static final String RANGE = "top=%d&skip=%d&ostype=2";
    private static final String SID = "sid=%d";
    private static final String PID = "pid=%d";
    private static final String TID = "TID=%s";

    private static final String EMAIL = "Email=%s";
    private static final String QUESTIONSTR = "Question=%s";
    private static final String USERAGENT = "UserAgent=%s";

    private static final String NAME = "FirstName=%s";
    private static final String LASTNAME = "LastName=%s";
    private static final String ROOMNAME = "RoomName=%s";
    private static final String GENDER = "Gender=%s";
    private static final String BIRTHDAY = "Birthday=%s";
    private static final String DELETEIMAGE="DeleteImage=%s";

    private static final String COUPONCODE = "CouponCode=%s";
    private static final String COUPONTYPE = "couponType=%s";

    private static final String KEY = "key=%s";

    private static final String ORDERTYPE = "OrderType=%d";
    private static final String AMOUNT = "Amount=%d";
    private static final String PRODUCTTYPE = "ProductType=%d";
    private static final String ORDERPID = "PID=%s";
    private static final String PRODUCTNM = "ProductNM=%s";
    private static final String EXPIREDAT = "ExpiredAt=%s";

    private static final String HFP = "HFP=%s";
    private static final String MFP = "MFP=%s";
    private static final String HFE = "HFE=%s";
    private static final String MFE = "MFE=%s";
    private static final String UFE = "UFE=%s";

    private static final String PUSHID = "popupId=%s";

    private static final String INITIALIZEDON ="InitializedOn=%s";
    private static final String SIGNATURE ="Signature=%s";
    private static final String PURCHASEDATA ="PurchaseData=%s";

    private static final String ISTVCAST = "IsTVCast=%s";

    private static final String ISNEW = "IsNew=%s";

    private static final String PLAYERID ="PlayerId=%d";
    private static final String PLAYTYPE = "PlayType=%d";
    private static final String NETWORK ="Network=%d";

    public String getFileName() {
        return fileName;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sends isTVCast as false and a player id of 0.
     */
    public void setStatistics(int PlayType,String videoKey,String uuId,int networkCode) {
        this.setStatistics(PlayType,videoKey,uuId,networkCode,false);
    }

    public void setStatistics(int PlayType,String videoKey,String uuId,int networkCode,boolean isTVCast) {
        this.setStatistics(PlayType,videoKey,uuId,networkCode,isTVCast,0);
    }

    /**
     * Replaces the body with eight pairs: PlayType, key, UUID, Network, IsTVCast, PlayerId,
     * market, Service. The %d in PLAYERID accepts the long player id.
     */
    public void setStatistics(int PlayType,String videoKey,String uuId,int networkCode,boolean isTVCast,long playerid) {
        setApi(api);
        postData  = String.format(PLAYTYPE,PlayType)+ "&";
        postData += String.format(KEY, videoKey) + "&";
        postData += String.format(UUID, uuId) + "&";
        postData += String.format(NETWORK,networkCode) + "&";
        postData += String.format(ISTVCAST,isTVCast ? "true":"false") + "&";
        postData += String.format(PLAYERID,playerid) + "&";
        postData += MARKET + "&";
        postData += SERVICE;
    }

    /**
     * The body holds only the PlayerId pair.
     */
    public void setStatisticsOut(long PlayKey) {
        setApi(api);
        postData = String.format(PLAYERID, PlayKey);
    }

    /**
     * Replaces the body with seven pairs. The file name and path are kept only when both are
     * non-null; otherwise any values from an earlier call stay unchanged.
     */
    public void setProfileRegistData(String lastName, String firstName, String roomName, boolean isSex, String birthDay,
                                     String fileName, String filePath, boolean isDel) {
        setApi(api);

        postData = String.format(LASTNAME, lastName) + "&";
        postData += String.format(NAME, firstName) + "&";
        postData += String.format(ROOMNAME, roomName) + "&";
        postData += String.format(GENDER, isSex ? "true" : "false") + "&";
        postData += String.format(BIRTHDAY, birthDay) + "&";
        postData += MARKET+ "&";
        postData += String.format(DELETEIMAGE, isDel ? "true" : "false");

        if (filePath != null && fileName != null) {
            setFileName(fileName);
            setFileFullPath(filePath);
        }
    }

    public String getFileFullPath() {
        return fileFullPath;
    }

    public void setFileFullPath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }

    public String getTitleData() {
        return titleData;
    }

    public void setTitleData(String titleData) {
        this.titleData = titleData;
    }

    /**
     * Stores "" in place of null, so later calls, including getResultJSon, see an empty string and
     * not null.
     */
    public String getResultMsg() {
        if (resultMsg == null) {
            Logger.debug(Logger.DEBUG.JDS, "NetDto -> getResultMsg() resultMsg : " + resultMsg);
            resultMsg = "";
        }
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns null when the text is null or is not a JSON object. Both cases end in the
     * JSONException catch, including "" left by getResultMsg.
     */
    public JSONObject getResultJSon() {
        JSONObject object = null;
        try {
            if (resultMsg == null) {
                throw new JSONException("json is Null");
            }
            object = new JSONObject(resultMsg);
        } catch (JSONException e1) {
            object = null;
        }
        return object;
    }

    public static String getZipUrl(String zip) {
        return String.format(API_2, zip);
    }

    public static String getProfileImgeUrl(String imgName) {
        Logger.net("NetDto -> getProfileImgeUrl() Api : " + API_2);
        return String.format(PORTALAPI, String.format(PROFILEIMG, imgName));
    }

    /**
     * The second placeholder takes the fixed "mode=new" pair, e.g.
     * "/Image/Profile?id=a.png&mode=new" on the portal.
     */
    public static String getProfileImgeNewUrl(String imgName) {
        return String.format(PORTALAPI, String.format(PROFILEIMGNEW, imgName, MODE));
    }

    public static String getVideoImageUrl(String imgName) {
        return String.format(API_2, String.format(VIDEOIMG, imgName));
    }

    public static String getImageUrl(String imgName) {
        return String.format(API_2, String.format(IMG, imgName));
    }

    public static String getStoreImageUrl(String imgName) {
        return String.format(API_2, String.format(STORE, imgName));
    }

}
