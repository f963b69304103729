package com.gartalia.vrlauncher.manager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/** Reads a local file answering a request offline. */
public class LocalDataReader {

    /** The file's text, or null when it is missing or unreadable. */
    public static String read(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop stops at end of file, when read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // An empty file gives an empty string, not null.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // A missing file or any read error gives null.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
