package kr.co.norlanex.elbevik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.util.Logger;

/**
 * Started by Norlanex.sendKakaoLink once the KAKAOLINK API has stored the link: hands the share
 * message (Define.kakaoMsg) and the link (Define.KAKAOEXURL) to KakaoTalk, then closes.
 */
public class ElbeVikKakao extends Activity {
	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String text = (Define.kakaoMsg == null) ? Define.KAKAOEXURL : Define.kakaoMsg + "\n" + Define.KAKAOEXURL;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(KAKAOTALK_PACKAGE);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// KakaoTalk is not installed.
			Logger.e("ElbeVikKakao", e);
		}
		finish();
	}
}
