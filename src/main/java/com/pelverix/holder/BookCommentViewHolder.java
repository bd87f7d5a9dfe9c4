/*
 * Binds a user's comment on a book: like and reply counts, the book title in brackets, and two
 * expandable text views filled through one TextSpanUtil. onInitViews registers the holder as the
 * highlight listener on both text views. Taps on highlighted text therefore come back to
 * onHighlightTextClick, which opens a book search for bracket-wrapped titles.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

public class BookCommentViewHolder extends
        BaseViewHolder<BookCommentItem, Void> implements
        ExpandableSpanTextView.OnHighlightTextListener {

    ExpandableSpanTextView sourceView;

    ExpandableSpanTextView replyView;

    TextView bookNameView;

    TextView wellView;

    TextView commentNumView;

    /**
     * One instance per holder, reused for both text views on every bind.
     */
    private TextSpanUtil highlighter = new TextSpanUtil();

    public BookCommentViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        sourceView = (ExpandableSpanTextView) find(R.id.item_my_replay_group_list_source);
        replyView = (ExpandableSpanTextView) find(R.id.item_my_replay_group_list_replay);
        bookNameView = (TextView) find(R.id.item_my_replay_group_list_book_name);
        wellView = (TextView) find(R.id.item_my_replay_group_list_well);
        commentNumView = (TextView) find(R.id.item_my_replay_group_list_commentNum);

        sourceView.setOnHighlightTextListener(this);
        replyView.setOnHighlightTextListener(this);

    }

    @Override
    protected void onBindItem() {
        BookCommentItem item = (BookCommentItem) getItem().getData();
        // A null item skips the whole bind, so the views keep whatever the previous bind set.
        if(item!=null){
            BookItem bookItem = item.getBook();
            wellView.setText("点赞 "+item.getRank());
            commentNumView.setText("评论 "+item.getReply());
            bookNameView.setText("《" + bookItem.getTitle() + "》");

            // The intro goes into replyView and the content into sourceView. Both strings pass
            // through StringUtil.decode first.
            highlighter.setDescription(StringUtil.decode(item.getIntro()), null, null,
                    replyView);

            highlighter.setDescription(StringUtil.decode(item.getContent()), null, null,
                    sourceView);

        }
    }

    @Override
    protected void onResetViews() {
    }


    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    public void onHighlightText(String highlightText, String highlightTextUrl) {

    }

    @Override
    public void onHighlightTextClick(String text) {
        // Only bracket-wrapped text starts a search. The first and last characters are dropped, so
        // "《Title》" searches for "Title"; any other highlighted text is ignored.
        if (text.startsWith("《")) {
            Intent intent = BookListActivity.createSearchIntent(getMyContext(),
                    text.substring(1, text.length() - 1));
            getMyContext().startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {

    }
}
