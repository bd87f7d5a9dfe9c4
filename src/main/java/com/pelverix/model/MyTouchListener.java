/*
 * Callback interface whose onMyTouch takes a MotionEvent and returns a boolean.
 */
package com.pelverix.model;

import android.view.MotionEvent;

public interface MyTouchListener {
	
	 boolean onMyTouch(MotionEvent event);
			
}
