/*
 * Fills a shared container view with one of several account screens: a web login, a support
 * inquiry form, a password recovery form, an account modify form and a sign-out page. Each load
 * method inflates a layout, appends it to the container, binds widgets and returns this for
 * chaining. Clicks on the bound buttons validate fields, then start an HTTP request answered in
 * onNetworkResult or an SDK call answered in onSdkResult or an inline listener. Handlers read
 * widget fields bound by a load method, so a reply handler only has its widgets after the matching
 * load has run.
 */
package kr.co.norlanex.elbevik.control;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.bean.Token;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;
import com.elbevik.view.ElbeVikMember;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MEMBER extends ViewController implements View.OnClickListener, SDKManagerTask.OnCoreListener, Network.OnNetworkListener {

	/**
	 * Set to true by a CHECK_EMAIL reply reporting that the address does not exist yet.
	 */
	private boolean DupCheck = false;
	private LinearLayout layout;
	private Resources res;
	private PororoSdkManager sdk;
	private SysUtil util;
	private Norlanex norlanex;

	private TextView txtEmail, noticeTxt, deviceName, emailId;
	private EditText edtPassword, edtPasswordConf, edtPasswordRenew;
	private ImageButton btnPasswordChange, btnIquirySubmit;
	private EditText emailName;
	private LoginInfo loginInfo;
	private Button emailConfirm;
	private LinearLayout emailConfirmTxt, memberTerms, memberSignUp, memberComplete;
	private EditText edtEmail, questionInfo;
	private MEMBER_VIEW_TYPE pageType;
	private ElbeVikMember webLogin;
	/**
	 * Lifetime value taken from a REQUEST_TOKEN reply's Result object.
	 */
	private int expires_in = 0;

	/**
	 * Selects which of the three member panels showMemberLoad makes visible.
	 */
	enum MEMBER_VIEW_TYPE {
		TERMS, SIGNUP, COMPLETE
	}

	/**
	 * Collaborators are taken from the host once; layout is the container that every load method
	 * appends its inflated view to.
	 */
	public MEMBER(Norlanex norlanex) {
		super(norlanex);
		this.norlanex = norlanex;
		res = norlanex.getResource();
		util = norlanex.getUtil();
		sdk = norlanex.getSdk();
		loginInfo = norlanex.getLoginInfo();

		layout = (LinearLayout) norlanex.findViewById(R.id.defaultView);
	}

	/**
	 * The login request is sent with the consumer id, consumer token, device id and service type
	 * held by the SDK manager; the token callback registered below has an empty body.
	 */
	public MEMBER viewMemberLoad() {
		View view = View.inflate(norlanex, R.layout.layout_web, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// addView appends without removing existing children, so earlier screens stay in the
		// container.
		layout.addView(view);
		webLogin = (ElbeVikMember) view.findViewById(R.id.webLogin);
		webLogin.requestLogin(sdk.getConsumerId(), sdk.getConsumerToken(),
				sdk.getDeviceId(), sdk.getServiceType());

		webLogin.setOnWebViewListener(new ElbeVikMember.OnWebViewListener() {

			@Override
			public void onRecieveToken(Token token) {
			}
		});

		return this;
	}

	/**
	 * All three panels are hidden first, so exactly one is visible after the switch.
	 */
	private void showMemberLoad(MEMBER_VIEW_TYPE type) {
		memberTerms.setVisibility(View.GONE);
		memberSignUp.setVisibility(View.GONE);
		memberComplete.setVisibility(View.GONE);

		switch (type) {
		case TERMS:
			memberTerms.setVisibility(View.VISIBLE);
			break;
		case SIGNUP:
			memberSignUp.setVisibility(View.VISIBLE);
			break;
		case COMPLETE:
			memberComplete.setVisibility(View.VISIBLE);

			break;
		}
	}

	public MEMBER viewInquiryLoad() {
		View view = View.inflate(norlanex, R.layout.page_setting_inquiry, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(view);

		emailName = (EditText) view.findViewById(R.id.emailName);
		questionInfo = (EditText) view.findViewById(R.id.questionInfo);
		btnIquirySubmit = (ImageButton) view.findViewById(R.id.btnIquirySubmit);
		deviceName = (TextView) view.findViewById(R.id.deviceName);

		// The email field is prefilled only for a logged-in user; otherwise it is left for the
		// user to type.
		if (loginInfo.isLogin()) {
			String userId = loginInfo.getEmail();
			emailName.setText(userId);
		}

		// The format string receives the OS release as its first argument and the device model as
		// its second.
		String deviceInfo = String.format(
				norlanex.getResource().getString(R.string.setting_device_name),
				Build.VERSION.RELEASE, Build.MODEL);

		deviceName.setText(deviceInfo);
		btnIquirySubmit.setOnClickListener(this);
		return this;
	}

	public MEMBER viewFindPasswordLoad() {
		View view = View.inflate(norlanex, R.layout.page_setting_password, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(view);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		Button btnFindPassword = (Button) view
				.findViewById(R.id.btnFindPassword);
		noticeTxt = (TextView) view.findViewById(R.id.noticeTxt);
		// The reply to this button's request is handled by the inline listener in onClick, not by
		// onSdkResult.
		btnFindPassword.setOnClickListener(this);

		return this;
	}

	/**
	 * result is expected to be JSON shaped like {"Result":{"EmailCert":true}}.
	 */
	public MEMBER viewModifyLoad(String result) {
		View view = View.inflate(norlanex, R.layout.page_setting_sign_modify,
				null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(view);

		txtEmail = (TextView) view.findViewById(R.id.txtEmail);
		emailConfirm = (Button) view.findViewById(R.id.emailConfirm);
		emailConfirmTxt = (LinearLayout) view.findViewById(R.id.emailConfirmTxt);
		edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		edtPasswordConf = (EditText) view.findViewById(R.id.edtPasswordConf);
		edtPasswordRenew = (EditText) view.findViewById(R.id.edtPasswordRenew);
		btnPasswordChange = (ImageButton) view.findViewById(R.id.btnPasswordChange);

		String loginEmail = loginInfo.getEmail();
		txtEmail.setText(loginEmail);

		emailConfirm.setOnClickListener(this);
		btnPasswordChange.setOnClickListener(this);

		try {
			// A null reply is routed into the JSON catch, so the hint keeps the visibility set in
			// the layout and the error is only logged.
			if (result == null) {
				throw new JSONException("json is Null");
			}

			JSONObject jobj = new JSONObject(result);
			JSONObject job = jobj.getJSONObject("Result");
			boolean emailcert = job.getBoolean("EmailCert");

			// The e-mail confirmation hint is only shown while the address is unconfirmed
			emailConfirmTxt.setVisibility(emailcert ? View.GONE : View.VISIBLE);

		} catch (JSONException e) {
			Logger.e("JSON Exception", e);
		}

		return this;
	}

	/**
	 * Only inflates and appends the page; no widgets or listeners are bound.
	 */
	public MEMBER viewSignOutLoad() {
		View view = View.inflate(norlanex, R.layout.page_setting_signout, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(view);

		return this;
	}

	@Override
	public void refreshLayout() {

	}

	@Override
	public void onNetworkCancel() {

	}

	@Override
	public boolean onNetworkResult(NetDto netDto) {
		// A null message is treated as a transport failure and handed to the host's error
		// handling.
		String result = netDto.getResultMsg();
		if (result == null) {
			norlanex.hiddenProgress();
			norlanex.networkError(netDto);
		} else {

			try {
				JSONObject json = new JSONObject(result);
				boolean isSuccess = json.getBoolean("Success");

				// On success the completion notice finishes the host activity when dismissed.
				if (isSuccess == true) {
					NoticeDialog.OnNoticeListener noticeListener = new NoticeDialog.OnNoticeListener() {

						@Override
						public void onNoticeResult(View v) {
							norlanex.finish();
						}
					};
					util.showNoticeDone(R.string.setting_help_complete,
							noticeListener);
				} else {

					// The server's Errors text is shown to the user verbatim.
					String msg = json.getString("Errors");
					util.showNoticeDone(msg);

				}

			} catch (JSONException e) {

				Logger.e("NET_WORK_ERROR", e);
				util.showNoticeDone(R.string.strNetworkError);
			}

			// Progress is hidden after the success, failure and parse-error paths alike.
			norlanex.hiddenProgress();
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public void onClick(View v) {

		// The touch sound plays for every click, before any validation.
		BGMPlayer.eventSound(norlanex, BGMPlayer.TOUCH);
		Logger.debug(Logger.DEBUG.DEBUG, "MEMBER -> onClick() start");

		switch (v.getId()) {
		case R.id.btnIquirySubmit:
			Logger.debug(Logger.DEBUG.DEBUG, "MEMBER -> onClick() R.id.btnIquirySubmit");

			// Email is checked before the question; the first empty field shows its notice and
			// stops the request.
			if (util.isEmptyEditText(emailName)) {
				util.showNoticeDone(R.string.setting_help_errorEmail);
				break;
			}

			if (util.isEmptyEditText(questionInfo)) {
				util.showNoticeDone(R.string.setting_help_errorDetail);
				break;
			}

			String email = emailName.getText().toString();
			String question = questionInfo.getText().toString();

			NetDto dto = new NetDto(NetDto.API.QUESTION);
			// The question is sent with diagnostics: header and content paths, file counts in
			// each, the size of the user's file list and the device id.
			String hfp = sdk.getHeader_path(norlanex);
			String mfp = sdk.getContentPath(norlanex);

			String hfe = util.getFilesCount(hfp);
			String mfe = util.getFilesCount(mfp);
			String ufe = String.valueOf(sdk.getFileListSize(loginInfo.getEmail()));
			String uuid = sdk.getDeviceId();

			dto.setQuestion(email, question,sdk.getUserAgent(), hfp, mfp, hfe, mfe, ufe, uuid);
			norlanex.httpRequest(dto, this, true);
			break;

		case R.id.btnFindPassword:
			// Empty input and input that fails the email format check share one error notice.
			if (util.isEmptyEditText(edtEmail)
					|| !util.isEmailType(edtEmail)) {
				util.showNoticeDone(R.string.strEdtEmailError);
				break;
			}

			String findEmail = edtEmail.getText().toString();
			sdk.findPassword(findEmail,
					new SDKManagerTask.OnCoreListener() {

						@Override
						public void onSdkResult(ResponseCore core) {

							String result = core.getResult();
							// Progress is closed before parsing, so it closes even when the reply
							// is null or malformed.
							sdk.closeProgress();

							try {
								if (result == null) {
									throw new JSONException("json is Null");
								}

								JSONObject json = new JSONObject(result);
								boolean isSuccess = json
										.getBoolean("Success");
								// Errors and ErrorCode are read unconditionally; a reply missing
								// either key falls into the catch and shows the system error.
								String msg = json.getString("Errors");
								int resCode = json.getInt("ErrorCode");

								// A nonzero ErrorCode wins over Success; for example
								// {"Success":true,"Errors":"","ErrorCode":3} shows the system
								// error text.
								if (resCode != 0) {
									noticeTxt
											.setText(R.string.strSystemError);
								} else {

									if (isSuccess == false) {
										noticeTxt.setText(msg);
									} else {

										Core.SDKAPI api = core.getApiType();

										// Only a FINDPASSWORD reply writes the completion text;
										// any other API type leaves noticeTxt unchanged.
										switch (api) {
										case FINDPASSWORD:
											noticeTxt
													.setText(R.string.strCompleteFindEmail);
											break;
										}
									}
								}

							} catch (JSONException e) {
								Logger.e("SDK RESULT ERROR", e);
								util.showNoticeDone(R.string.strSystemError);
							}
						}
					});

			break;

		case R.id.emailConfirm:
			// The reply arrives in onSdkResult under MAILCERT.
			sdk.mailCert(this);
			break;

		case R.id.btnPasswordChange:
			// The current and new passwords must each be 6 to 15 characters; lengths 5 or 16 are
			// rejected with the same notice.
			if (util.editTextLength(edtPassword) < 6
					|| util.editTextLength(edtPassword) > 15) {
				util.showNoticeDone(R.string.strEdtPasswordError);
				break;
			}
			if (util.editTextLength(edtPasswordRenew) < 6
					|| util.editTextLength(edtPasswordRenew) > 15) {
				util.showNoticeDone(R.string.strEdtPasswordError);
				break;
			}
			// When isEditTextCompare returns true for the new and confirmation fields, the
			// mismatch notice is shown and the change is not sent.
			if (util.isEditTextCompare(edtPasswordRenew, edtPasswordConf)) {
				util.showNoticeDone(R.string.strEdtRenewPasswordError);
				break;
			}

			// The confirmation field's emptiness is only checked here, after the length and
			// comparison checks.
			if (util.isEmptyEditText(edtPassword)
					|| util.isEmptyEditText(edtPasswordConf)
					|| util.isEmptyEditText(edtPasswordRenew)) {
				util.showNoticeDone(R.string.strEdtPasswordError);
				break;
			}

			String pwd = edtPassword.getText().toString();
			String renew = edtPasswordRenew.getText().toString();
			// Passing this routes the reply to onSdkResult.
			sdk.changePassword(pwd, renew, this);
			break;
		}
	}

	@Override
	public void onSdkResult(ResponseCore core) {
		Logger.debug(Logger.DEBUG.DEBUG, "MEMBER -> onSdkResult() start");

		Core.SDKAPI api = core.getApiType();
		String result = core.getResult();

		try {

			if (result == null) {
				throw new JSONException("json is Null");
			}

			JSONObject json = new JSONObject(result);
			boolean isSuccess = json.getBoolean("Success");
			String msg = json.getString("Errors");

			// When checkResponseCode returns true the reply gets no further handling; otherwise
			// Success decides between showing Errors and the per-API handling.
			if (util.checkResponseCode(result) == true) {

			} else {

				if (isSuccess == false) {
					util.showNoticeDone(msg);
				} else {

					JSONObject json2 = null;
					if (json != null) {

						switch (api) {
						// Stores the request token, then registers using the current email and
						// password fields, which brings a further reply back into this method.
						case REQUEST_TOKEN:
							JSONObject json1 = json.getJSONObject("Result");
							String requestToken = json1
									.getString("request_token");

							expires_in = json1.getInt("expires_in");
							sdk.setOAuth(requestToken);
							String email = edtEmail.getText().toString();
							String pwd = edtPassword.getText().toString();
							sdk.memberRegist(email, pwd, this);

							break;

						case CHECK_EMAIL:
							json2 = json.getJSONObject("Result");
							boolean checkEmail = json2.getBoolean("IsExist");

							if (checkEmail == false) {
								// checkEmail is false here, so DupCheck becomes true.
								DupCheck = !checkEmail;
								util.showNoticeDone(R.string.strDupEmailSuccess);
							} else {
								util.showNoticeDone(R.string.strDupEmailError);
							}
							break;

						case RESETPASSWORD:
							util.showNoticeDone(R.string.strResetPasswordSuccess);
							// All three password fields are cleared after a successful reset.
							edtPassword.setText("");
							edtPasswordRenew.setText("");
							edtPasswordConf.setText("");
							break;

						// Shows the completion panel, then logs in with the access token, refresh
						// token and expiry from Result.
						case REGIST_POTAL:

							String emaileId = edtEmail.getText().toString();
							emailId.setText(emaileId);
							showMemberLoad(MEMBER_VIEW_TYPE.COMPLETE);

							//로그인
							JSONObject json2Object = json.getJSONObject("Result");
							String accessToken = json2Object.getString("access_token");
							String refreshtoken = json2Object.getString("refresh_token");
							int expired = json2Object.getInt("expires_in");
							
							norlanex.setLogin(emaileId, accessToken, refreshtoken, expired);
							break;

						case MAILCERT:
							// After a successful confirmation request, the button is disabled and
							// both it and its hint are hidden.
							emailConfirm.setEnabled(false);
							emailConfirmTxt.setVisibility(View.GONE);
							emailConfirm.setVisibility(View.GONE);
							util.showNoticeDone(R.string.strCompleteEmail);
							break;
						default:
							break;
						}
					}
				}
			}

		} catch (JSONException e) {
			// Malformed JSON, a null reply or any missing key ends here with the system error
			// notice.
			Logger.e("SDK RESULT ERROR", e);
			util.showNoticeDone(R.string.strSystemError);
		}
	}
}
