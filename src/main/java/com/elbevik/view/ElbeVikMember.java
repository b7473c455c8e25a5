package com.elbevik.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elbevik.bean.Token;
import com.elbevik.sdk.core.Core;

/**
 * 회원가입/로그인 웹뷰: the portal's join/login page. The page reports through the
 * window.elbevikandroid bridge (PortalWebClient); a finished login arrives as result code 0 with
 * the account's e-mail and tokens.
 */
public class ElbeVikMember extends WebView {

	public interface OnWebViewListener {
		void onRecieveToken(Token token);
	}

	private final PortalWebClient client;

	public ElbeVikMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		client = new PortalWebClient(this);
	}

	public void requestLogin(String consumerId, String consumerToken, String deviceId, int serviceType) {
		Uri uri = Uri.parse(Core.POROROHOME_JOIN).buildUpon()
				.appendQueryParameter("consumerId", consumerId)
				.appendQueryParameter("consumerToken", consumerToken)
				.appendQueryParameter("deviceId", deviceId)
				.appendQueryParameter("serviceType", Integer.toString(serviceType))
				.build();
		client.load(uri.toString(), true);
	}

	public void setOnWebViewListener(OnWebViewListener listener) {
		client.setListener(listener);
	}

	public void destory() {
		client.release();
	}
}
