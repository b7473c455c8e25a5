package com.elbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elbevik.sdk.core.Core;

/**
 * 이용약관 웹뷰: the portal's mobile agreement page, reporting through PortalWebClient like the
 * other portal views (LOADCOMPLETE once shown).
 */
public class ElbeVikAgreeMent extends WebView {

	private final PortalWebClient client;

	public ElbeVikAgreeMent(Context context, AttributeSet attrs) {
		super(context, attrs);
		client = new PortalWebClient(this);
	}

	public void requestAgreeMent() {
		client.load(Core.POROROHOME_AGREEMENT_FOR_MOBILE, true);
	}

	public void setOnWebViewListener(ElbeVikMember.OnWebViewListener listener) {
		client.setListener(listener);
	}
}
