package com.GarveTix.SFIM_IAP.util;

/**
 * 각종 이름을 정의하고 약속하는 클래스
 */

public class Util_Names {

    // SharedPreferences 에서 사용되는 Key에 대한 정의
    public static final String _NAME_SETTING_NOIT_IDS = "Notification_IDs";

    /**
     * SharedPreferences keys, shared with the readers and writers in Util_SharedPreferences.
     */
    public static final String _NAME_NOTIFICATION_IAB_UPDATE_INVENTORY = "Notification_IAB_UpdateInventory";

    // GCM 약속된 이름들
    public static final String _NAME_GCM_VALUE_DEFAULT_SENDER_ID = "value_gcm_defaultSenderId";

    public static final String _NAME_GCM_REGISTRATION_COMPLETE = "GCM_RegistrationComplete";

    // Local Push
    public static final String _NAME_LOCAL_PUSH_TITLE = "Title";
    public static final String _NAME_LOCAL_PUSH_MESSAGE = "Message";
    public static final String _NAME_LOCAL_PUSH_ID = "Local_Push_ID";
    /**
     * Fixed local push IDs. Rotating IDs from UpdateNotificationID stay within 0–1001, so 1010 and
     * 1011 never collide with them.
     */
    public static final int _ID_STAMINA_LOCAL_PUSH = 1010;
    public static final int _ID_GOLD_GACHA_LOCAL_PUSH = 1011;

    /**
     * Drawable resource names; they must match the resource file names.
     */
    public static final String _NAME_GCM_ICON_IMAGE = "ic_stat_ic_notification";
    public static final String _NAME_GCM_ICON_IMAGE_WHITE = "ic_stat_ic_notification_white";

    // P2U_GetAndroidMetaData 메소드 호출 완료시 유니티 메소드명
    public static final String _NAME_ONCOMPLETE_GET_ANDROID_META_DATA = "OnCompleteGetAndroidMetaData";

    /**
     * Unity method called when the ADID request completes.
     */
    public static final String _NAME_ONCOMPLETE_GET_ADID = "OnCompleteGetADID";
    // P2U_Get_GCM_Token 메소드 호출 완료시 유니티 메소드명
    public static final String _NAME_ONCOMPLETE_GET_GCM_TOKEN = "OnCompleteGetGCMToken";


}
