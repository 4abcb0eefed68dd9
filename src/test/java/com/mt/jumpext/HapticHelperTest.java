/*
 * Checks the jumpext HapticHelper against the default vibrator and the FeedbackRecorder shadow.
 * Support and amplitude control follow the vibrator's flags, and each play method checked returns
 * false once the vibrator is gone. Playback runs on a background task stored in lastPlayTask, so
 * each test awaits it before reading the vibrator shadow or the recorded feedback. The tests show
 * that a feedback type is probed once and kept, that a shot inside its cooldown is dropped, and
 * that waveforms reach the vibrator unchanged.
 */
package com.mt.jumpext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackRecorder.class)
public class HapticHelperTest {

    private Activity activity;
    private ShadowVibrator vibrator;

    @Before
    public void launch() {
        Robolectric.buildActivity(JumpActivity.class).setup();
        activity = UnityPlayer.currentActivity;
        // Shadow of the default vibrator: the tests flip its flags and read its last one-shot and
        // waveform.
        vibrator = shadowOf(((VibratorManager) activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
    }

    private void await() throws Exception {
        FeedbackRecorder.await(HapticHelper.class, "lastPlayTask");
    }

    @Test
    public void supportFollowsTheVibrator() {
        assertTrue(HapticHelper.isSupported(activity));
        assertFalse(HapticHelper.hasAmplitudeControl(activity));
        vibrator.setHasAmplitudeControl(true);
        assertTrue(HapticHelper.hasAmplitudeControl(activity));

        vibrator.setHasVibrator(false);
        assertFalse(HapticHelper.isSupported(activity));
        assertFalse(HapticHelper.hasAmplitudeControl(activity));
        assertFalse(HapticHelper.playShotAtTimes(activity, new int[] {0}, 0, 30));
        assertFalse(HapticHelper.playAmplitudes(activity, new long[] {50}, new int[] {128}));
        assertFalse(HapticHelper.playOffOns(activity, new long[] {0, 50}));
    }

    @Test
    public void feedbackProbesOnFirstBeatAndKeepsTheType() throws Exception {
        // Integer.MIN_VALUE means that no type has been found yet.
        assertEquals(Integer.MIN_VALUE, HapticHelper.getDefaultFeedbackType());
        assertTrue(HapticHelper.playFeedbackAtTimes(activity, new int[] {0, 100, 250}));
        await();
        int type = HapticFeedbackConstants.VIRTUAL_KEY;
        assertEquals(type, HapticHelper.getDefaultFeedbackType());
        // The probe plays the first beat; each later beat plays the kept type once, at its offset.
        List<long[]> beats = FeedbackRecorder.performed;
        assertEquals(3, beats.size());
        for (long[] beat : beats) {
            assertEquals(type, beat[0]);
        }
        // Offsets are measured from the first beat, and the check allows 5 ms below the requested
        // 100 and 250.
        assertTrue(beats.get(1)[1] >= 95 && beats.get(2)[1] >= 245);
    }

    @Test
    public void shotInsideCooldownIsDropped() throws Exception {
        assertTrue(HapticHelper.playShotAtTimes(activity, new int[] {0}, 60_000, 30));
        await();
        assertEquals(30, vibrator.getMilliseconds());
        // This 70 ms shot falls within the 60 s cooldown of the first shot, so it is dropped and
        // the vibrator still reports 30.
        HapticHelper.playShotAtTimes(activity, new int[] {0}, 60_000, 70);
        await();
        assertEquals(30, vibrator.getMilliseconds());
        // A cooldown of 0 lets the 70 ms shots through, and the vibrator is still on when checked.
        HapticHelper.playShotAtTimes(activity, new int[] {0, 20}, 0, 70);
        await();
        assertEquals(70, vibrator.getMilliseconds());
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void amplitudesNeedAmplitudeControl() throws Exception {
        long[] timings = {50, 100, 30};
        assertFalse(HapticHelper.playAmplitudes(activity, timings, new int[] {0, 255, 128}));
        vibrator.setHasAmplitudeControl(true);
        assertTrue(HapticHelper.playAmplitudes(activity, timings, new int[] {0, 255, 128}));
        await();
        assertArrayEquals(timings, vibrator.getPattern());
        // -1 means the waveform plays once, with no repeat.
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void offOnsReachTheVibrator() throws Exception {
        // Off and on durations alternate, starting with 0 ms off, and the vibrator receives them
        // as given.
        long[] data = {0, 100, 30, 60};
        assertTrue(HapticHelper.playOffOns(activity, data));
        await();
        assertArrayEquals(data, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());
    }
}
