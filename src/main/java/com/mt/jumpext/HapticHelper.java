/*
 * Plays haptic patterns on an Android device through four static entry points, each of which
 * cancels whatever is playing and then queues the new pattern on one background thread, so calls
 * return at once. Timed patterns sleep between offsets on that thread, while waveform patterns
 * pass a whole array to the vibrator in one call. Shared static state carries across calls: the
 * last task and vibrator for cancelling, the last shot time for cooldowns, and a view feedback
 * type probed on first use and cached afterwards. Vibrator lookup uses the API suited to the
 * platform level and yields null when nothing can vibrate.
 */
package com.mt.jumpext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.annotation.RequiresApi;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.LongStream;

public class HapticHelper {
   private static final String LOG_TAG = "HapticHelper";
   /**
    * Sentinels for defaultFeedbackType: MIN_VALUE means not probed yet (and also marks unused
    * probe slots), while -1 means probing found nothing, after which playFeedbackAtTimes fails at
    * once.
    */
   private static final int UNDEFINED_FEEDBACK_TYPE = Integer.MIN_VALUE;
   private static final int UNAVAILABLE_FEEDBACK_TYPE = -1;
   /**
    * One worker thread runs tasks in submit order, so a new pattern starts only after the
    * interrupted previous task has left its loop.
    */
   private static final ExecutorService playExecutor = Executors.newSingleThreadExecutor();
   private static Future<?> lastPlayTask;
   private static Vibrator lastPlayVibrator;
   /**
    * Kept across calls, so the cooldown also holds between separate playShotAtTimes calls;
    * starting at 0 lets the first shot always pass.
    */
   private static long lastShotTime;
   private static boolean debug;
   private static int defaultFeedbackType = UNDEFINED_FEEDBACK_TYPE;

   public static boolean isSupported(Activity activity) {
      return tryGetVibrator(activity) != null;
   }

