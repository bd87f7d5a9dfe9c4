/*
 * Pager of the user's own special book lists, with one SpecialBookListFragment per source type:
 * collected at page 0 and created at page 1. The fragments are built once and reused by getItem.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.enums.SourceType;
import com.pelverix.fragment.SpecialBookListFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentSpecialBookListAdapter extends FragmentPagerAdapter {

	private final SourceType[] sourceTypes=new SourceType[] {SourceType.Collect,  SourceType.Create, };
	
	private List<SpecialBookListFragment> fragments;
	
	public FragmentSpecialBookListAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		fragments=new ArrayList<SpecialBookListFragment>();
		// The page count follows the sourceTypes array; each bundle carries the type's enum name
		// as search_type, is_mine true and the page index.
		for (int i = 0, fragmentCount = sourceTypes.length; i < fragmentCount; i++) {
			SpecialBookListFragment fragment=new SpecialBookListFragment();
			Bundle bundle=new Bundle();
			bundle.putString("search_type", sourceTypes[i].name());
			bundle.putBoolean("is_mine", true);
			bundle.putInt("page_index", i);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments==null||fragments.size()==0?null:fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments==null?0:fragments.size();
	}
}
