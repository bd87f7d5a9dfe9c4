/*
 * Shows one book comment row: the reviewer's avatar, nickname, star rating and relative time, the
 * quoted comment text, like and reply counts, and a card for the reviewed book. The base holder
 * calls onInitViews once to set up the views, then onBindItem, which fills the text and loads both
 * images. onRefreshView repeats only the text step. Every bind and click step first checks that
 * the item's data is a BookCommentItem and otherwise does nothing. Taps on the avatar or the book
 * card open a profile or a book detail page, and taps on highlighted comment text open a book-list
 * search.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.UserItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import api.ApiClient;

public class BookCommentViewHolder2 extends BaseItemViewHolder implements View.OnClickListener, ExpandableSpanTextView.OnHighlightTextListener {

    private CircleImageView avatar;
    private TextView nickname;
    private RatingBar ratingBar;
    private TextView extraText;
    private ExpandableSpanTextView contentText;

    private View bookLayout;
    private ImageView bookIcon;
    private TextView bookTitle;
    private TextView bookAuthor;
    private TextView bookDesc;


    private TextView likeCount;//点赞数量
    private TextView replyCount;//回复数量

    /**
     * Starts as true, but the constructor always overwrites it with whether getOpenDiskGuaHao()
     * returns 1. It controls which highlight clicks in onHighlightTextClick start a search.
     */
    private boolean diskGuaHaoEnabled = true;

    /**
     * One span helper per holder, reused on every bind to lay out the comment text.
     */
    private TextSpanUtil richTextHelper = new TextSpanUtil();

    public BookCommentViewHolder2(View itemView, Context context) {
        super(itemView, context);
        this.diskGuaHaoEnabled= AppPreferences.getUmengConfig().getOpenDiskGuaHao()==1;
    }

    @Override
    protected void onInitViews(View itemView) {
        avatar = find(R.id.layout_comment_banner_icon_id);
        nickname = find(R.id.layout_comment_banner_name_id);
        ratingBar = find(R.id.layout_comment_banner_rating_id);
        extraText = find(R.id.layout_comment_banner_extra_id);
        contentText = find(R.id.layout_comment_text_id);

        bookLayout = find(R.id.item_book_list_layout);

        bookIcon = find(R.id.item_book_list_iv);
        bookTitle = find(R.id.item_book_list_title);
        bookAuthor = find(R.id.item_book_list_author);
        bookDesc = find(R.id.item_book_list_desc);
        likeCount = find(R.id.item_book_comment_boutique_list_well);
        replyCount = find(R.id.item_book_comment_boutique_list_comment);
        // These shared book-list views carry no data in this row, so they are hidden once at setup
        // rather than on each bind.
        find(R.id.item_book_list_cb).setVisibility(View.GONE);
        find(R.id.item_book_list_tag_first).setVisibility(View.GONE);
        find(R.id.item_book_list_category_name).setVisibility(View.GONE);

        // Only these two views use this holder as their click listener, which is why onClick
        // compares against exactly them.
        this.avatar.setOnClickListener(this);
        this.bookLayout.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        bindComment();
        bindImages();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindComment();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onClick(View v) {
        Object itemO = getItem().getData();
        BookCommentItem commentItem = null;
        if (itemO instanceof BookCommentItem) {
            commentItem = (BookCommentItem) itemO;
        }
        if (commentItem != null) {
            // The avatar opens the user's home page only when the user id is non-empty and getA2()
            // returns 1. getUser() is used without a null check.
            if (v == avatar) {
                String userID = commentItem.getUser().getId();
                if (StringUtil.isNotEmpty(userID)&&AppPreferences.getUmengConfig().getA2()==1) {
                    getContext().startActivity(PersonHomePageActivityNew.createIntent(getContext(), userID));
                }
            } else if (v == this.bookLayout) {
                // The book card opens book details only for a non-empty book id. The intent
                // carries this class's simple name plus "_a" and SF.create("019") before it is
                // started.
                BookItem bookItem = commentItem.getBook();
                String bookID = bookItem.getId();
                if (!StringUtil.isEmpty(bookID)) {
                    Intent bookDetailIntent = BookDetailsActivity.newIntentById(getContext(), bookID, bookItem.getTitle(), BookCommentViewHolder2.class.getSimpleName() + "_a");
                    SupperActivity.putSfToIntent(SF.create("019"), bookDetailIntent);
                    getContext().startActivity(bookDetailIntent);
                }
            }
        }
    }

    /**
     * Writes every text field from the comment, its user and its book, so getUser() and getBook()
     * must both be non-null. The rating bar gets half of getRanking(), so a ranking of 8 shows 4
     * stars. The content is decoded with StringUtil.decode and wrapped in curly quotes before the
     * span helper lays it out. The millisecond timestamp is rendered as relative time into
     * extraText.
     */
    private void bindComment() {
        Object itemO = getItem().getData();
        if (itemO instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) itemO;
            UserItem userItem = commentItem.getUser();
            BookItem bookItem = commentItem.getBook();
            nickname.setText(userItem.getNick());
            ratingBar.setRating(commentItem.getRanking() / 2);
            likeCount.setText("点赞 " + commentItem.getRank());
            replyCount.setText("评论 " + commentItem.getReply());
            bookTitle.setText(bookItem.getTitle());
            bookAuthor.setText(bookItem.getAuthor());
            bookDesc.setText(bookItem.getDesc());

            richTextHelper.setDescription("“ " + StringUtil.decode(commentItem.getContent()) + " ”", null, null, contentText);
            TextSpanUtil.setRelativeTime(commentItem.getDateMills(), extraText);
        }
    }

    /**
     * This is kept separate from bindComment: onRefreshView calls only bindComment, so a refresh
     * leaves both images untouched.
     */
    private void bindImages(){
        Object itemO = getItem().getData();
        if (itemO instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) itemO;
            loadAvatar(commentItem.getUser().getIcon());
            loadBookCover(commentItem.getBook().getImg());
        }
    }


    /**
     * An empty URL shows the default user icon at once. Otherwise the URL goes through
     * ApiClient.appendUrlForCDN and is loaded with the same default as its placeholder. An
     * exception from either call also falls back to the default icon.
     */
    private void loadAvatar(String imageURL){
        if (StringUtil.isEmpty(imageURL)){
            this.avatar.setImageResource(R.drawable.ic_user_default);
        }else {
            try{
                String newURL =ApiClient.appendUrlForCDN(imageURL);
                ImageLoaderUtil.displayDefaultImage(newURL,newURL,this.avatar,R.drawable.ic_user_default);
            }catch (Exception e){
                this.avatar.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    /**
     * Same pattern as loadAvatar, using the default book image as both placeholder and fallback.
     */
    private void loadBookCover(String img){
        if (StringUtil.isEmpty(img)){
            bookIcon.setImageResource(R.drawable.ic_book_default);
        }else{
            try{
                String newURL =ApiClient.appendUrlForCDN(img);
                ImageLoaderUtil.displayDefaultImage(newURL,newURL,bookIcon,R.drawable.ic_book_default);
            }catch (Exception e){
                bookIcon.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    @Override
    public void onHighlightTextFound(String specialContent, String fullContent) {

    }

    /**
     * When diskGuaHaoEnabled is true, highlights that do not start with 《 are ignored. The search
     * keyword drops the first and last characters, so 《Name》 becomes Name. With the flag off, this
     * stripping applies to any highlight.
     */
    @Override
    public void onHighlightTextClick(String content) {
        if(this.diskGuaHaoEnabled){
            if(!content.startsWith("《")){
                return;
            }
        }
        getContext().startActivity(BookListActivity.createSearchIntent(getContext(),content.substring(1,content.length()-1)));
    }



}
