/*
 * Shows one purchase record: its creation time formatted to the second, the gold amount with a
 * fixed suffix, and the book title followed by the bought chapter range. Binding and refresh both
 * run bindRecord, so a refresh redraws every field.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.BuyRecord;

public class BuyRecordHolder extends BaseViewHolder<BuyRecord,Void> {


	TextView bookTitleView,createTimeView,goldNumView;
	public BuyRecordHolder(View convertView, Context context) {
		super(convertView, context);
	}

	@Override
	protected void onInitViews(View root) {
		this.createTimeView=find(R.id.item_buy_record_create_time);
		this.goldNumView=find(R.id.item_buy_record_gold_num);
		this.bookTitleView=find(R.id.item_buy_record_book_title);
	}

	@Override
	protected void onBindItem() {
		bindRecord();
	}

	private void bindRecord(){
		BuyRecord buyRecord=getItem().getData();
		String timeStr= DateUtil.formatDate(buyRecord.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
		String goldStr=buyRecord.getGoldNum()+"金币";

		goldNumView.setText(goldStr);
		createTimeView.setText(timeStr);

		StringBuffer sb=new StringBuffer(buyRecord.getBookTitle());
		String startChapterText=buyRecord.getStartChapterText();
		String endChapterText=buyRecord.getEndChapterText();
		// A range is appended only when both chapter texts exist; for start A and end B the title
		// reads Book(A-B), and when they match ignoring case it reads Book(A).
		if(startChapterText!=null&&buyRecord.getEndChapterText()!=null){
			sb.append("("+startChapterText);
			if(!endChapterText.equalsIgnoreCase(startChapterText)){
				sb.append("-"+endChapterText);
			}
			sb.append(")");
		}

		bookTitleView.setText(sb.toString());


	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindRecord();
	}

	@Override
	protected void onDestroy() {

	}
}
