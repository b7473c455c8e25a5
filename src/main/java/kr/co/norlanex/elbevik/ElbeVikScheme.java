/*
 * Picks the screen to open when the app is launched from a push or a link. A nonzero "nid" extra
 * wins: it is registered with the SDK and the intro page opens with the "pororo" extra. Otherwise
 * a VIEW intent's data URI goes to schemeTypeForElbeVik, and any other launch opens intro
 * directly. upLoad turns a five-parameter query string into JSON for the upload page, and answers
 * a missing file or aid with a toast and finish().
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.norlanex.elbevik.control.Norlanex;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVikScheme extends Norlanex {

	private Intent intent;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// 푸시 데이터 체크
		String nId = intent.getStringExtra("nid");
		String pororo = intent.getStringExtra("pororo");
	
		// An absent extra and "0" both leave nIds at 0 and fall through to link handling; a
		// non-numeric value makes parseLong throw.
		long nIds = 0;
		if (nId != null) {
			nIds = Long.parseLong(nId);
		}
		
		if(nIds != 0)
		{
			getSdk().pushRegisted(nIds,null);
			loadPagePush(INTRO_ACTIVITY, PAGE.INTRO, pororo, true);		
			
		}
		else
		{
		
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				// A VIEW intent with no data URI opens no page here.
				url = uri != null ? uri.toString() : null;
				if (url != null) {
					schemeTypeForElbeVik(url);
				}
	
			} else {
				// VIEW 인입이 아닐 경우 Intro 로 진입
				loadPagePush(INTRO_ACTIVITY, PAGE.INTRO, pororo, true);
			}
		}
	}
	
	
			
	private void schemeTypeForElbeVik(String url) {

		if (url.startsWith("iconixglobal://event")) {
			String index = url.substring(url.indexOf("?")
					+ "?".length());
			if (index.startsWith("key=")) {
				String key = index.replaceAll("key=", "");
				loadPage(INTRO_ACTIVITY, PAGE.INTRO, key, true);
			} else {
				loadPage(INTRO_ACTIVITY, PAGE.INTRO, true);
			}

		} else {

			loadPage(INTRO_ACTIVITY, PAGE.INTRO, true);
		}

	}

	/*
	 * 업로드 파라미터 설정 String AID : 업로드를 진행 유저 아이디 String NAME : 이름
	 * String SUBJECT : 업로드 제목 String DETAIL : 업로드 내용 String FILE :
	 * 업로드 파일 경로
	 */
	private void upLoad(String url) {

		String[] upLoadUrl = url.substring(url.indexOf("?") + "?".length())
				.split("&");
		String aid = null;
		String name = null;
		String subject = null;
		String detail = null;
		String file = null;
		// Any count other than exactly five "&"-separated pairs is ignored. A duplicate or unknown
		// name still counts toward five and leaves a field null. Each value is the text after the
		// first "=", URL-decoded as UTF-8, so "file=%2Fsdcard%2Fa.jpg" gives "/sdcard/a.jpg".
		if (upLoadUrl.length == 5) {
			for (String params : upLoadUrl) {
				int index = params.indexOf("=") + 1;
				if (params.startsWith("aid=")) {
					aid = params.substring(index);
					try {
						aid = URLDecoder.decode(aid, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (params.startsWith("name=")) {
					name = params.substring(index);
					try {
						name = URLDecoder.decode(name, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (params.startsWith("subject=")) {
					subject = params.substring(index);

					try {
						subject = URLDecoder.decode(subject, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (params.startsWith("detail=")) {
					detail = params.substring(index);
					try {
						detail = URLDecoder.decode(detail, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (params.startsWith("file=")) {
					file = params.substring(index);
					try {
						file = URLDecoder.decode(file, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			}

			if (file == null || "".equals(file)) {
				Toast.makeText(this, "정상적인 파일 경로가 필요합니다", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
			if (aid == null || "".equals(aid)) {
				Toast.makeText(this, "허가되지 않는 사용자 입니다", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
			// Unlike a missing file or aid, a missing name, subject or detail returns with no
			// toast and no finish().
			if (name == null || subject == null || detail == null) {
				return;
			}

			File mFile = new File(file);
			if (mFile.isFile() && mFile.exists()) {
				try {
					JSONObject object = new JSONObject();
					object.put("aid", aid);
					object.put("name", name);
					object.put("subject", subject);
					object.put("detail", detail);
					object.put("file", file);
					String param = object.toString();

					loadPage(UPLOAD_ACTIVITY, PAGE.UPLOAD_PAGE, param, true);

				} catch (JSONException e) {

					Toast.makeText(this,
							"데이터 생성에 실패 하였습니다.",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

			} else {

				Toast.makeText(this, "정상적인 파일 경로가 필요합니다.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

		}
	}

	@Override
	public void displayLoad() {

	}
}
