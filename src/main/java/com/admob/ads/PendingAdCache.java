/*
 * Records pending ad actions with a timestamp, so that a later event can claim one within ten
 * minutes. addEntry puts each entry in a queue and, when it has a key, also indexes it by that
 * key, replacing any older entry with the same key. consumeEntry first drops expired entries, then
 * claims the entry for the given key, otherwise the first entry without a key; a claimed entry is
 * removed.
 */
package com.admob.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用于缓存待确认的广告操作，10分钟为限
 * 
 *
 */
public class PendingAdCache {
    private static class CacheEntry {
        private String key;
        // 创建时间戳
        private long timestamp;

        public CacheEntry(String key) {
            this.key = key;
            // uptimeMillis does not advance during deep sleep, so time spent asleep does not count
            // toward the timeout.
            this.timestamp = SystemClock.uptimeMillis();
        }

        public String getKey() {
            return key;
        }

        public boolean isExpired() {
            return SystemClock.uptimeMillis() - timestamp >= timeoutMs;
        }
    }

    // 10分钟，以毫秒来计算
    private static long timeoutMs = 10 * 60 * 1000;
    private static PendingAdCache instance;
    private Queue<CacheEntry> entryQueue;

    private Map<String, CacheEntry> keyedEntries;

    private PendingAdCache() {
        entryQueue = new ConcurrentLinkedQueue<>();
        keyedEntries = new ConcurrentHashMap<>();
    }

    /**
     * Created lazily on first use and then shared by all callers.
     */
    public static PendingAdCache getInstance() {
        if (instance == null) {
            synchronized (PendingAdCache.class) {
                if (instance == null) {
                    instance = new PendingAdCache();
                }
            }
        }
        return instance;
    }

    public void addUnkeyedEntry() {
        addEntry(null);
    }

    public void addEntry(String key) {
        CacheEntry entry = new CacheEntry(key);
        entryQueue.offer(entry);
        if (!TextUtils.isEmpty(key)) {
            // 之前存在相同key的数据，则将其remove掉
            if (keyedEntries.containsKey(key)) {
                CacheEntry oldEntry = keyedEntries.get(key);
                // Drops the older entry from the queue so that only the newest entry per key can
                // be claimed; the map slot is then overwritten.
                entryQueue.remove(oldEntry);
            }

            keyedEntries.put(key, entry);
        }
    }

    private void removeExpired() {
        Iterator<CacheEntry> itr = entryQueue.iterator();
        while (itr.hasNext()) {
            CacheEntry entry = itr.next();
            if (entry.isExpired()) {
                itr.remove();
                // 删除对应的keyedEntries数据
                if (keyedEntries.containsValue(entry)) {
                    // Removes the map value equal to this entry, so the map never points at an
                    // entry already gone from the queue.
                    keyedEntries.values().remove(entry);
                }
            }
        }
    }

    public boolean consumeEntry(String key) {
        // 删除过期数据
        removeExpired();
        if (entryQueue.isEmpty()) {
            return false;
        }

        if (!TextUtils.isEmpty(key) && keyedEntries.containsKey(key)) {
            // 首先在约定的时间内key匹配，则返回true
            CacheEntry entry = keyedEntries.remove(key);
            if (!entry.isExpired()) {
                entryQueue.remove(entry);
                return true;
            }
        }

        // 否则只要存在未设置key的条目则视为有效
        for (CacheEntry entry : entryQueue) {
            if (TextUtils.isEmpty(entry.getKey())) {
                entryQueue.remove(entry);
                return true;
            }
        }

        return false;
    }
}
