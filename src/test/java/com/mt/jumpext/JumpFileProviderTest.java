/*
 * Checks the file provider at this authority. A file under getFilesDir maps to a content URI whose
 * files root stands for that directory, and it reads back byte for byte. A file outside the mapped
 * roots is refused.
 */
package com.mt.jumpext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JumpFileProviderTest {

    private static final String AUTHORITY = "com.dradaza.jump.fileprovider";

    @Test
    public void sharedFileReadsBackThroughItsUri() throws Exception {
        Robolectric.buildActivity(JumpActivity.class).setup();
        Activity activity = UnityPlayer.currentActivity;
        File file = new File(activity.getFilesDir(), "shots/score.txt");
        // The shots directory must exist before Files.write, which does not create parent
        // directories.
        file.getParentFile().mkdirs();
        byte[] bytes = "best 4210".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);

        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        assertEquals("content://com.dradaza.jump.fileprovider/files/shots/score.txt", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // databases under getDataDir lies outside getFilesDir, so getUriForFile throws
        // IllegalArgumentException instead of returning a URI.
        File outside = new File(activity.getDataDir(), "databases/game.db");
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(activity, AUTHORITY, outside));
    }
}
