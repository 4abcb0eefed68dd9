package com.mt.jumpext;

import android.os.SystemVibrator;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystemVibrator;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Test device side: records the haptic feedback that views hand to the vibrator (View's
 * performHapticFeedback with flags goes there on Android 15), as {type, ms since the first}.
 * Also waits for a helper's background playback.
 */
@Implements(SystemVibrator.class)
public class FeedbackRecorder extends ShadowSystemVibrator {

    public static final List<long[]> performed = new CopyOnWriteArrayList<>();
    private static long start;

    @Resetter
    public static void reset() {
        ShadowVibrator.reset();
        performed.clear();
    }

    @Implementation
    protected void performHapticFeedback(int type, boolean always, String reason, boolean fromIme) {
        long now = System.nanoTime() / 1_000_000;
        if (performed.isEmpty()) {
            start = now;
        }
        performed.add(new long[] {type, now - start});
    }

    /** Waits for the playback task that the helper keeps in the given static field. */
    public static void await(Class<?> helper, String taskField) throws Exception {
        Field f = helper.getDeclaredField(taskField);
        f.setAccessible(true);
        ((Future<?>) f.get(null)).get(5, TimeUnit.SECONDS);
    }
}
