/*
 * Abstract base activity shared by the app's screens. onCreate reads the page type, data and title
 * from the launching intent and builds the helpers that subclasses reach through getters: offline
 * manager, navigation bar, BGM player, sdk, cast manager, login info, download manager and
 * progress dialog. The lifecycle hooks drive background music, cast and offline state, and a
 * home-button check built on static flags and a delayed handler. Requests go through httpRequest,
 * which keeps one Network in flight and reports to onNetworkResult; the dataSet* parsers fill
 * contentData, navigationData and seasonData, which subclasses render in displayLoad. The load*
 * helpers start other activities behind the isClicked guard, which onResume and onActivityResult
 * reset.
 */
package kr.co.norlanex.elbevik.control;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.ArrayList;
import java.util.Collections;

import kr.co.norlanex.elbevik.ElbeVik;
import kr.co.norlanex.elbevik.ElbeVikContent;
import kr.co.norlanex.elbevik.ElbeVikDownLoad;
import kr.co.norlanex.elbevik.ElbeVikKakao;
import kr.co.norlanex.elbevik.ElbeVikKidsLock;
import kr.co.norlanex.elbevik.ElbeVikMain;
import kr.co.norlanex.elbevik.ElbeVikManager;
import kr.co.norlanex.elbevik.ElbeVikPayMent;
import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.ElbeVikPopUp.POPUP;
import kr.co.norlanex.elbevik.ElbeVikSetting;
import kr.co.norlanex.elbevik.ElbeVikTurms;
import kr.co.norlanex.elbevik.ElbeVikUpload;
import kr.co.norlanex.elbevik.ElbeVikWeb;
import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DeviceAuthorityErrorManager;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.JalvodexAD;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.NetDto.API;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.network.Network.OnNetworkListener;
import kr.co.norlanex.elbevik.offline.ElbeVikOfflineManager;
import kr.co.norlanex.elbevik.payment.PayMentStore;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.player.ExternalWebPlayer;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.share.AppInfo;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.share.Season;
import kr.co.norlanex.elbevik.share.Section;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.Logger.DEBUG;
import kr.co.norlanex.elbevik.util.NoticeUtil;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;
import kr.co.norlanex.elbevik.view.NoticeDialog.OnNoticeListener;
import kr.co.norlanex.elbevik.view.PororoToast;
import kr.co.norlanex.elbevik.view.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Norlanex extends ActionBarActivity implements SDKManagerTask.OnCoreListener, SDKManagerTask.OnDownLoadListener, View.OnClickListener, OnNetworkListener, PororoSdkManager.UnAuthorize
{
    /**
     * Intent extra keys. The load* helpers write them, and onCreate reads back PAGE_TYPE,
     * PAGE_DATA, TITLE_DATA and CAST_NOTIFY_DATA. The remaining keys are put on intents for target
     * activities such as the player or the popup.
     */
    public static final String APP_FINISH               = "APP_FINISH";
    public static final String PAGE_TYPE                = "PAGE_TYPE";
    public static final String PAGE_DATA                = "PAGE_DATA";
    public static final String TITLE_DATA               = "TITLE_DATA";
    public static final String PUSH_DATA                = "PUSH_DATA";
    public static final String EXTERNAL_WEB_URL         = "EXTERNAL_WEB_URL";
    public static final String PLAY_DATA 				= "PLAY_DATA";
    public static final String PLAY_POSTION 			= "PLAY_POSTION";
    public static final String PLAY_ARRAY 				= "PLAY_ARRAY";
    public static final String PLAY_AUTO 				= "PLAY_AUTO";
    public static final String PAY_DATA                  = "PAY_DATA";
    public static final String PLAY_TYPE 				= "PLAY_TYPE";
    public static final String PLAY_SINGLE              = "PLAY_SINGLE";
    public static final String FAMILY_APP_DATA          = "FAMILY_APP_DATA";
    public static final String PLAY_ID                  = "PLAY_ID";
    public static final String PAGE_POS                 = "PAGE_POS";
    public static final String POPUP_TYPE = "POPUP_TYPE";
    public static final String PAGE_RESULT                 = "PAGE_RESULT";
    public static final String CAST_NOTIFY_DATA 		    = "CAST_NOTIFY_DATA";


	/**
	 * Page identifiers sent as the Serializable PAGE_TYPE extra. setContentLayout picks a layout
	 * from them, bgmLoad passes them to the BGM player, and several checks in this class branch on
	 * INTRO, MAIN_PAGE, PLAYER and EXTERNAL_PLAYER.
	 */
	public static enum PAGE {
		POPUP,INTRO,MAIN_PAGE,MAIN_SEASON_PAGE,MYROOM_PAGE,MAIN_FAMILY_PAGE,
        MAIN_LIST_PAGE,FAVORITE_PAGE,DOWNLOAD_LIST,DOWNLOAD_STATUS_PAGE,
        STORE,PLAYSTORE_FISH,PLAYSTORE_SUBSCRIPTION,PAYMENT_COUPON,PAYMENT_LIST,PAYMENT_HELPER, TICKET_LIST,
        SETTING_PAGE,SETTING_PAGE_LOGIN,SETTING_MEMEBER_PAGE,
        AGREEMENT_PAGE,WEB_PAGE,WEB_PAGE_ONLY,SETTING_PASSWORD_PAGE, SETTING_MODIFY_PAGE, 
        SETTING_SIGNOUT_PAGE, SETTING_INQURE_PAGE, SETTING_PROFILE_PAGE, 
        PLAYER,KIDSLOCK, UPLOAD_PAGE, COUPON_LIST_PAGE, EXTERNAL_PLAYER
    };

    /**
     * Activity classes used as navigation targets. checkAttendance and activitePause compare
     * getClass() against WEB_ACTIVITY and MANAGER_ACTIVITY to skip work in those screens.
     */
    public Class<ElbeVik> INTRO_ACTIVITY = ElbeVik.class;
    public Class<ElbeVikManager> MANAGER_ACTIVITY = ElbeVikManager.class;
    public Class<ElbeVikMain> MAIN_ACTIVITY = ElbeVikMain.class;
    public Class<ElbeVikContent> CONTENT_ACTIVITY = ElbeVikContent.class;
    public Class<ElbeVikPayMent> PAYMENT_ACTIVITY = ElbeVikPayMent.class;
    public Class<ElbeVikPlayer> PLAYER_ACTIVITY = ElbeVikPlayer.class;
    public Class<ElbeVikSetting> SETTING_ACTIVITY = ElbeVikSetting.class;
    public Class<ElbeVikKidsLock> KIDSLOCK_ACTIVITY = ElbeVikKidsLock.class;
    public Class<ElbeVikDownLoad> DOWNLOAD_ACTIVITY = ElbeVikDownLoad.class;
    public Class<ElbeVikWeb> WEB_ACTIVITY = ElbeVikWeb.class;
    public Class<ElbeVikPopUp> POPUP_ACTIVITY = ElbeVikPopUp.class;
    public Class<ElbeVikTurms> TURM_ACTIVITY = ElbeVikTurms.class;
    public Class<ElbeVikUpload> UPLOAD_ACTIVITY = ElbeVikUpload.class;
    protected boolean callRefresh = false;

    /**
     * Read from the intent in onCreate. It is null when the launcher set no PAGE_TYPE, which is
     * why the bgm log lines check for null before calling toString.
     */
    private PAGE pageType;
	private String pageData;
    private String titleData;
    protected boolean isPageResult;

	/**
	 * The last request handed to httpRequest or networkError, kept so the Retry button in
	 * netListener can send it again.
	 */
	private NetDto netDto;

	private Toolbar toolBar;
	private NavigationBar navigationBar;

	private ElbeVikOfflineManager offLineManager;

	protected BGMPlayer bgmPlayer;
    /**
     * The only Network started through httpRequest. A new request cancels it, and so does
     * onDestroy.
     */
    private Network net = null;


	/**
	 * Filled by the dataSet* parsers. Each parse replaces these lists rather than appending to
	 * them.
	 */
	private ArrayList<Content> contentData = null;
	private ArrayList<Season> seasonData = null;
    private ArrayList<Section> navigationData = null;
    private NoticeUtil notice = null;
	private SysUtil util = null;
	public DownLoadManager downLoad;

	private ProgressDialog progress;
	private ElbeVikCastManager mCastManager;
    public DeviceAuthorityErrorManager authErrorManager;

    private boolean isCastNotify = false;


    /**
     * Static, so every activity shares it. onNetworkResult overwrites it whenever any response
     * carries VideoUrlFormat.
     */
    protected static String NorlanexVideoUrl = "";
	/**
	 * Extra key the player uses to return an error text; onActivityResult passes it to
	 * playerError.
	 */
	protected final String MSG = "MSG";

	/**
	 * Static window size shared by all activities. The value 0x0 means not measured yet, which
	 * setDisplay uses to decide whether to record the size.
	 */
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	
	private boolean isAutoPlay;
	

	protected PororoToast pororoToast;

	protected NoticeDialog noticeDialog;


	/**
	 * Home-button detection. isHighRankActivite is true while some activity of this class is
	 * resumed. activitePause clears it and posts a check 1.5 s later; if no activity has resumed
	 * by then, isHomebtnStart becomes true.
	 */
	public static boolean isHighRankActivite = true;
	public static boolean isHomebtnStart = false;
	public static boolean isAttendNow = false;
	
	

	// app 정보
	private LoginInfo loginInfo;
	private AppInfo appInfo;
	private PororoSdkManager sdk;
	private JalvodexAD adVert;

	private Session playData;
	/**
	 * PLAY_REQUEST_CODE tags player launches from callPlay, and onActivityResult reads result
	 * codes 300, 400 and 200 for it. loadHomePage returns HOME_RESULT_CODE, and a caller waiting
	 * on EPISODE_REQUEST_CODE finishes when it gets that code.
	 */
	public static int PLAY_REQUEST_CODE = 888;
	public static int KIDSLOCK_REQUEST_CODE = 1000;
	protected int EPISODE_REQUEST_CODE = 1002;
	protected int HOME_RESULT_CODE = 1003;
    protected int TERMS_RESULT_CODE = 1004;
    protected int SETTING_RESULT_CODE = 1005;

	/**
	 * Fixed at 2 in this class. It is public and not final, so a subclass may return another code.
	 */
	public int getMarketCode()
	{
		return 2;
	}

	/**
	 * Double-tap guard. Every load* helper checks it and then sets it, so a quick second tap
	 * starts nothing. onResume and onActivityResult clear it, and a failed play attempt in
	 * callPlay clears it too.
	 */
	private boolean isClicked = false;

	/**
	 * While the activity is finishing or the keyguard is up, this reports false whatever the flag
	 * holds, so the load* helpers still go ahead in those states.
	 */
	public boolean isClicked()
	{
		if(isFinishing() || isLockScreen())
		{
			return false;
		}
		else
		{
			return isClicked;
		}
	}

	public void setClicked(boolean isClicked)
	{
		this.isClicked = isClicked;
	}

	protected boolean isAppMoveAnimation = true;
	
	/**
	 * Both overrides only delegate to the framework and add no behaviour of their own.
	 */
	@Override
    public void startActivity(Intent intent)
	{
	    super.startActivity(intent);
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Stores the position that subclasses read from the protected pagePosition field.
	 */
	public void setListViewPosition(int setPagePosition)
	{
		this.pagePosition = setPagePosition;
	}

	protected int pagePosition = 0;


	/**
	 * True while the keyguard restricts input; isClicked() uses it.
	 */
	private boolean isLockScreen() {

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
	}
	
	
	/**
	 * The same keyguard check, but returns false when the KeyguardManager service is null.
	 */
	private boolean isLockDisplay() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if(km == null)
        {
        	return false;
        }
        else
        {
        	return km.inKeyguardRestrictedInputMode();
        }
    }

	/**
	 * Records the window size into the static DISPLAY_WIDTH/DISPLAY_HEIGHT. With the keyguard up
	 * it records only on the first measurement, swapping so width is the longer side: 1080x1920 is
	 * stored as 1920x1080. Without the keyguard it records when unset or when the size changed.
	 * Each time it records, a longer side below Define.IMG_QUALITY lowers that global to 320. For
	 * example, with IMG_QUALITY at 1280 a window of 800x480 gives 800 < 1280, so the quality drops
	 * to 320.
	 */
	private void setDisplay(SysUtil util)
	{
		int WIDTH = util.getWindowWidth();
		int HEIGHT = util.getWindowHeight();

		if(isLockDisplay())
		{
			if( DISPLAY_WIDTH == 0 && DISPLAY_HEIGHT == 0 )
			{
				// 잠금해제 화면에서는 Orientation의 영향을 받음 : Port | Land
				if(WIDTH <  HEIGHT)
				{
					int temp = HEIGHT; HEIGHT = WIDTH; WIDTH = temp;
				}

				DISPLAY_WIDTH = WIDTH;
				DISPLAY_HEIGHT = HEIGHT;
				Logger.debug(DEBUG.DEBUG, "DISPLAY : ["+DISPLAY_WIDTH+" | "+DISPLAY_HEIGHT+"]");

				int comp = Math.max(DISPLAY_WIDTH, DISPLAY_HEIGHT);
				if(comp < Define.IMG_QUALITY )
				{
					Define.IMG_QUALITY = 320;
					Logger.debug(DEBUG.DEBUG, "comp : ["+comp+"]");
				}
			}
		}
		else
		{
			if( DISPLAY_WIDTH == 0 && DISPLAY_HEIGHT == 0 )
			{
				DISPLAY_WIDTH = WIDTH;
				DISPLAY_HEIGHT = HEIGHT;

				Logger.debug(DEBUG.DEBUG, "DISPLAY : ["+DISPLAY_WIDTH+" | "+DISPLAY_HEIGHT+"]");

				int comp = Math.max(DISPLAY_WIDTH, DISPLAY_HEIGHT);

				if(comp < Define.IMG_QUALITY )
				{
					Define.IMG_QUALITY = 320;
					Logger.debug(DEBUG.DEBUG, "comp : ["+comp+"]");
				}
			}
			else if(DISPLAY_WIDTH != WIDTH || DISPLAY_HEIGHT != HEIGHT)
			{
				DISPLAY_WIDTH = WIDTH;
				DISPLAY_HEIGHT = HEIGHT;

				Logger.debug(DEBUG.DEBUG, "DISPLAY : ["+DISPLAY_WIDTH+" | "+DISPLAY_HEIGHT+"]");

				int comp = Math.max(DISPLAY_WIDTH, DISPLAY_HEIGHT);

				if(comp < Define.IMG_QUALITY )
				{
					Define.IMG_QUALITY = 320;
					Logger.debug(DEBUG.DEBUG, "comp : ["+comp+"]");
				}
			}

			// A window that still reports 0x0 after measuring leaves both values at zero. Only
			// this unlocked branch warns the user with the displayError toast.
			if( DISPLAY_WIDTH == 0 && DISPLAY_HEIGHT == 0  )
			{
				Toast.makeText(this, R.string.displayError, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public int getDisplayWidth()
	{
		return DISPLAY_WIDTH;
	}

	public int getDisplayHeight()
	{
		return DISPLAY_HEIGHT;
	}


    /**
     * Sets the protected callRefresh flag. onActivityResult sets it before sending the user to
     * login or to the subscription page.
     */
    public void callRefresh(boolean callRefresh) {
        this.callRefresh = callRefresh;
    }

	/**
	 * Bound only for the MAIN_SEASON_PAGE and MAIN_FAMILY_PAGE layouts; for every other page type
	 * they stay null.
	 */
	protected ImageView leftArrow ;
	protected ImageView rightArrow;
	protected ViewPager pager;
	protected LinearLayout loginLayout;

    /**
     * Picks the layout from the page type and falls back to layout_default. navigationBar is built
     * in onCreate, so this must run after super.onCreate, and setToolBar must come after
     * setContentView so the toolbar view exists.
     */
    protected void setContentLayout(PAGE type)
	{
        Logger.debug(DEBUG.DEBUG, "norlanex -> setContentLayout start");
        Logger.debug(DEBUG.DEBUG, "norlanex -> setContentLayout pageType:" + type);
        
        switch (type)
		{
            case MAIN_PAGE:
                setContentView(R.layout.layout_metro_main);
                break;
			case MAIN_SEASON_PAGE:
			case MAIN_FAMILY_PAGE:
                setContentView(R.layout.layout_main);
                leftArrow = (ImageView)findViewById(R.id.leftArrow);
                rightArrow = (ImageView)findViewById(R.id.rightArrow);
                pager = (ViewPager)findViewById(R.id.mainPager);
                loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
				// 좌우 스위치 리스너
                rightArrow.setOnClickListener(this);
                leftArrow.setOnClickListener(this);
				break;
            case UPLOAD_PAGE:
                setContentView(R.layout.layout_upload);
                break;                
			case MAIN_LIST_PAGE:
			case DOWNLOAD_LIST:
			case FAVORITE_PAGE:
				setContentView(R.layout.layout_metro);
				break;
            case SETTING_PAGE:
                setContentView(R.layout.layout_setting);
                break;
			case AGREEMENT_PAGE:
				setContentView(R.layout.layout_web_agreement);
				break;
            case SETTING_MEMEBER_PAGE:
				setContentView(R.layout.layout_web);
				break;
			case WEB_PAGE:
            case WEB_PAGE_ONLY:
                setContentView(R.layout.layout_web_view);
                break;
            case EXTERNAL_PLAYER:
                setContentView(R.layout.layout_external_web_player);
                break;
            case STORE:
                setContentView(R.layout.layout_store_main);
                break;
			default:
				setContentView(R.layout.layout_default);
        }        
        navigationBar.setToolBar();
	}

	/**
	 * Keeps a reference to the toolbar and installs it as the support action bar.
	 */
	public void pororoSetSupportActionBar(Toolbar toolbar)
	{
		this.toolBar = toolbar;
		setSupportActionBar(toolbar);
	}

    public PororoSdkManager getSdk()
    {
        return sdk;
    }
    
    public JalvodexAD getAdVert()
    {
        return adVert;
    }
    
    public SysUtil getUtil()
    {
        return util;
    }

    public LoginInfo getLoginInfo()
    {
        return loginInfo;
    }

    public AppInfo getAppInfo()
    {
        return appInfo;
    }
    public BGMPlayer getBGMPlayer()
    {
        return bgmPlayer;
    }
	public ViewPager getPager()
	{
		return pager;
	}

	public Resources getResource()
	{
		return getResources();
	}
	public ElbeVikCastManager getCastManager()
	{
		return mCastManager;
	}
	public DownLoadManager getDownLoad()
	{
		return downLoad;
	}

	/**
	 * Needs loginInfo, which exists only after onCreate has run.
	 */
	public void setAutoLogin(boolean isAutoLogin)
	{
		loginInfo.setAutoLogin(isAutoLogin);
	}

	/**
	 * Creates one toast helper per activity on first use and returns the same instance after that.
	 */
	public PororoToast showToast()
	{
		if(pororoToast == null)
		{
			pororoToast = new PororoToast(this);
		}
		return pororoToast;
	}

	/**
	 * The logout message is built from the email before loginInfo.initLogin() runs, so it names
	 * the account as it was before the reset. The toast appears only when showMsg is true.
	 */
	public void initLogin(boolean showMsg)
	{
        Logger.debug(DEBUG.DEBUG, "norlanex -> initLogin start");
		Spanned msg = util.getHtmlString(String.format(getString(R.string.strLogoutSuccess), loginInfo.getEmail()));
		if(showMsg)
        {
            showToast().logoutShowMsg(msg);
        } 
		
        loginInfo.initLogin();
	}

	/**
	 * Stores the tokens first and then calls checkAttendance, which sends the attendance request
	 * (outside intro, web and manager screens) before the login toast is shown.
	 */
	public void setLogin(String email, String accessKey, String refreshKey, int expiresIn)
	{
        Logger.debug(DEBUG.DEBUG, "Norlanex -> setLogin() start");
        loginInfo.setLogin(email, accessKey, refreshKey, expiresIn);
        Logger.debug(DEBUG.JDS, "Norlanex -> setLogin() pageType : " + pageType);
        checkAttendance();
        Spanned msg = util.getHtmlString(String.format(getString(R.string.strLoginSuccess), email));
        showToast().loginShowMsg(msg);
	}

	/**
	 * Installed through onExt as the default uncaught-exception handler. It logs the error, shows
	 * its message in a toast and ends the process with exit status 2.
	 */
	private void ExceptionHandler(Throwable t)
	{
		Logger.e("[ ExceptionHandler ] ", t);
		Toast.makeText(this, "[" + t.getMessage() + "]", Toast.LENGTH_SHORT).show();
		System.exit(2);
	}

	/**
	 * Subclasses build their screen here. onResume calls it unless isDisplayLock is set, and
	 * unAuth calls it on the main page after logout.
	 */
	public abstract void displayLoad();

	/**
	 * The exit animation runs only when isLoad is true, and onResume sets that flag, so an
	 * activity finished before its first resume keeps the default transition. When
	 * isAppMoveAnimation is false, page_hold is used for both sides.
	 */
	@Override
	public void finish()
	{
		super.finish();
		if(isLoad)
		{
			isLoad = false;
			if(isAppMoveAnimation)
			{
				overridePendingTransition(R.anim.page_hold, R.anim.page_right_out);
			}
			else
			{
				overridePendingTransition(R.anim.page_hold, R.anim.page_hold);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Logger.debug(DEBUG.DEBUG, "[ onSaveInstanceState ]");
	}

    /**
     * Returns false while the offline manager has not been built, that is, before onCreate.
     */
    protected boolean isAirPlainMode() {
        if (offLineManager == null)
            return false;
        else
            return offLineManager.isAirPlainMode();
    }

    /**
     * Does nothing until onCreate has built the offline manager.
     */
    protected void moveOfflineMode(String pageData) {
        if (offLineManager == null)
            return;
        offLineManager.moveOfflineActivity(this, pageData);
    }

    protected String upDateMsg;
    protected String upDateLink;
    private boolean isLoad = false;
    /**
     * Set by the loadResultPage variants so that the next onResume, when the result activity
     * returns, skips one displayLoad; onResume then clears it.
     */
    private boolean isDisplayLock = false;

    public void setDisplayLock(boolean isDisplayLock) {
        this.isDisplayLock = isDisplayLock;
    }

    public void setPageType(PAGE pageType) {
        this.pageType = pageType;
    }

    public PAGE getPageType() {
        return pageType;
    }

    public String getPageData() {
        return pageData;
    }

    public String getTitleData() {
        return titleData;
    }

    public boolean isPageResultRequire()
    {
        return isPageResult;
    }


    public void setNetDto(NetDto dto)
    {
        this.netDto = dto;
    }

    public NetDto getNetDto()
    {
        return netDto;
    }

    /**
     * Order matters: setDisplay needs util, authErrorManager.add needs loginInfo, and the progress
     * dialog comes from util. Subclasses must call super.onCreate before setContentLayout or any
     * getter, because those read these fields.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug(DEBUG.DEBUG, "ACTIVITY : [" + this.getClass().getName() + "]");

		// This replaces the default handler for every thread in the process, not only for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(onExt);

		// API 버전 정보
		Define.ANDROID_VERSION = Build.VERSION.SDK_INT;

        Intent intent = getIntent();
        // getSerializableExtra returns null when PAGE_TYPE is missing, so pageType can be null
        // from here on.
        pageType = (PAGE) intent.getSerializableExtra(PAGE_TYPE);
        pageData = intent.getStringExtra(PAGE_DATA);
        titleData = intent.getStringExtra(TITLE_DATA);
        // Defaults to false. When true, bgmLoad keeps the music off as long as the cast manager is
        // connected.
        isCastNotify = intent.getBooleanExtra(CAST_NOTIFY_DATA,false);

    	offLineManager = new ElbeVikOfflineManager(this, pageType);
    	offLineManager.clearTime();
		
        navigationBar = new NavigationBar(this);
		bgmPlayer = new BGMPlayer(this);

		notice = new NoticeUtil(this);
		sdk = new PororoSdkManager(this);
		mCastManager = new ElbeVikCastManager(this);
		adVert = new JalvodexAD(this);
		// Display
		util = new SysUtil(this);
		setDisplay(util);

        loginInfo = new LoginInfo(this);

        authErrorManager = DeviceAuthorityErrorManager.getInstance();
        // Registers with the auto-login flag here; onResume registers again using the current
        // isLogin state.
        authErrorManager.add(this, loginInfo.isAutoLogin());
        
        Logger.debug(DEBUG.DEBUG, "norlanex -> onCreate() loginInfo yn" + loginInfo.isLogin());
        
        appInfo = new AppInfo(this);
		downLoad = new DownLoadManager(this);
		progress = util.getProgressDialog();
	}

	/**
	 * The navigation bar adds its items only when a toolbar exists, and the cast button is added
	 * everywhere except the EXTERNAL_PLAYER page. The method always returns true, so the menu is
	 * always shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug(DEBUG.DEBUG,"Norlanex -> onCreateOptionMenu start type : " + getPageType());
		if (navigationBar.getToolBar() != null)
			navigationBar.onCreateOptionsMenu(getMenuInflater(), menu);
		if (mCastManager != null && navigationBar.getToolBar() != null && pageType != PAGE.EXTERNAL_PLAYER) {
			Logger.debug(DEBUG.DEBUG,"Norlanex -> onCreateOptionMenu mCastManager != null && navigationBar.getToolBar() != null : " + getPageType());
			mCastManager.onCreateOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The navigation bar handles the item first; the framework gets it only when there is no
		// toolbar or the bar did not consume it.
		if ( navigationBar.getToolBar() != null && navigationBar.onOptionsItemSelected(item) )
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}   
	
	/**
	 * The cast manager sees each key first; super.onKeyDown runs only if the cast manager returns
	 * false or is null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return  (mCastManager!=null && mCastManager.onKeyDown(keyCode,event)) || super.onKeyDown(keyCode, event);
	}

	/**
	 * Offline and cast state pause before super.onPause. After it, any progress dialog is
	 * dismissed, the music pauses and activitePause starts the home-button check.
	 */
	@Override
	protected void onPause()
	{
		if(offLineManager != null)
        {
            offLineManager.onPause();
        }
        
        if(mCastManager != null)
        {
            mCastManager.onPause();
        }
        
		super.onPause();

		if (progress != null) {
			progress.dismiss();
		}

		bgmPause();
		activitePause();
	}

	/**
	 * Closes the sdk progress and any notice dialog when the screen stops, so neither stays open
	 * over a stopped activity.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(sdk != null)
		{
			sdk.closeProgress();
		}
		if(noticeDialog != null)
		{
			noticeDialog.dismiss();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
    
/******************************************************************************************************************/
/***** Resume Process *********************************************************************************************/
/******************************************************************************************************************/
	@Override
	protected void onResume()
	{
        // Resume order: the offline and cast managers first, a one-time entry animation per
        // instance, music, clearing the click guard, then displayLoad unless a result activity
        // just returned. The navigation bar reloads, the auth manager registers again with the
        // login state, and the activity marks itself as resumed.
        if(offLineManager != null)
        {
            offLineManager.onResume();
        }		
        Logger.debug(DEBUG.DEBUG, "Icoinx -> onResume() start");
        if(mCastManager != null)
        {
            mCastManager.onResume();
        }
		super.onResume();		
		Logger.debug(DEBUG.DEBUG, "["+this.getClass().toString()+"] RESUME");
		// Animation 생성
		if(!isLoad)
		{
			isLoad = true;
			overridePendingTransition(R.anim.page_left_in, R.anim.page_hold);
		}        

		bgmLoad();
		setClicked(false);        
		if(isDisplayLock)
		{
			setDisplayLock(false);
		}
		else
		{
			displayLoad();
		}
		if(navigationBar != null)
		{
			navigationBar.reload();
		}   
		
		if(authErrorManager != null)
		{
		    authErrorManager.add(this, loginInfo.isLogin());
		}

		activiteOnresume();
		
		Logger.debug(DEBUG.DEBUG, "norlanex test -> Onresume() isHomebtnStart : "+isHomebtnStart);
		
		// displayLoad has already run above, so a subclass that needs isHomebtnStart must read it
		// there; the flag is reset to false at the end of every resume.
		if(isHomebtnStart == true){
		    Logger.debug(DEBUG.DEBUG, "norlanex test -> Onresume() isHomebtnStart : "+isHomebtnStart);
		    isHomebtnStart = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mCastManager != null)
		{
			mCastManager.onDestroy();
		}
		hiddenProgress();
		// Only the main page closes the SDK and ends BGM when destroyed. A ElbeVikPlayer on the
		// main page returns here, so it also skips cancelling the pending request below.
		if(pageType == PAGE.MAIN_PAGE)
		{
			if(sdk != null)
			{
				if(this instanceof ElbeVikPlayer) {
					return;
				}
				
				sdk.close();
				sdk = null;
			}               
			if(bgmPlayer != null)
			{
				bgmPlayer.appFinish();
			}
		}
		// Cancels only the last request started by httpRequest. checkAttendance uses its own local
		// Network, which is not cancelled here.
		if(net != null)
		{
			net.cancel(true);
		}
	}

	/**
	 * No music on the player page, and none while the cast manager is connected and either playing
	 * or reached from the cast notification. Otherwise the BGM player picks the track for the
	 * current page type.
	 */
	public void bgmLoad()
	{
		if(pageType == PAGE.PLAYER )
		{
			return;
		}       
		if(mCastManager!=null && mCastManager.isConnected() && ( mCastManager.isCastPlaying() || isCastNotify ))
		{
			return;
		}
		if(bgmPlayer != null)
		{
            Logger.debug(DEBUG.DEBUG, "bgmLoad [" + ((pageType != null)? pageType.toString() : "NULL") +"]");
			bgmPlayer.bgmStart(pageType);
		}
	}

	public void bgmPause()
	{
        Logger.debug(DEBUG.DEBUG, "bgmPause [" + ((pageType != null)? pageType.toString() : "NULL") +"]");
		if(bgmPlayer != null)
		{
			bgmPlayer.bgmpause();
		}
	}

	public void bgmStop()
	{
        Logger.debug(DEBUG.DEBUG, "bgmStop [" + ((pageType != null)? pageType.toString() : "NULL") +"]");
		if(bgmPlayer != null)
		{
			bgmPlayer.bgmstop();
		}
	}

	public NavigationBar getNavigationBar(){ return navigationBar; }
	public ArrayList<Section> getNavigationData(){ return navigationData; }

	/**
	 * Replaces the stored list and returns a shallow clone: the list is copied, but the Content
	 * objects are shared with contentData.
	 */
	public ArrayList<Content> setContentData(ArrayList<Content> contentData)
	{
	    this.contentData = contentData;
	    return getContentDataClone();
    }
	public ArrayList<Content> getContentData()
	{
	    return contentData;
    }
	/**
	 * ArrayList.clone copies the list structure only, so changing a returned element also changes
	 * the stored one.
	 */
	public ArrayList<Content> getContentDataClone()
	{
		return (ArrayList<Content>)contentData.clone();
	}
	
	/**
	 * Collects the content items whose item type is 2 into a new list. For example, item types [1,
	 * 2, 2] give two sessions. The result is an empty list when nothing has been parsed yet.
	 */
	public ArrayList<Session> getPlayData()
	{
		ArrayList<Session> playData = new ArrayList<Session>();
		if(contentData != null)
		{
			for ( Content c : contentData )
			{
				if(c.getItemType() == 2)
				{
                    playData.add(c);
                }
			}
		}
		return playData;
	}

	/**
	 * Returns null before any season or family parse; otherwise a shallow copy of the list.
	 */
	public ArrayList<Season> getSeasonData()
	{
		return (seasonData == null)? null : (ArrayList<Season>)seasonData.clone();
	}

	// 즐겨찾기
	public void dataSetFavorite(String result) throws JSONException
	{
        if (result == null)
			throw new JSONException("json is Null");
		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		contentData = new ArrayList<Content>();
		int usingType = 0;
		if (json.has("UsingTicket"))
			usingType = json.getInt("UsingTicket");
		else
			Logger.debug(DEBUG.DEBUG, "UsingTicket Error : dataSetFavorite");
		json = json.getJSONObject("Result");
		Section section = new Section();
		section.setPage(NavigationBar.NAVIGATION.FAVORITES);
		contentData = setContentData(json.getJSONArray("Items"), usingType);
		navigationData.add(section);
	}
	
	// 메인메뉴 페이지
	public void dataSetMain(String result) throws JSONException
	{
		if (result == null)
			throw new JSONException("json is Null");
		
		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		contentData = new ArrayList<Content>();
		int usingType = 0;
		if (json.has("UsingTicket"))
			usingType = json.getInt("UsingTicket");
		else
			Logger.debug(DEBUG.DEBUG, "UsingTicket Error : dataSetFavorite");
		
		json = json.getJSONObject("Result");

		Define.NOTICECOUNT = json.getInt("UnreadNoticeCount");
		
		JSONArray res = json.getJSONArray("Sections");
		
        for(int i = 0; i < res.length(); i++)
		{
			try
			{
				Section section = new Section();
				JSONObject pageType = res.getJSONObject(i);
				int type = pageType.getInt("SectionType");
				// defaultPage holds the JSON index of the last section flagged IsDefault. It is
				// not reset first, so when no section is flagged it keeps its earlier value, which
				// starts at 0.
				if (pageType.getBoolean("IsDefault"))
					defaultPage = i;

				// SectionType 1, 2 and 4 set the page; any other type leaves the page unset, but
				// the section is still added.
				switch (type)
				{
					case 1:// 즐겨찾기
						section.setPage(NavigationBar.NAVIGATION.FAVORITES);
						break;
					case 2:// 마이룸
						section.setPage(NavigationBar.NAVIGATION.MYROOM);
						section.setProfileData(pageType);
						break;
					case 4:// 컨텐츠
						section.setPage(NavigationBar.NAVIGATION.CONTENT);
						break;
				}
				ArrayList<Content> content = setContentData(pageType.getJSONArray("Items"), usingType);
                // A section with no usable items is marked gone.
                section.setGone(content.size() == 0 );
                section.setContentData(content);
				navigationData.add(section);
			}
			catch(JSONException e)
			{
				Logger.e("setNaviGationData", e);
			}
		}
	}
	// 비디오 페이지
	public void dataSetVideo(String result) throws JSONException
	{
		if (result == null)
		throw new JSONException("json is Null");
		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		contentData = new ArrayList<Content>();
		int usingType = 0;
		if (json.has("UsingTicket"))
		{
			usingType = json.getInt("UsingTicket");
		}
		else
		{
			Logger.debug(DEBUG.DEBUG, "UsingTicket Error : dataSetVideo");
		}
		json = json.getJSONObject("Result");
		String titleImg = json.getString("TitleImage");
		String seasonSubImage = json.getString("SeasonSubImage");
		Section section = new Section();
		section.setPage(NavigationBar.NAVIGATION.VIDEO);
		section.setTitleImg(titleImg);
		section.setSubImg(seasonSubImage);
		contentData = setContentData(json.getJSONArray("Items"), usingType);
		navigationData.add(section);
	}

	/**
	 * Each entry of Section.Items becomes one Content built from its InnerItems array. There is no
	 * per-item catch, so one bad entry throws out of the method and leaves contentData partly
	 * filled.
	 */
	public void dataSetMainV2(String result) throws JSONException
	{
		if (result == null)
		{
			throw new JSONException("json is Null");
		}
		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		contentData = new ArrayList<Content>();
		int usingType = 0;
		if (json.has("UsingTicket"))
		{
			usingType = json.getInt("UsingTicket");
		}
		else
		{
			Logger.debug(DEBUG.DEBUG, "UsingTicket Error : dataSetMainV2");
		}
		json = json.getJSONObject("Result");

		Define.NOTICECOUNT = json.getInt("UnreadNoticeCount");

		JSONArray items = json.getJSONObject("Section").getJSONArray("Items");
		for ( int i=0 ; i < items.length() ; i++ )
		{
			JSONArray InnerItems = items.getJSONObject(i).getJSONArray("InnerItems");
			contentData.add( new Content( InnerItems , usingType) );
		}

		Logger.debug(DEBUG.DEBUG, "loadMetro : "+contentData.size());
	}

	/**
	 * Asks the sdk for the current user's file list and keeps only the entries whose download flag
	 * is true. A parse failure is logged, and whatever was collected before it is still sorted by
	 * Content's natural order and returned.
	 */
	protected ArrayList<Content> getLocalContentData()
	{
		ArrayList<Content> contents = new ArrayList<Content>();
		try
		{
			String email = loginInfo.getEmail();
			String result = sdk.getFileList(email);
			Logger.debug(DEBUG.DEBUG, "Norlanex -> getLocalContentData getFileList : "+result);
			if (result == null)
			{
				throw new JSONException("json is Null");
			}
			JSONArray json = new JSONObject(result).getJSONArray("info");
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject content = json.getJSONObject(i);
				boolean isDownLoad = content.getBoolean("download");
				if (isDownLoad)
					contents.add(new Content(content, isDownLoad));

			}

		}
		catch(JSONException e)
		{
			Logger.e("GETLOCAL_CONTENTDATA", e);
		}
		Collections.sort(contents);
		return contents;
	}

	/**
	 * Replaces navigationData and seasonData but leaves contentData untouched. Entries that fail
	 * to parse are logged and skipped, and each Season is built with the true flag.
	 */
	public void dataSetFamilyApps(String result) throws JSONException
	{
		if (result == null)
			throw new JSONException("json is Null");

		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		seasonData = new ArrayList<Season>();
		json = json.getJSONObject("Result");
		Section section = new Section();
		section.setPage(NavigationBar.NAVIGATION.FAMILYAPPS);
		navigationData.add(section);
		JSONArray array = json.getJSONArray("Items");
		for (int i = 0; i < array.length(); i++)
		{
			try
			{
				Season season = new Season(array.getJSONObject(i), true);
				seasonData.add(season);
			}
			catch (JSONException e)
			{
				Logger.e("setNaviGationData", e);
			}
		}
	}
	// 시즌별 페이지
	public void dataSetSeason(String result) throws JSONException
	{
		if (result == null)
			throw new JSONException("json is Null");
		JSONObject json = new JSONObject(result);
		navigationData = new ArrayList<Section>();
		seasonData = new ArrayList<Season>();
		json = json.getJSONObject("Result");
		String titleImg = json.getString("TitleImage");
		Section section = new Section();
		section.setTitleImg(titleImg);
		section.setPage(NavigationBar.NAVIGATION.SEASON);
		navigationData.add(section);
		int Pid = json.getInt("Pid");
		JSONArray array = json.getJSONArray("Items");
		for (int i = 0; i < array.length(); i++)
		{
			try
			{
				Season season = new Season(array.getJSONObject(i));
				season.setPid(Pid);
				seasonData.add(season);
			}
			catch (JSONException e)
			{
				Logger.e("setNaviGationData", e);
			}
		}
	}
	
	/**
	 * Entries that fail to parse are logged and left out, so the result can be shorter than the
	 * JSON array.
	 */
	private ArrayList<Content> setContentData(JSONArray json, int usingType)
	{
		ArrayList<Content> content = new ArrayList<Content>();
		for(int i = 0; i < json.length(); i++)
		{
			try
			{
				JSONObject res = json.getJSONObject(i);
				content.add(new Content(res, usingType));
			}
			catch (JSONException e)
			{
				Logger.e("setContentData", e);
			}
		}
		return content;
	}

	/**
	 * Hides any showing dialog before showing it again; both steps do nothing while progress is
	 * null.
	 */
	public void showProgress()
	{		 
		hiddenProgress();
		if(progress != null)
		{
			progress.show();
		}
	}
    public ProgressDialog getProgress() {
        return progress;
    }
	public void hiddenProgress()
	{
		if(progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
	}

	/**
	 * Cancels the previous request, keeps dto for the Retry button and uses this activity as the
	 * listener. It shows the progress dialog without a null check, so it needs onCreate to have
	 * run.
	 */
	public void httpRequest(NetDto dto)
	{
		if(net != null)
		{
			net.cancel(true);
		}
        netDto = dto;
		net = new Network(this);
		net.setOnNetworkListener(this);
		net.execute(dto);
		progress.show();
	}
	
    /**
     * Used by checkAttendance. It dismisses the progress dialog and parses the reply. On the
     * player page it only shows a toast; elsewhere it opens the attendance popup. Parse failures
     * are dropped silently, and the method always reports true.
     */
    public Network.OnNetworkListener attendanceListener = new OnNetworkListener()
    {
        @Override
        public boolean onNetworkResult(NetDto dto)
        {
            Logger.debug(DEBUG.DEBUG, "norlanex -> attendanceListener() onNetworkResult start");

            if (progress != null) {
                progress.dismiss();
            }
                String result = dto.getResultMsg();

                try {
                    final JSONObject net = new JSONObject( result );
                    Logger.debug(DEBUG.DEBUG, "norlanex -> attendanceListener() net.toString() : " + net.toString());
                    if( pageType == PAGE.PLAYER ){
                        showToast().attendShowMsg(getResource().getString(R.string.attendToast));
                    }else{
                        showAttendancePopUp( net.toString() );
                    }
                } catch ( JSONException e ) {
                    
                }
            
            return true;
        }

        @Override
        public void onNetworkCancel()
        {
            Logger.debug(DEBUG.DEBUG, "norlanex -> attendanceListener() onNetworkCancel start");
            
        }
    };	

    
	/**
	 * Shares the same net field as the other overload, so a call here also cancels a request
	 * started there. The progress dialog appears only when isProgress is true.
	 */
	public void httpRequest(NetDto dto,OnNetworkListener listener,boolean isProgress)
	{
        if(net != null)
        {
            net.cancel(true);
        }
        netDto = dto;
        net = new Network(this);
        net.setOnNetworkListener(listener);
        net.execute(dto);
        if(isProgress)
        {
            progress.show();
        }
    }
	
	/**
	 * Type 0 shows nothing and returns false. Type 2 offers OK and None with the update text, type
	 * 1 offers only OK with the forced text, type 3 shows the server's upDateMsg with OK only, and
	 * type 4 adds None to it. Any nonzero type returns true.
	 */
	protected boolean isUpdate(int type, NoticeDialog.OnNoticeListener listener)
	{
		if(type == 0)
		{
			return false;
		}
		else
		{
			if(noticeDialog != null)
			{
				noticeDialog.dismiss();
				noticeDialog = null;
			}
			
			noticeDialog = new NoticeDialog(this);
			if(type == 2)
			{
				noticeDialog.setText(R.string.noticeUpdate);
				noticeDialog.setLeftButton(R.string.strOk, listener);
				noticeDialog.setRightButton(R.string.strNone, listener);
			}
			else if(type == 1)
			{
				noticeDialog.setText(R.string.noticeUpdateForce);
				noticeDialog.setLeftButton(R.string.strOk, listener);
			}
			else if(type == 4 || type == 3)
			{
				noticeDialog.setText(upDateMsg);
				noticeDialog.setLeftButton(R.string.strOk, listener);
				if(type == 4)noticeDialog.setRightButton(R.string.strNone, listener);
			}
			noticeDialog.show();
			return true;
		}
	}

	/**
	 * A given dto is stored so Retry resends it. Without a dto only the None button appears; both
	 * buttons go to netListener.
	 */
	public void networkError(NetDto netDto)
    {
        Logger.debug(DEBUG.DEBUG, "norlanex -> networkError  start " );
        if(netDto != null)
        {
            setNetDto(netDto);
        }
        if(noticeDialog != null)
        {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        noticeDialog = new NoticeDialog(this);
        noticeDialog.setText(R.string.strNetworkError);
        if(netDto != null)
        {
            noticeDialog.setLeftButton(R.string.strRetry, netListener);
        }
        noticeDialog.setRightButton(R.string.strNone, netListener);
        noticeDialog.show();
	}

    /**
     * Same dialog, but the caller's listener handles both buttons.
     */
    protected void networkError(NoticeDialog.OnNoticeListener listener)
    {
        if(noticeDialog != null)
        {
            noticeDialog.dismiss();
            noticeDialog = null;
            
        }
        noticeDialog = new NoticeDialog(this);
        noticeDialog.setText(R.string.strNetworkError);
        noticeDialog.setLeftButton(R.string.strRetry, listener);
        noticeDialog.setRightButton(R.string.strNone, listener);
        noticeDialog.show();
    }

	/**
	 * Shows the player's error text, or the generic play error when msg is null, with a single
	 * Done button that only closes the dialog.
	 */
	private void playerError(String msg)
	{
		OnNoticeListener listener = new OnNoticeListener()
		{
			@Override
			public void onNoticeResult(View view)
			{
				noticeDialog.dismiss();
			}
		};
		if(noticeDialog != null)
		{
			noticeDialog.dismiss();
			noticeDialog = null;
			
		}
		noticeDialog = new NoticeDialog(this);
		if (msg != null)
			noticeDialog.setText(msg);
		else
			noticeDialog.setText(R.string.strPlayError);

		noticeDialog.setLeftButton(R.string.strDone,listener);
		noticeDialog.show();
		
	}

	/**
	 * Retry resends the stored netDto through httpRequest. None on the intro page stops the music
	 * and finishes the activity; on other pages it only closes the dialog.
	 */
	private OnNoticeListener netListener = new OnNoticeListener()
	{
		@Override
		public void onNoticeResult(View view)
		{
			if(noticeDialog != null)
			{
				noticeDialog.dismiss();
			}
			if(R.id.noticeLeft == view.getId())
			{
				httpRequest(netDto);
			}
            else
            {
                if(pageType == PAGE.INTRO)
                {
					bgmStop();
                    finish();
                }              
            }
		}
	};
    
	@Override
	public void onClick(View v) {}   
	
	public String streamingUrl(String key)
	{
		String url_Streaming = NetDto.getPlayPath(key);
		return url_Streaming;
	}
	
	/**
	 * Stops the music, opens upDateLink when set, and finishes in every case. Only when neither
	 * upDateMsg nor upDateLink is set does it fall back to the fixed market link; with a message
	 * but no link it just finishes.
	 */
	public void updatePage(int updateType)
	{
		if (bgmPlayer != null)
			bgmPlayer.bgmstop();

        Logger.debug(DEBUG.JDS, "upDateLink : "+upDateLink);
        Logger.debug(DEBUG.JDS, "Define.MARKETURL : market://details?id=kr.co.norlanex.elbevik.global");

        if(upDateMsg != null)
        {
            if(upDateLink != null)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upDateLink)));
            }
            finish();
        }
        else
        {
            if(upDateLink != null)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upDateLink)));
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.norlanex.elbevik.global")));
            }
            finish();
        }
	}
	
	/**
	 * Not guarded by isClicked, unlike the load* helpers.
	 */
	public void storePage(boolean finish)
	{
		Intent intent = new Intent();
		intent.setClass(this, PayMentStore.class);
		intent.putExtra(PAGE_TYPE, PAGE.STORE);
		startActivity(intent);
		if(finish)
		{
			finish();
		}
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of cls in the
	 * task. APP_FINISH tells the target whether to close the app, and this activity always
	 * finishes.
	 */
	public void finishPage(Class<?> cls, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, cls);
			intent.putExtra(APP_FINISH, finish);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Like finishPage with CLEAR_TOP, but passes a page type and data and finishes only on
	 * request.
	 */
	public void clearloadPage(Class<?> cls,PAGE page,String data, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_DATA, data);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}
	
	/**
	 * BROUGHT_TO_FRONT reuses a running main activity. HOME_RESULT_CODE makes a caller that
	 * started this with EPISODE_REQUEST_CODE finish as well, so the chain unwinds to home.
	 */
	public void loadHomePage(String data)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setClass(this, MAIN_ACTIVITY);
			intent.putExtra(PAGE_TYPE, PAGE.MAIN_PAGE);
			intent.putExtra(PAGE_DATA, data);
			startActivity(intent);
			this.setResult(HOME_RESULT_CODE);
			finish();
		}
	}
	
	/**
	 * Passes the settings position and whether the target should report a result.
	 */
	public void loadSettingPage(Class<?> cls,PAGE page,int position ,boolean isResult, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_POS, position);
			intent.putExtra(PAGE_RESULT, isResult);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}
	
	public void loadPage(Class<?> cls,boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}
	
	public void loadPage(Class<?> cls,PAGE page,boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}
	
	public void loadPagePush(Class<?> cls,PAGE page,String push, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PUSH_DATA, push);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}
	
	/**
	 * setDisplayLock makes this activity skip one displayLoad when the result activity returns.
	 * onActivityResult then clears the click guard.
	 */
	public void loadResultPage(Class<?> cls,PAGE page,String data,String title, int requestCode)
	{
		if(!isClicked()){
			setClicked(true);
			setDisplayLock(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(TITLE_DATA, title);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_DATA, data);
			startActivityForResult(intent, requestCode);
		}
	}
	
	public void loadResultPage(Class<?> cls,int requestCode)
	{
		if(!isClicked()){
			setClicked(true);
			setDisplayLock(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			startActivityForResult(intent, requestCode);
		}
	}
	
	public void loadResultPage(Class<?> cls,PAGE page, int requestCode)
	{
		if(!isClicked()){
			setClicked(true);
			setDisplayLock(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			startActivityForResult(intent, requestCode);
		}
	}

	public void loadResultPage(Class<?> cls,PAGE page, Session playData, int requestCode)
    {
        if(!isClicked()){
            setClicked(true);
            setDisplayLock(true);
            Intent intent = new Intent();
            intent.setClass(this, cls);
            intent.putExtra(PAGE_TYPE, page);
            intent.putExtra(PAY_DATA, playData);
            startActivityForResult(intent, requestCode);
        }
    }
	
	/**
	 * Opens a popup activity with the page type, popup kind and message.
	 */
	public void loadPopUpPage(Class<?> cls,PAGE page ,POPUP popuptype ,String send_Msg,boolean finish)
	{
	    Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPopUpPage() start");
	    Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPopUpPage() pageType : "+page);
		if(!isClicked()){
			setClicked(true);
			Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPopUpPage() 1");
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(POPUP_TYPE, popuptype);
			intent.putExtra(PAGE_DATA, send_Msg);
			startActivity(intent);
			Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPopUpPage() 2");
			if(finish)
			{
				finish();
			}
		}

	}
	
	/**
	 * Uses CLEAR_TOP together with a result request, so the terms page comes back through
	 * onActivityResult.
	 */
	public void loadTurmPage(Class<?> cls,PAGE pageType ,String send_Mode ,int requestCode )
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(PAGE_TYPE, pageType);
			intent.putExtra(PAGE_DATA, send_Mode);
			startActivityForResult(intent, requestCode);
		}
	}
	
	public void loadPage(Class<?> cls,PAGE page,String data, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_DATA, data);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}

	public void loadPage(Class<?> cls,PAGE page,String data,String title, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(TITLE_DATA, title);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_DATA, data);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}

	public void loadFamilyPage(Class<?> cls,PAGE page,String data,String appid,String title, boolean finish)
	{
		if(!isClicked()){
			setClicked(true);
			Intent intent = new Intent();
			intent.setClass(this, cls);
			intent.putExtra(TITLE_DATA, title);
			intent.putExtra(PAGE_TYPE, page);
			intent.putExtra(PAGE_DATA, data);
			intent.putExtra(FAMILY_APP_DATA, appid);
			startActivity(intent);
			if(finish)
			{
				finish();
			}
		}
	}

	/**
	 * Starts the link activity with no extras and without the click guard.
	 */
	public void sendKakaoLink()
	{
		Intent intent = new Intent();
		intent.setClass(this, ElbeVikKakao.class);
		startActivity(intent);
	}
	
	/**
	 * The overloads fill in a null session list and position 0.
	 */
	public void loadPlayMultiContent(Session pageData, boolean isSingleMode,boolean finish)
	{
		loadPlayMultiContent(pageData, null, isSingleMode, 0, finish);
	}


	public void loadPlayMultiContent(Session pageData,ArrayList<Session> sessionData,boolean isSingleMode,boolean finish)
	{
		loadPlayMultiContent(pageData,sessionData,isSingleMode,0, finish);
	}
    
	/**
	 * With pageData null, the first playable item is used and isAutoPlay is true, so contentData
	 * must hold at least one item of type 2. On a mobile network where the preference disallows
	 * it, only downloaded items play; others get a notice. On an allowed mobile network, a
	 * non-downloaded item plays after a timed notice. Any other network plays at once.
	 */
	public void loadPlayMultiContent(Session pageData,ArrayList<Session> sessionData,boolean isSingleMode,int playPosition,boolean finish)
	{
		Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPlayMultiContent() start");
		Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPlayMultiContent() pageData"+pageData);
		Logger.debug(DEBUG.DEBUG, "Norlanex -> loadPlayMultiContent() sessionData"+sessionData);
		Define.isNotice = false;
    	if (pageData != null && !sdk.isDownLoadedData(pageData.getId()) && (Define.isNotice && !pageData.isExternalVideo()))
		{
	    	OnNoticeListener listener = new OnNoticeListener()
	    	{
				@Override
				public void onNoticeResult(View view)
				{
					util.closeDialog();
					loadPlayMultiContent(pageData, isSingleMode,finish);
				}
	    	};
	    	NoticeDialog dialog = util.showNoticeDialog();
	    	dialog.setText(R.string.strNetworkEnableNotice);
			dialog.setLeftButton(R.string.strDone, listener);
	    	dialog.show();
	    	Define.isNotice = false;
    	}
    	else
    	{
    		isAutoPlay = (pageData == null) ? true : false;
    		playData = pageData;
			if(util.isMobileNetwork(this) && (!Preferences.isNetworkAvailable(this)))
			{
				if(pageData == null)
				{
					playData = getPlayData().get(0);
				}
				if(sdk.isDownLoadedData(playData.getId()))
				{
					callPlay(playData,sessionData, isSingleMode,playPosition, finish);
				}
				else
				{
					// 3G, 비허용
					util.showNoticeDone(R.string.strNetworkDisableNotice);
				}
			}
            else if(util.isMobileNetwork(this))
            {
				if(pageData == null)
				{
					playData = getPlayData().get(0);
				}
				if (!sdk.isDownLoadedData(playData.getId()))
				{
					OnNoticeListener listener = new OnNoticeListener()
					{
						@Override
						public void onNoticeResult(View view)
						{
							util.closeDialog();
							callPlay(playData, sessionData, isSingleMode, playPosition, finish);
						}
					};
					NoticeDialog dialog = util.showNoticeDialog();
					dialog.setText(R.string.strNetworkEnableToast);
					dialog.setListener(listener);
					dialog.showTimer();
				}
				else
				{
					callPlay(playData, sessionData, isSingleMode, playPosition, finish);
				}
            }
			else
			{
				// 재생
				callPlay(playData,sessionData, isSingleMode,playPosition, finish);
			}
    	}
	}
	public void startUrl(String url)
	{
		if(url!= null && url.startsWith("intent://"))
		{
			util.sendSchemeUrl(this, url);
		}
		else if(url != null && url.startsWith("app://"))
		{
			util.sendSchemeUrl(this, url);
		}
		else
		{	
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(in);
		}
	}
	
	/**
	 * External videos open ExternalWebPlayer with the video key as the URL, without the click
	 * guard. Other items open the player with the session list, which defaults to getPlayData, and
	 * with the first entry when pageData is null. An empty list clears the guard and shows a
	 * notice. The guard here reads the field directly, so keyguard or finishing state does not
	 * bypass it.
	 */
	private void callPlay(Session pageData,ArrayList<Session> sessionData, boolean isSingleMode,int position, boolean finish)
	{
		if(pageData.isExternalVideo())
		{
			Logger.debug(DEBUG.DEBUG, "norlanex -> callPlay  pageData.getVideoKey() : "+pageData.getVideoKey());
			Intent intent = new Intent();
			intent.setClass(this, ExternalWebPlayer.class);
			intent.putExtra(PLAY_SINGLE, isSingleMode);
			intent.putExtra(EXTERNAL_WEB_URL, pageData.getVideoKey());
			intent.putExtra(TITLE_DATA, pageData.getVideoTitle());
			intent.putExtra(PLAY_DATA, pageData);
			intent.putExtra(PAGE_TYPE, PAGE.EXTERNAL_PLAYER);
			startActivityForResult(intent, PLAY_REQUEST_CODE);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, PLAYER_ACTIVITY);
			intent.putExtra(PLAY_SINGLE, isSingleMode);
			intent.putExtra(PAGE_TYPE, PAGE.PLAYER);

			if(sessionData == null)
			{
				// PLAY MODE - 메타 데이터
				sessionData = getPlayData();
			}
			
			if(pageData != null)
			{
				intent.putExtra(PLAY_DATA, pageData);
			}
			else
			{
				if(sessionData.size() == 0)
				{
					setClicked(false);
					util.showNoticeDone(R.string.strPlayListError);
					return;
				}
				pageData = sessionData.get(0);
				intent.putExtra(PLAY_DATA, pageData);
			}
			
			if(!isClicked){
				setClicked(true);
				if(this.bgmPlayer != null)
				{
					bgmPause();
					BGMPlayer.eventSound(this, BGMPlayer.VIDEO_PLAY);
				}
				intent.putExtra(PLAY_POSTION, position);
				intent.putExtra(PLAY_ARRAY, sessionData);
				intent.putExtra(PLAY_AUTO, isAutoPlay);

				startActivityForResult(intent, PLAY_REQUEST_CODE);
				if(finish)
				{
					finish();
				}
			}
		}
	}
	
	/**
	 * Returns true only when Success is true. A null reply or unparsable JSON shows the generic
	 * network error. A failure with Errors shows the server text with Retry/None handled by
	 * netListener. VideoUrlFormat is stored whether or not the call succeeded.
	 */
	public boolean onNetworkResult(NetDto dto){
	    Logger.debug(DEBUG.DEBUG, "norlanex -> onNetworkResult  start");
		boolean res = false;
		String result = dto.getResultMsg();
		if (result == null)
		{
			networkError(netListener);
			res = false;
		}
		else
		{
			try
			{
				JSONObject net = new JSONObject(result);
				if (net.getBoolean("Success"))
				{
					res = true;
				}
				else
				{
					if (!net.isNull("Errors"))
				    {
				        Logger.debug(DEBUG.DEBUG, "norlanex -> onNetworkResult  !net.isNull(Errors : ");
						if(net.getString("Errors") == null)
	                    {
							networkError(netListener);
	                    }
	                    else
	                    {
	                        util.showNoticeDialog()
	                        .setText(net.getString("Errors"))
							.setLeftButton(R.string.strRetry, netListener)
	                        .setRightButton(R.string.strNone, netListener).show();
	                    }
				    }
				    else {
				        Logger.debug(DEBUG.DEBUG, "norlanex -> onNetworkResult  else ");
	                    networkError(netListener);
	                }
				}
                if(net.has("VideoUrlFormat")){
                    
                    NorlanexVideoUrl = net.getString("VideoUrlFormat");
                }
			}
			catch (JSONException e)
			{
				Logger.e("NET_WORK_ERROR", e);
				res = false;
				networkError(netListener);
			}
		}
		return res;
	}
	
	@Override
	public void onNetworkCancel() 
	{
	    
	}

	@Override
	public void onSdkResultDownLoad(ResponseCore core) 
	{
	}
	
	/**
	 * Success, Errors and ErrorCode are all required; a missing one throws and is only logged. A
	 * failure with code -401, 401 or -409 logs the user out with a message. Other failures that
	 * util.checkResponseCode does not handle show the Errors text with a Done button.
	 */
	@Override
	public void onSdkResult(ResponseCore core)
	{
		try
		{
			String result = core.getResult();
			Logger.debug(DEBUG.DEBUG, "SDK_RESULT : "+result);
			if (result == null)
			{
				throw new JSONException("json is Null");
			}
			JSONObject json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");
			int errorCode = json.getInt("ErrorCode");
			Logger.debug(DEBUG.DEBUG, "norlanex -> onSdkResult errorCode : "+errorCode);
			if(!isSuccess && (errorCode == -401 || errorCode == 401 ||  errorCode == -409)) {
	            initLogin(true);
			} else if(!util.checkResponseCode(result)){
				if(!isSuccess)
				{
					OnNoticeListener listener = new OnNoticeListener()
					{
						@Override
						public void onNoticeResult(View view)
						{
							noticeDialog.dismiss();
							if(R.id.noticeRight == view.getId())
							{
								if(pageType == PAGE.INTRO)finishPage(MANAGER_ACTIVITY, true);
							}
						}
					};
					if(noticeDialog != null)
					{
						noticeDialog.dismiss();
						noticeDialog = null;
						
					}
					noticeDialog = new NoticeDialog(this);
					noticeDialog.setText(msg);
					noticeDialog.setLeftButton(R.string.strDone, listener);
					noticeDialog.show();
				}
			}
		}
		catch(JSONException e)
		{
			Logger.e("SDK RESULT ERROR", e);
		}
	}

	/**
	 * EPISODE_REQUEST_CODE with HOME_RESULT_CODE finishes this activity too. For player results,
	 * 300 opens the preview popup and 400 offers payment: logged-out users go to login settings,
	 * others to the subscription page. 200 shows the player's error, and other codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode,data);
		// Returning from a child activity is not a home-button return, so the flag is reset before
		// onResume reads it.
		isHomebtnStart = false;
		Logger.debug(DEBUG.DEBUG, "onActivityResult : "+requestCode+"|"+resultCode);
		if (requestCode == EPISODE_REQUEST_CODE && resultCode == HOME_RESULT_CODE)
		{
			finish();
		}
		else
		{
			setClicked(false);
			if(requestCode == PLAY_REQUEST_CODE)
			{
				String strMsg = null;
				switch (resultCode)
				{
					case 300:
					    loadPopUpPage(POPUP_ACTIVITY, getPageType(), POPUP.PREVIEW,null,false);
						break;
					case 400 :
						/**
						 * 이용권 없음
						 */
						strMsg = getString(R.string.strNeedMoreTicket);
						break;
				}
				
				if(strMsg != null)
				{
					OnNoticeListener listener = new OnNoticeListener()
					{
						@Override
						public void onNoticeResult(View view)
						{
							util.closeDialog();
							if (R.id.noticeLeft == view.getId())
							{
								if(!getLoginInfo().isLogin())
								{
									callRefresh(true);
									loadSettingPage(SETTING_ACTIVITY, PAGE.SETTING_PAGE, SETTING.SETTING_LOGIN, true, true);
								}
								else
								{
									callRefresh(false);
									loadResultPage(KIDSLOCK_ACTIVITY,PAGE.PLAYSTORE_SUBSCRIPTION,KIDSLOCK_REQUEST_CODE);
								}
							}
						}
					};
					util.showNoticeTwoBtn(Html.fromHtml(strMsg), R.string.strPay, R.string.strCancel, listener);
				}
				else
				{
					// 플레이어 구동 에러 메시지 처리
					if (resultCode != 200)
						return;
					if (data != null)
					{
						String msg = data.getStringExtra(MSG);
						playerError(msg);
					}
					else
					{
						playerError(null);
					}
				}
			}
		}
	}

    

    /**
     * Forwards every uncaught throwable to ExceptionHandler, which ends the process.
     */
    private Thread.UncaughtExceptionHandler onExt = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) 
        {
            ExceptionHandler(ex);
        }
    };    
    
	/**
	 * Acts only while logged in. It logs out with a message and clears the cast history. On the
	 * main page it registers again with the auth manager and redraws; elsewhere it returns to the
	 * manager activity with APP_FINISH false. Nothing happens if the activity is already
	 * finishing.
	 */
	@Override
	public void unAuth()
	{
	    Logger.debug(DEBUG.DEBUG, "norlanex -> unAuth() start");
	    if(loginInfo.isLogin())
	    {
	        if(progress != null)
	        {
	            progress.dismiss();
	        }
	        if(!isFinishing())
	        {
                initLogin(true);
                // clear history cast info 
				CastInfo castInfo = CastInfo.getInstance();
				castInfo.initHistory();
				castInfo.removeLastTaskHistory();
                if(pageType == PAGE.MAIN_PAGE)
                {
                    if(authErrorManager != null)
                    {
                        authErrorManager.add(this, loginInfo.isLogin());
                    }
                    displayLoad();
                }
                else
                {
                    finishPage(MANAGER_ACTIVITY, false);
                }
	        }
	    }
	}

	/**
	 * defaultPage is written by dataSetMain. lastPage starts at -1 and is not written in this
	 * class.
	 */
	protected int defaultPage = 0;
	protected int lastPage = -1;

    
    /**
     * Opens the IMAGE popup with the Result object as its page data, and returns true when it
     * does. The click guard is cleared first so an earlier tap cannot block the popup. A missing
     * or null Result, or unparsable data, returns false.
     */
    private boolean showAttendancePopUp(String data){
        POPUP popupType = POPUP.IMAGE;
        try
        {
            if(data == null)
            {
                throw new JSONException("json is Null");                
            }
             JSONObject json = new JSONObject(data);
            if(!json.isNull("Result")){
                Logger.debug(DEBUG.DEBUG, "norlanex -> showAttendancePopUp() \ucd9c\uc11d \uae08\ubc29\ud568");
                JSONObject result = json.getJSONObject("Result");
                json.remove("PopupInfo");

                setClicked(false);
                
                loadPopUpPage(POPUP_ACTIVITY, pageType, popupType, result.toString(), false);
               return true;
            }
            
        } catch (JSONException e ) {
            Logger.e("JSONException", e);
            
        }
        
        return false;
        
    }    
    
    /**
     * Skipped on the intro page and in the web and manager activities. It uses a local Network
     * with attendanceListener, so neither httpRequest nor onDestroy cancels it, and the listener
     * dismisses the progress dialog shown here.
     */
    public void checkAttendance(){
        Logger.debug(DEBUG.JDS, "norlanex -> checkAttendance() pageType :" + pageType);
        Logger.debug(DEBUG.JDS, "norlanex -> checkAttendance() getClass().getName() :" + getClass().getName());
        if(  pageType != PAGE.INTRO && (getClass() != WEB_ACTIVITY) && getClass() != MANAGER_ACTIVITY) {
            
            Logger.debug(DEBUG.DEBUG, "norlanex -> checkAttendance() onNetworkResult start" );
            Logger.debug(DEBUG.DEBUG,  "test checkAttendance2");
            NetDto dto = new NetDto(API.ATTENDANCE); 
            Network net = new Network(this);
            net.setOnNetworkListener(attendanceListener);
            net.execute(dto);
            if(progress != null || progress.isShowing())
            {
                progress.dismiss();
            }
            progress.show();
        }
    }
    /**
     * Marks that an activity of this class is in the foreground, which the pending home-button
     * check reads.
     */
    public void activiteOnresume(){
        Logger.debug(DEBUG.DEBUG, "norlanex test -> activiteOnresume() start");
        isHighRankActivite = true;        
    }    
    /**
     * For example, if the main screen pauses at 0 s and the player resumes at 0.3 s, the flag is
     * true again by 1.5 s, so the handler does not treat it as a home press. If the Home key was
     * pressed, nothing resumes, isHomebtnStart becomes true, and the next displayLoad can see it.
     */
    public void activitePause(){
        if (pageType == PAGE.INTRO || getClass() == MANAGER_ACTIVITY)
            return;
        
        Logger.debug(DEBUG.DEBUG, "norlanex test -> activitePause() start");
        Logger.debug(DEBUG.DEBUG, "norlanex test -> activitePause() classname : "+getClass().getName());
        isHighRankActivite = false;        
        HomebtnHandler.sendEmptyMessageDelayed(0, 1500);
    }    
    
    /**
     * The no-argument Handler binds to the looper of the thread that initializes the class.
     * Message 0 compares isHighRankActivite and sets isHomebtnStart to match.
     */
    static Handler HomebtnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    if(isHighRankActivite != true){
                        // 다른 화면이 다시 올라오지 않았으면 홈버튼으로 판단
                        Logger.debug(DEBUG.DEBUG, "norlanex test -> HomebtnHandler \ud648\ubc84\ud2bc \uc785\ub2c8\ub2e4.");
                        isHomebtnStart = true;
                    }else{
                        Logger.debug(DEBUG.DEBUG, "norlanex test -> HomebtnHandler \ud648\ubc84\ud2bc\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
                        isHomebtnStart = false;
                    }
                    break;
            } 
        }
    };
}
