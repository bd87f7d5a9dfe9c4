/*
 * Two-page pager whose fragments are built once in the constructor: my comments at position 0 and
 * my replies at position 1.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.BookClubMyCommentFragmentNew;
import com.pelverix.fragment.BookClubMyReplayFragmentNew;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookClubMyCommentAdapter extends FragmentPagerAdapter {


    private List<SuperFragment> fragments=new ArrayList<>();

    public FragmentBookClubMyCommentAdapter(FragmentManager fm) {
        super(fm);
        for (int i=0;i<2;i++){
            fragments.add(i==0?new BookClubMyCommentFragmentNew():new BookClubMyReplayFragmentNew());
        }

    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored instance rather than a new one; only positions 0 and 1 exist.
        return fragments==null||fragments.size()==0?null:fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }
}
