/*
 * Shows one of the user's own book comments: the book title in book-title brackets, like and reply
 * counts, a rating and the expandable comment text. The comment view reports clicks on highlighted
 * book titles to onBookTitleClicked, which starts a book search for the clicked title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

public class MyCommentHolder extends BaseViewHolder<BookCommentItem,Void> implements ExpandableSpanTextView.OnHighlightTextListener
{
    private TextView likeCountView;
    private TextView replyCountView;
    private RatingBar ratingBar;
    private ExpandableSpanTextView commentView;
    /**
     * Lays out the comment's expandable text; one instance per holder, reused on every bind.
     */
    private TextSpanUtil expandHelper=new TextSpanUtil();
    private TextView bookNameView;

    public MyCommentHolder(View itemView, Context context)
    {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView)
    {
        ratingBar = find(R.id.item_book_club_myComment_list_rating);
        likeCountView=find(R.id.item_book_club_myComment_list_well);
        replyCountView=find(R.id.item_book_club_myComment_list_commentNum);
        bookNameView=find(R.id.item_book_club_myComment_list_book_name);
        commentView=find(R.id.item_book_club_myComment_list_comment);
        commentView.setOnHighlightTextListener(this);
    }

    @Override
    protected void onBindItem()
    {
        bindComment();
    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        bindComment();
    }

    @Override
    protected void onDestroy()
    {

    }

    private void bindComment(){
        BookCommentItem comment=getItem().getData();
        if(null!=comment){
            BookItem bookItem=comment.getBook();
            bookNameView.setText("《"+bookItem.getTitle()+"》");
            likeCountView.setText("点赞 "+comment.getRank());
            replyCountView.setText("评论 "+comment.getReply());
            // The ranking is halved for the rating bar, e.g. a ranking of 8 shows a rating of 4.
            ratingBar.setRating(comment.getRanking()/2);
            // The content is passed through StringUtil.decode before the helper lays it out in
            // commentView.
            expandHelper.setDescription(StringUtil.decode(comment.getContent()),null,null,commentView);
        }
    }

    @Override
    public void onTextExpanded(String text, String groupKeyWord) {

    }

    @Override
    public void onBookTitleClicked(String bookTitle) {
        // Only titles that open with the bracket are searched. The first and last characters are
        // stripped, so 《X》 searches for X.
        if(bookTitle.startsWith("《")){
            getMyContext().startActivity(BookListActivity.createSearchIntent(getMyContext(),bookTitle.substring(1,bookTitle.length()-1)));
        }
    }
}
