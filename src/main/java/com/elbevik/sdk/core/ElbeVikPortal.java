package com.elbevik.sdk.core;

import android.content.Context;

import com.elbevik.bean.RequestCore;

/**
 * Dispatches portal and account requests to the same native library as ElbeVik. Whichever class
 * is initialized first loads it, and a repeat System.loadLibrary for the same name in the same
 * class loader has no effect.
 */
public class ElbeVikPortal {
	private static boolean DEVELOPER = Core.DEVELOPER;
	private static boolean GLOBAL = Core.GLOBAL;
	private static String LIBNAME = DEVELOPER?(GLOBAL?"elbevik_global_dev":"elbevik_dev"):(GLOBAL?"elbevik_global":"elbevik");

	static {
		System.loadLibrary(LIBNAME);
	}
	
    private Context context;
    private SDKManagerTask.OnCoreListener coreListener;
    private SDKManagerTask.OnDownLoadListener downLoadListener;

	public ElbeVikPortal(Context context) {
		this.context = context;
	}

	/**
	 * Maps each API type to one native call and returns its string unchanged. Types with no case,
	 * such as DOWNLOAD or POROROTVPLAY, return null.
	 */
	public String Run(RequestCore request) {
		String result = null;

		Core.SDKAPI core = request.getApiType();
		
		switch(core) {
		case CHECK_DEVICE: // 디바이스 체크 
			// request.getKey() is passed as the native appVer argument, so the argument order here
			// must match the native signature exactly.
			result = checkDevice(request.getAppId(),request.getSecureKey(),request.getUuId(),request.getOsType(),request.getServiceType(),request.getModel(),request.getVersion(),request.getKey());
			break;
		case CHECK_EMAIL: // 이메일 중복 채크
			result = checkEmail(request.getAppId(),request.getSecureKey(),request.getEmail());
			break;
		case ACCESS_TOKEN:	// 정식 엑세스 토큰 발급
			// accessToken takes only email and password, with no appId or secureKey, unlike
			// checkEmail and findPassword.
			result = accessToken(request.getEmail(),request.getPassword());
			break;
		case FINDPASSWORD: // 패스워드 찾기 메일을 요청한다. 
			result = findPassword(request.getAppId(),request.getSecureKey(),request.getEmail());
			break;
		case MAILCERT: // 인증 메일 발송
			result = mailCert();
			break;
		case REGIST_POTAL:	// 회원 가입
			result = registPotal(request.getAppId(),request.getSecureKey(),request.getUuId(),request.getEmail(),request.getPassword(),request.getServiceType());
			break;
		case REQUEST_TOKEN: // 엑세스 토큰 발급
			result = requestToken(request.getAppId(),request.getSecureKey(),request.getUuId(),request.getServiceType());
			break;
		case RESETPASSWORD: // 패스워드 변경하기
			result = resetPassword(request.getOriginPassword(),request.getRenewPassword());
			break;
		case UNAUTHORIZE: // 토큰 삭제
			// unAuthorize, Balance, isAuthorized and tokenInfo take no token argument. They act on
			// whatever the native layer already holds, for example the value set through
			// portalSetAuth.
			result = unAuthorize();
			break;
		case BALANCE: // 기본정보 조회
			result = Balance();
			break;
		case TRANSACTION: // 구매처리
			// The parameters are positional: product name, amount, market, pId, then tId.
			// TransactionII adds signature and pdata after them in the same order.
			result = Transaction(request.getProductNm(),request.getAmount(),request.getMarket(),request.getpId(),request.gettId());
			break;
		case TRANSACTIONII: // 구매처리 (서명, 구매 데이터 포함)
			result = TransactionII(request.getProductNm(),request.getAmount(),request.getMarket(),request.getpId(),request.gettId(),request.getSignature(),request.getPdata());
			break;
		case COUPONREGIST: // 쿠폰 등록처리
			result = CouponRegist(request.getCoupon());
			break;
		case PARTICIPATEEVENT: // 이벤트 참여
			// The request's market is passed as the native telecomType argument, matching how
			// ElbeVik passes it for play verification.
			result = ParticipateEvent(request.getAppId(),request.getSecureKey(),request.getEventCode(),request.getAmount(),request.getMarket());
			break;
		case PUSHUNREGIST: // 푸쉬 토큰 삭제 처리
			result = pushUnRegist(request.getAppId(),request.getSecureKey(),request.getUuId(),request.getServiceType());
			break;
		case PUSHREGIST: // 푸쉬 토큰 등록 처리
			// The service type fills the native type parameter and getPushType fills pushS.
			// pushUnRegist takes the same first four arguments without the token.
			result = pushRegist(request.getAppId(),request.getSecureKey(),request.getUuId(),request.getServiceType(),request.getToken(),request.getPushType());
			break;
		case PUSHREGISTED: // 푸쉬 등록 토큰 확인
			result = pushRegisted(request.getAppId(),request.getSecureKey(),request.getnId());
			break;
		case ISAUTHORIZED: // 토큰 인증 여부 확인
			result = isAuthorized();
			break;
		case TOKENINFO: // 토큰 정보 조회
			result = tokenInfo();
			break;
		}

		return result;
	}

