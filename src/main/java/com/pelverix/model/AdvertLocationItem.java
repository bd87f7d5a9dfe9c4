/*
 * Serializable advert slot entry shown through a typed adapter: click and cover URLs, a display
 * weight, an order index, a title, and width and height, plus a source tag, an image resource id
 * and a click-statistics holder. getItemDataType always reports ADVERT, so adapters route every
 * instance to the advert view type. getMsgId builds a key from the app version code and the click
 * URL. toNew is a shortcut that fills only the two URLs.
 */
package com.pelverix.model;

import com.pelverix.adapter.ItemDataType;
import com.pelverix.adapter.TypedAdapterEntity;
import com.pelverix.service.SettingService;

import java.io.Serializable;

/***
 * 配置横幅和大广告位
 */
public class AdvertLocationItem implements TypedAdapterEntity, Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * 点击地址
     */
    private String clickUrl;

    /**
     * 封面图片
     */
    private String coverUrl;

    /**
     * 显示权重几率
     */
    private int showPer;

    /**
     * 背景索引,控制图片和文字
     */
    private int indexOrder;


    private String title;

    private int width;

    private int height;

    public static final int SPLASH  = 0;

    public AdvertLocationItem()
    {
        super();
    }

    /**
     * Sets the seven listed fields only. mFrom and imgResId stay 0 and fmcs stays null until their
     * setters run.
     */
    public AdvertLocationItem(String clickUrl, String coverUrl, int showPer, int indexOrder, String title, int width, int height)
    {
        super();
        this.clickUrl = clickUrl;
        this.coverUrl = coverUrl;
        this.showPer = showPer;
        this.indexOrder = indexOrder;
        this.title = title;
        this.width=width;
        this.height=height;
    }

    /**
     * Defaults to 0. No values are defined here; it is read back through getFrom.
     */
    private int mFrom=0;

    public String getClickUrl()
    {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public int getShowPer()
    {
        return showPer;
    }

    public void setShowPer(int showPer)
    {
        this.showPer = showPer;
    }

    public int getIndexOrder()
    {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder)
    {
        this.indexOrder = indexOrder;
    }

    public int getFrom()
    {
        return mFrom;
    }

    public void setFrom(int mFrom)
    {
        this.mFrom = mFrom;
    }

    /**
     * Fixed for every instance regardless of its fields, so one adapter branch handles all advert
     * items.
     */
    @Override
    public ItemDataType getItemDataType()
    {
        return ItemDataType.ADVERT;
    }

    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }


    /**
     * 0 when unset. It is independent of coverUrl and nothing here decides which of the two is
     * displayed.
     */
    private int imgResId = 0;

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

	/**
	 * Concatenates the version code, an underscore and the click URL. Version code 120 with
	 * clickUrl "x" gives "120_x", and a null clickUrl gives "120_null". The same URL therefore
	 * produces a different id after the version code changes.
	 */
	public String getMsgId()
	{
		return SettingService.getVersionCode()+"_"+getClickUrl();
	}

    /**
     * Null until setFmcs is called. Neither constructor nor toNew creates one.
     */
    private FocusMapClickStatistics fmcs;

    public FocusMapClickStatistics getFmcs() {
        return fmcs;
    }

    public void setFmcs(FocusMapClickStatistics fmcs) {
        this.fmcs = fmcs;
    }

    /**
     * Uses the no-argument constructor, so showPer, indexOrder, width and height stay 0 and title
     * stays null.
     */
    public static AdvertLocationItem toNew(String clickUrl,String coverUrl){
        AdvertLocationItem item=new AdvertLocationItem();
        item.setClickUrl(clickUrl);
        item.setCoverUrl(coverUrl);
        return item;
    }
}
