/*
 * Loads one page of books for a category through BookApi.getBooksByCategory, filtered by charge
 * type and writing status and ordered by sortType. run returns the CategoryBooks result, and
 * getPageIndex lets a caller tell which page a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.CategoryBooks;

import api.BookApi;

/**
 * 根据分类获取书籍
 */
public class CategoryBooksTask2 extends BaseTask {

    public CategoryBooksTask2(Context context, String category, String subcategory, BookRechargeType rechargeType, WritingStatus writingStatus, int sortType, int pageIndex) {
        super(context);
        this.category = category;
        // The subcategory argument is kept in the keyword field and sent as the API's second
        // argument.
        this.keyword = subcategory;
        this.rechargeType = rechargeType;
        this.writingStatus = writingStatus;
        this.sortType = sortType;
        this.pageIndex = pageIndex;
    }

    @Inject
    BookApi categoryApi;

    private int pageIndex = 0;

    private String category;
    private String keyword;
    private BookRechargeType rechargeType;
    private WritingStatus writingStatus;
    private int sortType;

    protected CategoryBooks fetchCategoryBooks() throws Exception {
        // The last two arguments are always passed as 0.
        return categoryApi.getBooksByCategory(category, keyword, pageIndex, rechargeType, writingStatus, sortType, 0, 0);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    protected Object run() throws Exception {
        return fetchCategoryBooks();
    }
}
