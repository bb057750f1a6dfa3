/*
 * Builds and parses the JSON strings exchanged with the game layer. The ConvertJson_ methods put
 * their arguments under fixed key names and return the object's text, and the Get...FromJson
 * methods parse a string and hand the object to the data class's own FromJson. Every method
 * handles a JSONException the same way: it logs the exception, stores the message in the static
 * exception field and returns null. A caller that sees null can then fetch the reason once through
 * GetException. The field is shared by all methods, so a later failure overwrites a message that
 * has not been read.
 */
package com.GarveTix.SFIM_IAP.util;

import android.os.Build;

import com.GarveTix.SFIM_IAP.GCM.Data_LocalPushInfo;
import com.GarveTix.SFIM_IAP.IAB.Data_PurchaseItemInfo;
import com.GarveTix.SFIM_IAP.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Util_JsonConverter {
    // 각 필드명에 대한 정의
    static final String name_Data         = "Data";
    static final String name_checkTerms   = "checkTerms";
    static final String name_isNewInstall = "isNewInstall";
    static final String name_lastLoginType  = "lastLoginType";
    static final String name_isNewNoticeBoard = "isNewNoticeBoard";
    static final String name_noticeBoardLatestStamp = "noticeBoardLatestStamp";

    // Android
    static final String name_bSuccess        = "bSuccess";
    static final String name_nP2U_MsgNo      = "nP2U_MsgNo";
    static final String name_strPackageName  = "strPackageName";
    static final String name_strPhoneNumber  = "strPhoneNumber";
    static final String name_androidVersion  = "androidVersion";
    static final String name_nGoogle_Code    = "nGoogle_Code";
    static final String name_strMsg          = "strMsg";
    static final String name_strGcmToken     = "strGcmToken";

    static final String name_strADID     = "strADID";

    // Options
    static final String name_bDenyGCM = "bDenyGCM";
    static final String name_bDenyNightGCM = "bDenyNightGCM";

    // 시간대 관련 값
    static final String name_timeZoneID      = "timeZoneID";
    static final String name_timeZoneOffset  = "timeZoneOffset";

    // Android 6.0 marshmello의 경우 런타임 권한 부여 가능하므로
    static final String name_needRequestPermissions = "needRequestPermissions";

    /**
     * Static, so it holds the activity passed to the most recent Initialize call.
     */
    static MainActivity context = null;

    // JSON 역직렬화 과정中 발생된 Exception에 대하여 저장 및 전달함
    static String exception = "";

    // BEGIN : 최초 초기화 메소드
    public static void Initialize(MainActivity _context) {
        context = _context;
    }

    // 에러내역 반환
    // 반환하고 자동으로 초기화 시키도록 함.
    public static String GetException() {
        // Read-and-clear: the first call after a failure returns that message, and later calls
        // return the cleared value until another failure stores a new one.
        String msg = exception;
        exception = "";
        return msg;
    }
    // END : 최초 초기화 메소드


    public static String ConvertJson_AndroidMetadata(boolean bSuccess, int nP2U_MsgNo,
                                                     String strPackageName,
                                                     String strPhoneNumber) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(name_bSuccess, bSuccess);
            jsonObj.put(name_nP2U_MsgNo, nP2U_MsgNo);
            jsonObj.put(name_strPackageName, strPackageName);
            // In org.json, putting a null String value removes the key, so a null strPhoneNumber
            // leaves strPhoneNumber out of the output rather than writing null.
            jsonObj.put(name_strPhoneNumber, strPhoneNumber);
            // androidVersion is the device API level as an int, such as 23 on Android 6.0.
            jsonObj.put(name_androidVersion, Build.VERSION.SDK_INT);
        } catch (JSONException ex) {
            Util.LogE(Global.USF_PLUGIN_LOG, "ConvertJson_AndroidMetadata: " + ex.getMessage());
            exception = ex.getMessage();
            return null;
        }
        return jsonObj.toString();
    }

    public static String ConvertJson_Get_GCM_Token(boolean bSuccess, int nP2U_MsgNo,
                                                   int nGoogle_Code, String strMsg, String strToken) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(name_bSuccess, bSuccess);
            jsonObj.put(name_nP2U_MsgNo, nP2U_MsgNo);
            // nGoogle_Code and strMsg pass through unchanged; a null strToken omits strGcmToken,
            // as with any null String value.
            jsonObj.put(name_nGoogle_Code, nGoogle_Code);
            jsonObj.put(name_strMsg, strMsg);
            jsonObj.put(name_strGcmToken, strToken);
        } catch (JSONException ex) {
            Util.LogE(Global.USF_PLUGIN_LOG, "ConvertJson_Get_GCM_Token: " + ex.getMessage());
            exception = ex.getMessage();
            return null;
        }
        return jsonObj.toString();
    }

    public static Data_PurchaseItemInfo GetPurchaseDataFromJson(String jsonData) {
        Data_PurchaseItemInfo data = new Data_PurchaseItemInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A JSONException from parsing malformed text such as "{", or from FromJson, makes the
            // result null, so a caller never gets a half-filled object on that path.
            data.FromJson(jsonObject);
        } catch (JSONException ex) {
            Util.LogE(Global.USF_PLUGIN_LOG, "GetPurchaseDataFromJson: " + ex.getMessage());
            exception = ex.getMessage();
            data = null;
        }
        return data;
    }

    public static Data_LocalPushInfo GetLocalPushInfoFromJson(String jsonString) {
        Data_LocalPushInfo data = new Data_LocalPushInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Same pattern as GetPurchaseDataFromJson: the Data_LocalPushInfo object is returned
            // only if parsing and FromJson both finish without a JSONException.
            data.FromJson(jsonObject);
        } catch (JSONException ex) {
            Util.LogE(Global.USF_PLUGIN_LOG, "GetLocalPushInfoFromJson: " + ex.getMessage());
            exception = ex.getMessage();
            data = null;
        }
        return data;
    }

    public static String ConvertJson_GCM_Settings(boolean bDenyGCM, boolean bDenyNightGCM) {
        JSONObject jsonObj = new JSONObject();
        // 각각에 대하여 지정된 값 입력
        try {
            // For example, (true, false) yields {"bDenyGCM":true,"bDenyNightGCM":false}, since
            // Android's JSONObject keeps insertion order.
            jsonObj.put(name_bDenyGCM, bDenyGCM);
            jsonObj.put(name_bDenyNightGCM, bDenyNightGCM);
        } catch (JSONException ex) {
            // The log label reads GetJson_GCM_Settings, not the method name, so search the logs
            // for that text.
            Util.LogE(Global.USF_PLUGIN_LOG, "GetJson_GCM_Settings: " + ex.getMessage());
            exception = ex.getMessage();
            return null;
        }
        return jsonObj.toString();
    }

    public static String ConvertJson_GetADID(boolean bSuccess, String strADID) {
        JSONObject jsonObj = new JSONObject();
        // 각각에 대하여 지정된 값 입력
        try {
            jsonObj.put(name_bSuccess, bSuccess);
            jsonObj.put(name_strADID, strADID);
        } catch (JSONException ex) {
            // The log label reads GetJson_P2U_GetADID; both keys are written in argument order
            // when no exception occurs.
            Util.LogE(Global.USF_PLUGIN_LOG, "GetJson_P2U_GetADID: " + ex.getMessage());
            exception = ex.getMessage();
            return null;
        }
        return jsonObj.toString();
    }
}
