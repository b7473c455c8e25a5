/*
 * Shows bundled pages from the asset www folder in a WebView: a message page, an error page or a
 * loading page. Each load sets a flag, and the message and error pages also store a pending
 * message. locailJavaScript then acts once on that flag: it clears history and passes any stored
 * message to the page's JavaScript message() function.
 */
package com.elbevik.util;

import android.webkit.WebView;

public class LocalHtml {
	private final String path = "file:///android_asset/www/";
	private String message;
	private boolean isLoacalHtmlLoad = false;
	private WebView webview;

	public LocalHtml(WebView webview) {
		this.webview = webview;
	}

	/**
	 * loadPage does not reset message, so a message not yet delivered stays pending across a later
	 * loadPage call.
	 */
	public void loadMessagePage(String message) {
		this.isLoacalHtmlLoad = true;
		this.message = message;
		String return_path = path;
		return_path = return_path + "default.html";
		webview.loadUrl(return_path);
	}

	public void loadErrorPage(String message) {
		isLoacalHtmlLoad = true;
		this.message = message;
		String return_path = path;
		return_path = return_path + "error.html";
		webview.clearHistory();
		webview.loadUrl(return_path);
	}

	public void loadPage() {
		isLoacalHtmlLoad = true;
		String return_path = path;
		return_path = return_path + "loading.html";
		webview.loadUrl(return_path);
	}
	
	public void locailJavaScript()
	{
		if (isLoacalHtmlLoad) {
			webview.clearHistory(); // 가장 첫번째 정상로딩 히스토리 삭제
			PororoSdkLogger.d("onPageFinished clearHistory ["+ webview.canGoBack() +"]");
			if (message != null) {

				// escape the message so it stays inside the JavaScript string literal
				String escaped = message.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
				// For example, the message it's becomes javascript:message('it\'s').
				String script = "javascript:message('" + escaped + "')";
				PororoSdkLogger.d("MESSAGE : ["+message+"]");
				// The message is cleared before the script load, so later calls do not inject it
				// again.
				message = null;
				webview.loadUrl(script);

			}

			// The flag is reset so that pages finishing later, including the javascript: load
			// itself, do not clear history or resend the message.
			isLoacalHtmlLoad = false;
		}
	}

}
