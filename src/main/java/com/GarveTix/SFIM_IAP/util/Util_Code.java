package com.GarveTix.SFIM_IAP.util;

/**
 * Request codes matched in activity result callbacks; each must stay distinct.
 */
public class Util_Code {
    // 구매처리용 코드
    public static final int RC_BILLING = 10001;

    // Permission 요청용 코드
    public static final int RC_PERMISSION_REQUEST_STORAGE = 10002;

    // 구글플레이 업데이트 관련
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
