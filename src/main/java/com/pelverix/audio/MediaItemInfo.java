/*
 * Read-only view of a playable item's id, URI, title and duration.
 */
package com.pelverix.audio;

import android.net.Uri;

public interface MediaItemInfo {
    String getId();

    Uri getUri();

    String getTitle();
    long getDuration();
}
