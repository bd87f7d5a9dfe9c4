// Stand-in for com.solnevik.natize.PDF, the device's native PDF renderer ("ylpdf"), which is not rebuilt here
// (plain): every document reports itself not valid, so callers show nothing rather than a wrong page.
package com.solnevik.natize;

import java.io.File;
import java.io.FileNotFoundException;

public class PDF {

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public String mFileName;

    public PDF(File file, int box) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        mFileName = file.getPath();
    }

    /** No native renderer: no document can be opened. */
    public boolean isValid() {
        return false;
    }

    public int getPageSize(int page, Size size) {
        size.width = 0;
        size.height = 0;
        return -1;
    }

    /** Blank (white) pixels of the requested size. */
    public int[] renderPage(int page, int zoom, int left, int top, int rotation, boolean gray, boolean skipImages,
            Size size) {
        int[] pixels = new int[size.width * size.height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        return pixels;
    }

    /** Frees the native document; there is none here. */
    @Override
    public void finalize() {
    }
}
