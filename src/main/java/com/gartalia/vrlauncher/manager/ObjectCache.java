/*
 * Two-level object cache: a process-wide singleton keeps entries in an in-memory LRU map. When a
 * CacheConfig is given and the value is Serializable, put also writes the entry as a serialized
 * file under an OCache directory. Entries are keyed by the caller's key plus the value's class,
 * and each records its creation time and maximum age, which get checks before returning anything.
 * Creating the singleton queues clearExpired, which prunes old files from internal and sd-card
 * storage; file writes, reads and pruning share the instance lock.
 */
package com.gartalia.vrlauncher.manager;

import android.util.LruCache;

import com.gartalia.common.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCache extends BaseManager {

    private static ObjectCache sInstance;

    public static synchronized ObjectCache getInstance() {
        if (sInstance == null) {
            sInstance = new ObjectCache();
        }
        return sInstance;
    }

    LruCache<CacheKey, CacheEntry> memCache;

    private ObjectCache() {
        tag = ObjectCache.class.getSimpleName();

        // There is no sizeOf override, so the limit counts entries: 8192 keys before the least
        // recently used one is evicted.
        memCache = new LruCache<CacheKey, CacheEntry>(8192);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors from the sweep are caught and logged rather than thrown on the
                    // handler's thread.
                    clearExpired();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only to construct the singleton early, which queues the expiry sweep.
     */
    public static void warmUp() {
        ObjectCache.getInstance();
    }

    private void putMemory(Object key, Object value, CacheConfig config) {
        if (key != null && value != null) {
            CacheKey cacheKey = new CacheKey(key, value.getClass());
            // Without a config the memory entry keeps the default two-day maxAge, 172,800,000 ms.
            CacheEntry entry = config != null ? new CacheEntry(config.expireMillis, value) : new CacheEntry(value);
            memCache.put(cacheKey, entry);
        }
    }

    public void put(Object key, Object value, CacheConfig config) {
        putMemory(key, value, config);

        // A disk copy needs both a config, which supplies the directory and expiry, and a
        // Serializable value; otherwise the value lives only in memory until evicted.
        if (config != null && (value instanceof Serializable)) {
            CacheKey cacheKey = new CacheKey(key, value.getClass());
            String cacheFilePath = cacheKey.pathFor(config);
            CacheEntry entry = new CacheEntry(config.expireMillis, value);
            writeToFile(cacheFilePath, entry);
        }
    }

    public Object get(Object key, Class<?> clazz, CacheConfig config) {
        Object value = null;

        CacheKey cacheKey = new CacheKey(key, clazz);
        CacheEntry entry = memCache.get(cacheKey);
        // A memory hit needs a value of the requested class and an age below maxAge. For example,
        // an entry created 3 days ago with the default 2-day maxAge falls through to the file
        // lookup; the stale memory entry is skipped, not removed.
        if (isValid(entry, clazz) && System.currentTimeMillis() - entry.createdAt < entry.maxAge) {
            value = entry.value;
        } else {
            if (config != null) {
                // Same key-derived file name under the config's directory; a value found on disk
                // is returned but not copied back into memory.
                String cacheFilePath = cacheKey.pathFor(config);
                entry = readFromFile(cacheFilePath);
                if (entry != null) {
                    // An expired file is deleted when read, so later lookups and sweeps find
                    // nothing there.
                    if (System.currentTimeMillis() - entry.createdAt >= entry.maxAge) {
                        new File(cacheFilePath).delete();
                        entry = null;
                    }
                }
            }
            if (isValid(entry, clazz)) {
                value = entry.value;
            }
        }

        return value;
    }

    public synchronized void clearExpired() {
        long now = System.currentTimeMillis();

        CacheConfig config = new CacheConfig().setUseSdcard(true);
        // list returns null when the directory is missing or unreadable, and the null check then
        // skips the pass.
        String[] caches = new File(config.dir).list();
        if (caches != null) {
            for (String filename : caches) {
                String cacheFilePath = config.dir + filename;
                // other apps can write to shared storage: its files are aged by their write time, never deserialized
                File file = new File(cacheFilePath);
                if (now - file.lastModified() >= config.expireMillis) {
                    file.delete();
                }
            }
        }

        config = new CacheConfig().setUseSdcard(false);
        caches = new File(config.dir).list();
        if (caches != null) {
            for (String filename : caches) {
                String cacheFilePath = config.dir + filename;
                // Internal files are deserialized and judged by the createdAt and maxAge stored
                // inside them, so a per-entry expiry set through put is honoured. Unreadable files
                // yield null and are left in place.
                CacheEntry entry = readFromFile(cacheFilePath);
                if (entry != null) {
                    if (now - entry.createdAt >= entry.maxAge) {
                        new File(cacheFilePath).delete();
                    }
                }
            }
        }
    }

    /**
     * Field initializers run in order, so dir is first resolved for internal storage, and
     * setUseSdcard can switch it afterwards.
     */
    public static class CacheConfig {
        private static final String CACHE_DIR = "OCache" + File.separator;

        public static CacheConfig DEFAULT = new CacheConfig();

        private boolean useSdcard = false;
        private long expireMillis = 2 * 24 * 60 * 60 * 1000;
        private String dir = resolveDir(useSdcard);

        public static CacheConfig override = null;

        /**
         * Creates the directory when missing, so building any CacheConfig may touch the
         * filesystem.
         */
        private String resolveDir(boolean useSdcard) {
            String dir;
            if (useSdcard) {
                dir = StorageUtil.getSdcardDir(CACHE_DIR);
            } else {
                dir = StorageUtil.getInternalDir(CACHE_DIR);
            }
            File file = new File(dir);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            return dir;
        }

        public CacheConfig setUseSdcard(boolean useSdcard) {
            this.useSdcard = useSdcard;
            this.dir = resolveDir(this.useSdcard);
            return this;
        }
    }

    private static class CacheEntry implements Serializable {
        /**
         * Both fields are serialized with the entry, so a copy read from disk keeps its original
         * creation time and lifetime.
         */
        public long maxAge = 2 * 24 * 60 * 60 * 1000;
        public long createdAt = System.currentTimeMillis();
        public Object value;

        public CacheEntry(Object value) {
            super();
            this.value = value;
        }

        public CacheEntry(long maxAge, Object value) {
            this(value);
            this.maxAge = maxAge;
        }
    }

    /**
     * Equality covers both the caller's key and the value class, so the same key stored once with
     * a String and once with a List gives two separate entries.
     */
    private class CacheKey {
        private Object obj;
        private Class<?> type;

        public CacheKey(Object obj, Class<?> type) {
            super();
            this.obj = obj;
            this.type = type;
        }

        public String buildName() {
            // The file name is built only from hash codes, so finding a file again requires the
            // key's hashCode to be the same across runs.
            return type.getName().hashCode() + "_" + obj.hashCode() + "_" + obj.hashCode();
        }

        public String pathFor(CacheConfig config) {
            return config.dir + buildName();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            result = prime * result + ((obj == null) ? 0 : obj.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            CacheKey other = (CacheKey) obj;
            if (type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!type.equals(other.type)) {
                return false;
            }

            if (this.obj == null) {
                if (other.obj != null) {
                    return false;
                }
            } else if (!this.obj.equals(other.obj)) {
                return false;
            }

            return true;
        }
    }

    private boolean isValid(CacheEntry entry, Class<?> clazz) {
        // isInstance is false for null, so a null value is rejected too.
        return entry != null && clazz.isInstance(entry.value);
    }

    /**
     * Overwrites any existing file; failures are only logged, and the value then exists only in
     * memory.
     */
    private synchronized void writeToFile(String path, CacheEntry entry) {

        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream ostream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(ostream);
            objectOutputStream.writeObject(entry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != objectOutputStream)
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns null for a missing or empty file and for any read, deserialization or cast failure.
     */
    private synchronized CacheEntry readFromFile(String path) {
        CacheEntry entry = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                entry = (CacheEntry) ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fis)
                    fis.close();
                if (null != ois)
                    ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return entry;
    }

}
