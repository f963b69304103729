package com.gartalia.sweedee.downloadinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.WorkDownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    @Test
    public void taskListSurvivesEngineRestart() throws Exception {
        StandInServer.ensureStarted();
        // restart() clears the singletons, so the engine starts as it would after an app launch.
        final DownloadEngine engine = Engines.restart();
        WorkDownloadInfo photo = new WorkDownloadInfo();
        photo.id = 303;
        photo.mode = 4;
        photo.type = "IMAGE";
        photo.url = "http://files.example/files/photo303.jpg";
        photo.path = StorageUtil.getDownloadDir();
        photo.fileName = "Forest Path.jpg";
        photo.downloadType = 4;
        // 0 means createTask accepted the task.
        assertEquals(0, engine.createTask(photo));
        // The task ends paused here, with the full 33000-byte file on disk and no ".rf" side file
        // left.
        Engines.await(() -> engine.getTask("303") != null && engine.getTask("303").isPaused()); // state 3
        File file = new File(photo.getFilePath());
        assertEquals(33000, file.length());
        assertFalse(new File(file + ".rf").exists());

        // A second restart must read the task back from the stored list, keeping its subclass,
        // mode, state and size.
        final DownloadEngine again = Engines.restart();
        DownloadInfo back = again.getTask("303");
        assertTrue(back instanceof WorkDownloadInfo);
        assertEquals(3, back.state);
        assertEquals(4, ((WorkDownloadInfo) back).mode);
        // The stored size matches the length of the file on disk.
        assertEquals(file.length(), back.fileSize);
        assertTrue(back.fileValid);
    }
}
