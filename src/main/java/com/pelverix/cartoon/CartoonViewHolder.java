/*
 * Abstract base for cartoon item holders; it only passes construction to AbstractBookItemHolder.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.view.View;
import com.pelverix.holder.AbstractBookItemHolder;


public abstract class CartoonViewHolder extends AbstractBookItemHolder {

    public CartoonViewHolder(View convertView, Context context) {
        super(convertView, context);
    }

}
