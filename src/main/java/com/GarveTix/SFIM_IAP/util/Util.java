package com.GarveTix.SFIM_IAP.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Log helpers and the one way the plug-in answers Unity: a message to the plug-in's game object.
 */
public class Util {
    // 디버그 로그: Global.DEBUG_MODE 일 때만 남긴다.
    public static void Log(String tag, String msg) {
        if (Global.DEBUG_MODE)
            Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    // Unity 의 플러그인 게임 오브젝트(Global._CLASS)로 메시지를 보낸다.
    public static void SendMessageToUnity(String method, String data) {
        UnityPlayer.UnitySendMessage(Global._CLASS, method, data);
    }
}
