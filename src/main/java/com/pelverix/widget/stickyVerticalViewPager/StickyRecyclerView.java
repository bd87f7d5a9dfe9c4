/*
 * A FamiliarRecyclerView that reports whether its content sits at the top or bottom edge, judged
 * from the first or last attached child, and can jump back to the first item. Both checks return
 * false when no adapter is set.
 */
package com.pelverix.widget.stickyVerticalViewPager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

public class StickyRecyclerView extends FamiliarRecyclerView
        implements StickyChildView {
    public StickyRecyclerView(Context context) {
        super(context);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ready only when the first attached child is adapter item 0 or has no position, and its top
     * is not above 0. An empty adapter counts as ready, but a non-empty adapter with no children
     * does not. For example, item 0 with top -12 gives false.
     */
    @Override
    public boolean isReadyForPullDown() {
        RecyclerView.Adapter adapter=getAdapter();
        if(adapter!=null){
            if(adapter.getItemCount()<=0){
                return true;
            }
            View mostTop=this.getChildAt(0);
            if(mostTop!=null){
                int pos=getChildAdapterPosition(mostTop);
                if(pos>0){
                    return false;
                }else{
                    if(mostTop.getTop()<0){
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ready only when the adapter has items and the last attached child is the last item, with its
     * bottom inside the view's height; for example, 20 items with the last child at position 19
     * and bottom 610 in a 600-pixel view give false.
     */
    @Override
    public boolean isReadyForPullUp() {
        RecyclerView.Adapter adapter=getAdapter();
        if(adapter!=null){
            if(adapter.getItemCount()<=0){
                return false;
            }
            int childCount= getChildCount();
            if(childCount>0){
                View mostBottom=this.getChildAt(childCount-1);
                if(mostBottom!=null){
                    int pos=getChildAdapterPosition(mostBottom);
                    if(pos<adapter.getItemCount()-1){
                        return false;
                    }
                    if(mostBottom.getBottom()>getHeight()){
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jumps to the first item without animation.
     */
    @Override
    public void scrollToHead() {
        scrollToPosition(0);
    }
}
