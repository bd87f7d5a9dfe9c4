/*
 * Shows a reading-experience page for either the signed-in user or another user whose ID, icon URL
 * and nickname arrive as intent extras, and lets the signed-in user share it as one composed
 * image. onCreate picks the mode from the userID extra, sets the title and share button, then
 * loadUserInfo starts the experience request and the icon download. When the request succeeds, the
 * counts, the accompany-days sentence, up to three favourite categories and the read-time chart
 * are filled in. Sharing first renders a QR code image, then snapshots several layouts, stacks
 * them with the QR image and slogan into shareBitmap, and hands that to ShareHelper. onDestroy
 * releases the helper and the composed image.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.User;
import com.pelverix.task.QrCodeImageTask;
import com.pelverix.task.ExperienceInfoLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.SkinColors;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.GraphView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Handles its own clicks for the back and share views; bSelf and shareBitmap are the state shared
 * between loading, sharing and teardown.
 */
public class UserExperienceActivityNew extends SupperActivity implements View.OnClickListener {

    /**
     * Chart whose axes and placeholder points come from setupChart; fillReadTimeChart later
     * replaces the points with hours per time slot.
     */
    @InjectView(R.id.act_experience_gra)
    GraphView graphView;
    // 返回按钮
    @InjectView(R.id.act_experience_new_back_layout)
    ImageView goBack;
    @InjectView(R.id.act_exp_new_title)
    TextView aet_title;                // 标题设置 （我的阅历/Ta的阅历）

    @InjectView(R.id.act_exp_new_have_read_num)
    TextView aenn_have_read_num;    // 已读书目
    @InjectView(R.id.act_exp_new_read_time_num)
    TextView aenn_read_time_num;    // 阅读时长

    @InjectView(R.id.act_exp_new_user_icon)
    CircleImageView aeni_user_icon; // 用户头像

    @InjectView(R.id.act_exp_new_user_nick_name)
    TextView aenun_user_name;        // 昵称

    @InjectView(R.id.act_exp_new_exceed)
    TextView aene_exceed;            // 超过百分之n%读书的人 ,n可变

    @InjectView(R.id.act_exp_new_read_time_desc)
    TextView aenrt_time_desc;        // 阅读时间说明文本

    @InjectView(R.id.act_exp_new_read_type_title)
    TextView abt_type;                // 我的阅读类型title.内容为您的阅读类型

    @InjectView(R.id.act_exp_new_like_book_type1)
    TextView aeb_type1;              // 您最喜欢阅读的类型1

    @InjectView(R.id.act_exp_new_like_book_type2)
    TextView aeb_type2;                // 您最喜欢阅读的类型2

    @InjectView(R.id.act_exp_new_like_book_type3)
    TextView aeb_type3;                // 您最喜欢阅读的类型3

    @InjectView(R.id.act_exp_read_type_parent_layout)
    RelativeLayout aerpl;            // 包含 : 无数据/有数据 布局的父布局,为 截屏分享布局

    @InjectView(R.id.act_exp_read_type_without_data)
    TextView awd;                    // 无数据文本

    @InjectView(R.id.act_exp_read_type_layout)
    LinearLayout aet;                // 显示3种文本内容 布局

    @InjectView(R.id.act_exp_new_accompany_desc)
    TextView aead_desc;  // 已陪伴您度过n个日夜

    @InjectView(R.id.act_exp_new_share_btn)
    Button aeb_share;                // 分享按钮
    @InjectView(R.id.act_exp_new_top_layout)
    LinearLayout anlt; // 头部布局，分享时使用
    @InjectView(R.id.act_exp_new_read_time_layout)
    LinearLayout aenrt; // 阅读时间布局，分享时使用
    @InjectView(R.id.act_exp_new_read_type_layout)
    LinearLayout aenrt_t; // 阅读类型布局

    @InjectView(R.id.act_experience_new_bar_layout)
    RelativeLayout barLayout;
    @InjectView(R.id.act_exp_new_nested_scroll_view)
    NestedScrollView scrollView;
    @InjectView(R.id.act_exp_new_status_view)
    View sv;

