/*
 * Renders the first page of PDF files into bitmaps through a native PDF class, and lists or counts
 * the PDF files in a book's directory. One lazily created instance holds a queue of weak maps used
 * as a document cache; openPdf checks it with findCachedPdf and hands valid new documents to
 * addCache. renderFirstPage opens a file, sizes the page with computeScale and passes the
 * resulting zoom and pixel size to renderBitmap. Those three methods synchronize on the single
 * instance, so only one runs at a time.
 */
package com.pelverix.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.solnevik.natize.PDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PdfPageRenderer {

    private static PdfPageRenderer instance;

    // 原始zoom值
    private static int baseZoom = 1000;

    private static final String LOG_TAG = "PDFContentProvider";

    /**
     * Each element is a WeakHashMap keyed by file path; the queue runs oldest first, which
     * trimCache relies on when it polls the head.
     */
    private ConcurrentLinkedQueue<WeakHashMap<String, PDF>> pageCaches = new ConcurrentLinkedQueue<WeakHashMap<String, PDF>>();

    /**
     * Appends one new map to the tail of the queue for a non-null pdf; returns true in every case.
     */
    public boolean addCache(String fileName, PDF pdf) {
        if (pdf != null) {
            pageCaches.add(new WeakHashMap<String, PDF>());
        }
        return true;
    }

    public boolean trimCache() {
        // Drops at most one map per call, the oldest, and only once more than MAX_CACHED_DOCUMENTS
        // maps are held; with 5 held, one call leaves 4.
        if (pageCaches.size() > MAX_CACHED_DOCUMENTS) {
            pageCaches.poll().clear();
        }
        return true;
    }

    // 查找缓存
    public PDF findCachedPdf(String path) {
        // Scans maps oldest first and returns the first match, or null when no map holds the path.
        Iterator<WeakHashMap<String, PDF>> it = pageCaches.iterator();
        while (it.hasNext()) {
            WeakHashMap<String, PDF> pageCache = it.next();
            if (pageCache != null && pageCache.get(path) != null) {
                return pageCache.get(path);
            }
        }
        return null;
    }

    public static synchronized PdfPageRenderer getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new PdfPageRenderer();
        }
        return instance;
    }

    static {
        // Loads the native library once, at class initialization, before any instance can be
        // created.
        System.loadLibrary("ylpdf");

    }

    /**
     * Private, so getInstance is the only way to obtain the renderer.
     */
    private PdfPageRenderer() {
    }

    private synchronized PDF openPdf(String path) {
        // A missing file leaves pdf null through the catch; a document that opens but reports
        // itself invalid is also turned into null and is not cached.
        PDF pdf = findCachedPdf(path);
        if (pdf == null) {
            try {
                pdf = new PDF(new File(path), 1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (pdf == null || !pdf.isValid()) {
                pdf = null;
            } else {
                addCache(path, pdf);
            }
        }
        return pdf;
    }

    public synchronized Bitmap renderBitmap(PDF pdf, int zoom, int width, int height) {
        Bitmap bitmap = null;
        Log.v(LOG_TAG, "getBitmapFromPdfFile:" + pdf.mFileName);
        if (pdf == null || !pdf.isValid()) {
            return null;
        }
        // Only page 0 is rendered, at the given zoom, into a pixel array that createBitmap then
        // reads as width by height.
        int[] pixels = pdf.renderPage(0, zoom, 0, 0, 0,
                false, false, new PDF.Size(width, height));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // RGB_565 stores no alpha and uses two bytes per pixel.
                bitmap = Bitmap.createBitmap(pixels, width, height,
                        Bitmap.Config.RGB_565);
            } else {
                bitmap = Bitmap.createBitmap(pixels, width, height,
                        Bitmap.Config.RGB_565);

            }
        } catch (OutOfMemoryError oomError) {
            // On OutOfMemoryError the trace is printed and bitmap stays null, so the method
            // returns null.
            oomError.printStackTrace();
        }
        Log.v(LOG_TAG, "getBitmapFromPdfFile:END:" + pdf.mFileName);
        return bitmap;
    }

    public synchronized Bitmap renderFirstPage(String path) {
        PDF pdf = openPdf(path);
        if (pdf == null) {
            return null;
        }
        PDF.Size size = new PDF.Size();
        // Fills the size of page 0 in place.
        pdf.getPageSize(0, size);
        float scale = computeScale(size);
        // Zoom grows linearly from baseZoom: a scale of 0.833 gives zoom 833, and the bitmap keeps
        // the page's aspect ratio at the scaled size.
        int zoom = (int) (baseZoom * scale);
        Log.e("zoom---------------->", "" + zoom);
        return renderBitmap(pdf, zoom, (int) (size.width * scale),
                (int) (size.height * scale));
    }

    // 按页面面积计算缩放比例，限制在0.5到1.5之间
    private float computeScale(PDF.Size screnSize) {
        // Aims at an area of about 400000 pixels: a 600 by 800 page (480000) gives 0.833; 400 by
        // 500 gives 2.0, capped to 1.5; 1000 by 1000 gives 0.4, raised to 0.5. A zero area yields
        // infinity under float division, which the cap turns into 1.5.
        float baseWidth = (float) screnSize.width;
        float baseHeight = (float) screnSize.height;
        float base = 400000.0f;
        float old = base / (baseWidth * baseHeight);
        float scale = old;
        if (scale > 1.5)
            scale = 1.5f;
        else if (scale < 0.5) {
            scale = 0.5f;
        }
        return scale;
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the queue when the renderer is collected; unlike releaseCaches it does not call
        // finalize on the cached documents.
        if (pageCaches != null)
            pageCaches.clear();
    }

    public int countPdfFiles(Book book) {
        int re = 0;
        String path = PathUtil.getBookDir(book);
        File file = new File(path);
        if (file.isDirectory()) {
            String[] files = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filepath) {
                    // Any name ending in "pdf" in any case matches, with no dot required, so
                    // "a.PDF" and "mypdf" both count.
                    return filepath.toLowerCase().endsWith(
                            "pdf");
                }
            });
            // Returns 0 when the path is not a directory or the listing comes back null.
            if (files != null && files.length != 0) {
                re = files.length;
            }
        }
        return re;
    }

    public List<String> listPdfFiles(Book book) {
        List<String> result = null;
        String path = PathUtil.getBookDir(book);
        File file = new File(path);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filepath) {
                return filepath.toLowerCase().endsWith("pdf");
            }
        };
        if (file != null) {
            // A path that is not a directory gives null rather than an empty list.
            if (file.isDirectory()) {
                result = new ArrayList<String>();
                for (String name : Arrays.asList(file.list(filter))) {
                    result.add(path + "/" + name);
                }
                // Full paths joined with "/" sort as plain strings, so ".../10.pdf" comes before
                // ".../2.pdf".
                Collections.sort(result);
            }
        }
        return result;
    }

    /**
     * Threshold that trimCache compares the queue size against.
     */
    public static final int MAX_CACHED_DOCUMENTS = 3;

    public void releaseCaches() {
        if (pageCaches != null) {
            Iterator<WeakHashMap<String, PDF>> it = pageCaches.iterator();
            while (it.hasNext()) {
                WeakHashMap<String, PDF> pageCache = it.next();
                for (String key : pageCache.keySet()) {
                    // Calls each cached document's finalize explicitly; the queue is emptied
                    // afterwards.
                    pageCache.get(key).finalize();
                }
            }
            pageCaches.clear();
        }
    }
}
