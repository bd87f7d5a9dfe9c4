/*
 * Holds the id of the big category that a small-category item belongs to. CustomCategoryViewHolder
 * reads it to pick the item's color.
 */
package com.pelverix.holder;

public class CategoryState {

    private String categoryId;

    public CategoryState() {
    }

    public CategoryState(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

}
