/*
 * Image target for Universal Image Loader that reports a fixed decode size. A positive width or
 * height given at construction replaces the size read from the ImageView; zero or negative values
 * fall back to the view's own size.
 */
package com.pelverix.cartoon;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CartoonImageSize extends ImageViewAware {

    private int customWidth;
    private int customHeight;

    public CartoonImageSize(ImageView imageView, int width, int height) {
        this(imageView, false);
        this.customWidth = width;
        this.customHeight = height;
    }

    private CartoonImageSize(ImageView imageView, boolean picksTill) {
        super(imageView, picksTill);
    }

    @Override
    public int getWidth() {
        return this.customWidth > 0 ? this.customWidth : super.getWidth();
    }

    @Override
    public int getHeight() {
        return this.customHeight > 0 ? this.customHeight : super.getHeight();
    }

}
