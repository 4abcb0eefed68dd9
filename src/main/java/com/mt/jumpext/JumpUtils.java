/*
 * Static helpers that report device facts: network transport, free storage, boot time, memory, the
 * presence and version of one installed package, and the locale country. Most of them catch
 * failures and return a fallback instead of throwing. Callers must therefore treat 0, null, "{}"
 * or the unknown network code as possible results.
 */
package com.mt.jumpext;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class JumpUtils {

    public static final int NETWORK_TYPE_UNKNOWN = 3;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_NONE = 0;

    /**
     * Collects a transport code for each connected network and returns the highest-priority one
     * present: Wi-Fi, then mobile. No connected network gives NONE, and any exception, or only
     * other transports, gives UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NETWORK_TYPE_NONE;
            }

            ArrayList<Integer> types = new ArrayList<>();
            for (Network net : cm.getAllNetworks()) {
                if (cm.getNetworkInfo(net).isConnected()) {
                    NetworkCapabilities netCap = cm.getNetworkCapabilities(net);

                    // A network that reports both Wi-Fi and cellular transports counts as Wi-Fi,
                    // because that check runs first.
                    if (netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        types.add(NETWORK_TYPE_WIFI);
                    } else if (netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        types.add(NETWORK_TYPE_MOBILE);
                    } else {
                        types.add(NETWORK_TYPE_UNKNOWN);
                    }
                }
            }

            if (types.isEmpty()) {
                return NETWORK_TYPE_NONE;
            }

            if (types.contains(NETWORK_TYPE_WIFI)) {
                return NETWORK_TYPE_WIFI;
            }

            if (types.contains(NETWORK_TYPE_MOBILE)) {
                return NETWORK_TYPE_MOBILE;
            }
        } catch (Exception e) {}

        return NETWORK_TYPE_UNKNOWN;
    }

    public static long getFreeDiskSpaceInBytes() {
        try {
            // Measures the app data partition; 0 is also returned on failure, so an empty disk
            // cannot be told apart from an error.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();  // 返回字节单位
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getBootTime() {
        // Subtracts the time since boot from the wall-clock time and converts to seconds: now at
        // 1,000,000,000 ms with 400,000 ms since boot gives 999,600. Changing the wall clock moves
        // the result.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    public static long getPhysicalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
    public static boolean isPlayStoreInstalled(Context context)
    {
        try {
            // Only NameNotFoundException means the package is absent; flag 0 asks for basic
            // package info.
            context.getPackageManager().getPackageInfo ("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static String getPlayStoreVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package is not installed.
            return null;
        }
    }

    public static String getCountryCode()
    {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception ex)
        {
            return null;
        }
    }

    public static String getMemoryInfo(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            JSONObject json = new JSONObject();

            // valid lets callers tell real data from the "{}" that is returned when reading memory
            // info fails.
            json.put("valid", true);
            json.put("totalMem", memoryInfo.totalMem);
            json.put("availMem", memoryInfo.availMem);
            json.put("lowMemory", memoryInfo.lowMemory);
            json.put("threshold", memoryInfo.threshold);

            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
