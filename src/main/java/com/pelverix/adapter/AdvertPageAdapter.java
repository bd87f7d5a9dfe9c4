/*
 * Pager adapter that makes a new AdvertFragment for each page of an advert list, repeating the
 * list endlessly when it has two or more items.
 */
package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.ui.adapter.BaseTabStatePagerAdapter;
import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;

import java.util.List;

public class AdvertPageAdapter extends BaseTabStatePagerAdapter {


    private List<AdvertLocationItem> adverts=null;

    public AdvertPageAdapter(FragmentManager fm, List<AdvertLocationItem> adverts) {
        super(fm);
        this.adverts=adverts;
    }

    @Override
    public int getPageImageResourceId(int position) {
        return 0;
    }

    @Override
    public int getPageBackgroupResourceId(int position) {
        return 0;
    }

    @Override
    public Fragment getItem(int i) {
        // Positions run up to Integer.MAX_VALUE and wrap onto the list: with 3 adverts, position 7
        // shows item 7 % 3 = 1.
        int index=i%adverts.size();
        AdvertFragment f=new AdvertFragment();
        f.setAdvertItem(adverts.get(index));
        return f;
    }

    @Override
    public int getCount() {
        // Zero pages for a null or empty list, one page for a single item, and an effectively
        // endless count otherwise.
        int v= Integer.MAX_VALUE;
        if(adverts==null||adverts.size()==0){
            v=0;
        } else if(adverts.size()==1){
            v=1;
        }
        return v;
    }



}
