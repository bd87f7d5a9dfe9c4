/*
 * Bounded cache of values keyed by non-negative integer page indexes, stored under their decimal
 * string form in an insertion-ordered map. Every read and write goes through one private lock.
 * When the cache is full, put evicts the cached index at the numeric edge of the range that lies
 * away from the new index, so entries at the far end are dropped first.
 */
package com.pelverix.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class IndexCache<V> {

    private final Object lock = new Object();

    private final int maxSize;

    private LinkedHashMap<String, V> cache = null;

    public IndexCache(int maxCacheSize) {
        maxSize = maxCacheSize;
        cache = new LinkedHashMap<String, V>();
    }

    public boolean contains(int pageIndex) {
        synchronized (lock) {
            return cache.containsKey(String.valueOf(pageIndex));
        }
    }

    public V get(int pageIndex) {
        synchronized (lock) {
            return cache.get(String.valueOf(pageIndex));
        }
    }

    /**
     * Negative indexes and null values are ignored. Filling an empty map or replacing an existing
     * key never evicts. Otherwise, at capacity, one entry is removed before the insert, which
     * keeps the size at most maxSize. Example with maxSize 3 and keys 2, 5, 9: put(10) drops 2 and
     * put(1) drops 9. put(4) compares a distance of 5 to max with 2 to min and drops 9; a tie
     * drops the max.
     */
    public void put(int pageIndex, V page) {
        if (pageIndex < 0 || page == null) {
            return;
        }

        synchronized (lock) {
            String indexKey = String.valueOf(pageIndex);
            if (cache.size() == 0) {
                cache.put(indexKey, page);
                return;
            } else if (cache.containsKey(indexKey)) {
                cache.put(indexKey, page);
                return;
            }

            if (cache.size() >= maxSize) {
                KeyRange range = findBounds();
                int min = range.getMin();
                int max = range.getMax();
                if (pageIndex > max) {// 如果当前预加载的页大于已经加载的页最大值 则把最小的页删除
                    cache.remove(String.valueOf(min));
                } else if (pageIndex < min) {
                    cache.remove(String.valueOf(max));
                } else {
                    int diffMax = Math.abs(pageIndex - max);
                    int diffMin = Math.abs(pageIndex - min);
                    int diff = Math.max(diffMax, diffMin);
                    if (diff == diffMax) {
                        cache.remove(String.valueOf(max));
                    } else {
                        cache.remove(String.valueOf(min));
                    }
                }
            }

            cache.put(indexKey, page);
        }
    }

    public void clear() {
        synchronized (lock) {
            cache.clear();
        }
    }

    public LinkedHashMap<String, V> getCache() {
        return cache;
    }

    /**
     * Scans all keys numerically. max starts at -1, which is below any stored key because put
     * rejects negative indexes.
     */
    private KeyRange findBounds() {
        synchronized (lock) {
            int min = Integer.MAX_VALUE;
            int max = -1;

            Iterator<String> keyIterator = cache.keySet().iterator();
            while (keyIterator.hasNext()) {
                String keyStr = keyIterator.next();
                int key = Integer.parseInt(keyStr);

                if (key <= min) {
                    min = key;
                }
                if (key >= max) {
                    max = key;
                }
            }

            return new KeyRange(min, max);
        }
    }

    private static class KeyRange {
        private int min;
        private int max;

        public KeyRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }
}
