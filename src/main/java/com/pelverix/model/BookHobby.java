/*
 * Describes one reading-preference category for list adapters: an int id, a name and an order,
 * plus display fields for an image resource, a background color and a description. The static
 * getHobbyNameByID maps ids to fixed labels without using any instance.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class BookHobby implements AdapterEntity,Serializable {

    private static final long serialVersionUID = 1L;

    private int ID;

    private String Name;

    private int OrderNum;

    /**
     * imgResourceId and bgColor start at 0 until set, and desc starts as an empty string rather
     * than null.
     */
    private int imgResourceId=0;

    private int bgColor=0;

    private String desc="";

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public BookHobby(){

    }

    public BookHobby(int id){
        ID=id;
    }

    public BookHobby(int id,String name){
        ID=id;
        Name=name;
    }

    public int getImgResourceId() {
        return imgResourceId;
    }

    public void setImgResourceId(int imgResourceId) {
        this.imgResourceId = imgResourceId;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Only the ids 1, 2, 22 and 3 have labels; any other id returns an empty string, never null.
     * The result ignores the Name field, so an object built with the two-argument constructor may
     * carry a different name than this returns for its id.
     */
    public static String getHobbyNameByID(int id){
        String name="";
        if(id==1){
            name="男频";
        }else if(id==2){
            name="女频";
        }else if(id==22){
            name="出版";
        }else if(id==3){
            name="随便看看";
        }
        return name;
    }
}
