/*
 * Origin label for events and messages: a name trimmed on construction, with null or blank names
 * rejected.
 */
package com.core.sdk.core;

/**
 * 事件事件源或者消息发送位置描述符
 */
public class Location {
    public static final Location any = new Location("-ALL-");

    private String uri = null;

    public Location(String name) {
        // For example "  a " is stored as "a", while "   " throws.
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("uri is null");
        }
        this.uri = name.trim();
    }

    public static Location valueOf(String name) {
        return new Location(name);
    }

    public String getUri() {
        return this.uri;
    }

}
