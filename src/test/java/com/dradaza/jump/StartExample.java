/*
 * Drives the game's launcher activity under Robolectric, then calls the native plug-ins in the
 * order a game session meets them: the Unity callback, credential sign-in and sign-out, the age
 * providers, device queries, file sharing and haptics. Each section first shapes the shadowed
 * device (service availability, build fields, a content provider, memory and disk figures, an
 * installed package, vibrator features) and only then calls a plug-in, so the plug-in reads those
 * values. Nothing is asserted: results go to standard out and Logcat entries are read back through
 * ShadowLog. Playback calls are followed by an await before the lines that print what they did.
 */
package com.dradaza.jump;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;

import androidx.core.content.FileProvider;

import com.amazon.appstore.AppstoreAgeDataProvider;
import com.google.android.gms.auth.PlayServicesCredentialProvider;
import com.google.unity.auth.CredentialManagerPlugin;
import com.google.unity.auth.CredentialManagerPluginTest;
import com.jalroren.ageguard.AgeGuardCallback;
import com.jalroren.ageguard.AmazonAgeProvider;
import com.jalroren.ageguard.FacebookAccountAgeProvider;
import com.jalroren.ageguard.GoogleAccountAgeProvider;
import com.mt.jumpext.FeedbackRecorder;
import com.mt.jumpext.HapticHelper;
import com.mt.jumpext.JumpActivity;
import com.mt.jumpext.JumpUnityCallback;
import com.mt.jumpext.JumpUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the game's launcher as Android would, then calls the plug-ins as the game's
 * C# scripts do, with UnityPlayer.currentActivity, and prints what each answers.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackRecorder.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // A device whose credentials come from Play services' provider (stand-in), not the framework.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // Build fields are set before the activity is built, so anything that reads Build during
        // creation sees these values.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 8");
        // Reading the extra back through getIntent shows what the launch intent delivered to the
        // activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-screen-fullscreen 1");
        Robolectric.buildActivity(JumpActivity.class, launch).setup();
        Activity activity = UnityPlayer.currentActivity;
        System.out.println("graphics on Xiaomi MI 8: unity extra = " + activity.getIntent().getStringExtra("unity"));

        new JumpUnityCallback("GameManager", "OnNativeReady").invoke("started");
        // get(0) needs at least one entry under the Unity tag; if the callback logged nothing, it
        // throws IndexOutOfBoundsException.
        System.out.println(ShadowLog.getLogsForTag("Unity").get(0).msg);

        // The token is built by the test helper from a JSON claims object, so its sub value can be
        // compared with the subject the signIn callback prints.
        PlayServicesCredentialProvider.setAccount("player@example.com",
                CredentialManagerPluginTest.jwt("{\"sub\":\"110248495921238986420\"}"));
        CredentialManagerPlugin plugin = new CredentialManagerPlugin(activity, "1234-web.apps.googleusercontent.com");
        plugin.enableDebugLogging(true);
        plugin.signIn((code, id, subject) ->
                System.out.println("signIn: result " + code + ", id " + id + ", subject " + subject));
        // Runs everything posted to the main looper, so a result the plug-in delivers on the main
        // thread prints before signOut is called.
        shadowOf(Looper.getMainLooper()).idle();
        plugin.signOut();
        // The loop runs after both signIn and signOut, so it prints every entry the plug-in logged
        // under its tag for either call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CredentialManagerPlugin")) {
            System.out.println("    log: " + item.msg);
        }

        // An installed Amazon Appstore (stand-in) answers the age query.
        Robolectric.setupContentProvider(AppstoreAgeDataProvider.class, "amzn_appstore");
        // One callback object serves all three providers, so its output is told apart only by the
        // isSupported line printed before each call.
        AgeGuardCallback ageCallback = new AgeGuardCallback() {
            @Override
            public void onSuccess(String ageInfoJson) {
                System.out.println("    onSuccess " + ageInfoJson);
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("    onError " + code + " " + message);
            }
        };
        // isSupported is printed first so that any onError that follows can be matched to whether
        // that provider reported support.
        System.out.println("Amazon isSupported: " + AmazonAgeProvider.isSupported());
        AmazonAgeProvider.getAgeInfo(ageCallback);
        System.out.println("Google isSupported: " + GoogleAccountAgeProvider.isSupported());
        GoogleAccountAgeProvider.getAgeInfo(ageCallback);
        System.out.println("Facebook isSupported: " + FacebookAccountAgeProvider.isSupported());
        FacebookAccountAgeProvider.getAgeInfo(ageCallback);

        // The device: memory, disk and an installed Play Store, as a phone has them.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The shifts give byte counts: 6L << 30 is 6 GiB total, 2L << 30 is 2 GiB available and
        // 256L << 20 is a 256 MiB threshold; the long literal keeps 6 << 30 from overflowing int.
        memory.totalMem = 6L << 30;
        memory.availMem = 2L << 30;
        memory.threshold = 256L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Registers 1 << 22 = 4,194,304 blocks with 1 << 21 = 2,097,152 free and available, so
        // half the data directory's blocks read as free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 22, 1 << 21, 1 << 21);
        PackageInfo store = new PackageInfo();
        // com.android.vending is the Play Store's package name, which is what the Play Store
        // checks further down can look for.
        store.packageName = "com.android.vending";
        store.versionName = "44.1.18-31";
        shadowOf(activity.getPackageManager()).installPackage(store);

        File shared = new File(activity.getFilesDir(), "score.txt");
        Files.write(shared.toPath(), "best 4210".getBytes(StandardCharsets.UTF_8));
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // files directory; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.dradaza.jump.fileprovider", shared);
        // Try-with-resources closes the stream even if reading fails; reading through the content
        // URI, not the file, shows the provider serves what was written.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            System.out.println("share " + shared + ": " + uri + " reads back \""
                    + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\"");
        }

        // These queries run after the memory, disk and package setup above, so they report those
        // figures rather than Robolectric's defaults.
        System.out.println("network type: " + JumpUtils.getNetworkType(activity));
        System.out.println("physical memory: " + JumpUtils.getPhysicalMemory(activity)
                + ", memory info: " + JumpUtils.getMemoryInfo(activity)
                + ", free disk: " + JumpUtils.getFreeDiskSpaceInBytes() + ", boot time: " + JumpUtils.getBootTime());
        System.out.println("Play Store installed: " + JumpUtils.isPlayStoreInstalled(activity)
                + ", version: " + JumpUtils.getPlayStoreVersion(activity));
        System.out.println("country: " + JumpUtils.getCountryCode());

        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        System.out.println("vibration supported: " + HapticHelper.isSupported(activity)
                + ", amplitude control: " + HapticHelper.hasAmplitudeControl(activity));
        System.out.println("playFeedbackAtTimes: " + HapticHelper.playFeedbackAtTimes(activity, new int[] {0, 100, 200}));
        // The await comes before the loop so that the recorded beats are read only after the
        // playback started above has been waited for.
        FeedbackRecorder.await(HapticHelper.class, "lastPlayTask");
        for (long[] beat : FeedbackRecorder.performed) {
            System.out.println("    view feedback type " + beat[0] + " at " + beat[1] + " ms");
        }
        System.out.println("    default feedback type kept: " + HapticHelper.getDefaultFeedbackType());
        System.out.println("playShotAtTimes: " + HapticHelper.playShotAtTimes(activity, new int[] {0, 50}, 1000, 30));
        FeedbackRecorder.await(HapticHelper.class, "lastPlayTask");
        System.out.println("    vibrator one-shot of " + vibrator.getMilliseconds() + " ms");
        System.out.println("playAmplitudes: " + HapticHelper.playAmplitudes(activity, new long[] {40, 60}, new int[] {80, 255}));
        // The same amplitudes are played once without and once with amplitude control, so the two
        // printed results show how the helper answers each case.
        vibrator.setHasAmplitudeControl(true);
        System.out.println("    with amplitude control: " + HapticHelper.playAmplitudes(activity, new long[] {40, 60}, new int[] {80, 255}));
        FeedbackRecorder.await(HapticHelper.class, "lastPlayTask");
        // getPattern gives the last waveform passed to the shadowed vibrator, which is why each
        // play call is awaited before it is read.
        System.out.println("    vibrator waveform " + Arrays.toString(vibrator.getPattern()));
        System.out.println("playOffOns: " + HapticHelper.playOffOns(activity, new long[] {0, 80, 40, 120}));
        FeedbackRecorder.await(HapticHelper.class, "lastPlayTask");
        System.out.println("    vibrator waveform " + Arrays.toString(vibrator.getPattern()));

        // Named in full because another HapticHelper is imported; this one keeps its pending task
        // under a different field name, which the await below passes.
        com.sollazo.androidhaptic.HapticHelper.playHaptic(activity, new int[] {0, 60}, HapticFeedbackConstants.CONFIRM);
        FeedbackRecorder.await(com.sollazo.androidhaptic.HapticHelper.class, "latestHapticTask");
        System.out.println("playHaptic: decor view performed feedback type "
                + shadowOf(activity.getWindow().getDecorView()).lastHapticFeedbackPerformed());
        com.sollazo.androidhaptic.HapticHelper.playSingleHaptic(activity, 200, 45);
        // The vibrator is read straight after the call with no await.
        System.out.println("playSingleHaptic: vibrator one-shot of " + vibrator.getMilliseconds() + " ms");
    }
}
