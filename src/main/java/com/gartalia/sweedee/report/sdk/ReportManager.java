package com.gartalia.sweedee.report.sdk;

import com.gartalia.user.member.task.UserManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage reports (searches, run time) sent to the report service as ReportItems. Items made before
 * start() wait and go out with it; a batch that fails to send is kept for the next one.
 */
public class ReportManager {
    private static final String URL = "http://api.example/api/v1/reports";
    private static ReportManager sInstance;

    /**
     * A single thread, so batches are sent one at a time in order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<ReportItem> mPending = new ArrayList<ReportItem>();
    private boolean mStarted;
    private int mNextId = 1;

    public static synchronized ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    public synchronized void start() {
        mStarted = true;
        flush();
    }

    public void reportSearch(String word, long searchTime, boolean hasResult) {
        report(new ReportItem("search").entry("word", word).entry("time", searchTime)
                .entry("result", hasResult ? 1 : 0));
    }

    public void reportRunDuration(long duration) {
        report(new ReportItem("run_duration").entry("duration", duration));
    }

    private synchronized void report(ReportItem item) {
        // Ids rise from 1 for each instance and are handed out under the lock.
        item.id = mNextId++;
        item.entry("uid", UserManager.getInstance().getUserId());
        mPending.add(item);
        // Before start() items only collect; start sends them all as one batch.
        if (mStarted) {
            flush();
        }
    }

    /**
     * Callers hold the lock, so copying and clearing mPending cannot interleave with report().
     */
    private void flush() {
        if (mPending.isEmpty()) {
            return;
        }
        final List<ReportItem> batch = new ArrayList<ReportItem>(mPending);
        mPending.clear();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(batch)) {
                    synchronized (ReportManager.this) {
                        // A failed batch goes back ahead of newer items so order is kept. It is
                        // sent again only with the next report() or start().
                        mPending.addAll(0, batch);
                    }
                }
            }
        });
    }

    private boolean send(List<ReportItem> batch) {
        StringBuilder body = new StringBuilder("[");
        for (ReportItem item : batch) {
            // A length above 1 means an item is already in, so a comma goes before this one.
            if (body.length() > 1) {
                body.append(',');
            }
            // Each item becomes {"id":n,"action":"...","data":...}, where data is the item's own
            // JSON text.
            body.append("{\"id\":").append(item.id).append(",\"action\":\"").append(item.action)
                    .append("\",\"data\":").append(item.toJsonString()).append('}');
        }
        body.append(']');
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
            // 30 s each for connect and read, spent on the sender thread only.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            // Only 200 counts as delivered; any other code, or any exception, keeps the batch for
            // a retry.
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
