package kr.co.norlanex.elbevik.share;

/**
 * Access and refresh token with their expiry (expires_in seconds, stored as given). The expired
 * flag is worked out by SDKPreferences.isExPired, 120 seconds before expires_in runs out.
 */
public class KeyInfo {
	private boolean expired;
	private String accessToken;
	private String refreshToken;
	private int expiresDate;

	public KeyInfo() {
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public int getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(int expiresDate) {
		this.expiresDate = expiresDate;
	}
}
