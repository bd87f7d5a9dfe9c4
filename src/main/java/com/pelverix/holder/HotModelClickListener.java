/*
 * Callback for a click on an item, giving the view, its position and the HotModelByTag it shows.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.HotModelByTag;

public interface HotModelClickListener {

    void onItemClick2(View view,int position, HotModelByTag hotModel);

}
