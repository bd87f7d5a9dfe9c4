package com.pelverix.model.temp;

import com.pelverix.model.bookdetail.BookItem;

/**
 * A book as the newer endpoints send it; toBook() makes the app's Book.
 */
public class TempBook extends BookItem {
}
