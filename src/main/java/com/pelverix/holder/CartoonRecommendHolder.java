/*
 * Shows one recommended book as a cover image and title. An empty image URL falls back to the
 * default cover; otherwise the URL is rewritten by ApiClient.appendUrlForCDN and handed to
 * ImageLoaderUtil. refreshView is empty, so only a full bind updates the row.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import api.ApiClient;

public class CartoonRecommendHolder extends AbstractBookItemHolder {

	private ImageView coverView;
	
	private TextView titleView;
	
	public CartoonRecommendHolder(View convertView, Context context) {
		super(convertView, context);
	}

	@Override
	protected void initViews(View convertView) {
		this.coverView=findView(R.id.item_cartoon_recommend_recycler_img);
		this.titleView=findView(R.id.item_cartoon_recommend_recycler_text);
	}
	
	@Override
	protected void bindItem() {
		if(getAdapterItem()!=null){
			Object obj= getAdapterItem().getData();
			if(obj instanceof BookItem){
				BookItem item= (BookItem) obj;
				titleView.setText(item.getTitle());
				String url=item.getImg();
				if(StringUtil.isEmpty(url)){
					coverView.setImageResource(R.drawable.ic_book_default);
				}else{
					// Any exception from the URL rewrite or the loader is only printed, and the
					// cover keeps whatever it showed before.
					try {
						String newImageUrl= ApiClient.appendUrlForCDN(url);
						ImageLoaderUtil.displayBookItemImage(newImageUrl,item, coverView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	protected void resetViews() {
	}

	@Override
	protected void refreshView() {
	}
	
	@Override
	protected void recycleItem() {
		
	}
}
