/*
 * Configuration screen for a home-screen app widget. It reads the widget id from the launching
 * intent, shows the current wallpaper behind a mock-up of the widget, and builds three theme
 * tiles. Tapping a tile stores its index in themeIndex and recolours the mock-up through
 * updateThemeSelection. OK pushes a layout to the widget, returns RESULT_OK with the id,
 * broadcasts the chosen index and saves it in AppPreferences. Cancel returns RESULT_CANCELED.
 */
package com.pelverix.activity;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import roboguice.inject.InjectView;

public class MyAppWidgetSettingActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_app_widget_set_bg_iv)
    ImageView bgImageView;

    @InjectView(R.id.act_app_widget_set_theme_layout)
    LinearLayout themeLayout;

    @InjectView(R.id.act_app_widget_set_top_layout)
    LinearLayout topLayout;

    @InjectView(R.id.act_app_widget_set_bottom_layout)
    LinearLayout bottomLayout;

    @InjectView(R.id.act_app_widget_set_top_tv_view)
    ImageView topTvView;

    @InjectView(R.id.act_app_widget_read_layout)
    LinearLayout readLayout;

    @InjectView(R.id.act_app_widget_sort_layout)
    LinearLayout sortLayout;

    @InjectView(R.id.act_app_widget_sign_layout)
    LinearLayout signLayout;

    @InjectView(R.id.act_app_widget_without_data_tv)
    TextView withoutDataTv;

    @InjectView(R.id.act_app_widget_set_book_divider)
    TextView bookDivider;

    @InjectView(R.id.act_app_widget_set_btn_esc)
    Button escButton;

    @InjectView(R.id.act_app_widget_set_btn_ok)
    Button okButton;

    @InjectView(R.id.act_app_widget_set_top_refresh_view)
    ImageView topRefreshView;

    private int appWidgetId;

    /**
     * Index of the chosen theme, read by onClick. It starts at 0 to match the first tile, which
     * loadThemeOptions shows as checked.
     */
    private int themeIndex=0;

    @Override
    protected int getContentView() {
        return R.layout.act_app_widget_set;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            // When the extra is missing, the default of 0 is used, so it falls into the check
            // below.
            appWidgetId=extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,0);
        }
        // An id of 0 means no widget to configure. finish only schedules closing, so the rest of
        // onCreate still runs and builds the views.
        if(appWidgetId==0){
            finish();
        }

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (PlatformUtil.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }

        // Draws the preview over the real wallpaper. Without a bitmap wallpaper the background
        // is left empty.
        bgImageView.setImageBitmap(getWallpaperBitmap());
        loadThemeOptions();
        okButton.setOnClickListener(this);
        escButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v==okButton){
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(this);
            // The RemoteViews carries the display layout with no per-view changes. Theme colours
            // reach the widget only through the broadcast and the saved preference below.
            RemoteViews remoteViews=new RemoteViews(getPackageName(),R.layout.app_widget_display_layout);
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
            Intent resultValue=new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // 应用widget
            setResult(RESULT_OK, resultValue);

            // The broadcast carries the chosen index under "choiceIndex" for any receiver
            // registered for this action.
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction("com.pelverix.WIDGET_THEME_CHANGE");
            broadCastIntent.putExtra("choiceIndex", themeIndex);
            sendBroadcast(broadCastIntent);
            AppPreferences.setWidgetThemeId(themeIndex);

            finish();

        }else if(v==escButton){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns null when the wallpaper is not a BitmapDrawable, and also when getDrawable gives
     * null, since instanceof fails on null. ImageView.setImageBitmap(null) then shows nothing.
     */
    private Bitmap getWallpaperBitmap(){
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable drawable = wallpaperManager .getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private void loadThemeOptions(){
        // Labels and preview images are parallel arrays. Position i in both must match case i in
        // updateThemeSelection's switch.
        String[] strThemes={"书香蓝色","黑色透明","白色透明"};
        int[] resImgs={R.drawable.icon_widget_set_sx,R.drawable.icon_widget_set_b,R.drawable.icon_widget_set_w};
        LayoutInflater inflater = LayoutInflater.from(this);
        final View[] themeViews=new View[strThemes.length];
        for (int i = 0; i < strThemes.length; i++) {
            View themeView = inflater.inflate(R.layout.act_app_widget_set_theme_item, null);
            ImageView img = (ImageView) themeView.findViewById(R.id.act_app_widget_set_theme_iv);
            TextView txt = (TextView) themeView.findViewById(R.id.act_app_widget_set_theme_desc);
            ImageView choice = (ImageView) themeView.findViewById(R.id.act_app_widget_set_theme_choice);
            // The array holds each tile's check-mark view, not the whole tile, so
            // updateThemeSelection only toggles the marks.
            themeViews[i]=choice;
            if (i == 0) {
                choice.setVisibility(View.VISIBLE);
            } else {
                choice.setVisibility(View.GONE);
            }
            txt.setText(strThemes[i]);
            img.setImageResource(resImgs[i]);
            // The tag stores the tile's index. The click handler unboxes it to learn which theme
            // was tapped.
            themeView.setTag(i);
            themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = (int) v.getTag();
                    MyAppWidgetSettingActivity.this.themeIndex = idx;
                    updateThemeSelection(themeViews, idx);
                }
            });
            // Zero width with weight 1 gives each of the three tiles an equal third of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            themeLayout.addView(themeView, lp);
        }
    }

    private void updateThemeSelection(View[] themeViews, int idx) {

        int itemBgColor, bookNameColor, refreshIconColor, bottomBgColor;
        Drawable bottomBgDrawable, topBgDrawable;
        int splitBgColor;
        // Every colour starts as white, and each case overrides only what differs. For example,
        // case 1 keeps white text and refresh icon on dark translucent backgrounds.
        itemBgColor = bookNameColor = refreshIconColor = bottomBgColor = Color.WHITE;
        splitBgColor = Color.parseColor("#26000000");
        int resId = -1;
        for (int i = 0; i < themeViews.length; i++) {
            themeViews[i].setVisibility(View.GONE);
        }
        // After all marks are hidden, only the selected tile's mark is shown again.
        themeViews[idx].setVisibility(View.VISIBLE);

        switch (idx) {
            case 0:
                itemBgColor = getResources().getColor(R.color.col_529bff);
                bookNameColor = Color.parseColor("#111111");
                refreshIconColor = Color.WHITE;
                resId = R.drawable.icon_widget_top_tv_b;
                break;
            case 1:
                itemBgColor = getResources().getColor(R.color.trans_black_70);
                bottomBgColor = getResources().getColor(R.color.trans_black_50);
                splitBgColor = Color.parseColor("#26ffffff");
                resId = R.drawable.icon_widget_top_tv_b;
                break;
            case 2:
                itemBgColor = Color.parseColor("#B4ffffff");
                bottomBgColor = Color.parseColor("#80ffffff");
                refreshIconColor = getResources().getColor(R.color.col_529bff);
                resId = R.drawable.icon_widget_top_tv_w;
                bookNameColor = Color.parseColor("#111111");
                break;
            default:
                bookNameColor = Color.parseColor("#111111");
                break;
        }

        withoutDataTv.setTextColor(bookNameColor);
        topRefreshView.setColorFilter(refreshIconColor);
        topTvView.setImageResource(resId);
        bookDivider.setBackgroundColor(splitBgColor);
        topBgDrawable = createTopBackground(itemBgColor);
        topLayout.setBackgroundDrawable(topBgDrawable);
        bottomBgDrawable = createBottomBackground(bottomBgColor);
        bottomLayout.setBackgroundDrawable(bottomBgDrawable);
        // Index 1 relies on the label TextView being the second child in each of the read, sort
        // and sign layouts.
        TextView readTv = ((TextView) readLayout.getChildAt(1));
        readTv.setTextColor(bookNameColor);
        TextView sortTx = ((TextView) sortLayout.getChildAt(1));
        sortTx.setTextColor(bookNameColor);
        TextView signTx = ((TextView) signLayout.getChildAt(1));
        signTx.setTextColor(bookNameColor);

    }

    protected Drawable createTopBackground(int color) {
        // The shape comes from the drawable resource, and only its fill colour is replaced with
        // the theme colour.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.sh_act_widget_set_top_bg);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    protected Drawable createBottomBackground(int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.sh_act_widget_set_bottom_bg);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

}
