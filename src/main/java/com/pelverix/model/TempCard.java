/*
 * Holds a title, an integer origin code and a card payload. For a JXBookTagInfo the constructor
 * stores the result of getSimpleClone; any other object is stored as given. getSendFromTitle
 * derives the title to report from the origin code.
 */
package com.pelverix.model;

/**
 * 临时卡片
 */
public class TempCard {
    private String title;
    private int from;

    private Object card;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Leaves title and card null and from at 0.
     */
    public TempCard(){}

    public TempCard(String title, int from,Object object) {
        this.title = title;
        this.from = from;
        //只对JXBookTagInfo做拷贝，保持其它数据格式不变
        if(object!=null){
            if(object instanceof  JXBookTagInfo){
                this.card = ((JXBookTagInfo) object).getSimpleClone();
            } else {
                this.card = object;
            }
        }
    }

    /**
     * Only delegates to the three-argument constructor, so the same JXBookTagInfo handling
     * applies.
     */
    public static TempCard getInstance(String title, int from,Object object) {
        return new TempCard(title, from,object);
    }

    /**
     * 获取当时发起的标题title，from为2时加上"dg_"前缀
     */
    public String getSendFromTitle() {
        // Example: title "abc" with from 2 gives "dg_abc", and any other from returns "abc"
        // unchanged. A null title with from 2 gives "dg_null" through string concatenation.
        String sendFromTitle=title;
        if(from==2) {
            sendFromTitle="dg_"+title;
        }
        return sendFromTitle;
    }

    public Object getCard() {
        return card;
    }

    public void setCard(Object card) {
        this.card = card;
    }
}
