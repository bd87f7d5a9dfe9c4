/*
 * Serializable item holding integers ID, PID, OrderNum and ShowType, strings Name and TagDesc, and
 * a Book list, with plain accessors.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class HomeInfosItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The fields are capitalised while the accessors use bean names, so getID and setID map onto
     * ID, and getPID and setPID onto PID.
     */
    private int ID;
    private String Name;
    private int PID;
    private int OrderNum;
    /**
     * ShowType starts at 1 rather than 0, so an item whose type is never set reports 1.
     */
    private int ShowType=1;//显示样式
    private String TagDesc;
    /**
     * Stays null until setReturnbooks is called.
     */
    private List<Book> returnbooks;

    public HomeInfosItem() {
        super();
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int pID) {
        PID = pID;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }
    public int getShowType() {
        return ShowType;
    }

    public void setShowType(int showType) {
        ShowType = showType;
    }

    public String getTagDesc() {
        return TagDesc;
    }

    public void setTagDesc(String tagDesc) {
        TagDesc = tagDesc;
    }

    public List<Book> getReturnbooks() {
        return returnbooks;
    }

    public void setReturnbooks(List<Book> returnbooks) {
        this.returnbooks = returnbooks;
    }
}
