package com.pelverix.activity;

/**
 * One choice of a filter row (TagLayout): its label, the value it stands for (a label id, a
 * SortOption, a WritingStatus, a BookRechargeType or a UserHobbyType) and whether it is chosen.
 */
public class TagItem2 {

    private final String name;

    private final Object value;

    private boolean checked;

    private TagItem2(String name, Object value, boolean checked) {
        this.name = name;
        this.value = value;
        this.checked = checked;
    }

    public static TagItem2 create(String name, Object value, boolean checked) {
        return new TagItem2(name, value, checked);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
