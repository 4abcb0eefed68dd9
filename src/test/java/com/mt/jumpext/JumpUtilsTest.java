/*
 * Checks JumpUtils' device queries against shadows set up inside each test: the network ranking,
 * memory figures and their JSON form, free disk space, boot time, the Play Store's presence and
 * version, and the default locale's country. Each test seeds a shadow first, then compares what
 * the method reports with the seeded values.
 */
package com.mt.jumpext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class JumpUtilsTest {

    private Activity activity;

    @Before
    public void launch() {
        Robolectric.buildActivity(JumpActivity.class).setup();
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Adds one connected network with the given legacy type and a single transport. Networks
     * accumulate, so each call adds to those already present.
     */
    private void connect(ShadowConnectivityManager cm, int id, int type, int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        android.net.Network net = ShadowNetwork.newInstance(id);
        cm.addNetwork(net, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        cm.setNetworkCapabilities(net, caps);
    }

    @Test
    public void networkTypePrefersWifiThenMobile() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no networks the result is NETWORK_TYPE_NONE. Ethernet alone gives UNKNOWN, adding
        // cellular gives MOBILE, and adding Wi-Fi gives WIFI even while mobile is still connected.
        cm.clearAllNetworks();
        assertEquals(JumpUtils.NETWORK_TYPE_NONE, JumpUtils.getNetworkType(activity));
        connect(cm, 10, ConnectivityManager.TYPE_ETHERNET, NetworkCapabilities.TRANSPORT_ETHERNET);
        assertEquals(JumpUtils.NETWORK_TYPE_UNKNOWN, JumpUtils.getNetworkType(activity));
        connect(cm, 11, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals(JumpUtils.NETWORK_TYPE_MOBILE, JumpUtils.getNetworkType(activity));
        connect(cm, 12, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(JumpUtils.NETWORK_TYPE_WIFI, JumpUtils.getNetworkType(activity));
    }

    @Test
    public void memoryDiskAndBootTime() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_500_000_000L;
        info.threshold = 200_000_000L;
        info.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(4_000_000_000L, JumpUtils.getPhysicalMemory(activity));
        // getMemoryInfo returns a JSON string holding a valid flag and the four MemoryInfo fields
        // as they were set.
        JSONObject json = new JSONObject(JumpUtils.getMemoryInfo(activity));
        assertTrue(json.getBoolean("valid"));
        assertEquals(4_000_000_000L, json.getLong("totalMem"));
        assertEquals(1_500_000_000L, json.getLong("availMem"));
        assertEquals(200_000_000L, json.getLong("threshold"));
        assertTrue(json.getBoolean("lowMemory"));

        // 1000 blocks, 300 free, 250 available. The expected result uses the 250 available blocks,
        // not the 300 free, times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, JumpUtils.getFreeDiskSpaceInBytes());

        // Advancing by five hours makes elapsedRealtime at least 18,000,000 ms, so the expected
        // boot time lies well before now.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        long before = System.currentTimeMillis();
        long boot = JumpUtils.getBootTime();
        long after = System.currentTimeMillis();
        long up = SystemClock.elapsedRealtime();
        assertTrue(up >= 5 * 3_600_000L);
        // Boot time is in seconds. The wall-clock millis taken before and after the call, minus
        // uptime and divided by 1000, bound it from both sides.
        assertTrue(boot >= (before - up) / 1000 && boot <= (after - up) / 1000);
    }

    @Test
    public void playStoreVersionWhenInstalled() {
        // Before any package is installed, the version is null rather than empty.
        assertFalse(JumpUtils.isPlayStoreInstalled(activity));
        assertNull(JumpUtils.getPlayStoreVersion(activity));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionName = "44.1.18-31";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertTrue(JumpUtils.isPlayStoreInstalled(activity));
        assertEquals("44.1.18-31", JumpUtils.getPlayStoreVersion(activity));
    }

    @Test
    public void countryCodeOfDefaultLocale() {
        // The default locale is global to the JVM, so it is restored in finally for later tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP", JumpUtils.getCountryCode());
            Locale.setDefault(Locale.GERMAN);
            // A language-only locale has no country, so the code is the empty string.
            assertEquals("", JumpUtils.getCountryCode());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