    private ShareHelper shareHelper = null;    // 分享帮助类
    /**
     * Set to false only when a non-empty userID extra is present; it then switches the
     * accompany-days text to the third-person wording, and the share button is hidden.
     */
    private boolean bSelf = true;            // 阅历界面是自己的还是别人的
    /**
     * Recycled before each new composition and again in onDestroy, so at most one composed image
     * is held at a time.
     */
    private Bitmap shareBitmap = null;        // 最终截屏图片
    private int h_threshold = 0;             // 滚动变化值
    private int accentColor;
    private int whiteColor;
    private int r;
    private int b;
    private int g;
    private int currentTitleColor;
    /**
     * Builds an intent with no userID extra, which onCreate treats as the signed-in user's own
     * page.
     */
    public static Intent newIntent(Context cxt) {
        Intent intent = new Intent(cxt, UserExperienceActivityNew.class);
        return intent;
    }

    /**
     * A non-empty userID makes onCreate show another user's page; the icon URL and nickname are
     * displayed as passed, while the reading data is still fetched by ID.
     */
    public static Intent newIntentForUser(Context cxt, String userID, String userIconUrl, String userNickName) {
        Intent intent = new Intent(cxt, UserExperienceActivityNew.class);
        intent.putExtra("userID", userID);
        intent.putExtra("userIconUrl", userIconUrl);
        intent.putExtra("userNickName", userNickName);
        return intent;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_experience_layout_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on the status bar is made transparent, so the status placeholder view
        // grows by the status bar height and the bar layout is padded down by the same amount to
        // keep its content below the system icons.
        if(PlatformUtil.isAtLeastLollipop()){
            int h = getStatusBarHeight();
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv.getLayoutParams();
            layoutParams.height += h;
            sv.setLayoutParams(layoutParams);
            barLayout.setPadding(0,h,0,0);
            barLayout.setBackgroundColor(getResources().getColor(R.color.col_529bff));
        }

        // 初始化分享操作
        shareHelper = new ShareHelper(this);
        goBack.setOnClickListener(this);
        aeb_share.setOnClickListener(this);


        // An empty or missing userID means the signed-in user's own page; any other value shows
        // that user's page with sharing hidden.
        String userID = getIntent().getStringExtra("userID");
        if (StringUtil.isEmpty(userID)) {
            aet_title.setText("我的阅历");
            aeb_share.setVisibility(View.VISIBLE);
            User user = AppPreferences.getUser();
            // Without a stored user nothing is loaded and the method returns before setupChart, so
            // the chart gets no axes or points in that case.
            if (user == null) {
                return;
            }
            aenun_user_name.setText(user.getNickName());
            loadUserInfo(user.getUserID(), user.getUserIconURL());

        } else {
            bSelf = false;
            aet_title.setText("Ta的阅历");
            abt_type.setText("Ta的阅读类型");
            aeb_share.setVisibility(View.GONE);

            String nickName = getIntent().getStringExtra("userNickName");
            aenun_user_name.setText(nickName);

            String userIconUrl = getIntent().getStringExtra("userIconUrl");
            loadUserInfo(userID, userIconUrl);
        }

        // Sets the axes and flat placeholder points that fillReadTimeChart later overwrites
        // through setPoint once data arrives.
        setupChart();

    }

    @Override
    public void onClick(View view) {
        if (view == goBack) {
            finish();
        } else if (view == aeb_share) {
            shareApp();
        }
    }

    // 分享程序
    private void shareApp() {
        // The QR image is a square one third of the screen width, for example 360 px on a 1080 px
        // wide display.
        int length = ScreenUtil.getDisplay(this).getWidth() / 3;

        Bitmap appImg = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang);

