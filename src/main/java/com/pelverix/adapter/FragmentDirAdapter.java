/*
 * Three-tab pager for a book's table of contents, bookmarks and notes, in that order. Each page
 * receives the book and the current chapter index as arguments. The tab icons switch between day
 * and night selectors according to the theme name.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.fragment.FragmentBookmark;
import com.pelverix.fragment.FragmentDir;
import com.pelverix.fragment.FragmentNote;
import com.pelverix.model.Book;

public class FragmentDirAdapter extends BaseTabPagerAdapter {

	private Book book;

	int chapterIndex = 0;

	Context context;

	public FragmentDirAdapter(FragmentManager fragmentManager,
			Book book, Context context, int chapterIndex) {
		super(fragmentManager);
		this.book = book;
		this.context = context;
		this.chapterIndex = chapterIndex;
	}

	@Override
	public int getPageImageResourceId(int position) {
		int resource = 0;
        // The theme is read on every call, so the icons follow whichever theme is active when the
        // tabs are built.
        boolean isNight= app.resource.ThemeManager.getInstance().getThemeName().equals("night");
		if (position == 0) {
			resource = isNight ? R.drawable.ic_dir_new_dir_night_selector
					: R.drawable.ic_dir_new_dir_day_selector;
		} else if (position == 1) {
			resource = isNight ? R.drawable.ic_dir_new_mark_night_selector
					: R.drawable.ic_dir_new_mark_day_selector;
		} else if (position == 2) {
			resource = isNight ? R.drawable.ic_dir_new_note_night_selector
					: R.drawable.ic_dir_new_note_day_selector;
		}
		// Positions past 2 give 0.
		return resource;
	}

	@Override
	public int getPageBackgroupResourceId(int position) {
		return 0;
	}
	
	@Override
	public ColorStateList getTextColorStateList() {
		return context.getResources().getColorStateList(R.color.sl_book_dir_radio_group_text_color);
	}

	@Override
	public int[] getImageViewSize() {
		// Icons are 14dp square, converted to pixels for this context.
		return new int[] {ScreenUtil.dip2px(context, 14), ScreenUtil.dip2px(context, 14)};
	}

	@Override
	public Fragment getItem(int position) {
		// Positions must be 0 to 2, matching getCount, because any other position leaves the
		// fragment null.
		com.core.sdk.core.BaseFragment fragment = null;
		if (position == 0)
			fragment = new FragmentDir();
		else if (position == 1)
			fragment = new FragmentBookmark();
		else if (position == 2)
			fragment = new FragmentNote();

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", this.book);
		// Every page receives the same Book under "data" and the same chapter index under
		// "chapter_index".
		bundle.putInt("chapter_index", chapterIndex);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
