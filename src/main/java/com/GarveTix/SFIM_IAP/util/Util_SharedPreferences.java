/*
 * Reads and writes a few flags and one counter in a single preferences file named by
 * _NAME_SHARED_PREFERENCES, and each method reopens that file from the Context it is given.
 * Boolean getters return false when nothing was stored, and the notification counter starts at 0.
 * Setters use commit, which writes synchronously and blocks the caller until the write finishes.
 * The notification ID key comes from Util_Names and the other keys are declared here; all of them
 * share one file, so the names must stay distinct.
 */
package com.GarveTix.SFIM_IAP.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 로컬 데이터 저장용 SharedPreferences를 컨트롤하기 위한 클래스
 */

public class Util_SharedPreferences {

    // 데이터 저장을 위한 Key값
    public static final String _NAME_SHARED_PREFERENCES = "InternalSettings";
    public static final String _NAME_IS_GAME_RUNNING = "IsGameRunning";
    public static final String _NAME_SETTING_DENY_GCM = "DenyGCM";
    public static final String _NAME_SETTING_DENY_NIGHT_GCM = "DenyNightGCM";
    public static final String _NAME_PERMISSION_GRANTED_READ_PHONE_STATE = "PermissionGranted_ReadPhoneState";

    // PermissionGranted_READ_PHONE_STATE?
    public static boolean Get_PermissionGranted_ReadPhoneState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        // Returns false until Set_PermissionGranted_ReadPhoneState has stored a value, as on a
        // fresh install.
        return sp.getBoolean(_NAME_PERMISSION_GRANTED_READ_PHONE_STATE, false);
    }

    // PermissionGranted_READ_PHONE_STATE Set
    public static void Set_PermissionGranted_ReadPhoneState(Context context, boolean bGranted) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(_NAME_PERMISSION_GRANTED_READ_PHONE_STATE, bGranted);
        // commit writes before it returns, so the flag is stored by the time this method ends.
        spEditor.commit();
    }

    // Remote Notification 컨트롤
    // IsGameRunning Get
    public static boolean GetGameRunning(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        // A value that was never set reads as false, meaning not running.
        return sp.getBoolean(_NAME_IS_GAME_RUNNING, false);
    }

    // IsGameRunning Set
    public static void SetGameRunning(Context context, boolean bRun) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(_NAME_IS_GAME_RUNNING, bRun);
        spEditor.commit();
    }

    // Local Notification에서 ID값을 얻고, 업데이트하는 메소드
    //
    // NotificationID Get
    public static int GetNotificationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        // Reads the counter without changing it; UpdateNotificationID is the only method here that
        // advances it.
        return  sp.getInt(Util_Names._NAME_SETTING_NOIT_IDS, 0);
    }

    // NotificationID Update
    public static void UpdateNotificationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);
        int notiID = sp.getInt(Util_Names._NAME_SETTING_NOIT_IDS, 0);
        // The counter wraps after 1001: a stored 1000 becomes 1001, and a stored 1001 becomes 0.
        // That gives 1002 distinct values (0 to 1001) before any ID repeats.
        if (notiID > 1000) {    // 일정 개수 이상의 ID값을 얻었다면, 다시 초기화
            notiID = 0;
        } else {
            ++notiID;
        }

        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt(Util_Names._NAME_SETTING_NOIT_IDS, notiID);
        spEditor.commit();

    }

    // GCM Settings Update
    public static void GCM_SetDeny(Context context, boolean bDenyGCM) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);

        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(_NAME_SETTING_DENY_GCM, bDenyGCM);
        spEditor.commit();

        // Reads the key back right after commit only to log the stored value under the plugin tag.
        boolean b = sp.getBoolean(_NAME_SETTING_DENY_GCM, false);
        Log.d(Global.USF_PLUGIN_LOG, "DenyGCM: " + b);
    }

    /**
     * Same steps as GCM_SetDeny, applied to the DenyNightGCM key, including the read-back that
     * logs the stored value.
     */
    public static void GCM_SetDenyNight(Context context, boolean bDenyNightGCM) {
        SharedPreferences sp = context.getSharedPreferences(_NAME_SHARED_PREFERENCES, Context.MODE_APPEND);

        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(_NAME_SETTING_DENY_NIGHT_GCM, bDenyNightGCM);
        spEditor.commit();

        boolean b = sp.getBoolean(_NAME_SETTING_DENY_NIGHT_GCM, false);
        Log.d(Global.USF_PLUGIN_LOG, "DenyNightGCM: " + b);
    }
}
