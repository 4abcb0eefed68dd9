package com.dradaza.jump;

import android.app.Activity;
import android.content.Intent;

import com.mt.jumpext.JumpActivity;
import com.mt.jumpext.JumpUnityCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game's launcher as Android would, then calls the plug-ins as the game's
 * C# scripts do, with UnityPlayer.currentActivity, and prints what each answers.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 8");
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-screen-fullscreen 1");
        Robolectric.buildActivity(JumpActivity.class, launch).setup();
        Activity activity = UnityPlayer.currentActivity;
        System.out.println("J1 graphics on Xiaomi MI 8: unity extra = " + activity.getIntent().getStringExtra("unity"));

        new JumpUnityCallback("GameManager", "OnNativeReady").invoke("started");
        System.out.println("J5 " + ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
