/*
 * Treats this account age source as unavailable: isSupported always answers false, and getAgeInfo
 * only logs and calls onError with code -1.
 */
package com.jalroren.ageguard;

import android.util.Log;

/**
 * Google Account Age Provider
 */
public class GoogleAccountAgeProvider {
    
    private static final String TAG = "GoogleAccountAgeProvider";
    
    public static boolean isSupported() {
        Log.i(TAG, "[MTAgeGuard] isSupported() - Google Account年龄验证暂不支持");
        return false;
    }
    
    public static void getAgeInfo(AgeGuardCallback callback) {
        Log.i(TAG, "[MTAgeGuard] getAgeInfo() - 开始获取Google Account年龄信息");
        Log.w(TAG, "[MTAgeGuard] getAgeInfo() - Google Account年龄验证功能暂未实现");
        callback.onError(-1, "Not yet implemented.");
    }
}
