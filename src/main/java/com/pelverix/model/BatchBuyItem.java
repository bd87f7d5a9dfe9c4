/*
 * Adapter entity for one batch-purchase option: display text, a count and a start index, plus
 * optional coupon text, new and old prices, discount text and an image resource id. It only stores
 * values. No method relates count, startIndex and the prices, so any total or discount must be
 * computed by the caller.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 批量购买
 */
public class BatchBuyItem implements AdapterEntity
{
    /**
     * Package-private, unlike the other fields, so classes in the model package can read or write
     * it directly without the setter.
     */
    String text;
    private int count;
    private int imgResourceId;
    private int startIndex;

    private String couponText;
    /**
     * Plain ints with no unit defined here. Nothing checks that newPrice is below oldPrice or that
     * either is non-negative.
     */
    private int newPrice;
    private int oldPrice;
    private String discountText;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getImgResourceId()
    {
        return imgResourceId;
    }

    public void setImgResourceId(int imgResourceId)
    {
        this.imgResourceId = imgResourceId;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * Sets only text, count and startIndex. Prices and imgResourceId remain 0, and couponText and
     * discountText remain null, until set.
     */
    public BatchBuyItem(String text, int count,int startIndex)
    {
        this.text = text;
        this.count = count;
        this.startIndex=startIndex;
    }


    public String getCouponText() {
        return couponText;
    }

    public void setCouponText(String couponText) {
        this.couponText = couponText;
    }

    public int getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(int newPrice) {
        this.newPrice = newPrice;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getDiscountText() {
        return discountText;
    }

    public void setDiscountText(String discountText) {
        this.discountText = discountText;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Leaves every field at its default: text and the other strings null, all ints 0.
     */
    public BatchBuyItem() {
    }
}
