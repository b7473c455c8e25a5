package com.elbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 웹페이지 뷰: the app's web pages with the window.elbevikandroid bridge (PortalWebClient). A page
 * opened without isInner sends the links it follows out of the app as OUTLINK (5).
 */
public class ElbeVikWebView extends WebView {

	private final PortalWebClient client;

	public ElbeVikWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		client = new PortalWebClient(this);
	}

	/** The page's title, given to the view as its description. */
	public void setTitleTxt(String title) {
		setContentDescription(title);
	}

	public void requestWebLink(String url, boolean isInner) {
		client.load(url, isInner);
	}

	public void setOnWebViewListener(ElbeVikMember.OnWebViewListener listener) {
		client.setListener(listener);
	}

	public void destory() {
		client.release();
	}
}
