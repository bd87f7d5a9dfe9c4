/*
 * Two-page pager of book club comment lists: a BookClubCommentFragment at position 0 and its
 * BookClubCommentFragmentChild subclass at position 1. Each page is given its tab title through
 * the "tab_name" argument.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.fragment.BookClubCommentFragmentChild;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookClubSpecialAdapterNew extends FragmentPagerAdapter {



    private List<BookClubCommentFragment> fragments;

    public FragmentBookClubSpecialAdapterNew(FragmentManager fm, int[] specialTitle) {
        super(fm);
        if(fragments==null){
            fragments=new ArrayList<>();
        }
        for(int i=0;i<2;i++){
            BookClubCommentFragment fragment;
            if (i == 0) {
                fragment = new BookClubCommentFragment();
            } else {
                fragment = new BookClubCommentFragmentChild();
            }

            Bundle bundle=new Bundle();
            // specialTitle must hold at least two entries; entry i becomes page i's tab_name.
            bundle.putInt("tab_name",specialTitle[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);

        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragments==null||fragments.size()==0?null:fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    public List<BookClubCommentFragment> getFragments() {
        // Returns the adapter's own list, so callers reach the same fragment instances the pager
        // shows.
        return fragments;
    }
}
