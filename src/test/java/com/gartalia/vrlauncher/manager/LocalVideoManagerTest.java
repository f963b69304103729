package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.vrlauncher.moduleInfo.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoManagerTest {

    @Test
    public void findsVideoPlacedOnStorageAndTellsItsListener() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/holiday.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // A dot-named file sits beside the video, and the count of one below holds only if the
        // scan leaves it out.
        new File(video.getParentFile(), ".hidden.mp4").createNewFile();
        // Both singletons are cleared so getInstance builds a fresh manager that scans the storage
        // just written, not one left by an earlier test.
        for (Class<?> c : new Class<?>[]{StoragePathManager.class, LocalVideoManager.class}) {
            Field f = c.getDeclaredField(c == LocalVideoManager.class ? "instance" : "sInstance");
            f.setAccessible(true);
            f.set(null, null); // as at app start
        }
        // Stays -1 until the listener reports; the wait below is for reason 0.
        final int[] reason = {-1};
        final LocalVideoManager manager = LocalVideoManager.getInstance();
        manager.setScanListener(r -> reason[0] = r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600)); // the first volume scan
        Engines.await(() -> reason[0] == 0);
        assertEquals(1, manager.getVideoList().size());
        VideoObject found = manager.getVideoList().get(0);
        assertEquals(video.getPath(), found.videoPath);
        assertEquals("holiday.mp4", found.vName);
        // The poster name comes from the hash of the video path, so a moved or renamed file gets
        // another poster.
        assertTrue(found.postUrl.endsWith(video.getPath().hashCode() + ".png"));

        assertTrue(video.delete()); // the storage watcher sees it go and rescans
        Engines.await(() -> manager.getVideoList().isEmpty());
    }
}
