/*
 * Builds one book recommendation card for a stacked card view. The constructor stores the book's
 * display data and a click listener. getView inflates a fresh card layout, fills in the title,
 * description, tags, categories and cover, and wires two click targets to that listener. The badge
 * at the top depends on subscript: getTopTipsBySubscript gives its label and getTapDescBySubscript
 * gives the line under it, which counts down to expire for promotion codes. buildParamsMap
 * supplies upload parameters, while index and time are set through setters after construction.
 */
package com.pelverix.model;

import api.ApiClient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.tj.UploadParamsMap;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.cardview.CardAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  推荐书籍卡片项
 */
public class RecommendBookItem extends CardAdapter implements UploadParamsMap{

    private String  bookId;
    private String  title;
    private String  requestId;
    private String  time;
    /**
     * Set through setIndex after construction; getView copies it into the ViewHolder, so it must
     * be set before the view is built for the holder to carry the right value.
     */
    private int index;
    /** 阅读人次*/
    private int readPeopleCount;
    /**
     * Badge code that drives both the top label and its description: 0 and 1 hide the badge, 3 to
     * 8 and 101 to 199 count as promotions, and 200 marks VIP.
     */
    private int subscript;
    private String bookCover;
    private String bookName;
    private String recommendTxt;
    private List<String> categories;
    private List<String> tags;
    /**
     * Promotion end time, parsed with the pattern yyyy-MM-dd HH:mm:ss, and read only when
     * isPromotion holds.
     */
    private String expire;
    /**
     * Only compared against zero: a positive value combined with VIP free time gives the
     * discount-privilege text on non-VIP, non-promotion cards.
     */
    private float bookScore;
    /**
     * May be null; each click handler checks it before calling.
     */
    private OnStacksCardViewItemClickListener mOnStacksCardViewItemClickListener;
    public RecommendBookItem(Context context,
                             String bookId,
                             String title,
                             int readPeopleCount,
                             String bookCover,
                             String bookName ,
                             String recommendTxt,
                             int subscript,List<String> categories,List<String> tags,String expire,float bookScore,String requestId,
                             OnStacksCardViewItemClickListener onStacksCardViewItemClickListener) {
        super(context);
        this.bookId=bookId ;
        this.title=title;
        this.readPeopleCount=readPeopleCount;
        this.bookCover=bookCover;
        this.bookName=bookName;
        this.recommendTxt=recommendTxt;
        this.subscript = subscript;
        this.categories=categories;
        this.tags =tags;
        this.expire=expire;
        this.bookScore=bookScore ;
        this.requestId = requestId;
        this.mOnStacksCardViewItemClickListener=onStacksCardViewItemClickListener;
    }

    /**
     * 顶部标签说明
     */
    public static String getTopTipsBySubscript(int subscript){
        String showText = "";
        // Codes with no case, such as 9 or 150, fall through and return the empty string; 4 and 7
        // share one label.
        switch (subscript) {
            case 0:
            case 1:
                showText = "";
                break;
            case 2:
                showText = "精品推荐";
                break;
            case 3:
                showText = "限时免费";
                break;
            case 4:
            case 7:
                showText = "限时优惠";
                break;
            case 5:
                showText = "千字优惠";
                break;
            case 6:
                showText = "章节免费";
                break;
            case 8:
                showText = "按本打折";
                break;
            case 101:
                showText = "一分一章";
                break;
            case 200:
                showText = "VIP";
                break;
        }
        return showText;
    }

    /**
     * 标签底部文字说明
     */
    private String getTapDescBySubscript(int subscript){
        String showText = "";
        boolean isVip = subscript==200?true:false;
        VipInfo vipInfo = AppPreferences.getVipInfo();
        // A missing VipInfo counts as no free time, so hasVipFreeTime is false.
        boolean hasVipFreeTime = vipInfo==null?false:vipInfo.getVipFreeTime()>0;
        if(isPromotion()){
            long promotionEndTime= DateUtil.getMillonsByDateStr(expire,"yyyy-MM-dd HH:mm:ss");
            long curTime=System.currentTimeMillis();
            // Once the end time has passed, the expired text is returned; getView then leaves the
            // badge as inflated instead of showing it.
            if (curTime>promotionEndTime){
                showText="活动已过期";
            } else {
                // These are the milliseconds in a day, an hour and a minute, used to split what is
                // left into whole units. For example, 90,061,000 ms left gives 1 day, 1 hour and 1
                // minute.
                long d1m = 1000 * 60 * 60 * 24;
                long h1m = 1000 * 60 * 60;
                long m1m = 1000 * 60;
                long temp=promotionEndTime-curTime;
                long day = temp / d1m;
                long hour = (temp % d1m) / h1m;
                long minute = (temp % h1m) / m1m;
                StringBuilder tshow = new StringBuilder("");
                tshow.append("仅剩");
                // Days appear only when at least one is left, but hours and minutes are always
                // added, so 30 minutes left reads as 0 hours and 30 minutes.
                if (day > 0){
                    tshow.append(day+"天");
                }
                tshow.append(hour+"时");
                tshow.append(minute+"分");
                showText=tshow.toString();
            }
        }else {
            // Outside promotions, only VIP cards, or non-VIP cards with a positive score while VIP
            // free time exists, get a description. Every other case returns empty, and getView
            // then shows no badge.
            if(isVip){
                showText = hasVipFreeTime?"可享免费畅读特权":"开通VIP，免费阅读此书";
            } else if (hasVipFreeTime && bookScore > 0 ){
                showText = "可享8折优惠特权";
            }
        }
        return showText;
    }

