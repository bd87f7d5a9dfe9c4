/*
 * Binds one chapter discussion entry: the author's nickname, the content, a relative time from the
 * creation date, the like and reply counts, an optional divider, and the author's avatar.
 * bindContent and bindIcon read the same ChapterDiscussModel and skip their model work when it is
 * null. refreshView reruns only bindContent, so the avatar and its night-mode dimming are set on a
 * full bind alone.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.UserItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TextSpanUtil;
import app.resource.ThemeManager;


public class ChapterDiscussHolder extends BaseItemViewHolder {

    private TextView nickView, contentView, dateView, praiseView, replyView, dividerView;


    private CircleImageView iconView;


    public ChapterDiscussHolder(View convertView, Context context) {
        super(convertView, context);
    }

    @Override
    protected void initViews(View convertView) {
        iconView = findView(R.id.item_chapter_discuss_icon);
        nickView = (TextView) findView(R.id.item_chapter_discuss_nickName);
        contentView = (TextView) findView(R.id.item_chapter_discuss_content);
        dateView = findView(R.id.item_chapter_discuss_date);

        praiseView = findView(R.id.item_chapter_discuss_parise);
        replyView = findView(R.id.item_chapter_discuss_reply);
        dividerView=findView(R.id.item_chapter_discuss_divider);
    }

    @Override
    protected void bindItem() {
        bindContent();
        bindIcon();
    }

    private void bindContent() {
        // Cast from the adapter data, so the item must hold a ChapterDiscussModel.
        ChapterDiscussModel discussModel = (ChapterDiscussModel) getAdapterItem().getData();
        if (discussModel != null) {
            UserItem userItem = discussModel.getUser();
            // Without a user the nickname view keeps the text from a previous bind.
            if (userItem != null) {
                String nick = userItem.getNick();
                nickView.setText(nick);
            }

            contentView.setText(discussModel.getContent());
            // The date string is parsed with the pattern yyyy-MM-dd HH:mm:ss into milliseconds,
            // which TextSpanUtil writes to dateView as relative time.
            TextSpanUtil.setRelativeTime(DateUtil.getMillonsByDateStr(discussModel.getCreateDate(),"yyyy-MM-dd HH:mm:ss"), dateView);
            // Each count fills the %d slot of its fixed label, so 12 likes shows the label
            // followed by 12.
            praiseView.setText(String.format("点赞 %d", discussModel.getPariseNum()));
            replyView.setText(String.format("评论 %d", discussModel.getReplyNum()));

            if(discussModel.isShowDivider()){
                dividerView.setVisibility(View.VISIBLE);
            }else{
                dividerView.setVisibility(View.GONE);
            }
        }
    }


    private void bindIcon() {
        // The night theme dims the avatar to 22% opacity, and other themes restore full opacity,
        // which a reused view needs.
        if(ThemeManager.getInstance().getThemeName().equals("night")){
            iconView.setAlpha(0.22f);
        }else{
            iconView.setAlpha(1f);
        }
        // The default avatar is set first so a reused row never keeps the previous author's
        // picture when no icon URL exists.
        iconView.setImageResource(R.drawable.ic_user_default);
        ChapterDiscussModel discussModel = (ChapterDiscussModel) getAdapterItem().getData();
        if (discussModel != null) {
            UserItem userItem = discussModel.getUser();
            if (userItem != null) {
                String icon = userItem.getIcon();
                if (StringUtil.isNotEmpty(icon)) {
                    // The default avatar resource is also passed to the loader alongside the URL.
                    ImageLoaderUtil.displayPubImage(icon, iconView, R.drawable.ic_user_default);
                }
            }
        }
    }


    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindContent();
    }

    @Override
    protected void recycleItem() {

    }
}
