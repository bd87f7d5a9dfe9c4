/*
 * Wraps the list of PinterestTagInfo blocks under bookTags; the setter stores and the getter
 * returns the same list reference.
 */
package com.pelverix.model.resp;

import java.io.Serializable;
import java.util.List;

public class LstPinterestTagInfo  implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<PinterestTagInfo> bookTags;

    public List<PinterestTagInfo> getBookTags() {
        return bookTags;
    }

    public void setBookTags(List<PinterestTagInfo> bookTags) {
        this.bookTags = bookTags;
    }
}
