/*
 * Renders a Special row: the series name as the title and either one banner image or up to three
 * book covers. The content area is sized once at init to the screen width minus 10dp on each side,
 * with height three sevenths of that width. onBindItem sets the title and covers, while
 * onRefreshView only resets the title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

public class SpecialListHolder extends BaseViewHolder<Special, Void> {

	ImageView coverView;

	TextView titleView;

	ImageView coverView1,coverView2,coverView3;

	LinearLayout contentLayout,childLayout;

	public SpecialListHolder(View mainView, Context context) {
		super(mainView, context);
	}

	@Override
	protected void onInitViews(View mainView) {
		coverView = find(R.id.item_book_list_iv);
		titleView = find(R.id.item_book_list_title);
		coverView1 =find(R.id.item_book_list_iv_1);
		coverView2 =find(R.id.item_book_list_iv_2);
		coverView3 =find(R.id.item_book_list_iv_3);
		contentLayout = find(R.id.item_book_special_list_content_layout);
		childLayout = find(R.id.item_book_special_list_content_layout_child);
		// Example: a 1080px screen at 3x density gives w = 1080 - 30*2 = 1020 and h = 1020*3/7 =
		// 437 after integer division.
		int w = ScreenUtil.getDisplay(getMyContext()).getWidth() - ScreenUtil.dip2px(getMyContext(), 10) * 2;
		int h = w * 3 / 7;
		ImageUtil.setLayoutParamsByPX(contentLayout, w, h);
	}


	@Override
	protected void onBindItem() {
		bindTitle();//标题
		bindCovers();//封面
	}



	@Override
	protected void onResetViews() {

	}



	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindTitle();
	}


	@Override
	protected void onDestroy() {
		onRecycleItem();
		coverView = null;
		titleView = null;
	}


	private void bindTitle(){
		Special special=getItem().getData();
		titleView.setText(special.getSeriesName());
	}

	private void bindCovers(){
		Special special=getItem().getData();
		// Fetched before the branch but only used when the special has its own image.
		String url=special.getGenericImageURL(1);
		// With no image of its own, the banner is hidden and the child row shows covers from the
		// series' books instead.
		if(StringUtil.isEmpty(special.getImageUrl())){
			coverView.setVisibility(View.GONE);
			childLayout.setVisibility(View.VISIBLE);
			List<Book> bookList=special.getBookInfos();
			if(bookList==null || bookList.size()<=0)
				return;
			int index=0;
			ImageView[]  childImgList=new ImageView[]{coverView1,coverView2,coverView3};
			int max=childImgList.length;
			// Books without a cover URL are skipped without using a slot, so covers [a, empty, b,
			// c, d] fill the slots with a, b and c, and the loop then stops.
			for(Book book:bookList){
				String bookUrl=book.getGenericBookCoverURL();
				if(StringUtil.isEmpty(bookUrl)){
					continue;
				}
				if(index<max) {
					ImageLoaderUtil.displayBookImage(bookUrl, book, childImgList[index]);
				}
				index++;
				if(index>=max){
					break;
				}
			}
		}else{
			coverView.setVisibility(View.VISIBLE);
			childLayout.setVisibility(View.GONE);
			ImageLoaderUtil.displaySpecialImage(url,special,coverView);
		}
	}
}
