package com.GarveTix.SFIM_IAP.util;

public class Global {
    // Xigncode 사용 함수에 대하여 안드로이드 로그상에 표시되는 태그값
    public static final String XIGNCODE_LOG = "Xigncode_Log";

    // 개발자용 로그들에 대한 태그값
    public static final String XIGNCODE_INITFAIL = "Xigncode_InitFail";
    /**
     * Log tags used by developer-only logs.
     */
    public static final String CHECKMEMORY_LOG   = "Checkmemory_Log";
    public static final String NAVIGATIONBAR_LOG = "NavigationBar_Log";
    public static final String NETWORK_LOG   = "Network_Log";


    // 디버깅 로그 설정
    public static final boolean DEBUG_MODE = true;

    // Xigncode 실시간 인증 모드 지원 여부를 위한 URL 설정 (FTP_URL_RELEASE : 실서버 / FTP_URL_DEBUG : 테스트 서버)
    public static final String FTP_URL_DEBUG = "http://patch-debug.example/Xigncode/XigncodeEnable.ini";
    /**
     * Release and debug URLs point to the same file name on different hosts.
     */
    public static final String FTP_URL_RELEASE = "http://dl-release.example/AUW/42/Xigncode/XigncodeEnable.ini";

    /**
     * String constant kept alongside the log tags.
     */
    public static final String _CLASS = "AndroidPlugin";

    // USF Plugin 디버그 용도로 따로 사용하는 로그 태그
    public static final String USF_PLUGIN_LOG = "Unity";
}
