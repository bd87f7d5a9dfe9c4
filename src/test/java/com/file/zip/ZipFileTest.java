package com.file.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipOutputStream;

public class ZipFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsGbkNamedEntry() throws Exception {
        File f = tmp.newFile("book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f), Charset.forName("GBK"))) {
            out.putNextEntry(new java.util.zip.ZipEntry("小说/第一章.txt"));
            out.write("正文".getBytes("UTF-8"));
            out.closeEntry();
        }
        ZipFile zip = new ZipFile(f, "GBK");
        Enumeration<?> entries = zip.getEntries();
        ZipEntry entry = (ZipEntry) entries.nextElement();
        assertEquals("小说/第一章.txt", entry.getName());
        assertFalse(entry.isDirectory());
        try (InputStream in = zip.getInputStream(entry)) {
            assertEquals("正文", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
