/*
 * An inflater factory that swaps plain TextView tags for FCustomTextView.
 */
package com.pelverix.widget.traditional;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutInflaterFactory implements LayoutInflater.Factory{
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This matches only the bare tag name; returning null lets the inflater create every other
        // view in the normal way.
        if (name.equals("TextView"))
          return new FCustomTextView(context, attrs);
        return null;
    }
}
