/*
 * Callbacks for a swipeable card stack: dismissal by adapter index, exit, empty stack, touch
 * events, animation state.
 */
package com.pelverix.widget.cardview;

import android.view.MotionEvent;

public interface CardSwipeListener
{
	public void onCardDismissed(int adapterIndex);

	public void onCardExited();

	public void onStackEmpty();

	public boolean onTouchDown(MotionEvent event);

	public boolean onTouchMove(MotionEvent event);
	
	public boolean isAnimating();

}
