/*
 * Handles one promotional banner: it shows the item's cover image and turns a click on it into
 * navigation inside the app. The image comes from an async ImageLoadTask that reads the cover URL
 * or a local path, and the fragment owns the resulting bitmap until the view is destroyed. Clicks
 * go through the static onAdvertClick, which any caller with a Context can also use. That method
 * first logs an analytics count. A click URL without a colon is then a bare keyword; one with a
 * colon is read as a key and value pair that picks an activity, dialog or download.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonalityRecommendListActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.BookHobby;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class AdvertFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.fg_advert_iv)
    ImageView advertImage;

    /**
     * The banner to show and to act on when clicked; it must be set through setAdvertItem before
     * the view is created, or nothing loads.
     */
    AdvertLocationItem advertItem;

    /**
     * The bitmap this fragment owns; it is recycled when replaced or when the view is destroyed,
     * so it must not be shared with other views.
     */
    private Bitmap advertBitmap = null;

    /**
     * Stops a second load from starting while one is running; it is set in onPreExecute and
     * cleared in onFinally, whether the load succeeds or fails.
     */
    boolean loading = false;

    public void setAdvertItem(AdvertLocationItem advertItem) {
        this.advertItem = advertItem;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_advert;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        advertImage.setOnClickListener(this);
        loadImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (advertBitmap != null) {
            // The image view is cleared before recycling, so it never keeps a reference to a
            // recycled bitmap.
            advertImage.setImageBitmap(null);
            advertBitmap.recycle();
            advertBitmap = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // After onDestroyView the bitmap is null or recycled, so becoming visible again in a
            // pager triggers a fresh load.
            if (advertBitmap == null || advertBitmap.isRecycled()) {
                loadImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == advertImage) {
            onAdvertClick(advertItem, getActivity());
        }
    }

    private void loadImage() {
        if (advertItem != null && !loading) {
            String coverUrl = advertItem.getCoverUrl();
            String localCoverPath = PathUtil.getAdvLocationPath(advertItem);
            new ImageLoadTask(getActivity(), coverUrl, localCoverPath) {

                @Override
                protected void onPreExecute() throws Exception {
                    loading = true;
                }

                @Override
                protected void onSuccess(Bitmap result) throws Exception {
                    super.onSuccess(result);
                    // The new bitmap is shown before the old one is recycled, so the view never
                    // draws a recycled bitmap.
                    advertImage.setImageBitmap(result);
                    if (advertBitmap != null) {
                        advertBitmap.recycle();
                        advertBitmap = null;
                    }
                    advertBitmap = result;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loading = false;
                }
            }.execute();
        }
    }

    private static void openBookShop(Context context) {
        // A remote config value picks the store screen: 1 opens the personalised recommendation
        // list, and any other value opens a full-screen web page.
        int shopType = AppPreferences.getUmengConfig().getA1_intent();
        if (shopType == 1) {
            context.startActivity(PersonalityRecommendListActivity.newIntent(context));
        } else {
            context.startActivity(BarHasSharedWebActivity.newIntent2(context, "", "https://bookshop.example/webapp/page/personal-bookshop.html?hostsdk=fullscreen", false));
        }
    }

    public static void onAdvertClick(AdvertLocationItem advertItem, Context context) {
        if (advertItem != null) {
            String click_url = advertItem.getClickUrl();
            String extra = advertItem.getTitle();
            // A title in the form "Banner:::Summer sale" leaves extra as "Summer sale". If nothing
            // follows the separator, split drops the empty tail, so the whole title is kept.
            if (extra != null && extra.contains(":::")) {
                String[] ex = extra.split(":::");
                if (ex.length > 1) {
                    extra = ex[1];
                }
            }
            // A blank click URL returns before the analytics event, so such clicks are not
            // counted.
            if (click_url == null || click_url.trim().length() == 0) {
                return;
            }
            HashMap<String, String> data = new HashMap<String, String>();
            // The event is tagged with the title part when it is present, and otherwise with the
            // raw click URL.
            data.put("title", StringUtil.isNotEmpty(extra) ? extra : click_url);
            MobclickAgent.onEventValue(SupperApplication.getInstance(), "ADVERT_CLICK_COUNT_CALC", data, 1);
            // Values without a colon are fixed keywords matched exactly after trimming; an unknown
            // keyword does nothing.
            if (!click_url.contains(":")) {
                click_url = click_url.trim();
                if (click_url.equals("recharge")) {
                    context.startActivity(R1Activity.createIntent(context, "焦点图"));
                } else if (click_url.equals("book_store")) {
                    openBookShop(context);
                } else if (click_url.equals("shortage_of_book")) {
                    context.startActivity(BookClubSpecialActivity.createSeekIntent(context, "书荒互助区"));
                } else {
                    // The keywords man, woman, publish and free map to hobby ids 1, 2, 22 and 3.
                    // Any other word leaves id at 0, so no screen opens.
                    int id = 0;
                    if ("man".equals(click_url)) {
                        id = 1;
                    } else if ("woman".equals(click_url)) {
                        id = 2;
                    } else if ("publish".equals(click_url)) {
                        id = 22;
                    } else if ("free".equals(click_url)) {
                        id = 3;
                    }
                    if (id > 0) {
                        // Every id that passes the id > 0 check has an entry here, so the lookup
                        // never returns null. For example, "publish" gives id 22 and the name of
                        // bh3.
                        SparseArray<BookHobby> bookHobbies = new SparseArray<BookHobby>();
                        BookHobby bh1 = new BookHobby(2, "女频");
                        BookHobby bh2 = new BookHobby(1, "男频");
                        BookHobby bh3 = new BookHobby(22, "出版");
                        BookHobby bh4 = new BookHobby(3, "免费");
                        bookHobbies.put(bh1.getID(), bh1);
                        bookHobbies.put(bh2.getID(), bh2);
                        bookHobbies.put(bh3.getID(), bh3);
                        bookHobbies.put(bh4.getID(), bh4);
                        BookHobby bookHobby = bookHobbies.get(id);
                        context.startActivity(HotActivity.createIntent(context, id, bookHobby.getName()));
                    }
                }
            } else {
                // A from value of 1 marks the banner as coming from a push, and only then are the
                // Push_* events logged for the key types that log them.
                boolean isPush = advertItem.getFrom() == 1;

                HashMap<String, String> pushdata = new HashMap<String, String>();

                try {
                    // Split with a limit of 2 keeps any later colons in the value, so "bookid:
                    // 123" gives key "bookid" and value "123". A value with no text after the
                    // colon makes clicks[1] empty rather than missing.
                    String[] clicks = click_url.split(":", 2);
                    String key = clicks[0];
                    String value = clicks[1].trim();
                    // bookid is matched ignoring case, but updateBookId needs the exact case
                    // below.
                    if ("bookid".equalsIgnoreCase(key)) {
                        context.startActivity(BookDetailsActivity.newIntentById(context, value, "书籍详情", AdvertFragment.class.getSimpleName()));
                        if (isPush) {
                            pushdata.put("Push_OpenBook", value);
                            PlatformUtil.onEventWithMap(context, "Push_OpenBook", pushdata);
                        }
                    } else if ("updateBookId".equals(key)) {
                        context.startActivity(BookDetailsActivity.newIntentOpen(context, value, true, AdvertFragment.class.getSimpleName()));
                        if (isPush) {
                            pushdata.put("Push_OpenUpdateBook", value);
                            PlatformUtil.onEventWithMap(context, "Push_OpenUpdateBook", pushdata);
                        }
                    } else if ("series".equalsIgnoreCase(key) || "seriesid".equalsIgnoreCase(key)) {
                        Special special = new Special();
                        special.setImageUrl(null);
                        special.setSeriesID(value);
                        special.setSeriesName(extra);
                        context.startActivity(SpecialBookDetailsActivity.createIntentForSpecial(context, special));
                        if (isPush) {
                            pushdata.put("Push_OpenSeries", value);
                            PlatformUtil.onEventWithMap(context, "Push_OpenSeries", pushdata);
                        }
                    } else if ("http".equalsIgnoreCase(key) || "https".equalsIgnoreCase(key)) {
                        // The scheme prefix is rebuilt from the key; it is handed to the web
                        // screen separately, and for downloads it is put in front of the value.
                        final String u = key + "://";
                        String urlStr = value;
                        // A value shorter than four characters makes substring throw, which the
                        // outer catch swallows, so nothing opens.
                        if (urlStr.substring(urlStr.length() - 4).equalsIgnoreCase(".apk")) {
                            String fileName = StringUtil.getFileName(urlStr);
                            // The download prompt needs an Activity to host the dialog; with any
                            // other Context an .apk link is silently skipped, though the push
                            // event below still fires.
                            if (context instanceof Activity) {
                                SupperActivity.showChoiceDialog((Activity) context, "提示",
                                        "是否要下载" + extra, null, new ProxyOnClickListener.DialogCallBack() {
                                            @Override
                                            public void onOK(Bundle bundle) {
                                                // The download only starts when the user confirms
                                                // the dialog; cancelling does nothing.
                                                MainActivity.downloadApk(u + value, fileName);
                                            }

                                            @Override
                                            public void onCancel(Bundle bundle) {
                                            }
                                        });
                            }
                        } else {
                            context.startActivity(BarHasSharedWebActivity.newIntent(context, extra, urlStr, false, u));
                        }
                        if (isPush) {
                            pushdata.put("Push_OpenURL", value);
                            PlatformUtil.onEventWithMap(context, "Push_OpenURL", pushdata);
                        }
                    } else if ("partnerid".equalsIgnoreCase(key)) {
                        // Partner and activity keys never log push events, whatever the from value
                        // is.
                        context.startActivity(BookListActivity.createPartnerIntent(context, value, extra));
                    } else if ("itunesid".equalsIgnoreCase(key)) {
                        // itunesid links are ignored
                    } else if ("activity".equalsIgnoreCase(key)) {
                        if ("NewBook".equalsIgnoreCase(value)) {
                            Rank rank = new Rank();
                            rank.setID("new");
                            rank.setIsServices("1");
                            rank.setRankName("最新上架");
                            context.startActivity(BookListActivity.createRankIntent(context, rank));
                        } else if ("Recommended".equalsIgnoreCase(value)) {
                            context.startActivity(RecommendBookListActivity.newIntent(context));
                        } else if ("FreeBook".equalsIgnoreCase(value)) {
                            // FreeBook opens no screen; it only asks BookHotFragment to refresh
                            // its hobby list.
                            BookHotFragment.postHobbyRefresh();
                        } else if ("Notice".equalsIgnoreCase(value)) {
                            if (context instanceof Activity) {
                                SupperActivity.showConfirmDialog((Activity) context, "公告", extra, "确定", null, null);
                            }
                        } else if ("sign".equalsIgnoreCase(value.trim())) {
                            // nothing is done for sign
                        } else if ("recharge".equalsIgnoreCase(value.trim())) {
                            context.startActivity(R1Activity.createIntent(context, "焦点图"));
                        } else {
                            // Any other activity value is treated as a fully qualified class name
                            // and started directly. A class that can't be found, or can't be
                            // started, is only printed.
                            try {
                                Class activityClass = Class.forName(value);
                                Intent intent = new Intent(context, activityClass);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
