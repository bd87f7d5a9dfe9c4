package com.baoyz.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

    @Test
    public void swipeOpensMenuAndReportsItsButton() {
        SwipeMenuListView list = new SwipeMenuListView(RuntimeEnvironment.getApplication());
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(RuntimeEnvironment.getApplication());
                delete.g(120);
                delete.b(new ColorDrawable(0xFFEF6262));
                delete.a("删除");
                delete.c(0xFFFFFFFF);
                delete.b(17);
                menu.a(delete);
            }
        });
        final int[] reported = {-1, -1};
        final SwipeMenu[] reportedMenu = {null};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                reported[0] = position;
                reported[1] = index;
                reportedMenu[0] = menu;
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 330, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 250, y, 0));

        View content = row.getChildAt(0);
        ViewGroup menuView = (ViewGroup) row.getChildAt(1);
        assertEquals(-120, content.getLeft());
        assertEquals(360, menuView.getLeft());
        TextView button = (TextView) menuView.getChildAt(0);
        assertEquals("删除", button.getText().toString());
        button.performClick();
        assertEquals(1, reported[0]);
        assertEquals(0, reported[1]);
        assertEquals(1, reportedMenu[0].b().size());
        // returning false closes the row again
        assertEquals(0, content.getLeft());
        assertSame(row, list.getChildAt(1));
    }
}
