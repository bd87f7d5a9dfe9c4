/*
 * Binds one book per row: title, author and a description, with no image.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;

/** 一项占一行的显示 */
public class HotHolder1 extends HotHolderBase<Book> {

    TextView tvTitle;

    TextView tvAuthor;

    TextView tvDesc;

    public HotHolder1() {
    }

    @Override
    public void initView(View contentView) {
        tvTitle = (TextView) contentView.findViewById(R.id.item_hot_1_title);
        tvAuthor = (TextView) contentView.findViewById(R.id.item_hot_1_author);
        tvDesc = (TextView) contentView.findViewById(R.id.item_hot_1_desc);
    }


    @Override
    public void bindText() {
        Book book = getData();
        tvTitle.setText(book.getBookTitle());
        String author = book.getBookAuthor();
        tvAuthor.setText(author);
        String desc = book.getBookIntre();
        // 没有简介时只取第一段的描述
        if (StringUtil.isNotEmpty(desc)) {
            tvDesc.setText(desc);
        } else {
            String[] bookDesces = book.splitBookDesc();
            // If splitting yields nothing, the description view keeps whatever text it had.
            if (bookDesces != null && bookDesces.length > 0) {
                tvDesc.setText(bookDesces[0]);
            }
        }
    }

    @Override
    public void bindImage() {

    }
}
