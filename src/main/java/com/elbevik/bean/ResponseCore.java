/*
 * Carries a server reply as an API type plus a raw result string; both stay null until their
 * setters are called, because the constructor sets nothing.
 */
package com.elbevik.bean;

import com.elbevik.sdk.core.Core;

/**
 * 서버 응답시 반환하는 객체.
 */
public class ResponseCore {
    private Core.SDKAPI apitype;
    private String result;

    public ResponseCore() {

    }

    public Core.SDKAPI getApiType() {
        return apitype;
    }

    public void setApiType(Core.SDKAPI apitype) {
        this.apitype = apitype;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
