// Stand-in for com.file.zip.ZipFile (a zip library with a chosen name charset, not served): reads an archive
// with java.util.zip, decoding entry names in the given charset (e.g. "GBK" for archives made on Chinese Windows).
package com.file.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

public class ZipFile {

    private final java.util.zip.ZipFile zip;

    public ZipFile(File file, String encoding) throws IOException {
        zip = new java.util.zip.ZipFile(file, Charset.forName(encoding));
        // Names are decoded lazily; decode them all now so a wrong charset fails here, where the
        // caller can still try another one.
        Enumeration<? extends java.util.zip.ZipEntry> en = zip.entries();
        try {
            while (en.hasMoreElements()) {
                en.nextElement();
            }
        } catch (IllegalArgumentException e) {
            zip.close();
            throw new IOException("entry names are not " + encoding, e);
        }
    }

    public Enumeration<ZipEntry> getEntries() {
        final Enumeration<? extends java.util.zip.ZipEntry> en = zip.entries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return en.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                return new ZipEntry(en.nextElement());
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zip.getInputStream(entry.entry);
    }

    public void close() throws IOException {
        zip.close();
    }
}
