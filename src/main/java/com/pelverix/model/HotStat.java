/*
 * Serializable click statistics carrying a tag name, a tab name and an int source.
 */
package com.pelverix.model;

import java.io.Serializable;

public class HotStat implements Serializable{

    private static final long serialVersionUID = 1L;
    private String tagName;
    private String tabName;
    private int from;//来源，2:DG

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Prefixes the tag name with dg_ when from is 2 and otherwise returns it unchanged; e.g. tag
     * hot with from 2 gives dg_hot, and a null tag with from 2 gives dg_null.
     */
    public String getSendFromTitle(){
        if(isDG()){
            return "dg_"+tagName;
        }
        return tagName;
    }

    public boolean isDG(){
        return this.from==2;
    }

}
