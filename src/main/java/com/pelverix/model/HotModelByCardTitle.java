/*
 * Serializable card header model holding a title, a card type id, an int text colour and a
 * right-side label with a visibility flag. It also carries an optional data payload of type T and
 * an untyped card object.
 */
package com.pelverix.model;

import java.io.Serializable;

public class HotModelByCardTitle<T> implements Serializable{

    private static final long serialVersionUID = 1L;
    private String title;
    private String cardTypeId;
    private T data;
    /**
     * Starts as the literal shown, and neither constructor changes it, so only setRightText
     * replaces it.
     */
    private String rightText = "更多";

    private int textColor;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * True by default, so a header built with the no-arg constructor shows the right-side text
     * until it is set otherwise.
     */
    private boolean showRightText = true;
    private Object card;

    public HotModelByCardTitle() {
    }

    public HotModelByCardTitle(String title, String cardTypeId,int textColor,boolean showRightText) {
        this.title = title;
        this.cardTypeId = cardTypeId;
        this.textColor=textColor;
        this.showRightText = showRightText;
    }

	public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCardTypeId() {
        return cardTypeId;
    }

    public void setCardTypeId(String cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public boolean isShowRightText() {
        return showRightText;
    }

    public void setShowRightText(boolean showRightText) {
        this.showRightText = showRightText;
    }

    public Object getCard() {
        return card;
    }

    public void setCard(Object card) {
        // A null argument is ignored, so once a card is stored this setter can replace it but
        // never clear it.
        if(card!=null)this.card = card;
    }
}
