/*
 * Checks the second haptic helper against a freshly launched JumpActivity: one case times a
 * playback over several offsets and checks the decor view's last feedback type, the other checks
 * the vibrator after a single call.
 */
package com.sollazo.androidhaptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;

import com.mt.jumpext.JumpActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HapticHelperTest {

    private Activity activity;

    @Before
    public void launch() {
        // Runs before each test, so each case gets its own activity, reached the same way the
        // plug-ins reach it.
        Robolectric.buildActivity(JumpActivity.class).setup();
        activity = UnityPlayer.currentActivity;
    }

    @Test
    public void hapticTypeIsPerformedAtTheOffsets() throws Exception {
        long start = System.nanoTime();
        HapticHelper.playHaptic(activity, new int[] {0, 80, 200}, HapticFeedbackConstants.CONFIRM);
        // get blocks until the scheduled playback ends, so the elapsed time covers the last
        // offset: 200 ms is 200_000_000 ns.
        HapticHelper.latestHapticTask.get();
        assertTrue(System.nanoTime() - start >= 200_000_000L);
        assertEquals(HapticFeedbackConstants.CONFIRM,
                shadowOf(activity.getWindow().getDecorView()).lastHapticFeedbackPerformed());
    }

    @Test
    public void singleHapticIsOneShotOfThatLength() {
        HapticHelper.playSingleHaptic(activity, 128, 40);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Checked right after the call with no wait; the expected 40 ms is the last argument
        // passed.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
