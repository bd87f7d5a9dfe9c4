/*
 * Binds a cartoon chapter row of a fixed height given by the caller, styled as normal, locked or
 * selected. initViews replaces the root view's layout params with LinearLayout params of full
 * width, the given height and vertical centering. bindChapter resets the title color and coin
 * flag, then shows the flag with a gray title only for online chapters that cost coins, outside
 * global free access, and are neither bought nor present as a local file. A selected state finally
 * sets the highlight color, and refreshView reruns the same binding.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;


public class CartoonChapterItemHolder extends AbstractBookItemHolder {

	private TextView titleView;

	private ImageView moneyFlagView;

	/**
	 * Row height in pixels, applied to the root view's layout params.
	 */
	private int itemHeight=0;

	private final String bookId;

	public CartoonChapterItemHolder(View convertView, Context context,int itemHeight,String bookId) {
		super(convertView, context);
		this.itemHeight=itemHeight;
		this.bookId=bookId;
	}

	@Override
	protected void initViews(View convertView) {
		titleView = findView(R.id.item_cartoon_chapter_info_tv);
		moneyFlagView= findView(R.id.item_cartoon_chapter_info_iv_money_flag);
		// Width fills the parent and height is itemHeight, so passing 120 makes every chapter row
		// 120 px tall.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.itemHeight);
		layoutParams.gravity=Gravity.CENTER_VERTICAL;
		convertView.setLayoutParams(layoutParams);
	}

	@Override
	protected void bindItem() {
		bindChapter();
	}

	private void bindChapter() {
		if (getAdapterItem().getData() instanceof ChapterInfo) {
			ChapterInfo info = (ChapterInfo) getAdapterItem().getData();
			titleView.setText(info.getTitle());
			titleView.setTextColor(colorOf(R.color.col_353C46));
			moneyFlagView.setVisibility(View.GONE);
			OnLineChapterInfo onLineChapterInfo=info.getOnLineChapterInfo();
			if(onLineChapterInfo!=null&& !User.hasGlobalFree()){
				if(onLineChapterInfo.getCoin()>0 ){
					// For a paid chapter both the bought record and the local file are checked;
					// the flag shows only when both are absent.
					boolean buyFlag= BookReadingActivityNew.isChapterBought(onLineChapterInfo.getId());
					String filePath= PathUtil.getOnlineBookFile(bookId,onLineChapterInfo.getId());
					if(!buyFlag && !IOUtil.fileExist(filePath)){
						moneyFlagView.setVisibility(View.VISIBLE);
						titleView.setTextColor(colorOf(R.color.col_919191));
					}
				}
			}
			// The state is cast and read directly, so every bound item must carry a
			// ChapterInfoHolderType state.
			if(((ChapterInfoHolderType)getAdapterItem().getState()).isSelected()){
				titleView.setTextColor(colorOf(R.color.col_529bff));
			}
		}
	}

	/**
	 * Resolves a color resource through the holder's context.
	 */
	private int colorOf(int resid){
		return getContext().getResources().getColor(resid);
	}

	@Override
	protected void resetViews() {

	}

	@Override
	protected void refreshView() {
		bindChapter();
	}

	@Override
	protected void recycleItem() {
	}
}
