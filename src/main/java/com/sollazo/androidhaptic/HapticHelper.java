/*
 * Plays haptic feedback for an activity, either as a timed pattern of view haptic events or as one
 * vibrator pulse. Patterns run on a shared single background thread. Each new pattern cancels the
 * previous one through its stored Future.
 */
package com.sollazo.androidhaptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HapticHelper {

    /**
     * A single thread runs queued patterns one after another, never at once.
     */
    private static final ExecutorService hapticExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the most recently submitted pattern so the next playHaptic call can cancel it.
     */
    static Future<?> latestHapticTask;

    public static void playHaptic(Activity activity, int[] time, int type) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.setHapticFeedbackEnabled(true);

        if (latestHapticTask != null) {
            // Passing true interrupts a sleeping worker, which makes its loop break.
            latestHapticTask.cancel(true);
        }

        latestHapticTask = hapticExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // time holds offsets in ms from the start, so sleep only the gap to the next one
                int current = 0;
                for (int next: time) {
                    try {
                        // For example, time {100, 250} sleeps 100 ms, then 150 ms.
                        Thread.sleep(next - current);
                        rootView.performHapticFeedback(type);
                        current = next;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
    }

    public static void playSingleHaptic(Activity activity, int amp, int time) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // Amplitude-aware one-shot effects need API 26. Older devices get a duration-only
        // vibration, and amp is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, amp));
        } else {
            vibrator.vibrate(time);
        }
    }

}
