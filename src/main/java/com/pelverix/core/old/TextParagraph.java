/*
 * An item that keeps the given path in ShowableItem's path field and reports type 2.
 */
package com.pelverix.core.old;

public class TextParagraph extends ShowableItem {

    public TextParagraph(String path) {
        super();
        this.path = path;
    }

    @Override
    public int getType() {
        return 2;
    }

}
