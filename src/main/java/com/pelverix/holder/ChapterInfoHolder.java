/*
 * Binds one row of a book's chapter directory: the chapter name, a coin flag for unpaid chapters,
 * a reading progress bar, a selection highlight and an optional divider, each with separate
 * night-theme colors. The Book given to the constructor goes to R2aActivity.getChapterPayInfo to
 * get the price that decides the flag. bindData applies colors in layers (default, then unpaid,
 * then selected), so the later case wins. Binding and refresh both call bindData, and onDestroy
 * clears only titleView.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ChapterListTask;
import com.pelverix.widget.VerticalProgressBar;
import app.resource.ThemeManager;


public class ChapterInfoHolder extends
		BaseViewHolder<ChapterInfo, ChapterInfoHolderType> {

	ImageView moneyFlagView;

	TextView titleView,dividerView;

	VerticalProgressBar progressBar;

	/**
	 * Passed to the pay-info lookup for every bound chapter.
	 */
	Book book;

	public ChapterInfoHolder(View convertView, Context context,Book book) {
		super(convertView, context);
		this.book=book;
	}

    @Override
	protected void onInitViews(View convertView) {
		titleView = (TextView) find(R.id.item_chapter_info_tv);
		moneyFlagView = (ImageView) find(R.id.item_chapter_info_iv_money_flag);
		progressBar = (VerticalProgressBar) find(R.id.item_chapter_info_progress);
		dividerView=(TextView) find(R.id.item_chapter_info_divider);
	}

	@Override
	protected void onBindItem() {
		bindData();
	}

	private void bindData() {
		ChapterInfo chapterInfo = (ChapterInfo) getItem().getData();
		StringBuffer sb = new StringBuffer();
		// Online chapters show their online name; others fall back to the chapter title.
		if (chapterInfo.getOnLineChapterInfo() != null) {
			sb.append(chapterInfo.getOnLineChapterInfo().getName());
		} else {
			sb.append(chapterInfo.getTitle());
		}
        // The theme name is compared with night once and reused for every color choice below.
        boolean isNightMode = ThemeManager.getInstance().getThemeName().equals("night");
		moneyFlagView.setVisibility(View.GONE);
        if(isNightMode){
            titleView.setTextColor(colorOf(R.color.col_7b7f82));
        }else{
            titleView.setTextColor(colorOf(R.color.col_353C46));
        }
		OnLineChapterInfo onLineChapterInfo=chapterInfo.getOnLineChapterInfo();
		if(onLineChapterInfo!=null){
			// The pay number from getChapterPayInfo, not the raw coin price, decides the flag; a
			// result of 0 shows no flag even when the chapter has a coin price.
			int goldNum = R2aActivity.getChapterPayInfo(onLineChapterInfo, onLineChapterInfo.getCoin(), book).getPayNum();
			if(goldNum>0){
				// A priced chapter not recorded as bought gets the flag and a dimmed title.
				if(!BookReadingActivityNew.isChapterBought(onLineChapterInfo.getId())){
					moneyFlagView.setVisibility(View.VISIBLE);
					if(isNightMode){
                        titleView.setTextColor(colorOf(R.color.col_4c5054));
                    }else{
                        titleView.setTextColor(colorOf(R.color.col_919191));
                    }
				}
			}
		}
		int percent = 0;
		// Any exception from the progress lookup leaves percent at 0, so the bar shows empty and
		// the bind continues.
		try{
			percent = ChapterListTask.getProgress(chapterInfo.getId());
		}catch (Exception ex){
		}
		progressBar.setProgress(percent);
		titleView.setText(sb.toString());
		ChapterInfoHolderType chapterHolderType = getItem().getState();
		// Selection overrides the unpaid title color but leaves the coin flag visible.
		if (chapterHolderType != null && chapterHolderType.isSelected()) {
            if(isNightMode){
                titleView.setTextColor(colorOf(R.color.col_31588c));
            }else{
                titleView.setTextColor(colorOf(R.color.col_529bff));
            }
		}
		this.dividerView.setVisibility(View.VISIBLE);
		// The divider stays visible when no state is attached.
		if (chapterHolderType != null && !chapterHolderType.isShowDivider()){
			this.dividerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resolves a color resource through getMyContext.
	 */
	private int colorOf(int resId){
		return getMyContext().getResources().getColor(resId);
	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindData();
	}

	@Override
	protected void onDestroy() {
		titleView = null;
	}

}
