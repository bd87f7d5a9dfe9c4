/*
 * Builds a playable item from a chapter, preferring a local hashed chapter file over the given
 * URL.
 */
package com.pelverix.audio;

import android.net.Uri;

import com.core.sdk.utils.IOUtil;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

public class MediaItemFactory {
    public static MediaItemInfo create(OnLineChapterInfo chapter,String url,String book_id){
        MediaItemImpl item=new MediaItemImpl();
        item.setId(chapter.getId());
        String path= PathUtil.getHashedChapterPath(book_id,chapter.getId());
        if(IOUtil.fileExist(path)){
            item.setUri(Uri.parse(path));
        }else {
            item.setUri(Uri.parse(url));
        }
        item.setTitle(chapter.getName());
        // The duration is the word count times 1000L, computed as a long; 120 words gives 120000.
        item.setDuration(chapter.getWords()*1000L);
        return item;
    }
}
