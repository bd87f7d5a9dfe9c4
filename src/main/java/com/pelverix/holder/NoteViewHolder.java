/*
 * Binds one reading-note entry: the chapter title, the quoted original text, and a relative
 * creation time when one exists. For notes with action type 1 it also shows a remark line, plus an
 * extra night-styled remark view under the night theme. onRefreshView simply re-runs onBindItem.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.TimeAgoUtil;
import app.resource.ThemeManager;

public class NoteViewHolder extends BaseItemViewHolder {

    //笔记对应的章节标题
    TextView chapterTitleView;

    //笔记对应的原文
    TextView originalTextView;

    //笔记的批注文字
    TextView remarksView;

    //笔记创建的时间
    TextView createTimeView;

    //夜间模式，批注后的纸张图片
    TextView remarksNightView;

    //分割线
    TextView dividerView;

    public NoteViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        chapterTitleView = (TextView) findView(R.id.item_note_chapter_title);
        createTimeView = (TextView) findView(R.id.item_note_create_time);
        originalTextView = (TextView) findView(R.id.item_note_original_text);
        remarksView = (TextView) findView(R.id.item_note_remarks_text);
        remarksNightView = (TextView) findView(R.id.item_note_remarks_text_night);
        dividerView = (TextView) findView(R.id.item_note_divider);
    }

    @Override
    protected void onBindItem() {
        PageInfoPositionRecord position = (PageInfoPositionRecord) getItem().getData();
        chapterTitleView.setText(position.getChapterTitle());
        // Each "##p#" in the stored text is shown as a line break, so "a##p#b" displays as two
        // lines.
        originalTextView.setText(position.getOriginalText().replace("##p#", "\n"));
        long create_time = position.getCreateTime();
        // A creation time of zero or less leaves the time view's existing text unchanged.
        if (create_time > 0) {
            createTimeView.setText(TimeAgoUtil.formatTimeAgo(create_time));
        }
        // The night view is reset to GONE first, so it is visible only for a remark shown under
        // the night theme.
        remarksNightView.setVisibility(View.GONE);
        if (position.getActionType() == 1) {
            remarksView.setVisibility(View.VISIBLE);
            remarksView.setText(String.format("注:  %s", position.getRemarksText()));
            // The theme is matched by its exact name, "night".
            String theme = ThemeManager.getInstance().getThemeName();
            boolean isNightTheme = theme.equals("night");
            if (isNightTheme) {
                remarksNightView.setVisibility(View.VISIBLE);
            }
        } else {
            remarksView.setVisibility(View.GONE);
        }
        if (!position.isShowDivider()) {
            dividerView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        // Releases the main view references when the holder is destroyed.
        chapterTitleView = null;
        originalTextView = null;
        remarksView = null;
        createTimeView = null;
    }
}
