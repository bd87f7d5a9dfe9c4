/*
 * Model for one rank: string fields for ID, Type, name, image URL, service flag and description,
 * plus a list of titles, all in plain get/set pairs with no checks. Nothing here computes or
 * validates anything, so callers read whatever was set or deserialized, and unset fields stay
 * null.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.List;

public class Rank implements AdapterEntity, Serializable {

    /**
     * ID
     * RankName
     * ImageUrl
     * IsServices
     * Description
     */

    private static final long serialVersionUID = 1L;
    private String ID;                  //主键

    /**
     * Field names keep their capital first letters, so anything that maps data by field name sees
     * ID, Type, RankName and the rest spelled exactly like this. Renaming a field changes that
     * key.
     */
    private String Type;
    private String RankName;            //名称

    private String ImageUrl;            //排名图片地址
    private String IsServices;          //等级会员是否有在线客服权限
    private String Description;         //描述
   private List<String> titlelist;

    public List<String> getTitlelist() {
        return titlelist;
    }

    public void setTitlelist(List<String> titlelist) {
        this.titlelist = titlelist;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getRankName() {
        return RankName;
    }

    public void setRankName(String rankName) {
        RankName = rankName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getIsServices() {
        return IsServices;
    }

    public void setIsServices(String isServices) {
        IsServices = isServices;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

}