    /**
     * Promotion codes are 3 through 8 and 101 through 199; in the upper range only 101 has its own
     * top label.
     */
    private boolean isPromotion(){
        return (subscript >= 3 && subscript <= 8) || (subscript > 100 && subscript < 200);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A new layout is inflated on every call and convertView is not used, so each call builds
        // fresh views and listeners.
        View view = View.inflate(mContext, R.layout.item_bf_recommend, null);
        ImageView iv = (ImageView)view.findViewById(R.id.item_bf_recommend_iv);
        TextView tv = (TextView)view.findViewById(R.id.item_bf_recommend_tv);
        TextView iv_loveTv=(TextView)view.findViewById(R.id.iv_love);
        TextView iv_delTv=(TextView)view.findViewById(R.id.iv_del);
        TextView item_bf_recommend_desc=(TextView)view.findViewById(R.id.item_bf_recommend_desc);
        LinearLayout item_bf_recommend_tv_tag_layout=(LinearLayout)view.findViewById(R.id.item_bf_recommend_tv_tag_layout);
        TextView item_bf_recommend_tv_tag_first=(TextView)view.findViewById(R.id.item_bf_recommend_tv_tag_first);
        TextView item_bf_recommend_tv_category_name_one=(TextView)view.findViewById(R.id.item_bf_recommend_tv_category_name_one);
        TextView item_bf_recommend_tv_category_name_two=(TextView)view.findViewById(R.id.item_bf_recommend_tv_category_name_two);

        TextView item_bf_recommend_read_try_tv=(TextView)view.findViewById(R.id.item_bf_recommend_read_try_tv);

        LinearLayout item_bf_recommend_top_tag_layout=(LinearLayout)view.findViewById(R.id.item_bf_recommend_top_tag_layout);
        TextView item_bf_recommend_top_tag_tv=(TextView)view.findViewById(R.id.item_bf_recommend_top_tag_tv);
        TextView item_bf_recommend_top_tag_desc_tv=(TextView)view.findViewById(R.id.item_bf_recommend_top_tag_desc_tv);

        // The holder is stored as the view's tag, so code holding the view can reach the like and
        // delete views and the data index.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivDel = iv_delTv;
        viewHolder.ivLove = iv_loveTv;
        viewHolder.dataIndex = index;
        view.setTag(viewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStacksCardViewItemClickListener != null) {
                    // Type 0 reports a click on the whole card; the read_try view below reports
                    // type 1.
                    mOnStacksCardViewItemClickListener.onCardItemClick(bookId, title, 0);
                }
            }
        });
        item_bf_recommend_read_try_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStacksCardViewItemClickListener != null) {
                    mOnStacksCardViewItemClickListener.onCardItemClick(bookId, title, 1);
                }
            }
        });
        tv.setText(title);
        item_bf_recommend_desc.setText(recommendTxt);
        // The tag row is made visible only when there is a tag or a category, and each slot
        // without data is set to GONE. With neither, the row keeps the visibility the layout gives
        // it.
        if ((tags != null && tags.size() > 0) || (categories!=null && categories.size()>0)) {
            item_bf_recommend_tv_tag_layout.setVisibility(View.VISIBLE);
            if ((tags != null && tags.size() > 0)) {
                item_bf_recommend_tv_tag_first.setText(tags.get(0));
            }else{
                item_bf_recommend_tv_tag_first.setVisibility(View.GONE);
            }

            if (categories != null && categories.size() > 0) {
                item_bf_recommend_tv_category_name_one.setText(categories.get(0));

                // Only the first two categories are shown; any beyond that are ignored.
                if (categories.size() > 1) {
                    item_bf_recommend_tv_category_name_two.setText(categories.get(1));

                } else {
                    item_bf_recommend_tv_category_name_two.setVisibility(View.GONE);
                }
            }else{
                item_bf_recommend_tv_category_name_one.setVisibility(View.GONE);
                item_bf_recommend_tv_category_name_two.setVisibility(View.GONE);
            }

        }


        // INVISIBLE rather than GONE keeps the badge's space in the layout for codes 0 and 1.
        if(subscript==0||subscript==1){
            item_bf_recommend_top_tag_layout.setVisibility(View.INVISIBLE);
        } else {
            // The badge is shown only when the description is non-empty and is not the expired
            // text; otherwise its visibility stays as inflated.
            String desc = getTapDescBySubscript(subscript);
            if(StringUtil.isNotEmpty(desc)){
                if (!desc.equals("活动已过期")){
                    item_bf_recommend_top_tag_layout.setVisibility(View.VISIBLE);

                    item_bf_recommend_top_tag_tv.setText(getTopTipsBySubscript(subscript));
                    item_bf_recommend_top_tag_desc_tv.setText(desc);
                }
            }
        }

        // The cover path goes through the CDN helper, and the same URL is passed twice to the
        // image loader along with ic_book_default.
        String url = ApiClient.appendUrlForCDN(bookCover);
        ImageLoaderUtil.displayDefaultImage(url, url, iv, R.drawable.ic_book_default);
        return view;
    }

    /**
     * Set as a card view's tag so other code can reach the like and delete views and the data
     * index without looking them up again.
     */
    public static class ViewHolder{
        public int dataIndex;
        public TextView ivDel;
        public TextView ivLove;
    }

    /**
     * type is 0 for a click on the whole card and 1 for a click on the read_try view.
     */
    public static interface OnStacksCardViewItemClickListener{
        public void onCardItemClick(String bookId, String title, int type);
    }

    public String getBookId() {
        return bookId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSubscript() {
        return subscript;
    }

    @Override
    public Map<String, Object> buildParamsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("book_id", getBookId());
        if (StringUtil.isNotEmpty(getRequestId())) {
            map.put("request_id", getRequestId());
        }
        return map;
    }
}
