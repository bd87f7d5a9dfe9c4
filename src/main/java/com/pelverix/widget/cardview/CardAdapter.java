/*
 * Abstract card-stack adapter holding a Context and public swipe, dismiss and rotation settings;
 * subclasses build each card in getView.
 */
package com.pelverix.widget.cardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class CardAdapter
{
	public boolean fastDismissAllowed = true;
	public int swipeDir = 15;
	public int dismissDir = 15;
	public int maxRotation = 8;

	protected Context mContext;

	public CardAdapter(Context ctx)
	{
		mContext = ctx;
	}

	public abstract View getView(View view, ViewGroup parent);

}
