/*
 * Pager of four public special book list pages, Hot, Favourited, Exceptional and New, each a
 * SpecialBookListFragment built once in the constructor.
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

public class FragmentSpecialBookListAdapterNew extends FragmentPagerAdapter {

    private SourceType[] sourceTypes = new SourceType[]{SourceType.Hot, SourceType.Favourited, SourceType.Exceptional, SourceType.New};
    private List<SpecialBookListFragment> fragments;

    public FragmentSpecialBookListAdapterNew(FragmentManager fm) {
        super(fm);

        if (fragments == null) {
            fragments = new ArrayList<>(4);
        }

        // The bound 4 matches the length of sourceTypes, so adding a type means changing both.
        // Each bundle carries the enum name as search_type, is_mine false and the page index.
        for (int i = 0; i < 4; i++) {
            SpecialBookListFragment fragment = new SpecialBookListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("search_type", sourceTypes[i].name());
            bundle.putBoolean("is_mine", false);
            bundle.putInt("page_index", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments == null || fragments.size() == 0 ? null : fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
