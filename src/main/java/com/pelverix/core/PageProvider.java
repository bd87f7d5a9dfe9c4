/*
 * Abstracts a paged source: a page count and a bitmap for each page index.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

public interface PageProvider {

	int getPageCount();

	Bitmap getPageBitmap(int pageIndex);

}
