/*
 * Collects the parameters of one server request in a mutable object: the Core is fixed by the
 * constructor, and every other value is filled in through setters before the object is passed on.
 * Most string getters return an empty string for an unset field, so callers can read them without
 * a null check; getKey, getSignature and getPdata return null instead. Numeric fields read as 0
 * until they are set.
 */
package com.elbevik.bean;

import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.ElbeVik;
import com.elbevik.sdk.core.ElbeVikPortal;

/**
 * 서버 요청에 공통적으로 사용하는 객체이다.<br>
 * 이 객체를 이용해 실제 서버에 요청하는 객체를 만든다.
 * Common object to request about api server.<br>
 * 
 */
public class RequestCore {
    /**
     * Only assigned in the constructor and has no setter, so a request stays bound to the Core it
     * was created with.
     */
    private Core core;
    private ElbeVik elbevik;
    private ElbeVikPortal portal;
    /**
     * Stays null until setApiType is called; getApiType does not substitute a default.
     */
    private Core.SDKAPI apiType;
    private String appId;
    private String secureKey;
    private String uuId;
    /**
     * The int fields and nId are stored as given, with no range check; a value that was never set
     * reads back as 0, which callers cannot tell apart from an explicit 0.
     */
    private int osType;
    private int serviceType;
    private String email;
    private String password;
    private String originPassword;
    private String renewPassword;
    private int amount;
    private int market;
    private String pId;
    private String tId;
    private String productNm;
    private String token;
    private String videoId;
    private String videoKey;
    private String userId;
    private String model;
    private String version;
    private String key;
    private String coupon;
    private int pushType;
    private String signature;
    private String eventCode;
    private String pdata;
    /**
     * A long, so unlike the int fields it can hold values beyond the int range.
     */
    private long nId; 

    /**
     * Stores only the given Core; elbevik, portal and every other field start as null or 0 and
     * must be set separately.
     */
    public RequestCore(Core core) {
        this.core = core;
    }

    public Core getCore() {
		return core;
	}

    public void setElbevik(ElbeVik elbevik) {
		this.elbevik = elbevik;
	}

    public ElbeVikPortal getPortal() {
		return portal;
	}

	public void setPortal(ElbeVikPortal portal) {
		this.portal = portal;
	}

	public Core.SDKAPI getApiType() {
        return apiType;
    }

    public void setApiType(Core.SDKAPI apiType) {
        this.apiType = apiType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setOriginPassword(String originPassword) {
        this.originPassword = originPassword;
    }
    
    public void setRenewPassword(String renewPassword) {
        this.renewPassword = renewPassword;
    }
    
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
    
    public void settId(String tId) {
        this.tId = tId;
    }
    
    public void setProductNm(String productNm) {
        this.productNm = productNm;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
    
    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    
    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }    

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setKey(String key) {
        this.key = key;
    }

	/**
	 * Returns the stored value as is, so it is null until setSignature is called, unlike the
	 * empty-string getters below.
	 */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * 이벤트코드를 지정한다.
	 */
	public void setEventCode(String code) {
		this.eventCode = code;
	}

	/**
	 * Also returns null when unset, rather than an empty string.
	 */
	public String getPdata() {
		return pdata;
	}

	public void setPdata(String pdata) {
		this.pdata = pdata;
	}
	
	public ElbeVik getElbevik() {
		return elbevik;
	}

	public int getServiceType() {
        return serviceType;
    }

    public int getOsType() {
        return osType;
    }

    public int getAmount() {
        return amount;
    }

    public int getMarket() {
        return market;
    }

    public int getPushType() {
        return pushType;
    }
    
    /**
	 * 이벤트 코드를 반환한다.
	 */
    public String getEventCode() {
		// Maps null to an empty string, so an unset event code and one set to an empty string look
		// the same; for example setEventCode(null) followed by getEventCode() gives an empty
		// string.
		return eventCode == null ? "" : eventCode;
	}

	public String getUuId() {
        return uuId == null ? "" : uuId;
    }

    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public String getSecureKey() {
        return secureKey == null ? "" : secureKey;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }
    
    public String getOriginPassword() {
        return originPassword == null ? "" : originPassword;
    }
    
    public String getRenewPassword() {
        return renewPassword == null ? "" : renewPassword;
    }

    /**
     * The accessor pairs getpId/setpId and gettId/settId keep these lower-case spellings, so
     * callers must use them exactly.
     */
    public String getpId() {
        return pId == null ? "" : pId;
    }

    public String gettId() {
        return tId == null ? "" : tId;
    }

    public String getProductNm() {
        return productNm == null ? "" : productNm;
    }
    
    public String getToken() {
        return token == null ? "" : token;
    }
    
    public String getVideoId() {
        return videoId == null ? "" : videoId;
    }

    public String getVideoKey() {
        return videoKey == null ? "" : videoKey;
    }
    
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public String getCoupon() {
        return coupon == null ? "" : coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    /**
     * Unlike getCoupon and the other string getters, this returns null when setKey was never
     * called, so callers must check before using the value.
     */
    public String getKey() {
        return key;
    }

    public long getnId() {
        return nId;
    }

    public void setnId(long nId) {
        this.nId = nId;
    }
    
    
}
