/*
 * Displays one row that is either a book comment or a book post, choosing what to show by the
 * runtime type of the item's data. Comments show a star rating converted from a score, like and
 * reply counts, a relative time and quoted content. Posts hide the rating and show the author's
 * signature when there is one. Tapping the avatar can open the author's home page, and tapping
 * highlighted text starts a book search. Binding fills both text and avatar, while a refresh
 * rebinds only the text.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.model.UserItem;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TextSpanUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import api.ApiClient;

public class CommentViewHolder extends BaseItemViewHolder
        implements ExpandableSpanTextView.OnHighlightTextListener {

    private RatingBar ratingBar;

    private TextView likeView, commentView, nameView, contentView, dateView;

    private TextView signView;

    private CircleImageView avatarView;

    // 为true时只处理以《开头的高亮文本
    private boolean useDiskGuaHao = true;
    /**
     * When true, comment content is set as plain quoted text instead of going through
     * spanHelper.setDescription; posts ignore it, and it is read at bind time, so set it before
     * binding.
     */
    private boolean fullContent = false;

    private TextSpanUtil spanHelper = new TextSpanUtil();

    public CommentViewHolder(View rootView, Context context) {
        super(rootView, context);
        // The flag is read once, when the holder is built; later config changes don't reach an
        // existing holder.
        useDiskGuaHao = AppPreferences.getUmengConfig()
                .getOpenDiskGuaHao() == 1;
    }

    public void setFullContent(boolean fullContent) {
        this.fullContent = fullContent;
    }

    @Override
    protected void onInitViews(View view) {
        avatarView = find(R.id.layout_comment_banner_icon_id);
        nameView = find(R.id.layout_comment_banner_name_id);
        signView = find(R.id.layout_comment_banner_sign_id);
        ratingBar = find(R.id.layout_comment_banner_rating_id);
        contentView = find(R.id.layout_comment_text_id);
        dateView = find(R.id.item_bcc_frag_list_date);
        likeView = find(R.id.item_bcc_frag_list_well);
        commentView = find(R.id.item_bcc_frag_list_comment);

        // Disabling the bar keeps the stars display-only.
        ratingBar.setEnabled(false);
        // Only an ExpandableSpanTextView reports highlight clicks; with a plain TextView,
        // onHighlightTextClick is never called.
        if (contentView instanceof ExpandableSpanTextView) {
            ((ExpandableSpanTextView) contentView)
                    .setOnHighlightTextListener(this);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = getItem().getData();
                // Data of any other type leaves userId null, so the tap does nothing.
                String userId = null;
                if (object instanceof BookCommentItem) {
                    BookCommentItem commentItem = (BookCommentItem) object;
                    userId = commentItem.getUser().getId();
                } else if (object instanceof BookPostItem) {
                    BookPostItem postItem = (BookPostItem) object;
                    userId = postItem.getUser().getId();
                }
                if (StringUtil.isNotEmpty(userId)) {
                    // Besides a non-empty user id, navigation also needs getA2() from the config
                    // to equal 1.
                    if (AppPreferences.getUmengConfig().getA2() == 1) {
                        getMyContext().startActivity(
                                PersonHomePageActivityNew
                                        .createIntent(getMyContext(), userId));
                    }
                }
            }
        });
    }

    @Override
    protected void onBindItem() {
        bindCommentOrPost();
        bindAvatar();
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRefreshView() {
        bindCommentOrPost();
    }

    @Override
    protected void onDestroy() {
    }

    private void bindCommentOrPost(){
        Object object = getItem().getData();
        if (object instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) object;
            UserItem userItem = commentItem.getUser();
            nameView.setText(userItem.getNick());
            // The rating is shown and the signature hidden here because a recycled holder may last
            // have displayed a post.
            ratingBar.setVisibility(View.VISIBLE);
            signView.setVisibility(View.GONE);
            float ranking = commentItem.getRanking();
            // The score is halved before NumberUtil.formatNumber is called with 1, so a ranking of
            // 7 gives 3.5 stars; a negative result is set as 0 below.
            float ratingStars = NumberUtil.formatNumber(ranking / 2.0f, 1);// 根据评分换算星星数
            if (ratingStars < 0) {
                ratingBar.setRating(0);
            } else {
                ratingBar.setRating(ratingStars);
            }

            likeView.setText("点赞 " + commentItem.getRank());
            commentView.setText("评论 " + commentItem.getReply());
            TextSpanUtil.setRelativeTime(commentItem.getDateMills(),
                    dateView);
            // In full mode the decoded content is set directly; otherwise the quoted string goes
            // to spanHelper.setDescription.
            if (fullContent) {
                String decode = "“ "
                        + StringUtil
                        .decode(commentItem.getContent())
                        + " ”";
                contentView.setText(decode);
            } else {
                String decode = "“ "
                        + StringUtil.decode(commentItem.getContent() + " ”");

                spanHelper.setDescription(decode, null, null, contentView);

            }

        } else if (object instanceof BookPostItem) {
            // INVISIBLE hides the rating but keeps its space, so post rows keep the same layout
            // height as comment rows.
            ratingBar.setVisibility(View.INVISIBLE);
            BookPostItem postItem = (BookPostItem) object;
            UserItem userItem = postItem.getUser();
            nameView.setText(userItem.getNick());
            likeView.setText("点赞 " + postItem.getPraiseCount());
            commentView.setText("评论 " + postItem.getReplyCount());

            TextSpanUtil.setRelativeTime(postItem.getAddTimeMills(),
                    dateView);
            // Post text always goes through spanHelper, whatever fullContent is set to.
            spanHelper.setDescription("“ "
                    + StringUtil.decode(postItem.getIntro()) + " ”", null,
                    null, contentView);
            // Only posts show the signature; comment rows hide signView.
            String sign = userItem.getIntro();
            if (StringUtil.isNotEmpty(sign)) {
                signView.setVisibility(View.VISIBLE);
                signView.setText(sign);
            } else {
                signView.setVisibility(View.GONE);
            }


        }
    }

    private void bindAvatar() {
        Object object = getItem().getData();
        String iconUrl = null;
        if (object instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) object;
            UserItem userItem = commentItem.getUser();
            iconUrl = userItem.getIcon();
        } else if (object instanceof BookPostItem) {
            BookPostItem postItem = (BookPostItem) object;
            UserItem userItem = postItem.getUser();
            iconUrl = userItem.getIcon();
        }

        // An empty icon URL shows the default avatar; a non-empty one is passed through
        // ApiClient.appendUrlForCDN and handed to the loader with the same default, which is also
        // set if the loader throws.
        if (StringUtil.isEmpty(iconUrl)) {
            avatarView.setImageResource(R.drawable.ic_user_default);
        } else {
            iconUrl = ApiClient.appendUrlForCDN(iconUrl);
            try {
                ImageLoaderUtil.displayDefaultImage(iconUrl, iconUrl,
                        avatarView, R.drawable.ic_user_default);
            } catch (Exception e) {
                avatarView.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    // 高亮区域点击事件
    @Override
    public void onHighlightClick(String title, String type) {

    }

    // 处理高亮点击事件
    @Override
    public void onHighlightTextClick(String text) {
        // When useDiskGuaHao is false, any highlighted text starts a search.
        if (useDiskGuaHao) {
            if (!text.startsWith("《")) {// 非《开头的文本不处理
                return;
            }
        }
        // The first and last characters are dropped before the search, so 《Title》 searches for
        // Title.
        getMyContext().startActivity(BookListActivity.createSearchIntent(getMyContext(), text.substring(1, text.length() - 1)));
    }
}
