package com.elbevik.view;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbevik.bean.Token;
import com.elbevik.util.LocalHtml;
import com.elbevik.util.PororoSdkLogger;

/**
 * Page client and JavaScript bridge of the portal WebViews (ElbeVikMember, ElbeVikWebView,
 * ElbeVikAgreeMent). Page events and the page's calls on window.elbevikandroid become Token
 * result codes for the OnWebViewListener, always delivered on the UI thread:
 * a finished page gives LOADCOMPLETE (3); a failed one shows the local error page.
 */
class PortalWebClient extends WebViewClient {
	static final String BRIDGE = "elbevikandroid";

	private final WebView webView;
	private final LocalHtml localHtml;
	private ElbeVikMember.OnWebViewListener listener;
	/** false: once the first page is shown, a followed link leaves the app as OUTLINK (5). */
	private boolean inner = true;
	private boolean loaded = false;

	PortalWebClient(WebView webView) {
		this.webView = webView;
		localHtml = new LocalHtml(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(this);
		webView.addJavascriptInterface(this, BRIDGE);
	}

	void setListener(ElbeVikMember.OnWebViewListener listener) {
		this.listener = listener;
	}

	void load(String url, boolean inner) {
		PororoSdkLogger.d("LOAD : [" + url + "] inner " + inner);
		this.inner = inner;
		loaded = false;
		webView.loadUrl(url);
	}

	void release() {
		listener = null;
		webView.removeJavascriptInterface(BRIDGE);
		webView.setWebViewClient(null);
		webView.destroy();
	}

	private void send(final Token token) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				token.setResultUrl(webView.getUrl());
				if (listener != null)
					listener.onRecieveToken(token);
			}
		});
	}

	private void send(int code) {
		Token token = new Token();
		token.setResultCode(code);
		send(token);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loaded = true;
		localHtml.locailJavaScript();
		send(Token.LOADCOMPLETE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		PororoSdkLogger.e("PAGE ERROR : [" + errorCode + "] " + description + " " + failingUrl);
		localHtml.loadErrorPage(description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Redirects before the first page finishes stay in the view; app schemes never load here.
		boolean web = url.startsWith("http:") || url.startsWith("https:");
		if (!loaded || (inner && web && sameHost(view.getUrl(), url)))
			return false;
		outLink(url);
		return true;
	}

	private static boolean sameHost(String current, String url) {
		if (current == null || url == null)
			return false;
		String host = Uri.parse(current).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/** Login done: json is the portal's token answer ({"Result":{access_token,..}}). */
	@JavascriptInterface
	public void login(String email, String json) {
		send(new Token(json, email));
	}

	@JavascriptInterface
	public void close() {
		send(Token.BACK_KEY_PRESS);
	}

	@JavascriptInterface
	public void profile() {
		send(Token.PROFILE_KEY_PRESS);
	}

	@JavascriptInterface
	public void outLink(String url) {
		Token token = new Token();
		token.setResultCode(Token.OUTLINK);
		token.setOutLink(url);
		send(token);
	}

	@JavascriptInterface
	public void subscription() {
		send(Token.STORE_KEY_PRESS);
	}

	@JavascriptInterface
	public void participateEvent(String eventCode, String reqFish) {
		Token token = new Token();
		token.setResultCode(Token.FISH_EVENT_PRESS);
		token.setEventCode(eventCode);
		token.setReqFish(reqFish);
		send(token);
	}

	@JavascriptInterface
	public void couponList() {
		send(Token.COUPONBOX_KEY_PRESS);
	}

	@JavascriptInterface
	public void mainSync() {
		send(Token.MAIN_KEY_PRESS);
	}

	@JavascriptInterface
	public void popupMessage(String msg) {
		Token token = new Token();
		token.setResultCode(Token.POPUP_MESSAGE);
		token.setPopupMsg(msg);
		send(token);
	}
}
