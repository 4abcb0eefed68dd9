/*
 * Checks the ES 3.0 decision through the unity intent extra. launch sets the maker and model,
 * starts the activity with the given command line and, after setup, reads back the extra, where
 * the launcher's result ends up.
 */
package com.mt.jumpext;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {

    static String launch(String manufacturer, String model, String cmdLine) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        Intent intent = new Intent().putExtra("unity", cmdLine);
        return Robolectric.buildActivity(JumpActivity.class, intent).setup().get()
                .getIntent().getStringExtra("unity");
    }

    @Test
    public void listedDeviceForcesGles30() {
        // A null command line becomes the flag alone, with no leading space.
        assertEquals("-force-gles30", launch("Xiaomi", "MI 8", null));
        // The model already names the maker, and the lookup ignores case.
        assertEquals("-screen-fullscreen 1 -force-gles30", launch("samsung", "SAMSUNG SM-G9500", "-screen-fullscreen 1"));
    }

    @Test
    public void unlistedDeviceKeepsCommandLine() {
        assertEquals("-screen-fullscreen 1", launch("Xiaomi", "MI 9", "-screen-fullscreen 1"));
        // An unlisted model passes even a null command line through unchanged.
        assertEquals(null, launch("Xiaomi", "MI 9", null));
    }
}