   @SuppressLint("ObsoleteSdkInt")
   public static boolean hasAmplitudeControl(Activity activity) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         Vibrator v = tryGetVibrator(activity);
         return v != null && v.hasAmplitudeControl();
      }
      return false;
   }

   public static boolean playFeedbackAtTimes(Activity activity, int[] times) {
      // The cancel comes before any check, so even a call that returns false stops the pattern
      // that was playing.
      cancelLastPlayTask();
      if (defaultFeedbackType == UNAVAILABLE_FEEDBACK_TYPE) {
         return false;
      }

      lastPlayTask = playExecutor.submit(() -> {
         try {
            View decorView = activity.getWindow().getDecorView();

            // Times are offsets in ms from task start and must ascend: {100, 250} sleeps 100 then
            // 150. A smaller later value makes the sleep negative, which Thread.sleep rejects,
            // ending the pattern through the outer catch.
            int t = 0;
            for (int target : times) {
               long duration = target - t;
               try {
                  Thread.sleep(duration);
               }
               catch (InterruptedException e) {
                  break;
               }
               // The first pulse doubles as the probe: a successful probe has already played
               // feedback, so the else branch is skipped for that pulse. If nothing works, the
               // loop stops and later calls fail early at the check above.
               if(defaultFeedbackType == UNDEFINED_FEEDBACK_TYPE) {
                  defaultFeedbackType = testDefaultFeedbackType(decorView);
                  if(defaultFeedbackType == UNAVAILABLE_FEEDBACK_TYPE) {
                     break;
                  }
               }
               else {
                  decorView.performHapticFeedback(defaultFeedbackType, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
               }
               t = target;
            }
         }
         catch (Exception e) {
            if(debug) {Log.d(LOG_TAG, "[playFeedbackAtTimes] Exception: " + e.getMessage());}
         }
      });
      // True only means the task was queued; a probe that fails inside it is not reported here.
      return true;
   }

   @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
   public static boolean playShotAtTimes(Activity activity, int[] times, int shotCooldown, int shotDuration) {
      cancelLastPlayTask();

      Vibrator v = tryGetVibrator(activity);
      if(v == null) {
         return false;
      }
      // Stored so cancelLastPlayTask can also stop a vibration already handed to the hardware, not
      // just the sleeping thread.
      lastPlayVibrator = v;

      lastPlayTask = playExecutor.submit(() -> {
         try {
            int t = 0;
            for (int target : times) {
               long duration = target - t;
               try {
                  Thread.sleep(duration);
               }
               catch (InterruptedException e) {
                  break;
               }

               boolean allowed = true;
               // Example with cooldown 200 and times {0, 100, 300}: the shot at 0 fires, the one
               // at 100 is skipped, and the one at 300 fires. A skipped shot leaves lastShotTime
               // unchanged.
               if(shotCooldown > 0) {
                  long currentTime = System.currentTimeMillis();
                  allowed = currentTime - lastShotTime >= shotCooldown;
                  if (allowed) {
                     lastShotTime = currentTime;
                  }
               }

               if(allowed) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     v.vibrate(VibrationEffect.createOneShot(shotDuration, VibrationEffect.DEFAULT_AMPLITUDE));
                  } else {
                     // Legacy pattern: wait 0 ms, vibrate shotDuration ms, and -1 means no repeat.
                     v.vibrate(new long[]{0, shotDuration}, -1);
                  }
               }
               t = target;
            }
         }
         catch (Exception e) {
            if(debug) {Log.d(LOG_TAG, "[playShotAtTimes] Exception: " + e.getMessage());}
         }
      });
      return true;
   }

   @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
   public static boolean playAmplitudes(Activity activity, long[] timings, int[] amplitudes) {
      cancelLastPlayTask();

      // Amplitude waveforms need API 26 and hardware amplitude control; otherwise nothing is
      // queued.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return false;
      }
      Vibrator v = tryGetVibrator(activity);
      if(v == null || !v.hasAmplitudeControl()) {
         return false;
      }
      lastPlayVibrator = v;

      lastPlayTask = playExecutor.submit(()-> {
         try {
            // Up to API 30 the waveform gets the low-amplitude tail from getPaddedEffect.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { // Android 11 and below
               v.vibrate(getPaddedEffect(timings, amplitudes));
            }
            else {
               v.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
            }
         }
         catch (Exception e) {
            if(debug) {Log.d(LOG_TAG, "[playAmplitudes] Exception: " + e.getMessage());}
         }
      });
      return true;
   }

   @SuppressLint("MissingPermission")
   public static boolean playOffOns(Activity activity, long[] data) {
      cancelLastPlayTask();

      Vibrator v = tryGetVibrator(activity);
      if(v == null) {
         return false;
      }
      lastPlayVibrator = v;

      lastPlayTask = playExecutor.submit(()-> {
         try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // Entries alternate off and on durations, starting with off; -1 plays once.
               v.vibrate(VibrationEffect.createWaveform(data, -1));
            }
            else {
               v.vibrate(data, -1);
            }
         }
         catch (Exception e) {
            if(debug) {Log.d(LOG_TAG, "[playOffOns] Exception: " + e.getMessage());}
         }
      });
      return true;
   }

   private static void cancelLastPlayTask() {
      if(lastPlayTask != null) {
         // The future is cancelled before the vibrator, so the task cannot start another pulse
         // after the hardware has been stopped.
         lastPlayTask.cancel(true); // also interrupts a task that is already running
         lastPlayTask = null;
      }
      if(lastPlayVibrator != null) {
         lastPlayVibrator.cancel();
         lastPlayVibrator = null;
      }
   }

   @SuppressLint("ObsoleteSdkInt")
   @RequiresApi(api = Build.VERSION_CODES.O)
   private static VibrationEffect getPaddedEffect(long[] timings, int[] amplitudes) {
      long paddingTime;
      // Held as doubles for the formula below.
      double totalTime = LongStream.of(timings).sum();
      double entryCount = timings.length;

      // Pad the effect with a low-amplitude tail whose length follows a fitted curve over the pattern's size and duration.
      if (totalTime >= 100 && entryCount >= 50) {
         // Example: 50 entries over 1000 ms give 200 × (−1.53 + 0.39 × ln 1000 ≈ 1.164) ≈ 233 ms
         // of padding; 50 entries over 100 ms give about 53 ms.
         paddingTime = Math.round(entryCount * 4 * (-1.53 + 0.39 * Math.log(totalTime)));
      }
      else {
         paddingTime = 0; // short patterns get no padding
      }

      if (paddingTime > 0) {
         // Arrays.copyOf makes new arrays one longer, so the caller's arrays are left unchanged.
         timings = Arrays.copyOf(timings, timings.length + 1);
         amplitudes = Arrays.copyOf(amplitudes, amplitudes.length + 1);

         timings[timings.length - 1] = paddingTime;
         // Amplitude 0 would mean off, so 1 is the faintest audible tail.
         amplitudes[amplitudes.length - 1] = 1; // on the lowest supported amplitude
      }

      return VibrationEffect.createWaveform(timings, amplitudes, -1);
   }

   @SuppressLint("ObsoleteSdkInt")
   private static int testDefaultFeedbackType(View decorView) {
      // Slots still holding UNDEFINED_FEEDBACK_TYPE are skipped, so on older platforms only the
      // first five options are tried.
      int[] optionsToTest = {
         HapticFeedbackConstants.VIRTUAL_KEY,
         HapticFeedbackConstants.LONG_PRESS,
         HapticFeedbackConstants.KEYBOARD_TAP,
         UNDEFINED_FEEDBACK_TYPE,
         UNDEFINED_FEEDBACK_TYPE,
         UNDEFINED_FEEDBACK_TYPE,
         UNDEFINED_FEEDBACK_TYPE,
         UNDEFINED_FEEDBACK_TYPE
      };

      optionsToTest[3] = HapticFeedbackConstants.CLOCK_TICK;
      optionsToTest[4] = HapticFeedbackConstants.CONTEXT_CLICK;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
         optionsToTest[5] = HapticFeedbackConstants.KEYBOARD_RELEASE;
         optionsToTest[6] = HapticFeedbackConstants.VIRTUAL_KEY_RELEASE;
         optionsToTest[7] = HapticFeedbackConstants.TEXT_HANDLE_MOVE;
      }

      try {
         for (int option : optionsToTest) {
            // performHapticFeedback returns true when feedback was performed, so the first success
            // is both the chosen type and the pulse actually felt.
            if(option != UNDEFINED_FEEDBACK_TYPE && decorView.performHapticFeedback(option, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)) {
               if(debug) {Log.d(LOG_TAG, "[testDefaultFeedbackType] Result: " + option);}
               return option;
            }
         }
      }
      catch (Exception e) {
         if(debug) {Log.d(LOG_TAG, "[testDefaultFeedbackType] Exception: " + e.getMessage());}
      }

      if(debug) {Log.d(LOG_TAG, "[testDefaultFeedbackType] Result: " + UNAVAILABLE_FEEDBACK_TYPE);}
      return UNAVAILABLE_FEEDBACK_TYPE;
   }

   @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
   private static Vibrator tryGetVibrator(Activity activity) {
      Vibrator vibrator;

      // From API 31 the default vibrator comes from VibratorManager; older levels use the vibrator
      // service directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         VibratorManager vibratorManager = (VibratorManager)activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
         vibrator = vibratorManager == null ? null : vibratorManager.getDefaultVibrator();
      }
      else {
         vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
      }

      // A device without vibrator hardware is treated the same as a missing service, so callers
      // need only a null check.
      return vibrator == null || !vibrator.hasVibrator() ? null : vibrator;
   }

   /**
    * May return the sentinels: MIN_VALUE before the first probe, −1 after a probe that found
    * nothing.
    */
   public static int getDefaultFeedbackType() {
      return defaultFeedbackType;
   }

   public static void setDebug(boolean enableDebug) {
      debug = enableDebug;
   }
}
