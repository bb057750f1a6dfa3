package com.GarveTix.SFIM_IAP.util;

/**
 * Result codes sent to Unity as nP2U_MsgNo. Groups use separate ranges: 0–5 general, 100–105
 * purchase and inventory, 200 device support. Each value must stay unique.
 */
public class P2U_Message {
    // 성공 코드.
    // ====================================================================
    public static final int SUCCESS         = 0;
    // ====================================================================

    // 실패 코드. 기타 모든 에러
    public static final int UNKNOWN_ERROR   = 1;

    /**
     * Distinct from UNKNOWN_ERROR (1).
     */
    public static final int INTERNAL_ERROR      = 2;

    // IAB와 관련되어 발생하는 에러 코드
    // ====================================================================
    // mHelper 생성에 실패하였습니다.
    public static final int NULL_IAB_HELPER = 3;

    // JSON 관련 코드
    // JSON 역직렬화 과정에서의 예외발생
    public static final int JSON_DESERIALIZE_FAILED = 4;

    // 사용자 PlayService사용 불가
    public static final int CANT_USE_GOOGLE_PLAY_SERVICE = 5;

    // 현재 단말은 지원되지 않는 단말입니다.
    public static final int THIS_DEVICE_IS_NOT_SUPPORTED = 200;
    // ====================================================================


    // P2U_RequestPurchaseItem 에러 코드
    // ====================================================================
    // developer 페이로드 값이 무효입니다.
    public static final int INVALID_DEVELOPER_PAYLOAD = 101;

    // 구글 플레이 클라이언트에 해당 아이템 정보가 Purchase 정보가 없습니다.
    // ==> 이 경우 소모원장 내지 P2U_RequestInventoryItemList를 호출하여 정리처리 후 재시도 요망
    public static final int PURCHASE_INFO_NOT_IN_INVENTORY = 102;
    // ====================================================================


    // P2U_UpdateInventoryItemList
    // ====================================================================
    // 구글플레이에 등록된 아이템 목록을 요청하였지만, 등록된 아이템이 없습니다.
    public static final int ITEM_LIST_IS_NULL = 104;
    // 전달된 아이템 정보리스트가 누락이 되었음!
    public static final int NOT_EXSIST_ITEM_ID_IN_ITEM_LIST = 105;
    // ====================================================================


    // P2U_ReqeustPurchaseItem
    public static final int UPDATE_INVENTORY = 100; // 인벤토리를 업데이트해야합니다.
    /**
     * 100 and 103 belong to the purchase-request group, although the inventory codes 104 and 105
     * are listed above them.
     */
    public static final int NONE_REPEAT_PURCHASE_ITEM = 103; // 비정상 접근.
}
