/*
 * Plays an external web video page in a WebView, after first reporting a play-start statistic to
 * the server. onCreate reads the URL, title and Session from the Intent and calls
 * loadPlay(Session). That call's network callback stores the returned PlayerId in playId and only
 * then calls loadPlay(), which configures the WebView and loads the URL with autoplay parameters
 * appended. After the first page finishes, injected JavaScript keeps clicking the page's player
 * until playback starts, and on the video's end it calls back through AndroidBridge to finish the
 * activity. Touches toggle the navigation bar, which a Timer hides again after 3250 ms, and
 * onDestroy sends a play-out statistic with playId and destroys the WebView.
 */
package kr.co.norlanex.elbevik.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalWebPlayer extends Norlanex implements View.OnClickListener, Network.OnNetworkListener {
	/**
	 * Fixed to EXTERNAL_PLAYER by the constructor and passed to setPageType and setContentLayout
	 * in onCreate.
	 */
	private Norlanex.PAGE pageType;
	/**
	 * Always this activity; serves as the Context for toasts and network tasks and as the target
	 * of finish().
	 */
	private Norlanex norlanex;
	private SysUtil util;
	private PororoSdkManager sdk;
	private TimerTask timerTask;
	private Timer timer;
	private NavigationBar navigation;
	private RelativeLayout panel;
	private RelativeLayout titleView;
	private Session pageData;
	private ImageButton btnExit;
	/**
	 * Set to null by the error dialogs in ThisWebClient after they destroy it, which is why
	 * onPause and onPageFinished test it for null.
	 */
	public WebView thisWebView;
	/**
	 * Stays 0 until the statistics response supplies PlayerId; sendStasticsOut sends whatever
	 * value it holds at that moment.
	 */
	private long playId=0;


	private String html;
	private String title;
	private String url;
	private Network playOpen;
	private Network playOut;

	final String mimeType = "text/html";
	final String encding = "utf-8";

	public ExternalWebPlayer() {
		super();
		this.pageType = Norlanex.PAGE.EXTERNAL_PLAYER;
	}


	/**
	 * Created during construction, which happens on the main thread, so runnables posted here by
	 * AndroidBridge run on the UI thread rather than the thread that delivers JavaScript interface
	 * calls.
	 */
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		norlanex = this;
		sdk = norlanex.getSdk();
		// url must be present, because it is dereferenced below and later has the autoplay query
		// appended.
		url = intent.getStringExtra("EXTERNAL_WEB_URL");
		title = intent.getStringExtra("TITLE_DATA");
		// pageData must be non-null, because loadPlay(Session) reads its video key.
		pageData = intent.getParcelableExtra("PLAY_DATA");
		Logger.play("externalwebplayer ->  url: " + url);

		util= norlanex.getUtil();
		this.setPageType(pageType);
		// The content layout has to be set before the findViewById calls below can resolve
		// titleView, panel and this_web.
		this.setContentLayout(pageType);

		url.split("/");

		titleView = (RelativeLayout) findViewById(R.id.titleView);
		panel = (RelativeLayout) findViewById(R.id.panel);
		navigation = this.getNavigationBar();
		navigation.setNavigationTitle(title);

		thisWebView = (WebView) findViewById(R.id.this_web);


		// Only starts the statistics request; the WebView is neither configured nor loaded until
		// that request returns success.
		loadPlay(pageData);

	}

	private void loadPlay(Session pageData) {
		NetDto net = new NetDto(NetDto.API.STATISTICS);
		// Builds a STATISTICS request from type 1, the video key, the device id, the current
		// network type, false and the previous statistics id.
		net.setStatistics(1, pageData.getVideoKey(), sdk.getDeviceId(), util.getNetworkType(this), false, util.getLastStatisticsId());

		playOpen = new Network(this);
		playOpen.setOnNetworkListener(onLoadPlayListener);
		playOpen.execute(net);
	}
	
	/**
	 * Expects {"Success":bool,"Result":{"PlayerId":long}}. PlayerId becomes playId for the later
	 * play-out call and is stored as the last statistics id. A null result means the server was
	 * unreachable, and malformed JSON shows the play error toast.
	 */
	private Network.OnNetworkListener onLoadPlayListener = new Network.OnNetworkListener() {

		@Override
		public boolean onNetworkResult(NetDto net) {


			String result = net.getResultMsg();

			Logger.play("externalwebplayer ->  onLoadPlayListener result: " + result);

			boolean isSuccess;

			try{
				if (result == null) {		// 서버접속 실패
					Toast.makeText(norlanex, R.string.strNetworkError, Toast.LENGTH_SHORT).show();
				} else{
					JSONObject jsonData = new JSONObject(result);

					isSuccess = jsonData.getBoolean("Success");
					if(isSuccess){
						jsonData = jsonData.getJSONObject("Result");

						playId = jsonData.getLong("PlayerId");
						util.setLastStatisticsId(playId);
						// Runs only after playId is set, so the later play-out statistic carries
						// the id the server returned.
						loadPlay();
					} else{
						Toast.makeText(norlanex, R.string.strPlayError, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (JSONException e) {
				Toast.makeText(norlanex, R.string.strPlayError, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public void onNetworkCancel() {
		}
	};

	public void loadPlay() {

		thisWebView.setWebViewClient(new ThisWebClient());
		thisWebView.setWebChromeClient(new WebChromeClient());
		// Exposes AndroidBridge to page scripts as window.pororotvandroid, the name the injected
		// 'ended' listener calls.
		thisWebView.addJavascriptInterface(new AndroidBridge(this), "pororotvandroid");

		WebSettings webSettings = thisWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setDomStorageEnabled(true);
		// The second setPluginState call replaces the first, so on API 8 to 18 the plugin state
		// that takes effect is ON_DEMAND.
		if (Define.ANDROID_VERSION >= 8 && Define.ANDROID_VERSION <= 18) {
			webSettings.setPluginState(WebSettings.PluginState.ON);//ENABLED
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);//ENABLED
		}
		webSettings.setNeedInitialFocus(false);

		if (Define.ANDROID_VERSION > 16) {
			// Lets the video start without a tap, which both autoplay=1 and the injected click in
			// onPageFinished depend on.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
		}
		webSettings.setAllowFileAccess(false);

		// The back/forward list is read only for the debug log.
		WebBackForwardList mWebBackForwardList = thisWebView.copyBackForwardList();
		mWebBackForwardList.getCurrentIndex();
		Logger.debug(Logger.DEBUG.DEBUG, "externalweb mWebBackForwardList getCurrentIndex : " + mWebBackForwardList.getCurrentIndex());

		thisWebView.loadUrl(this.setYoutubeUrl(url));

		thisWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only ACTION_DOWN toggles the bar; returning false still hands every touch event
				// to the WebView, so the page keeps working.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						Logger.debug(Logger.DEBUG.DEBUG, "externalweb this_web click");
						if(navigation != null && titleView != null){
							if (titleView.isShown()) {
								NavigationHidden();
							} else {
								NavigationShow();
							}
						}
						break;
				}
				return false;
			}
		});


		//네비게이션을 3초간 보여주고 사라지도록 한다.
		setHiddenTimer();

	}

	/**
	 * Starts the STATISTICS_OUT request for playId without waiting for it and always returns true.
	 */
	private boolean sendStasticsOut(Network.OnNetworkListener listener){
		NetDto net = new NetDto(NetDto.API.STATISTICS_OUT);
		net.setStatisticsOut(playId);

		playOut = new Network(norlanex);
		playOut.setOnNetworkListener(listener);
		playOut.execute(net);

		return true;
	}

	@Override
	public void displayLoad() {
	}

	public void NavigationHidden() {
		if (titleView != null) {
			navigation.hide();
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Restarts the hide timer, so the bar disappears 3250 ms after each time it is shown;
	 * NavigationHidden does not cancel the timer.
	 */
	public void NavigationShow() {
		if (titleView != null) {
			navigation.show();
			titleView.setVisibility(View.VISIBLE);
			setHiddenTimer();
		}
	}

	private void setHiddenTimer() {
		if (timerTask != null) {
			// Cancels any hide task still pending, so only one hide is ever scheduled.
			setHiddenTimerCancel();
		}

		timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so hiding the views is passed to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NavigationHidden();
					}
				});
			}
		};

		// A new Timer, and so a new background thread, is made for each schedule, and the old one
		// is cancelled above.
		timer = new Timer();
		timer.schedule(timerTask, 3250);
	}

	/**
	 * Nulls both fields after cancelling them, so setHiddenTimer starts clean and onDestroy can
	 * call this when nothing is pending.
	 */
	private void setHiddenTimerCancel() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}	


	
	//Youtube autoplay
	public String setYoutubeUrl(String url){
		// Appends a fixed query string; for example "x" becomes "x?rel=0&autoplay=1&showinfo=0".
		return url+"?rel=0&autoplay=1&showinfo=0";
	}

	
	
	/*Navigation BAR */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);

		// The exit button exists only inside the action view of the action_settings item, so it is
		// wired up only when a toolbar is present; its clicks reach onClick.
		if(navigation.getToolBar() != null){
			MenuItem menuItem = menu.findItem(R.id.action_settings);
			btnExit = (ImageButton) MenuItemCompat.getActionView(menuItem).findViewById(R.id.btnExit);
			btnExit.setOnClickListener(this);

		}
		return res;
	}


	public void destoryWebview(WebView webview) {
		// Because sendStasticsOut always returns true, the WebView is torn down right after the
		// play-out request starts; that request's response reaches this activity's
		// onNetworkResult.
		if(sendStasticsOut(this)){

			if(webview!=null){
				Logger.debug(Logger.DEBUG.DEBUG, "destoryWebview ");
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				webview.stopLoading();
				// Clients are detached before destroy, so ThisWebClient receives no further
				// callbacks from this WebView.
				webview.setWebViewClient(null);
				webview.setWebChromeClient(null);
				webview.destroy();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onConfigurationChanged runs only when the activity handles the change itself, so the
		// WebView and its playback are kept and only redrawn.
		thisWebView.invalidate();

	}

	@Override
	protected void onDestroy() {
		// The hide timer is cancelled before teardown so no hide task runs against a destroyed
		// activity.
		setHiddenTimerCancel();
		destoryWebview(thisWebView);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (thisWebView != null) {
			thisWebView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		thisWebView.onResume();
	}

	@Override
	public void onNetworkCancel() {

	}

	/**
	 * Receives only the play-out response from destoryWebview, which is logged and otherwise
	 * ignored.
	 */
	@Override
	public boolean onNetworkResult(NetDto net) {
		String result = net.getResultMsg();

		Logger.play("externalwebplayer ->  onNetworkResult result: " + result);

		return false;
	}
	
	@Override
	public void onClick(View v) {		
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.this_web:
			Logger.debug(Logger.DEBUG.DEBUG, "externalweb onClick this_web");
			break;

		// The exit button in the toolbar closes the player screen.
		case R.id.btnExit:
			if (norlanex != null) {
				norlanex.finish();
			}
			break;
		}
	}


	/**
	 * Receives calls from page JavaScript and posts each one to the main-thread handler before it
	 * touches any views.
	 */
	public final class AndroidBridge {
		Context mContext;

		AndroidBridge(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void onPlayerStateChange(final String arg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Logger.debug(Logger.DEBUG.DEBUG, "onPlayerStateChange : " + arg);

					// "0", which the injected 'ended' listener sends, closes the screen; "1" and
					// "-1" hide the panel; "3" and any other value change nothing.
					if("0".equals(arg)){

						if (norlanex != null) {
							norlanex.finish();
						}
					} else if("1".equals(arg)){

						if (panel != null) {
							panel.setVisibility(View.GONE);
						}
					} else if("-1".equals(arg)){
						panel.setVisibility(View.GONE);
					}else if("3".equals(arg)){
					}
					
				}
			});
		}

		@JavascriptInterface
		public void onPlayerReady() {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			
		}
	}

	class ThisWebClient extends WebViewClient {

		/**
		 * Makes the script injection in onPageFinished happen only once, so pages reached later by
		 * link navigation get no script.
		 */
		private int pageFinishedCount = 0;
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			
			NoticeDialog.OnNoticeListener onNoticeListener = new NoticeDialog.OnNoticeListener() {	
				@Override
				public void onNoticeResult(View v) {

					util.closeDialog();

					if(thisWebView!=null){
						thisWebView.setVisibility(View.GONE);
						thisWebView.destroy();
						thisWebView = null;
					}
					
					if (norlanex != null) {
						norlanex.finish();
					}
				}
			};
			
			NoticeDialog dialog = util.showNoticeDialog();
			String msg = getResource().getString(R.string.strSystemError);
			dialog.setText(msg + "[ssl"+Integer.toString(error.getPrimaryError())+"]");
			dialog.setLeftButton(R.string.strDone, onNoticeListener);
			dialog.show();
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(Logger.DEBUG.DEBUG, "externalweb shouldOverrideUrlLoading url : " + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.debug(Logger.DEBUG.DEBUG, "externalweb onReceivedError errorCode" + errorCode );
			
			NoticeDialog.OnNoticeListener onNoticeListener = new NoticeDialog.OnNoticeListener() {	
				@Override
				public void onNoticeResult(View v) {

					util.closeDialog();

					if(thisWebView!=null){
						thisWebView.setVisibility(View.GONE);
						thisWebView.destroy();
						thisWebView = null;
					}
					
					if (norlanex != null) {
						norlanex.finish();
					}
				}
			};
			
			NoticeDialog dialog = util.showNoticeDialog();
			String msg = getResource().getString(R.string.strSystemError);
			dialog.setText(msg + "["+ Integer.toString(errorCode) +"]");
			dialog.setLeftButton(R.string.strDone, onNoticeListener);
			dialog.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.debug(Logger.DEBUG.DEBUG, "externalweb onPageFinished url: " + url);

			Logger.debug(Logger.DEBUG.DEBUG, "externalweb onPageFinished thisWebView: " + thisWebView);
			// Injects the scripts in order: declare the shared globals; find the first large play
			// button and the first main video element; dispatch a synthetic click on the play
			// button; mark the video as played on 'play' and call the bridge with "0" on 'ended';
			// then re-dispatch the click on the video every 1000 ms until it has played.
			if(thisWebView != null && pageFinishedCount <= 0){
				thisWebView.loadUrl("javascript: var pororo_played = fasle; var pororo_interval_timer; var pororo_youtube_play_button; var pororo_player_play_button; ");
				thisWebView.loadUrl("javascript:(function(){pororo_youtube_play_button = document.getElementsByClassName('ytp-large-play-button')[0]; pororo_player_play_button = document.getElementsByClassName('html5-main-video')[0]; })()");
				thisWebView.loadUrl("javascript:(function(){if (document.createEvent) { pororo_event = document.createEvent('HTMLEvents'); pororo_event.initEvent('click', true, true); } else {  pororo_event = document.createEventObject();   pororo_event.eventType = 'click';   }  pororo_event.eventName = 'click';  if (document.createEvent) {   pororo_youtube_play_button.dispatchEvent(pororo_event);  } else {  pororo_youtube_play_button.fireEvent('on' + pororo_event.eventType, pororo_event);   }  })()");
				thisWebView.loadUrl("javascript:(function(){ pororo_player_play_button.addEventListener('play', function()    {  console.log('test listener : '+'play');  pororo_played = true;\t}); pororo_player_play_button.addEventListener('ended', function()    {      window.pororotvandroid.onPlayerStateChange('0');\t});})()");
				thisWebView.loadUrl("javascript:(function(){pororo_interval_timer = setInterval(function(){ if(!pororo_played){pororo_player_play_button.dispatchEvent(pororo_event); }else{clearInterval(pororo_interval_timer);}}, 1000);})()");

				// Counting here means later onPageFinished calls skip the block.
				pageFinishedCount++;
			}
		}
	}	
}
