/*
 * Serializable adapter entity for a top-level category: a string id, a name, a list of
 * SmallCategory children, and checked and VIP flags that start false. getHobbyIdByTypename
 * converts the id to an int and falls back to a constant when it cannot.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.List;

/***
 * 大分类
 *
 */
public class BigCategory implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    /**
     * Selection state stored on the model itself, so it is carried along when the object is
     * serialized.
     */
    private boolean isChecked = false;

    private boolean isVip = false;

    /**
     * Null until setCats is called, and stored by reference.
     */
    private List<SmallCategory> cats;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<SmallCategory> getCats()
    {
        return cats;
    }

    public void setCats(List<SmallCategory> cats)
    {
        this.cats = cats;
    }

    public boolean isVip()
    {
        return isVip;
    }

    public void setVip(boolean isVip)
    {
        this.isVip = isVip;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    /**
     * Parses the string id as an int, so id "7" returns 7. A null, empty or non-numeric id such as
     * "abc" throws inside and the method returns 2 instead.
     */
    public int getHobbyIdByTypename() {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 2;
        }
    }
}