    /**
     * Token refresh is not reachable through Run and must be called directly. The native result
     * string is returned as is.
     */
    public String portalRefreshToken(String refreshToken) {
        return refreshToken(refreshToken);
    }

	/**
	 * Stores the access token in the native layer for the later calls that take no token argument.
	 */
	public void portalSetAuth(String accessToken) {
		setAuth(accessToken);
	}
	
	/**
	 * 디바이스 체크 
	 *
	 * @param appId - bundle id
	 * @param secureKey - api key
	 * @param uuId - 디바이스 식별자
	 * @param osType - OS 타입
	 * @param serviceType - 서비스타입
	 * @param model - 디바이스 모델명
	 * @param version - OS버전 
	 * @param appVer - App버전
	 */
	private final native  String checkDevice(String appId, String secureKey, String uuId, int osType, int serviceType, String model, String version, String appVer);
	
    /**
     * 이메일 중복체크
     * @param appId - bundle id
     * @param secureKey - secure key
     * @param email - 이메일
     */
    private final native  String checkEmail(String appId, String secureKey, String email);
    
    /**
     * 엑세스 토큰 발급
     * @param email - 이메일
     * @param password - 패스워드
     */
    private final native  String accessToken(String email, String password);
    
    /**
     * 패스워드 찾기 메일을 요청한다.
     * @param appId - bundle id
     * @param secureKey - api key
     * @param email - 이메일
     */
    private final native  String findPassword(String appId, String secureKey, String email);

    /**
     * 인증 메일 발송 
     */
    private final native  String mailCert();
    
    /**
     * 회원 가입
     * @param appId - bundle id
     * @param secureKey - api key
     * @param uuId - 디바이스 식별자
     * @param email - 이메일
     * @param password - 사용자 패스워드 
     * @param sType - serviceType
     */
    private final native  String registPotal(String appId, String secureKey, String uuId, String email, String password, int sType);

    /**
     * 엑세스 토큰 발급
     * @param appId - bundle id
     * @param secureKey - api key
     * @param uuId - 디바이스 식별자
     * @param sType - serviceType
     */
    private final native  String requestToken(String appId, String secureKey, String uuId, int sType);

    /**
     * 패스워드 변경하기
     * @param originPassword - 원래 패스워드
	 * @param renewPassword - 변경될 패스워드 
     */
    private final native  String resetPassword(String originPassword, String renewPassword);
    
    /**
     * 토큰 삭제하기
     */
    private final native  String unAuthorize();
    
    /**
     * 기본정보 조회
     */
    private final native  String Balance();
    
    /**
     * 구매처리
     *
	 * @param productName - 제품명
     * @param amount - 구매금액
     * @param market - 구매처
     * @param pID
     * @param tID
     */
    private final native  String Transaction(String productName, int amount, int market, String pID, String tID);
    
    /**
     * 구매처리 (서명, 구매 데이터 포함)
	 * @param productName - 제품명
     * @param amount - 구매금액
     * @param market - 구매처
     * @param pID
     * @param tID
	 * @param signature - 서명
	 * @param pdata - 구매 데이터
     */
    private final native  String TransactionII(String productName, int amount, int market, String pID, String tID, String signature, String pdata);
    
    /**
     * 쿠폰 등록처리
     *
     * @param coupon - 쿠폰번호
     */
    private final native  String CouponRegist(String coupon);

    /**
     * 이벤트 참여
     *
     * @param appId - bundle id
	 * @param secureKey - api secure key
	 * @param eventCode - 이벤트코드
     * @param amount - 구매금액
     * @param telecomType - 구매처
     */ 
    private final native  String ParticipateEvent(String appId, String secureKey, String eventCode, int amount, int telecomType);
    

    /**
     * 푸쉬 정보 등록
     */
    private final native  String pushRegist(String appId, String secureKey, String uuId, int type, String token, int pushS);

    /**
     * 푸쉬 정보 삭제
     */
    private final native  String pushUnRegist(String appId, String secureKey, String uuId, int type);
    
    /**
     * 푸쉬 등록 토큰확인
     */
    private final native  String pushRegisted(String appId, String secureKey, long nId);
    
    /**
     * 토큰의 refreshToken → accessToken 전환
     */
    private final native  String refreshToken(String refreshToken);
    
    /**
     * accessToken 설정
     */
    private final native  void setAuth(String accessToken);

    /**
     * 토큰 인증 여부 확인
     */
    private final native  String isAuthorized();
    
    private final native  String tokenInfo();
    
	/**
	 *안드로이드 로그 설정
	 */
	public final native void setLog(boolean TerminalLog);
}
