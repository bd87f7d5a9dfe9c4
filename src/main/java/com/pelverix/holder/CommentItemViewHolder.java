/*
 * Fills one book comment row from a typed Comments item: the commenter id, decoded comment text,
 * date and a five-star rating. onBindItem and onRefreshView both run bindData. onDestroy drops
 * three view references, so no bind may follow it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.model.Comments;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import java.net.URLDecoder;
import java.nio.charset.Charset;

public class CommentItemViewHolder extends BaseViewHolder<Comments, Void> {

    CircleImageView avatar;
    TextView userId;
    ExpandableSpanTextView content;
    TextView time;
    RatingBar ratingBar;
    private final String tag = CommentItemViewHolder.class.getSimpleName();

    private TextSpanUtil richTextHelper = new TextSpanUtil();

    public CommentItemViewHolder(View itemView, Context context) {
        super(itemView, context);

    }

    @Override
    protected void onInitViews(View itemView) {

        avatar = find(R.id.item_book_comments_image);
        userId = find(R.id.item_book_comments_userid);
        content = find(R.id.item_book_comments_content);
        time = find(R.id.item_book_comments_time);
        ratingBar = find(R.id.item_book_comments_rating_bar);

    }

    @Override
    protected void onBindItem() {
        bindData();
        bindExtra();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onDestroy() {
        userId=null;
        content=null;
        ratingBar=null;
    }

    private void bindData() {
        // getData() is typed as Comments and used without a null check, so every bound item must
        // carry data.
        Comments model = getItem().getData();
        userId.setText(model.getBookCommentsByUserID());

        String commentContent = model.getBookComments();
        // The comment is URL-decoded with the platform default charset. If decoding throws, the
        // raw text is kept and laid out unchanged.
        try {
            commentContent = URLDecoder.decode(commentContent, Charset.defaultCharset().name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        richTextHelper.setDescription(commentContent, null, null, content);
        String timeText = model.getBookCommentsDate();
        // A value whose trimmed length is at least 10 keeps its first 10 characters, so a
        // yyyy-MM-dd HH:mm:ss value keeps only its yyyy-MM-dd part. Shorter or null values are set
        // unchanged.
        if (timeText != null && timeText.trim().length() >= 10) {
            timeText = timeText.substring(0, 10);
        }
        time.setText(timeText);
        ratingBar.setNumStars(5);
        // The stored rating is halved in float arithmetic, so 7 becomes 3.5 of the 5 stars.
        float ratingValue = model.getBookRating() * 1.0f / 2;
        ratingBar.setRating(ratingValue);
    }

    private void bindExtra() {

    }

}