        // The task receives the app icon to embed and two colours; onFinally passes isSuccess()
        // along, so when the QR image fails the share image is still composed, just without the
        // logo section.
        new QrCodeImageTask(this, "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelverix", length, length, appImg, -9462818, Color.WHITE) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                shareExperienceImage(this.isSuccess(), getFilePath());
            }
        }.execute();
    }

    // 分享阅读个人信息,需要用到那几个布局的截屏数据
    private void shareExperienceImage(boolean flag, String fp) {

        // 布局1: 顶部
        anlt.destroyDrawingCache();
        // Every section is captured the same way: destroying the old cache first makes
        // buildDrawingCache render the view's current content instead of returning an earlier
        // capture.
        anlt.setDrawingCacheEnabled(true);
        anlt.buildDrawingCache();
        Bitmap anlt_bitmap = anlt.getDrawingCache();

        // 布局2: 阅读时长
        aenrt.destroyDrawingCache();
        aenrt.setDrawingCacheEnabled(true);
        aenrt.buildDrawingCache();
        Bitmap aenrt_bitmap = aenrt.getDrawingCache();

        // 布局3:阅读类型文字
        abt_type.destroyDrawingCache();
        abt_type.setDrawingCacheEnabled(true);
        abt_type.buildDrawingCache();
        Bitmap abt_type_bitmap = abt_type.getDrawingCache();

        // 布局4:按照类别阅读文字
        aerpl.destroyDrawingCache();
        aerpl.setDrawingCacheEnabled(true);
        aerpl.buildDrawingCache();
        Bitmap aerpl_bitmap = aerpl.getDrawingCache();

        // 布局5:陪伴用户阅读天数
        aead_desc.destroyDrawingCache();
        aead_desc.setDrawingCacheEnabled(true);
        aead_desc.buildDrawingCache();
        Bitmap aead_desc_bitmap = aead_desc.getDrawingCache();

        Bitmap appLogoBitmap = null;
        // The QR file is decoded only when the task succeeded and produced a path; otherwise
        // appLogoBitmap stays null and composeExperienceImage skips the logo and slogan.
        if (flag && StringUtil.isNotEmpty(fp)) {
            appLogoBitmap = BitmapFactory.decodeFile(fp);
        }

        // The previous share image is recycled before being replaced, so repeated share taps do
        // not keep old composed bitmaps alive.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }

        shareBitmap = composeExperienceImage(anlt_bitmap, aenrt_bitmap, abt_type_bitmap, aerpl_bitmap, aead_desc_bitmap, appLogoBitmap);

        // A null result means one of the required snapshots was null, since composeExperienceImage
        // builds nothing in that case.
        if (shareBitmap == null) {
            ToastUtil.show(this, "未知错误,请稍候再试!");
        } else {
            abt_type.setDrawingCacheEnabled(false);
            aead_desc.setDrawingCacheEnabled(false);
            anlt.setDrawingCacheEnabled(false);
            aenrt.setDrawingCacheEnabled(false);
            aet.setDrawingCacheEnabled(false);

            // Only the composed image carries content; both text fields are passed as empty
            // strings.
            shareHelper.setShareContent("", "", shareBitmap);
            shareHelper.onShareClicked();
        }

    }

    /**
     * 将多个View组合生成图片
     */
    private Bitmap composeExperienceImage(Bitmap anlt_bitmap, Bitmap aenrt_bitmap, Bitmap abt_type_bitmap, Bitmap aerpl_bitmap, Bitmap aead_desc_bitmap, Bitmap appLogoBitmap) {

        // Stays null unless the header, read-time, category and days snapshots all exist, which is
        // how the caller detects a failed capture.
        Bitmap bm = null;
        // 主体部分的5个bitmap
        if (anlt_bitmap != null && aerpl_bitmap != null && aenrt_bitmap != null && aead_desc_bitmap != null) {

            // sp is a 25 dp gap counted once for the space after the read-time section and once
            // more with the logo. With sp 75 px, header 600, read time 500, type title 80,
            // categories 400 and days 100, allHeight is 1755; a 360 px logo raises it to 2190.
            int sp = ScreenUtil.dip2px(this, 25);
            // 包裹bitmap的总体高度
            int allHeight = sp + anlt_bitmap.getHeight() + abt_type_bitmap.getHeight() + aenrt_bitmap.getHeight() + aerpl_bitmap.getHeight() + aead_desc_bitmap.getHeight();
            // 是否有appLog
            if (appLogoBitmap != null) {
                allHeight += (appLogoBitmap.getHeight() + sp);
            }
            // The canvas width and pixel config follow the header snapshot, and every section is
            // drawn from the left edge at x 0.
            bm = Bitmap.createBitmap(anlt_bitmap.getWidth(), allHeight, anlt_bitmap.getConfig());
            Canvas canvas = new Canvas(bm);
            // Filling white first makes the gap and any transparent parts of the snapshots come
            // out white in the shared image.
            canvas.drawColor(getResources().getColor(R.color.white));

            // 流程1: 头部
            canvas.drawBitmap(anlt_bitmap, new Matrix(), null);
            // 需要的高度
            float h = anlt_bitmap.getHeight();
            if (!anlt_bitmap.isRecycled()) {
                anlt_bitmap.recycle();
            }

            // 流程2: 阅读时长
            canvas.drawBitmap(aenrt_bitmap, 0, h, null);
            // 需要的高度
            h += (aenrt_bitmap.getHeight() + sp);
            if (!aenrt_bitmap.isRecycled()) {
                aenrt_bitmap.recycle();
            }

            // 流程3: 阅读类型文字
            canvas.drawBitmap(abt_type_bitmap, 0, h, null);
            // 需要的高度
            h += abt_type_bitmap.getHeight();
            if (!abt_type_bitmap.isRecycled()) {
                abt_type_bitmap.recycle();
            }

            // 流程4: 按照类别阅读文字
            canvas.drawBitmap(aerpl_bitmap, 0, h, null);
            // 需要的高度
            h += aerpl_bitmap.getHeight();
            if (!aerpl_bitmap.isRecycled()) {
                aerpl_bitmap.recycle();
            }

            // 流程5: 陪伴用户阅读天数
            canvas.drawBitmap(aead_desc_bitmap, 0, h, null);
            // 需要的高度
            h += aead_desc_bitmap.getHeight();
            if (!aead_desc_bitmap.isRecycled()) {
                aead_desc_bitmap.recycle();
            }


            // 流程6: appIcon logo所需部分
            if (appLogoBitmap != null) {

                // 绘制icon
                float left = anlt_bitmap.getWidth() / 2 - appLogoBitmap.getWidth() / 2;
                canvas.drawBitmap(appLogoBitmap, left, h, null);
                h += appLogoBitmap.getHeight();

                // 绘制文字
                Paint paint = new Paint();
                //使用抗锯齿
                paint.setAntiAlias(true);
                //颜色
                paint.setColor(-9462818);
                //字体尺寸
                paint.setTextSize(ScreenUtil.dip2px(this, 12));
                //设置画笔的样式
                paint.setStyle(Paint.Style.FILL);
                // 文本内容
                String str = getResources().getString(R.string.app_slogan);
                // The slogan is centred under the logo by shifting left by half the width
                // difference: text 400 px wide against a 360 px logo moves left from 360 to 340,
                // text 300 px wide moves it to 390.
                float width = paint.measureText(str, 0, str.length());
                float imgWidth = appLogoBitmap.getWidth();
                if (width > imgWidth) {
                    left = left - (width - imgWidth) / 2;
                } else if (width < imgWidth) {
                    left += (imgWidth - width) / 2;
                }
                // drawText uses h as the text baseline, so the slogan's baseline sits at the
                // bottom edge of the logo.
                canvas.drawText(str, left, h, paint);

                if (!appLogoBitmap.isRecycled()) {
                    appLogoBitmap.recycle();
                }

            }
        }
        return bm;
    }

    // 加载阅历信息和用户头像
    private void loadUserInfo(String userID, String iconUrl) {
        //无论Me or Other 都使用一个请求获取所有信息
        loadExperienceInfo(userID);
        // The experience request starts in both modes, while the icon is fetched only when a URL
        // is known.
        if (!StringUtil.isEmpty(iconUrl)) {
            loadUserIcon(iconUrl);
        }
    }

    //加载用户头像
    private void loadUserIcon(String url) {
        // A non-blank icon path is resolved through ApiClient before hashing, so the cache key
        // belongs to the full URL; a blank one is hashed as it is.
        if (url != null && url.trim().length() > 0) {
            url = ApiClient.generateUrl(url);
        }
        String md5URL = MD5Util.toMd5(url);
        // The cache file name comes from the MD5 of the resolved URL, so each distinct icon URL
        // gets its own file under the config directory.
        final String headCache = PathUtil.confDir + "user_" + md5URL + ".jpgx";
        new ImageLoadTask(this, url, headCache) {

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    aeni_user_icon.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    // 加载年度阅历信息
    private void loadExperienceInfo(String userID) {

        // Reached with an empty ID only when the stored user has none, since an empty extra
        // already makes onCreate use the stored user.
        if (StringUtil.isEmpty(userID)) {
            ToastUtil.show(UserExperienceActivityNew.this, "userID error !");
        } else {
            new ExperienceInfoLoadTask(UserExperienceActivityNew.this, userID) {
                @Override
                protected void onSuccess(Object object) throws Exception {
                    // The result is cast to ExperienceInfo and handed to the helper below, which
                    // does all the view filling.
                    fillExperienceInfo((ExperienceInfo) object);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    UserExperienceActivityNew.this.showProgressDialog("正在加载用户阅历...");
                }

                protected void fillExperienceInfo(ExperienceInfo info) throws Exception {
                    // Runs the task's own success handling before the views are filled; a null
                    // info leaves every view as the layout set it.
                    super.onSuccess(info);
                    // 判断info是否为空
                    if (info != null) {
                        // 阅读书籍数目设置
                        aenn_have_read_num.setText(String.format("%d", info.getReadedBookCount()));
                        // 阅读时长
                        aenn_read_time_num.setText(String.format("%d", info.getReadTimes()));
                        // 超过了百分n%的阅读的
                        aene_exceed.setText(String.format("超过了%d%%读书的人", info.getRankRatio()));

                        // 日期阅读人
                        if (!bSelf) {
                            // Both wordings keep the 过 … 个 shape around the day count, which
                            // highlightDaysText relies on to find the number.
                            aead_desc.setText(String.format("已陪伴Ta度过%d个日夜", info.getDays()));
                        } else {
                            aead_desc.setText(String.format("已陪伴您度过%d个日夜", info.getDays()));
                        }

                        // 高亮度  在 aead_desc  上
                        highlightDaysText();

                        // 显示阅读类型概况
                        List<ExperienceCategoryInfo> categoryList = getCategoryInfos();
                        showReadTypes(categoryList);

                        // 根据阅读时间填充图表
                        List<ExperienceReadTimeInfo> rt = getReadTimeInfos();
                        fillReadTimeChart(rt);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    UserExperienceActivityNew.this.closeProgressDialog();
                }
            }.execute();

        }
    }

    /**
     * Nine x labels cover the day in 3-hour steps and the seven y labels are blank; the eight
     * points at x 2 to 16 all sit at 0, matching the x values fillReadTimeChart produces.
     */
    void setupChart() {
        List<String> x = new ArrayList<String>();
        x.add("00:00");
        x.add("03:00");
        x.add("06:00");
        x.add("09:00");
        x.add("12:00");
        x.add("15:00");
        x.add("18:00");
        x.add("21:00");
        x.add("24:00");

        List<String> y = new ArrayList<String>();
        for (int i = 0; i < 7; i++)
            y.add("");

        List<String> p = new ArrayList<String>();
        p.add("2,0");
        p.add("4,0");
        p.add("6,0");
        p.add("8,0");
        p.add("10,0");
        p.add("12,0");
        p.add("14,0");
        p.add("16,0");
        graphView.setData(x, y, p);
    }

    /**
     * Enlarges the number between 过 and 个 to 16 dp and colours it; for 已陪伴您度过12个日夜 the span covers
     * 12. If 个 is missing, end is -1 and setSpan throws, and the catch keeps the unstyled text.
     */
    private void highlightDaysText() {
        try {
            String daysText = aead_desc.getText().toString();
            SpannableString spannable = new SpannableString(aead_desc.getText());
            int start = daysText.indexOf("过") + 1;
            int end = daysText.indexOf("个");
            spannable.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#529bff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aead_desc.setText(spannable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 填充阅读时间图表
    private void fillReadTimeChart(List<ExperienceReadTimeInfo> rtis) {

        // A null or empty list leaves the placeholder points set by setupChart.
        if (rtis != null && rtis.size() != 0) {
            List<String> p = new ArrayList<String>();
            int count = 1;
            for (ExperienceReadTimeInfo info : rtis) {
                // Seconds become hours clamped to 0..3: 5400 s gives 1.5, while 14400 s gives 4
                // and is capped at 3.
                float h = info.getReadTime() / 3600.F;
                if (h > 3) {
                    h = 3.0F;
                } else if (h < 0) {
                    h = 0.0F;
                }
                // Points are "x,y" strings with x at 2, 4, 6 and so on in list order, so a first
                // entry of 5400 s becomes "2,1.5".
                p.add(count * 2 + "," + h);
                count++;
            }
            graphView.setPoint(p);
        }
    }

    // 显示阅读类型
    private void showReadTypes(List<ExperienceCategoryInfo> infos) {
        // 如果空的显示无数据
        if (infos == null || infos.size() == 0) {
            // A null or empty list shows the no-data text in place of the category views.
            awd.setVisibility(View.VISIBLE);
            aet.setVisibility(View.GONE);
        }
        // 否者显示3条数据
        else {
            awd.setVisibility(View.GONE);
            aet.setVisibility(View.VISIBLE);

            // Only the first three entries are used; a null entry leaves its slot's text
            // unchanged, and with fewer than three entries the remaining slots keep their existing
            // text.
            for (int i = 0; i < infos.size(); i++) {
                ExperienceCategoryInfo info = infos.get(i);
                if (info != null) {
                    String str = info.getNewCategoryName();
                    if (i == 0) {
                        aeb_type1.setText(str);
                    } else if (i == 1) {
                        aeb_type2.setText(str);
                    } else if (i == 2) {
                        aeb_type3.setText(str);
                        // Stops after the third slot, since any later entries have no view to
                        // fill.
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放分享帮助类
        if (shareHelper != null) {
            // Releases the share helper, and the last composed image is then recycled so its
            // memory is freed with the screen.
            shareHelper.releaseAndReset();
        }

        // 释放截屏图片
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    private void initScrollColors() {
        // 初始化颜色
        int primaryColor = SkinColors.getActionBarBg();
        accentColor = SkinColors.getActionBarTitleColor();
        // 白色
        whiteColor = Color.parseColor("#FFFFFF");
        r = Color.red(primaryColor);
        b = Color.blue(primaryColor);
        g = Color.green(primaryColor);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (h_threshold == 0) {
                    h_threshold = barLayout.getHeight() + anlt.getHeight();
                }
                int rgb=0;
                float offset = scrollY / (h_threshold * 1.0f);
                int color = Color.TRANSPARENT;
                if (offset > 1) {
                    rgb = 255;
                    applyTitleColor(accentColor);
                } else {
                    rgb = (int) (offset * 255);
                    applyTitleColor(whiteColor);
                }
                 color = Color.argb(rgb, r, g, b);
                barLayout.setBackgroundColor(color);
            }
        });
    }

    private void applyTitleColor(int color) {
        if (color != currentTitleColor) {
            goBack.setColorFilter(color);
            aet_title.setTextColor(color);
            currentTitleColor = color;
        }
    }
    private Bitmap createScaledLogo(int width, int height) {
        Bitmap appLogoBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang);
        int appLogoWidth =appLogoBitmap.getWidth();
        int appLogoHeight = appLogoBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)width / appLogoWidth, ((float)height / appLogoHeight));
        Bitmap scaledLogoBitmap = Bitmap.createBitmap(appLogoBitmap, 0, 0, appLogoWidth, appLogoHeight, matrix, true);
        return scaledLogoBitmap;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to the sharing library so share flows that return through
        // another activity can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
