package com.pelverix.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider decoration of a list: reserves the divider space around each row and draws the dividers.
 */
public interface ReadDateFile {

	/**
	 * Called for each row before layout; the rect's edges are the space kept free around that row
	 * for the divider.
	 */
	void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

	void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);
}
