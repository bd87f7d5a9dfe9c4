/*
 * Binds one book row in the free-limit list: cover, title, original-price label, current price and
 * time left. The read button opens the reader only when the host activity is a FreeLimitActivity,
 * then stores a stat record and sends an analytics event. bindText and bindImage read getData
 * without a null check, so data must be set before they run. getFreeTimeOnCoupon turns the book's
 * tag and end date into either a countdown or the expired text.
 */
package com.pelverix.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.FreeLimitActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.Locale;

public class HotHolder19 extends HotHolderBase<Book> {

    private ImageView icon;
    private TextView title;
    private TextView oriPrice;
    private TextView curPrice;
    private TextView timeLimit;

    @Override
    public void initView(View v) {
        icon = (ImageView) v.findViewById(R.id.item_free_limit_list_iv);
        title = (TextView) v.findViewById(R.id.item_free_limit_book_title);
        oriPrice = (TextView) v.findViewById(R.id.item_free_limit_book_ori_price);
        curPrice = (TextView) v.findViewById(R.id.item_free_limit_book_cur_price);
        timeLimit = (TextView) v.findViewById(R.id.item_free_limit_book_time_limit);
        // The listener calls getData at click time, so it always acts on the book bound most
        // recently.
        v.findViewById(R.id.item_free_limit_read_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Book book=getData();
                if(book!=null){
                    Activity listener=HotHolder4 .getActivityFromView(v);
                    // Any other host activity makes the button do nothing.
                    if(listener instanceof FreeLimitActivity) {
                        FreeLimitActivity flActivity=(FreeLimitActivity)listener;
                        BookDetailsActivity.openBookReader(book, listener,flActivity.getSfByIntent());
                        // Runs after the reader is opened; a failure to build or store the record
                        // is printed and the analytics event below is still sent.
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("book_id",book.getBookID());
                            map.put("saleType","限时免费");
                            SFHelper.addToDB(flActivity.buildStatRecord(StatActionType.click,"阅读_button",map));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        umengClickTj(listener,"Discounts_Book_Read","限时优惠书籍阅读按钮点击数");
                    }
                }
            }
        });
    }

    /**
     * The event name is title, and the map holds title as the key and id as the value.
     */
    protected void umengClickTj(Context ctx,String title,String id){
        HashMap<String,String> map=new HashMap<>();
        map.put(title,id);
        PlatformUtil.onEventWithMap(ctx,title,map);
    }

    @Override
    public void bindText() {
        Book book = getData();
        title.setText(book.getBookTitle());
        // tempRow1 is shown after the "原价：" label and tempRow2 is shown as is.
        String oriPrice = "原价：" + book.getTempRow1();
        this.oriPrice.setText(oriPrice);
        curPrice.setText(book.getTempRow2());
        timeLimit.setText(getFreeTimeOnCoupon(book));
    }

    @Override
    public void bindImage() {
        Book book = getData();
        bindImage(book.getGenericBookCoverURL(), icon);
    }

    /**
     * An empty URL, or any exception while loading, falls back to the default cover drawable.
     */
    private void bindImage(String url, ImageView iv) {
        try {
            if (StringUtil.isEmpty(url)) {
                iv.setImageResource(R.drawable.ic_book_default);
            } else {
                ImageLoaderUtil.displayDefaultImage(url, url, iv, R.drawable.ic_book_default);
            }
        } catch (Exception ex) {
            iv.setImageResource(R.drawable.ic_book_default);
        }
    }

    private String getFreeTimeOnCoupon(Book book) {
        String timeDeDes = "活动已过期";
        int bookTag=book.getBookTag();
        boolean onCamp = false;
        // Only tags 3 to 8 or 101 to 199 count as an active campaign; every other tag gets the
        // expired text.
        if ((bookTag >= 3 && bookTag <= 8) || (bookTag > 100 && bookTag < 200)) {
            onCamp = true;
        }
        if (onCamp) {
            long end = book.getMillisByEndDate();
            long now = System.currentTimeMillis();
            // An end time at or before now also gives the expired text.
            if (end <= now) {
                timeDeDes = "活动已过期";
            } else {
                // e.g. dt = 90,061,000 ms gives 1 day, remainder 3,661,000 gives 1 hour, and
                // remainder 61,000 gives 1 minute (held in ss); leftover seconds are dropped.
                long dt = Math.abs(end - now);
                long days = dt / (1000 * 60 * 60 * 24);
                long dm = dt % (1000 * 60 * 60 * 24);
                long hh = dm / (1000 * 60 * 60);
                long ss = (dm % (1000 * 60 * 60)) / (1000 * 60);
                timeDeDes = String.format(Locale.CHINA, "还剩 %d 天 %d 时 %d 分", days, hh, ss);
            }
        }
        return timeDeDes;
    }

}
