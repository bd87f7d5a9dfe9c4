/*
 * Builds a folder cover bitmap for a book group by drawing up to four book covers into a 2x2 grid.
 * run calls createCover, which starts from a folder drawable and asks BookDao for the group's
 * books, then reverses their order. For each book it loads a cover file, or a default drawable
 * chosen by book type, and drawCell scales it into one quadrant and recycles it. Quadrants left
 * over, up to the book count, get a generic default, and a light border is drawn around the image.
 * The width is given and the height is derived from it.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ScreenUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class BookCoverCompositeTask extends BaseTask {
    @Inject
    BookDao bookDao;
    @Inject
    BookGroupDao shelfDao;
    private Context context;

    public BookCoverCompositeTask(Context context, int groupId, int coverWidth) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.coverWidth = coverWidth;
        // The height is 1.3 times the width, rounded; for example, a width of 200 gives a height
        // of 260.
        this.coverHeight = Math.round(coverWidth * 1.3f);
    }

    private int groupId;
    private final int coverWidth;
    private final int coverHeight;

    @Override
    protected Object run() throws Exception {
        return createCover();
    }

    protected Bitmap createCover() throws Exception {
        // The folder drawable is the result whenever the book lookup throws or finds no books;
        // otherwise it is replaced by the composed bitmap.
        Bitmap resultBitmap = loadDefaultCover(context, R.drawable.bookfolder);
        List<Book> bks = null;
        try {
            bks = bookDao.findBooksByGroup(groupId, shelfDao.getGroupIdKeys());
        } catch (Exception e) {
            return resultBitmap;
        }
        if (bks == null || bks.size() == 0) {
            return resultBitmap;
        }
        try {
            // Reversing the list means the books at the end of the DAO's list fill the first
            // cells; if reversing throws, the original order is used.
            Collections.reverse(bks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RGB_565 has no alpha channel, so the canvas is painted white before any cells are drawn.
        resultBitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = createPaint();
        // drawIndex is the 1-based cell number and advances only after a bitmap is actually drawn,
        // so a book with no usable bitmap leaves no gap in the grid.
        int drawIndex = 1;
        for (Book book : bks) {
            if (drawIndex > 4) {
                break;
            }
            String bookCoverPath = PathUtil.getBookCoverPath(book);
            Bitmap bitmap = null;
            // The primary cover path is tried first and the SD path only when the primary file is
            // missing; a missing file or a failed decode leaves bitmap null.
            if (!IOUtil.fileExist(bookCoverPath)) {
                String sdBookCoverPath = PathUtil.getSdBookCoverPath(book);
                if (IOUtil.fileExist(sdBookCoverPath)) {
                    bitmap = loadFileBitmap(sdBookCoverPath);
                }
            } else {
                bitmap = loadFileBitmap(bookCoverPath);
            }
            // With no cover file, a default drawable is picked by book type; PDF and PDFV2 share
            // one image, and unlisted types use the generic book icon.
            if (bitmap == null) {
                if (book.getBookType() == Book.BookType.TXT) {
                    bitmap = loadDefaultCover(context, R.drawable.cover_default_txt);
                } else if (book.getBookType() == Book.BookType.EPUB) {
                    bitmap = loadDefaultCover(context, R.drawable.cover_default_epub);
                } else if ((book.getBookType() == Book.BookType.PDF || book.getBookType() == Book.BookType.PDFV2)) {
                    bitmap = loadDefaultCover(context, R.drawable.cover_default_pdf);
                } else if (book.getBookType() == Book.BookType.EBK2) {
                    bitmap = loadDefaultCover(context, R.drawable.cover_default_ebk2);
                } else if (book.getBookType() == Book.BookType.UMD) {
                    bitmap = loadDefaultCover(context, R.drawable.cover_default_umd);
                } else {
                    bitmap = loadDefaultCover(context, R.drawable.ic_book_default);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                drawCell(canvas, bitmap, drawIndex, paint);
                drawIndex++;
            }
        }
        // Cells from drawIndex up to min(4, book count) get the generic default. For example, with
        // 3 books where one yields no bitmap, drawIndex ends at 3 and fillCount is 3, so cell 3 is
        // filled; with 2 books both drawn, drawIndex is 3 and the loop does not run.
        int fillCount = Math.min(4, bks.size());
        if (drawIndex < 4) {
            Bitmap defBitmap = loadDefaultCover(context, R.drawable.ic_book_default);
            for (int i = drawIndex; i <= fillCount; i++) {
                drawCell(canvas, defBitmap, i, paint);
            }
        }
        drawGrid(canvas);
        return resultBitmap;
    }

    /**
     * Dithering and bitmap filtering smooth the covers when they are scaled down into the cells.
     */
    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    private void drawGrid(Canvas canvas) {
        // Four segments given as x0, y0, x1, y1: top, left, right and bottom edges.
        float[] linePts = new float[]{
                0, 0, coverWidth, 0,
                0, 0, 0, coverHeight,
                coverWidth, 0, coverWidth, coverHeight,
                0, coverHeight, coverWidth, coverHeight
        };
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e5e5e5"));
        paint.setStrokeWidth(2);
        canvas.drawLines(linePts, paint);
    }

    /**
     * Padding is 4dp in pixels, so each cell has one padding at the outer edges and one padding
     * between cells, split half per side. For example, at 200x260 with padding 8, cell 1 is
     * (8,8)-(96,126) and cell 4 is (104,134)-(192,252).
     */
    private void drawCell(Canvas canvas, Bitmap bitmap, int cellIndex, Paint paint) {
        int padding = ScreenUtil.dip2px(getContext(), 4);
        int half = padding / 2;
        Rect rect = null;
        if (cellIndex == 1) {
            rect = new Rect(padding, padding, coverWidth / 2 - half, coverHeight / 2 - half);
        } else if (cellIndex == 2) {
            rect = new Rect(coverWidth / 2 + half, padding, coverWidth - padding, coverHeight / 2 - half);
        } else if (cellIndex == 3) {
            rect = new Rect(padding, coverHeight / 2 + half, coverWidth / 2 - half, coverHeight - padding);
        } else if (cellIndex == 4) {
            rect = new Rect(coverWidth / 2 + half, coverHeight / 2 + half, coverWidth - padding, coverHeight - padding);
        }
        // A bitmap that was already recycled, such as the single default reused by the fill loop
        // after its first cell, is replaced by a fresh decode.
        if (bitmap.isRecycled()) {
            bitmap = loadDefaultCover(context, R.drawable.ic_book_default);
        }
        if (rect != null) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
        // The bitmap is recycled after drawing, so callers must not use it again.
        bitmap.recycle();
    }

    /**
     * Uses the same four-cell layout with fixed pixel margins: the map is iterated in ascending
     * key order, each bitmap is recycled, the map is cleared, and a translucent border is drawn.
     */
    private Bitmap composeCover(TreeMap<Integer, Bitmap> covers) {
        Bitmap resultBitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = null;
        for (Integer v : covers.keySet()) {
            Bitmap bitmap = covers.get(v);
            if (v == 1) {
                src = new Rect(4, 4, coverWidth / 2 - 2, coverHeight / 2 - 2);
            } else if (v == 2) {
                src = new Rect(coverWidth / 2 + 2, 4, coverWidth - 4, coverHeight / 2 - 2);
            } else if (v == 3) {
                src = new Rect(4, coverHeight / 2 + 2, coverWidth / 2 - 2, coverHeight - 4);
            } else if (v == 4) {
                src = new Rect(coverWidth / 2 + 2, coverHeight / 2 + 2, coverWidth - 4, coverHeight - 4);
            }
            if (bitmap.isRecycled()) {
                bitmap = loadDefaultCover(context, R.drawable.ic_book_default);
            }
            if (src != null) {
                canvas.drawBitmap(bitmap, null, src, paint);
            }
            bitmap.recycle();
        }
        covers.clear();
        float[] linePts = new float[]{
                0, 0, coverWidth, 0,
                0, 0, 0, coverHeight,
                coverWidth, 0, coverWidth, coverHeight,
                0, coverHeight, coverWidth, coverHeight
        };
        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#80eeeeee"));
        paint1.setStrokeWidth(2);
        canvas.drawLines(linePts, paint1);
        return resultBitmap;
    }

    /**
     * Returns null when the file cannot be opened or decoded; the exception is only printed.
     */
    private Bitmap loadFileBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes a raw resource as RGB_565, the same format as the composed canvas.
     */
    private Bitmap loadDefaultCover(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    public int getGroupId() {
        return groupId;
    }
}
