/*
 * Groups advert slot lists by page position into one serializable object: big and ordinary feeds;
 * recommend in default, man, publish and free variants; partner in the same variants, each with a
 * New counterpart; and download, bookshelf, purchase, category, message, task, read and series
 * slots. Each slot is an independent List of AdvertLocationItem with a plain getter and setter,
 * plus a version string and a last-update time. Nothing is computed here. Callers fill the fields
 * and read them back, and an unset slot stays null rather than empty, so every read must be
 * null-checked.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/***
 * 广告位置
 */
public class AdvertLocation implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Like every slot below, this starts null, not as an empty list. A caller that iterates a
     * getter's result without a null check fails for any slot the producer did not set.
     */
    private List<AdvertLocationItem> feedsbig = null;

    private List<AdvertLocationItem> feeds = null;

    /**
     * The recommend family has four variants (default, man, publish, free) and no New
     * counterparts, unlike the partner family below.
     */
    private List<AdvertLocationItem> recommend = null;

    private List<AdvertLocationItem> recommendMan = null;

    private List<AdvertLocationItem> recommendPublish = null;

    private List<AdvertLocationItem> recommendFree = null;

    /**
     * Partner slots come in pairs, a plain list and a New list per variant. The two are stored
     * separately and never merged or compared here.
     */
    private List<AdvertLocationItem> partner = null;

    private List<AdvertLocationItem> partnerNew = null;

    private List<AdvertLocationItem> partnerMan = null;

    private List<AdvertLocationItem> partnerManNew = null;

    private List<AdvertLocationItem> partnerPublish = null;

    private List<AdvertLocationItem> partnerPublishNew = null;

    private List<AdvertLocationItem> partnerFree = null;

    private List<AdvertLocationItem> partnerFreeNew = null;

    /**
     * The slots from here on are single lists, one per page area, with no man/publish/free split.
     */
    private List<AdvertLocationItem> download = null;

    private List<AdvertLocationItem> bookshelf = null;

    private List<AdvertLocationItem> purchase = null;

    private List<AdvertLocationItem> category = null;

    private List<AdvertLocationItem> messageInfo = null;

    private List<AdvertLocationItem> task = null;

    private List<AdvertLocationItem> read = null;

    private List<AdvertLocationItem> series = null;

    /**
     * Starts null. The class never compares or parses it, so any freshness check against a newer
     * configuration belongs to the caller.
     */
    private String ver=null;

    /**
     * Starts at 0, which a caller can use to tell a configuration never stamped with an update
     * time. No unit is fixed here; it is stored as given.
     */
    private long lastUpdateTime=0;

    /**
     * Returns the stored reference itself, not a copy. Changes made to the returned list are seen
     * by every other holder of this object.
     */
    public List<AdvertLocationItem> getFeedsbig() {
        return feedsbig;
    }

    /**
     * Stores the caller's list by reference, and null is accepted. Passing null clears the slot
     * back to its initial state.
     */
    public void setFeedsbig(List<AdvertLocationItem> feedsbig) {
        this.feedsbig = feedsbig;
    }

    public List<AdvertLocationItem> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<AdvertLocationItem> feeds) {
        this.feeds = feeds;
    }

    public List<AdvertLocationItem> getPartner() {
        return partner;
    }

    public void setPartner(List<AdvertLocationItem> partner) {
        this.partner = partner;
    }

    public List<AdvertLocationItem> getPartnerNew() {
        return partnerNew;
    }

    public void setPartnerNew(List<AdvertLocationItem> partnerNew) {
        this.partnerNew = partnerNew;
    }

    public List<AdvertLocationItem> getPartnerMan() {
        return partnerMan;
    }

    public void setPartnerMan(List<AdvertLocationItem> partnerMan) {
        this.partnerMan = partnerMan;
    }

    public List<AdvertLocationItem> getPartnerManNew() {
        return partnerManNew;
    }

    public void setPartnerManNew(List<AdvertLocationItem> partnerManNew) {
        this.partnerManNew = partnerManNew;
    }

    public List<AdvertLocationItem> getPartnerPublish() {
        return partnerPublish;
    }

    public void setPartnerPublish(List<AdvertLocationItem> partnerPublish) {
        this.partnerPublish = partnerPublish;
    }

    public List<AdvertLocationItem> getPartnerPublishNew() {
        return partnerPublishNew;
    }

    public void setPartnerPublishNew(List<AdvertLocationItem> partnerPublishNew) {
        this.partnerPublishNew = partnerPublishNew;
    }

    public List<AdvertLocationItem> getPartnerFree() {
        return partnerFree;
    }

    public void setPartnerFree(List<AdvertLocationItem> partnerFree) {
        this.partnerFree = partnerFree;
    }

    public List<AdvertLocationItem> getPartnerFreeNew() {
        return partnerFreeNew;
    }

    public void setPartnerFreeNew(List<AdvertLocationItem> partnerFreeNew) {
        this.partnerFreeNew = partnerFreeNew;
    }

    public List<AdvertLocationItem> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<AdvertLocationItem> recommend) {
        this.recommend = recommend;
    }

    public List<AdvertLocationItem> getRecommendMan() {
        return recommendMan;
    }

    public void setRecommendMan(List<AdvertLocationItem> recommendMan) {
        this.recommendMan = recommendMan;
    }

    public List<AdvertLocationItem> getRecommendPublish() {
        return recommendPublish;
    }

    public void setRecommendPublish(List<AdvertLocationItem> recommendPublish) {
        this.recommendPublish = recommendPublish;
    }

    public List<AdvertLocationItem> getRecommendFree() {
        return recommendFree;
    }

    public void setRecommendFree(List<AdvertLocationItem> recommendFree) {
        this.recommendFree = recommendFree;
    }

    public List<AdvertLocationItem> getDownload() {
        return download;
    }

    public void setDownload(List<AdvertLocationItem> download) {
        this.download = download;
    }

    public List<AdvertLocationItem> getBookshelf() {
        return bookshelf;
    }

    public void setBookshelf(List<AdvertLocationItem> bookshelf) {
        this.bookshelf = bookshelf;
    }

    public List<AdvertLocationItem> getPurchase() {
        return purchase;
    }

    public void setPurchase(List<AdvertLocationItem> purchase) {
        this.purchase = purchase;
    }

    public List<AdvertLocationItem> getCategory() {
        return category;
    }

    public void setCategory(List<AdvertLocationItem> category) {
        this.category = category;
    }

    public List<AdvertLocationItem> getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(List<AdvertLocationItem> messageInfo) {
        this.messageInfo = messageInfo;
    }

    public List<AdvertLocationItem> getTask() {
        return task;
    }

    public void setTask(List<AdvertLocationItem> task) {
        this.task = task;
    }

    public List<AdvertLocationItem> getRead() {
        return read;
    }

    public void setRead(List<AdvertLocationItem> read) {
        this.read = read;
    }

    public List<AdvertLocationItem> getSeries() {
        return series;
    }

    public void setSeries(List<AdvertLocationItem> series) {
        this.series = series;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Returns the raw long exactly as set. 0 means setLastUpdateTime was never called or was
     * called with 0.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
