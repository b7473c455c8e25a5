// Stands in for the missing native library libelbevik_global.so (portal part of ElbeVikPortal): each native
// method is forwarded as a form POST to <elbevik.host>/sdk/<name>; the reply body is returned unchanged.
package stub.sdk;

import com.elbevik.sdk.core.ElbeVikPortal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ElbeVikPortal.class)
public class ShadowElbeVikPortal {
	static volatile String auth;

	public static void reset() {
		auth = null;
	}

	/** params: name, value, name, value, ... (the native's own parameter names) */
	private static String post(String api, Object... params) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0) body.append('&');
			body.append(params[i]).append('=').append(params[i + 1] == null ? "" : URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("elbevik.host") + "/sdk/" + api).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (ShadowElbeVik.userAgent != null) c.setRequestProperty("User-Agent", ShadowElbeVik.userAgent);
			if (auth != null && !auth.isEmpty()) c.setRequestProperty("Authorization", "OAuth " + auth);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// -2 is the network error the app turns into its own message
			return "{\"Success\":false,\"Errors\":" + JSONObject.quote(String.valueOf(e)) + ",\"ErrorCode\":-2}";
		}
	}

	@Implementation
	protected String checkDevice(String appId, String secureKey, String uuId, int osType, int serviceType, String model, String version, String appVer) {
		return post("checkDevice", "appId", appId, "secureKey", secureKey, "uuId", uuId, "osType", osType, "serviceType", serviceType, "model", model, "version", version, "appVer", appVer);
	}

	@Implementation
	protected String checkEmail(String appId, String secureKey, String email) {
		return post("checkEmail", "appId", appId, "secureKey", secureKey, "email", email);
	}

	@Implementation
	protected String accessToken(String email, String password) {
		return post("accessToken", "email", email, "password", password);
	}

	@Implementation
	protected String findPassword(String appId, String secureKey, String email) {
		return post("findPassword", "appId", appId, "secureKey", secureKey, "email", email);
	}

	@Implementation
	protected String mailCert() {
		return post("mailCert");
	}

	@Implementation
	protected String registPotal(String appId, String secureKey, String uuId, String email, String password, int sType) {
		return post("registPotal", "appId", appId, "secureKey", secureKey, "uuId", uuId, "email", email, "password", password, "sType", sType);
	}

	@Implementation
	protected String requestToken(String appId, String secureKey, String uuId, int sType) {
		return post("requestToken", "appId", appId, "secureKey", secureKey, "uuId", uuId, "sType", sType);
	}

	@Implementation
	protected String resetPassword(String originPassword, String renewPassword) {
		return post("resetPassword", "originPassword", originPassword, "renewPassword", renewPassword);
	}

	@Implementation
	protected String unAuthorize() {
		return post("unAuthorize");
	}

	@Implementation
	protected String Balance() {
		return post("Balance");
	}

	@Implementation
	protected String Transaction(String productName, int amount, int market, String pID, String tID) {
		return post("Transaction", "productName", productName, "amount", amount, "market", market, "pID", pID, "tID", tID);
	}

	@Implementation
	protected String TransactionII(String productName, int amount, int market, String pID, String tID, String signature, String pdata) {
		return post("TransactionII", "productName", productName, "amount", amount, "market", market, "pID", pID, "tID", tID, "signature", signature, "pdata", pdata);
	}

	@Implementation
	protected String CouponRegist(String coupon) {
		return post("CouponRegist", "coupon", coupon);
	}

	@Implementation
	protected String ParticipateEvent(String appId, String secureKey, String eventCode, int amount, int telecomType) {
		return post("ParticipateEvent", "appId", appId, "secureKey", secureKey, "eventCode", eventCode, "amount", amount, "telecomType", telecomType);
	}

	@Implementation
	protected String pushRegist(String appId, String secureKey, String uuId, int type, String token, int pushS) {
		return post("pushRegist", "appId", appId, "secureKey", secureKey, "uuId", uuId, "type", type, "token", token, "pushS", pushS);
	}

	@Implementation
	protected String pushUnRegist(String appId, String secureKey, String uuId, int type) {
		return post("pushUnRegist", "appId", appId, "secureKey", secureKey, "uuId", uuId, "type", type);
	}

	@Implementation
	protected String pushRegisted(String appId, String secureKey, long nId) {
		return post("pushRegisted", "appId", appId, "secureKey", secureKey, "nId", nId);
	}

	@Implementation
	protected String refreshToken(String refreshToken) {
		return post("refreshToken", "refreshToken", refreshToken);
	}

	@Implementation
	protected void setAuth(String accessToken) {
		auth = accessToken;
	}

	@Implementation
	protected String isAuthorized() {
		return post("isAuthorized");
	}

	@Implementation
	protected String tokenInfo() {
		return post("tokenInfo");
	}

	@Implementation
	protected void setLog(boolean TerminalLog) {
	}
}
