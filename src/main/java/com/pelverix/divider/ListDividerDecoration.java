package com.pelverix.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Item decoration that reserves a strip of dividerSize before each content row (top when vertical,
 * left when horizontal) and fills it with a single color. Header and footer positions of a
 * WrapRecyclerView are left out unless the include flags are set.
 */
public class ListDividerDecoration extends
		RecyclerView.ItemDecoration {
	private ColorDrawable divider;
	private int dividerSize;
	private int paddingStart;
	private int paddingEnd;

	public ListDividerDecoration(int color,
			int dividerSize) {
		this.divider = new ColorDrawable(color);
		this.dividerSize = dividerSize;
	}

	public ListDividerDecoration(int color,
			int dividerSize, int paddingStart, int paddingEnd) {
		this.divider = new ColorDrawable(color);
		this.dividerSize = dividerSize;
		this.paddingStart = paddingStart;
		this.paddingEnd = paddingEnd;
	}

	private boolean includeHeader = false;

	public void setIncludeHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	private boolean includeFooter = false;

	public void setIncludeFooter(boolean includeFooter) {
		this.includeFooter = includeFooter;
	}

	 @Override
	 public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	 RecyclerView.State state) {

		 // Adapter position, which includes any header views; it is compared against the header
		 // and footer counts below.
		 int position = parent.getChildAdapterPosition(view);

		 int headerCount = 0;
		 int footerCount = 0;

		 if (parent instanceof WrapRecyclerView) {
		 headerCount = ((WrapRecyclerView) parent).getHeaderViewCount();
		 footerCount = ((WrapRecyclerView) parent).getFooterViewCount();
		 }

		 // Stays 0 when the layout manager is none of the three handled types, and 0 is
		 // OrientationHelper.HORIZONTAL, so such lists are treated as horizontal.
		 int orientation = 0;
		 RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		 if(layoutManager instanceof StaggeredGridLayoutManager){
			 StaggeredGridLayoutManager sgly = (StaggeredGridLayoutManager) layoutManager;
			 orientation= sgly.getOrientation();
		 }else if(layoutManager instanceof GridLayoutManager){
			 GridLayoutManager gglm = (GridLayoutManager) layoutManager;
			 orientation = gglm.getOrientation();
		}else if(layoutManager instanceof LinearLayoutManager){
			LinearLayoutManager lc = (LinearLayoutManager) layoutManager;
			orientation = lc.getOrientation();
		}

		 if(orientation == OrientationHelper.VERTICAL){
			// With includeFooter set, every position gets the offset, headers included, not just
			// the footers.
			if ((position >= headerCount && position < parent.getAdapter()
					 .getItemCount() - footerCount) || includeFooter) {
			 outRect.top = dividerSize ;
			 }
		 }else{
			 if (position >= headerCount && position < parent.getAdapter()
						.getItemCount() - footerCount || includeFooter) {
				 outRect.left = dividerSize ;
				 }
		 }

	 }

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getAdapter() != null) {
			int headerCount = 0;
			int footerCount = 0;
			int contentCount = 0;
			if (parent instanceof WrapRecyclerView) {
				headerCount = ((WrapRecyclerView) parent).getHeaderViewCount();
				footerCount = ((WrapRecyclerView) parent).getFooterViewCount();
				contentCount = parent.getAdapter()
						.getItemCount()
						- headerCount - footerCount;
			} else {
				contentCount = parent.getAdapter()
						.getItemCount();
			}
			// From here contentCount is the exclusive end of the content range in adapter
			// positions. For example, 2 headers and 10 content items give 12, so positions 2
			// through 11 are content.
			contentCount = contentCount+headerCount;
			
			int orientation = 0;
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			if(layoutManager instanceof StaggeredGridLayoutManager){
				StaggeredGridLayoutManager sgly = (StaggeredGridLayoutManager) layoutManager;
				orientation= sgly.getOrientation();
			}else if(layoutManager instanceof GridLayoutManager){
				GridLayoutManager gglm = (GridLayoutManager) layoutManager;
				orientation = gglm.getOrientation();
			}else if(layoutManager instanceof LinearLayoutManager){
				LinearLayoutManager lc = (LinearLayoutManager) layoutManager;
				orientation = lc.getOrientation();
			}
			
			int left = 0, right = 0, top = 0, bottom = 0;
			
			if(orientation == OrientationHelper.VERTICAL){
				//设置分隔线的left, right及div的left, right
				left = parent.getPaddingLeft() + paddingStart;
				right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
			}else{
				//设置分隔线的top, bottom及div的top, bottom
				top = parent.getPaddingTop() + paddingStart;
				bottom = parent.getHeight() - parent.getPaddingBottom() - paddingEnd;
			}

			// 循环列表中的每项，计算分隔线的top, bottow
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				int position = parent.getChildAdapterPosition(child);

				// The first content item (position == headerCount) gets a divider only with
				// includeHeader, so by default nothing is drawn above the first row.
				if ((position > headerCount && position < contentCount)
						|| (position == headerCount && includeHeader)
						|| ((position < headerCount || position >= contentCount) && includeFooter)) {
					if(orientation == OrientationHelper.VERTICAL ){
						RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
								.getLayoutParams();

						int childTop = child.getTop() - layoutParams.topMargin;
						// Subtracting the translation makes the divider follow the child while it
						// is animated.
						childTop -= Math.round(ViewCompat.getTranslationY(child));
						top = childTop;
						
						bottom = top + dividerSize;
						
						divider.setBounds(left, top, right, bottom);
						divider.draw(c);
						
					}else{
						RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
								.getLayoutParams();

						int childRight = child.getRight() + layoutParams.rightMargin;
						right = childRight + dividerSize;
						
						// The strip starts at the child's outer right edge, so in horizontal mode
						// it is drawn after each child, while getItemOffsets reserves space on the
						// left.
						int childLeft = child.getRight() + layoutParams.rightMargin;
						left = childLeft;
						
						divider.setBounds(left, top, right, bottom);
						divider.draw(c);
					}
				}
			}

		}
	}

}
