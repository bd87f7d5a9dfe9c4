/*
 * Pager of four guide pages, each a new GuideFragment told its one-based number and the page
 * total.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.GuideFragment;

public class FragmentGuideAdapter extends FragmentPagerAdapter {

	public FragmentGuideAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		GuideFragment guideFragment = new GuideFragment();
		Bundle bundle = new Bundle();
		// Position 0 becomes index 1 of total_count 4.
		bundle.putInt("index", position + 1);
		bundle.putInt("total_count", getCount());
		guideFragment.setArguments(bundle);
		return guideFragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

}
