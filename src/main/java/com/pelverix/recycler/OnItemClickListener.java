/*
 * Callback for a click on a row, given its view and position.
 */
package com.pelverix.recycler;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View view, int position);
}
