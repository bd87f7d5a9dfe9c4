/*
 * Shows a text-only community post: the title, author name, view count and relative post time,
 * with no images. onRefreshView runs onBindItem, so refreshing and binding do the same work.
 * Nothing is bound unless the data is a CommunityHomePagePostItem.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.CommunityHomePagePostItem;
import com.pelverix.util.TimeAgoUtil;

public class CommunityPost4ViewHolder extends AbstractBookItemHolder {

    private TextView commentText;
    private TextView authorText,timeText,followText;

    public CommunityPost4ViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.commentText=find(R.id.item_community_hp_post4_comment);
        this.authorText=find(R.id.item_community_hp_post4_author);
        this.timeText=find(R.id.item_community_hp_post4_time);
        this.followText=find(R.id.item_community_hp_post4_follow);
    }

    @Override
    protected void onBindItem() {
        bindInfo();
    }

    private void bindInfo(){
        Object o=getItem().getData();
        if(o instanceof CommunityHomePagePostItem){
            CommunityHomePagePostItem cm=(CommunityHomePagePostItem)o;
            this.authorText.setText(cm.getUserName());
            this.followText.setText(cm.getViewCount()+"");
            // Flag type 0 sets the plain title. Types 1 and 2 build "#" plus the title and cover
            // the # with an ImageSpan of one of two drawables, bounded by their minimum width and
            // height. Any other value leaves commentText unchanged.
            if(cm.getFlagType()==0){
                this.commentText.setText(cm.getTitle());
            }else if(cm.getFlagType()==1||cm.getFlagType()==2){
                String titleContent="#"+cm.getTitle();
                SpannableString ms = new SpannableString(titleContent);
                Drawable d;
                if(cm.getFlagType()==1){
                    d = getContext().getResources().getDrawable(R.drawable.icon_community_hp_post_jh);
                }else{
                    d = getContext().getResources().getDrawable(R.drawable.icon_community_hp_post_hot);
                }
                d.setBounds(0, 0, d.getMinimumWidth(),
                        d.getMinimumHeight());
                ImageSpan imgSpan = new ImageSpan(d);
                ms.setSpan(imgSpan, 0, 1, 1);
                this.commentText.setText(ms);
            }
            // addTime is parsed with the yyyy-MM-dd HH:mm:ss pattern into milliseconds, then
            // TimeAgoUtil formats it as elapsed time.
            this.timeText.setText(TimeAgoUtil.formatTimeAgo(DateUtil.getMillonsByDateStr(cm.getAddTime(),"yyyy-MM-dd HH:mm:ss")));

        }
    }



    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }

}
