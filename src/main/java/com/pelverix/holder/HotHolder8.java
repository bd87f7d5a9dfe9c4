/*
 * Text-only book row showing title, author and the first segment of splitBookDesc; bindImage does
 * nothing, and initView must run before bindText.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;

public class HotHolder8 extends HotHolderBase<Book> {

    TextView tvTitle, tvAuthor, tvDesc;

    @Override
    public void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.item_hot_8_title);
        tvAuthor = (TextView) view.findViewById(R.id.item_hot_8_author);
        tvDesc = (TextView) view.findViewById(R.id.item_hot_8_desc);
    }

    @Override
    public void bindText() {
        Book book = this.getData();
        tvTitle.setText(book.getBookTitle());
        tvAuthor.setText(book.getBookAuthor());
        String[] split = book.splitBookDesc();
        // With a null or empty split result tvDesc keeps whatever text it had before.
        if (split != null && split.length > 0) {
            tvDesc.setText(split[0]);
        }
    }

    @Override
    public void bindImage() {

    }


}
