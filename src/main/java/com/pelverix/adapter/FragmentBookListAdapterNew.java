/*
 * Pager of BookListFragment pages for one category, where each page is a search type index. The
 * all-categories mode adds a fifth page and turns on tag info.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.Category;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookListAdapterNew extends FragmentPagerAdapter {

    private List<BookListFragment> fragments;
    private Category category;
    private boolean isAll = false;

    public FragmentBookListAdapterNew(FragmentManager fm, int cateId, boolean isAll) {
        super(fm);
        fragments = new ArrayList<>();
        this.isAll = isAll;
        // Only the id is set, and this one Category object goes into every page's bundle under
        // "data".
        category = new Category();
        category.setId(cateId);
        initFragments();
    }

    private void initFragments() {
        // isAll gives search types 0 to 4 with isAll true in each bundle; otherwise search types 0
        // to 3 with isAll false.
        if (isAll) {
            for (int i = 0; i < 5; i++) {
                addFragment(i, true);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                addFragment(i, false);
            }
        }

    }

    private void addFragment(int searchType, boolean showTagInfo) {
        BookListFragment fragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", category);
        bundle.putInt("search_type", searchType);
        bundle.putBoolean("isAll", showTagInfo);

        fragment.setArguments(bundle);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
