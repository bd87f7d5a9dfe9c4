/*
 * Callback for a long press on a row; returning true consumes it.
 */
package com.pelverix.recycler;

import android.view.View;

public interface OnItemLongClickListener {
	boolean onItemLongClick(View view, int position);
}
