/*
 * Fragment pager adapter with exactly two pages, both created once in the constructor: index 0 is
 * a UserUploadListFragment and index 1 is a UserUploadWaitFragment.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.UserUploadListFragment;
import com.pelverix.fragment.UserUploadWaitFragment;

import java.util.ArrayList;
import java.util.List;

public class UserUploadAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public UserUploadAdapter(FragmentManager fm) {
        super(fm);
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        // The loop index decides the page type, so list order fixes page order, and nothing else
        // adds to the list, so getCount returns 2.
        for (int i = 0; i < 2; i++) {
            SuperFragment fragment = null;
            if (i == 0) {
                fragment = new UserUploadListFragment();
            } else {
                fragment = new UserUploadWaitFragment();
            }
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int i) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        // An index other than 0 or 1 makes List.get throw IndexOutOfBoundsException.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
