/*
 * Shows a community post with a row of images: the title, author name, view count and relative
 * post time, plus one image view per image URL. onBindItem fills the text and then rebuilds the
 * image row. onRefreshView runs the whole onBindItem again, so a refresh also rebuilds every
 * image. Binding only happens when the data is a CommunityHomePagePostItem.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.CommunityHomePagePostItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TimeAgoUtil;

import api.ApiClient;

public class CommunityPost3ViewHolder extends AbstractBookItemHolder {

    private TextView commentText;
    private TextView authorText,timeText,followText;
    private LinearLayout imageLayout;

    public CommunityPost3ViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.commentText=find(R.id.item_community_hp_post3_comment);
        this.authorText=find(R.id.item_community_hp_post3_author);
        this.timeText=find(R.id.item_community_hp_post3_time);
        this.followText=find(R.id.item_community_hp_post3_follow);
        this.imageLayout=find(R.id.item_community_hp_post3_img_layout);
    }

    @Override
    protected void onBindItem() {
        bindInfo();
        bindImages();


    }

    private void bindInfo(){
        Object o=getItem().getData();
        if(o instanceof CommunityHomePagePostItem){
            CommunityHomePagePostItem cm=(CommunityHomePagePostItem)o;
            this.authorText.setText(cm.getUserName());
            this.followText.setText(cm.getViewCount()+"");
            // Flag type 0 gets the plain title. Types 1 and 2 get an icon span over a leading #.
            // Any other value leaves commentText unchanged.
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
            this.timeText.setText(TimeAgoUtil.formatTimeAgo(DateUtil.getMillonsByDateStr(cm.getAddTime(),"yyyy-MM-dd HH:mm:ss")));

        }
    }

    private void bindImages(){
        Object o=getItem().getData();
        if(o instanceof CommunityHomePagePostItem){
            CommunityHomePagePostItem cm=(CommunityHomePagePostItem)o;
            // With no images, the layout is cleared and the method returns.
            if (cm.getImgs()==null||cm.getImgs().size()==0){
                imageLayout.removeAllViews();
                return;
            }
            // Each image is a third of the screen width after two 3dp paddings and two 15dp
            // margins, at a 108:70 width-to-height ratio. This is the same size
            // CommunityPost2ViewHolder gives its single cover.
            int padding= ScreenUtil.dip2px(getContext(),3);

            float width=(SupperApplication.getScreenWidth()-(padding*2+ScreenUtil.dip2px(getContext(),15)*2))/3.0f;
            float height=70f*width/108f;
            // Old children are removed before new ones are added, so rebinding a recycled row or
            // refreshing never stacks images.
            imageLayout.removeAllViews();
            for(int i=0;i<cm.getImgs().size();i++){
                // Every URL goes through ApiClient.appendUrlForCDN before loading.
                String url=ApiClient.appendUrlForCDN(cm.getImgs().get(i));
                ImageView image=new ImageView(getContext());
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)width,(int)height);
                image.setLayoutParams(lp);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Gaps come only from right margins, so the last image gets none and the row ends
                // flush.
                if (i!=(cm.getImgs().size()-1)){
                    lp.rightMargin=padding;
                }
                imageLayout.addView(image);
                // The view is attached to the layout before its load starts. Each load uses the
                // horizontal default book image as its placeholder.
                ImageLoaderUtil.displayPubImage(url,image,R.drawable.ic_book_default_hor);
            }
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
