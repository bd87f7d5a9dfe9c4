/*
 * Keeps at most maxSize values by key in a LinkedHashMap in insertion order, and evicts the oldest
 * key when a new one arrives at capacity. Every read and write except getEntries goes through one
 * shared lock object.
 */
package com.pelverix.util;

import com.core.sdk.utils.StringUtil;

import java.util.LinkedHashMap;

/**
 * 容量固定的 FIFO 缓存，满时移除最早放入的条目。
 */
public class FifoStringCache<V>
{
    private final int maxSize;

    private final Object lock = new Object();

    private LinkedHashMap<String, V> cache = null;

    public FifoStringCache(int maxSize)
    {
        this.maxSize = maxSize;
        this.cache = new LinkedHashMap<String, V>();
    }

    public boolean contains(String key)
    {
        synchronized (lock)
        {
            return this.cache.containsKey(key);
        }
    }

    public V get(String key)
    {
        synchronized (lock)
        {
            return this.cache.get(key);
        }
    }

    /**
     * Null or empty keys and null values are ignored, and replacing an existing key keeps its
     * original position. Example with maxSize 2: putting a, b, then c evicts a. With maxSize 0,
     * the empty-map branch still stores one entry.
     */
    public void put(String key, V value)
    {
        if (StringUtil.isEmpty(key) || value == null)
        {
            return;
        }
        synchronized (lock)
        {
            String k = String.valueOf(key);
            if (this.cache.size() == 0)
            {
                this.cache.put(k, value);
            }
            else if (this.cache.containsKey(k))
            {
                this.cache.put(k, value);
            }
            else
            {
                if (this.cache.size() >= maxSize)
                {
                    String s = this.cache.keySet().iterator().next();
                    this.cache.remove(s);
                }
                this.cache.put(k, value);
            }
        }
    }

    public void clear()
    {
        synchronized (lock)
        {
            this.cache.clear();
        }
    }

    /**
     * Returns the internal map itself rather than a copy, and does not take the lock.
     */
    public LinkedHashMap<String, V> getEntries()
    {
        return this.cache;
    }

}
