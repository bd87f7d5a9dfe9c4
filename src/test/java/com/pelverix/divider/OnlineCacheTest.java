package com.pelverix.divider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The divider decoration of the WrapRecyclerView lists. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCacheTest {

    /** In a vertical grid the cells of a row stand as far apart as the vertical divider is wide, though the row divider differs. */
    @Test
    public void gridColumnsAreOneVerticalDividerApart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrapRecyclerView list = new WrapRecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        list.addItemDecoration(new OnlineCache(list, new ColorDrawable(0xFF000000), new ColorDrawable(0xFF000000), 10, 9));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) {
            assertEquals("after column " + i, 10, list.getChildAt(i + 1).getLeft() - list.getChildAt(i).getRight());
        }
    }
}
