/*
 * Shows a community post with one cover image: the title, author name, view count, relative post
 * time and the post's first image. onInitViews sizes the cover once from the screen width.
 * onBindItem fills the text and then the image, and onRefreshView refills only the text. Nothing
 * is bound unless the data is a CommunityHomePagePostItem.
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
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.CommunityHomePagePostItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TimeAgoUtil;

public class CommunityPost2ViewHolder extends AbstractBookItemHolder {

    private ImageView coverImage;
    private TextView titleText,authorText,timeText,followText;

    public CommunityPost2ViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.coverImage=find(R.id.item_community_hp_post2_icon);
        this.titleText=find(R.id.item_community_hp_post2_comment);
        this.authorText=find(R.id.item_community_hp_post2_author);
        this.timeText=find(R.id.item_community_hp_post2_time);
        this.followText=find(R.id.item_community_hp_post2_follow);

        // The cover takes a third of the screen width after subtracting 3dp twice and 15dp twice,
        // with a 108:70 width-to-height ratio. On a 1080px-wide screen at 3x density, 1080 − (18 +
        // 90) = 972, so the width is 324 and the height is 70 × 324 / 108 = 210.
        int padding= ScreenUtil.dip2px(getContext(),3);

        float width=(SupperApplication.getScreenWidth()-(padding*2+ScreenUtil.dip2px(getContext(),15)*2))/3.0f;


        // This cast requires the cover's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width=(int) width;
        lp.height=(int) (70f*width/108f);
        coverImage.setLayoutParams(lp);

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
            // Flag type 0 shows the plain title. Types 1 and 2 prefix a # that an ImageSpan
            // replaces with one of two drawables, drawn at their minimum size. Any other flag type
            // leaves the title view as it was.
            if(cm.getFlagType()==0){
                this.titleText.setText(cm.getTitle());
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
                this.titleText.setText(ms);
            }
            // addTime is parsed with the yyyy-MM-dd HH:mm:ss pattern into milliseconds and shown
            // as elapsed time.
            this.timeText.setText(TimeAgoUtil.formatTimeAgo(DateUtil.getMillonsByDateStr(cm.getAddTime(),"yyyy-MM-dd HH:mm:ss")));

        }
    }

    private void bindImages() {
        Object o=getItem().getData();
        if(o instanceof CommunityHomePagePostItem){
            CommunityHomePagePostItem cm=(CommunityHomePagePostItem)o;

            // Only the first image is displayed, and only when the list is non-null and its first
            // URL is non-empty. This URL is not passed through appendUrlForCDN, and the horizontal
            // default book image is the placeholder.
            if (cm.getImgs()!=null&& StringUtil.isNotEmpty(cm.getImgs().get(0))){
                String url=cm.getImgs().get(0);
            ImageLoaderUtil.displayPubImage(url,this.coverImage,R.drawable.ic_book_default_hor);}
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindInfo();
    }

    @Override
    protected void onRecycleItem() {

    }


}
