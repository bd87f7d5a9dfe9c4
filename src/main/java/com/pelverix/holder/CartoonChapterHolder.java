/*
 * Binds one entry of a cartoon chapter list as a normal, locked or selected title. The coin flag
 * and gray title appear only when the chapter has online info, no global free access is active, it
 * costs coins, it is not recorded as bought, and no downloaded file exists for it under bookId. A
 * selected state then overrides the title color, and refreshView reruns the same binding.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;


public class CartoonChapterHolder extends BaseItemViewHolder {
	private TextView titleView;
	/**
	 * Combined with the chapter id to build the local file path checked before the coin flag is
	 * shown.
	 */
	private final String bookId;
	private ImageView moneyFlagView;

	public CartoonChapterHolder(View view, Context context,String bookId) {
		super(view, context);
		this.bookId=bookId;
	}

	@Override
	protected void initViews(View convertView) {
		titleView = (TextView) findView(R.id.item_cartoon_chapter_info_tv);
		moneyFlagView= (ImageView) findView(R.id.item_cartoon_chapter_info_iv_money_flag);
	}

	@Override
	protected void bindItem() {
		bindChapter();
	}

	private void bindChapter() {
		if (getAdapterItem().getData() instanceof ChapterInfo) {
			ChapterInfo info = (ChapterInfo) getAdapterItem().getData();
			titleView.setText(info.getTitle());
			// Defaults are restored first because holders are reused; the checks below only move
			// the row toward locked or selected.
			titleView.setTextColor(colorOf(R.color.col_353C46));
			moneyFlagView.setVisibility(View.GONE);
			OnLineChapterInfo onLineChapterInfo=info.getOnLineChapterInfo();
			if(onLineChapterInfo!=null&& !User.hasGlobalFree()){
				if(onLineChapterInfo.getCoin()>0 && !BookReadingActivityNew.isChapterBought(onLineChapterInfo.getId())){
					String filePath= PathUtil.getOnlineBookFile(bookId,onLineChapterInfo.getId());
					// A chapter file already on disk counts as available, so no coin flag is shown
					// even if it was not bought.
					if(!IOUtil.fileExist(filePath)){
						moneyFlagView.setVisibility(View.VISIBLE);
						titleView.setTextColor(colorOf(R.color.col_919191));
					}
				}
			}
			// The state is cast and read directly, so every item bound here must carry a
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
