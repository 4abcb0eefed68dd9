/*
 * Reports this account age source as unavailable: isSupported always returns false, and getAgeInfo
 * logs and then always calls onError with code -1, never onSuccess.
 */
package com.jalroren.ageguard;

import android.util.Log;

/**
 * Facebook Account Age Provider
 */
public class FacebookAccountAgeProvider {
    
    private static final String TAG = "FacebookAccountAgeProvider";
    
    public static boolean isSupported() {
        Log.i(TAG, "[MTAgeGuard] isSupported() - Facebook Account年龄验证暂不支持");
        return false; // 未实现
    }
    
    public static void getAgeInfo(AgeGuardCallback callback) {
        Log.i(TAG, "[MTAgeGuard] getAgeInfo() - 开始获取Facebook Account年龄信息");
        Log.w(TAG, "[MTAgeGuard] getAgeInfo() - Facebook Account年龄验证功能暂未实现");
        callback.onError(-1, "Not yet implemented.");
    }
}
