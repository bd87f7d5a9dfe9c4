/*
 * Holds a list of JXBuglet entries and the currently selected one.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class NoticeTmpModel implements Serializable {

    /**
     * Package-private, so classes in this package can reach it without the accessors.
     */
    List<JXBuglet> lst;

    /**
     * No entry is selected until setSelItem is called.
     */
    private JXBuglet selItem=null;

    public List<JXBuglet> getLst() {
        return lst;
    }

    public void setLst(List<JXBuglet> lst) {
        this.lst = lst;
    }

    public JXBuglet getSelItem() {
        return selItem;
    }

    public void setSelItem(JXBuglet selItem) {
        this.selItem = selItem;
    }
}
