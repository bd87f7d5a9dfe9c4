/*
 * Mutable holder for a media item's id, URI, title and duration. MediaItemFactory fills it through
 * the setters, and callers read it through the MediaItemInfo getters.
 */
package com.pelverix.audio;

import android.net.Uri;

public class MediaItemImpl implements MediaItemInfo {

    private String id;
    private Uri uri;
    private String title;
    /**
     * Stored as given; MediaItemFactory sets it to the word count times 1000.
     */
    private long duration;

    public void setId(String id) {
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDuration() {
        return duration;
    }

}
