/*
 * Refreshes the stored OAuth access token on demand and returns it. getAccessToken reads the saved
 * KeyInfo through LoginInfo, and only when a stored token has expired does it take a lock shared
 * by every instance. It then asks the SDK manager for a refresh and hands the reply to
 * parseRefreshToken, which saves the new tokens or clears the login.
 */
package kr.co.norlanex.elbevik.manager;

import android.content.Context;

import kr.co.norlanex.elbevik.share.KeyInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
    private Context context;
    private LoginInfo loginInfo;

    /**
     * Static, so one refresh at a time runs across all TokenManager instances; volatile so the
     * plain reset to false is seen by threads polling in tryLock.
     */
    static volatile boolean isLock = false;
    private boolean isTest;

    public TokenManager(Context context) {
        this.context = context;
        loginInfo = new LoginInfo(context);
    }

    public boolean isAutoLogin() {
        return loginInfo.isAutoLogin();
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * Returns the stored token unchanged when it is null or not expired; a null stored token never
     * triggers a refresh.
     */
    public String getAccessToken(PororoSdkManager sdkManager) {
        Logger.debug(Logger.DEBUG.DEBUG, "TokenManager -> getAccessToken  start ");
        KeyInfo keyInfo = loginInfo.getKeyInfo();

        boolean isExpired = keyInfo.isExpired();
        String refreshToken = keyInfo.getRefreshToken();
        String accessToken = keyInfo.getAccessToken();

        if (accessToken != null && isExpired) {
            String json = null;
            String errorCode = null;

            // Polls every 100 ms until the lock is free; if interrupted while waiting it returns
            // null without having taken the lock.
            while (!tryLock())
                try {
                    Logger.debug(Logger.DEBUG.DEBUG, "TokenManager -> getAccessToken while Thread.sleep(100)");
                    Thread.sleep(100);
                } catch (InterruptedException e1) {   e1.printStackTrace();   Thread.currentThread().interrupt();   return null;   }

            // Read again after taking the lock, because a thread that held it may already have
            // saved fresh tokens.
            keyInfo = loginInfo.getKeyInfo();
            refreshToken = keyInfo.getRefreshToken();
            accessToken = keyInfo.getAccessToken();

            if (!keyInfo.isExpired()) {
                isLock = false;
                accessToken = keyInfo.getAccessToken();
                return accessToken;
            }

            sdkManager.setOAuth(accessToken);

            json = sdkManager.getRefreshToken(refreshToken);
            Logger.debug(Logger.DEBUG.DEBUG, "getAccessToken SDK_RESULT : " + json);

            //check errorCode
            try {
                if(json == null){
                    throw new JSONException("json is Null");
                }
                JSONObject jsonObj = new JSONObject(json);
                // A reply without ErrorCode throws here and is only logged, so parsing below still
                // runs.
                errorCode = Integer.toString(jsonObj.getInt("ErrorCode"));

                // error code 401
                if ("401".equals(errorCode)) {
                    Logger.debug(Logger.DEBUG.DEBUG, "getAccessToken SDK_RESULT errorCode : " + json);
                    loginInfo.initLogin();
                }
            } catch (JSONException e) {
                Logger.e("getAccessToken", e);
            }

            // Null or unparsable replies give null here, which is returned to the caller.
            accessToken = parseRefreshToken(json);

            // Released on every return path that took the lock.
            isLock = false;
        }

        return accessToken;

    }

    /**
     * Synchronized test-and-set: the first caller sets isLock and gets true; others get false
     * until it is reset.
     */
    private static synchronized boolean tryLock() {
        if (isLock) {
            return false;
        }
        isLock = true;
        return true;
    }

    /**
     * On Success true, stores the new tokens with their expires_in value and returns the access
     * token; otherwise returns null.
     */
    private String parseRefreshToken(String json) {
        Logger.debug(Logger.DEBUG.DEBUG, "TokenManager -> parseRefreshToken start");

        KeyInfo keyInfo = null;

        try {
            if(json == null){
                throw new JSONException("json is Null");
            }
            JSONObject jsonObject = new JSONObject(json);

            boolean isSuccess = jsonObject.getBoolean("Success");
            if (isSuccess) {
                JSONObject tokenObject = jsonObject.getJSONObject("Result");

                String accessToken = tokenObject.getString("access_token");
                String refreshToken = tokenObject.getString("refresh_token");
                int expiresIn = tokenObject.getInt("expires_in");

                keyInfo = new KeyInfo();
                keyInfo.setAccessToken(accessToken);
                keyInfo.setRefreshToken(refreshToken);
                keyInfo.setExpiresDate(expiresIn);

                loginInfo.setKeyInfo(keyInfo);

                return accessToken;
            }
            // Reached when Success is false, so the saved login is cleared.
            loginInfo.initLogin();

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("parseRefreshToken", e);
        }

        return null;

    }
}
