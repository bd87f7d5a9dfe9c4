/*
 * Shows one saved note: the quoted text, an optional remark, the creation time and a share area.
 * Binding reads a PageInfoPositionRecord. A tap on the share area marks the record with click type
 * 1 and reports the row through notifyStateChanged so the owner can act on it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.PageInfoPositionRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserNotesDetailHolder extends BaseItemViewHolder implements View.OnClickListener {

	TextView contentView;
	TextView noteView;
	TextView dateView;
	RelativeLayout shareLayout;

	public UserNotesDetailHolder(View itemView, Context paramContext) {
		super(itemView, paramContext);
	}

	@Override
	protected void bindItem() {
		bindRecord();
	}

	@Override
	protected void initViews(View itemView) {

		contentView = (TextView) find(R.id.item_user_notes_detail_list_content);
		noteView = (TextView) find(R.id.item_user_notes_detail_list_note);
		dateView = (TextView) find(R.id.item_user_notes_detail_list_date);
		shareLayout = (RelativeLayout) find(R.id.item_user_notes_detail_list_share);
		shareLayout.setOnClickListener(this);
	}

	private void bindRecord() {
		PageInfoPositionRecord record = getItem().getData();
		// Action type 1 shows the remark line with its text, and any other type hides it.
		if (record.getActionType() == 1) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(String.format("注:\t%s", record.getRemarksText()));
		} else {
			noteView.setVisibility(View.GONE);
		}
		String contentStr = record.getOriginalText();
		// Each "##p#" marker in the stored text becomes a line break before display.
		contentStr = contentStr.replace("##p#","\n");
		contentView.setText(contentStr);

		// The creation time is passed to new Date as epoch milliseconds and shown in local time to
		// the minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(record.getCreateTime());
		dateView.setText(sdf.format(date));

	}

	@Override
	public void onClick(View v) {
		PageInfoPositionRecord record = getItem().getData();
		if (v == shareLayout) {
			record.setClickType(1);
		}
		// Only a nonzero click type reaches notifyStateChanged, which receives the whole item view
		// and the position rather than the tapped view.
		if (record.getClickType() != 0) {
			getItem().notifyStateChanged(getItemView(), position);
		}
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
}
