package com.gartalia.sweedee.report.sdk;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void searchAndRunDurationReportsReachServer() {
        StandInServer.ensureStarted();
        // nanoTime makes the word unique, so a report left on the server by an earlier run cannot
        // satisfy the wait.
        String word = "w" + System.nanoTime();
        ReportManager rm = ReportManager.getInstance();
        rm.start();
        rm.reportSearch(word, 1234L, true);
        rm.reportRunDuration(98765L);
        // Engines.await also idles the main looper; the wait ends once both reports are on the
        // server.
        Engines.await(() -> {
            String all = (String) StandInServer.onServer("Accounts.reports");
            return all.contains("\"word\":\"" + word + "\"") && all.contains("\"duration\":98765");
        });
    }
}
