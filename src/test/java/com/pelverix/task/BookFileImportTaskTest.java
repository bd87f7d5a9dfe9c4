package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;

/**
 * Importing local TXT, EPUB, UMD and MOBI (and plain PalmDoc) files puts them on the shelf (the book table).
 */
@RunWith(RobolectricTestRunner.class)
public class BookFileImportTaskTest {

    @Test
    public void importsTxtEpubUmdAndMobiIntoShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "import");
        dir.mkdirs();
        File txt = write(new File(dir, "a.txt"), "第一章 开始\n正文".getBytes("UTF-8"));
        File epub = epub(new File(dir, "b.epub"));
        File umd = write(new File(dir, "c.umd"), new byte[]{(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde, 0x23, 1, 0, 0});
        File mobi = write(new File(dir, "d.mobi"), mobi("Mobi Title", "Tester", true));
        File lastText = write(new File(dir, "e.mobi"), mobi("Text Last", "Tester", false));
        File palmDoc = write(new File(dir, "f.mobi"), palmDoc("Palm Title"));

        BookFileImportTask task = new BookFileImportTask(app, Arrays.asList(txt, epub, umd, mobi, lastText, palmDoc), null);
        task.importFiles();

        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        assertEquals("txt", bookDao.getBookById(BookFileImporter.buildBookId(txt)).getBookFormat());
        assertEquals("epub", bookDao.getBookById(BookFileImporter.buildBookId(epub)).getBookFormat());
        assertEquals("umd", bookDao.getBookById(BookFileImporter.buildBookId(umd)).getBookFormat());
        List<Book> all = bookDao.getBookDao().queryForAll();
        Book mobiBook = null;
        Book lastTextBook = null;
        Book palmDocBook = null;
        for (Book b : all) {
            if ("Mobi Title".equals(b.getBookTitle())) {
                mobiBook = b;
            } else if ("Text Last".equals(b.getBookTitle())) {
                lastTextBook = b;
            } else if ("Palm Title".equals(b.getBookTitle())) {
                palmDocBook = b;
            }
        }
        assertNotNull(mobiBook);
        assertEquals("Tester", mobiBook.getBookAuthor());
        assertNotNull(lastTextBook); // its text record is the file's last: it ends at the end of the file
        assertNotNull(palmDocBook); // a plain PalmDoc file, titled by its database name
    }

    private static File write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private static File epub(File f) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>B</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
                {"c1.html", "<html><body><p>正文</p></body></html>"}};
        for (String[] e : entries) {
            zip.putNextEntry(new ZipEntry(e[0]));
            zip.write(e[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return f;
    }

    /**
     * A plain PalmDoc ("TEXtREAd") file: record 0 is the 16-byte PalmDoc header (no compression),
     * record 1 the text; no MOBI header and no record after the text.
     */
    private static byte[] palmDoc(String title) throws Exception {
        byte[] text = new byte[200];
        Arrays.fill(text, (byte) 'a');
        ByteArrayOutputStream fb = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(fb);
        byte[] docName = new byte[32];
        byte[] name = title.getBytes("US-ASCII");
        System.arraycopy(name, 0, docName, 0, name.length);
        f.write(docName);
        f.writeShort(0);
        f.write(new byte[26]);
        f.write("TEXtREAd".getBytes("US-ASCII"));
        f.write(new byte[8]);
        f.writeShort(2);
        int first = 78 + 2 * 8 + 2;
        f.writeInt(first);
        f.writeInt(0);
        f.writeInt(first + 16);
        f.writeInt(1);
        f.writeShort(0);
        f.writeShort(1);             // compression: none
        f.writeShort(0);
        f.writeInt(text.length);     // text length
        f.writeShort(1);             // text records
        f.writeShort(4096);          // record size
        f.writeInt(0);               // current position
        f.write(text);
        return fb.toByteArray();
    }

    /**
     * A PDB "BOOKMOBI" file: record 0 holds the PalmDoc header (no compression), the MOBI header
     * with an EXTH author and the full name; record 1 is the text; record 2, with endRecord, is the
     * end-of-file marker that closes most MOBI files.
     */
    private static byte[] mobi(String title, String author, boolean endRecord) throws Exception {
        byte[] name = title.getBytes("UTF-8");
        byte[] auth = author.getBytes("UTF-8");
        ByteArrayOutputStream r0b = new ByteArrayOutputStream();
        DataOutputStream r0 = new DataOutputStream(r0b);
        r0.writeShort(1);            // compression: none
        r0.writeShort(0);
        r0.writeInt(4);              // text length
        r0.writeShort(1);            // text records
        r0.writeShort(4096);         // record size
        r0.writeShort(0);            // not encrypted
        r0.writeShort(0);
        int mobiHeaderLength = 232;
        r0.write("MOBI".getBytes("US-ASCII"));
        r0.writeInt(mobiHeaderLength);
        r0.writeInt(2);              // mobi type: book
        r0.writeInt(65001);          // UTF-8
        r0.write(new byte[52]);
        int exthLength = 12 + 8 + auth.length;
        int fullNameOffset = 16 + mobiHeaderLength + exthLength;
        r0.writeInt(fullNameOffset);
        r0.writeInt(name.length);
        r0.writeInt(0);              // locale
        r0.write(new byte[32]);
        r0.writeInt(0x40);           // has EXTH
        r0.write(new byte[mobiHeaderLength - 116]);
        r0.write("EXTH".getBytes("US-ASCII"));
        r0.writeInt(exthLength);
        r0.writeInt(1);
        r0.writeInt(100);            // author
        r0.writeInt(8 + auth.length);
        r0.write(auth);
        r0.write(name);
        r0.write(new byte[4]);
        byte[] rec0 = r0b.toByteArray();
        byte[] rec1 = "text".getBytes("US-ASCII");
        byte[] rec2 = {(byte) 0xE9, (byte) 0x8E, 0x0D, 0x0A};

        ByteArrayOutputStream fb = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(fb);
        byte[] docName = new byte[32];
        System.arraycopy(name, 0, docName, 0, Math.min(31, name.length));
        f.write(docName);
        f.writeShort(0);
        f.write(new byte[26]);
        f.write("BOOKMOBI".getBytes("US-ASCII"));
        f.write(new byte[8]);
        int records = endRecord ? 3 : 2;
        f.writeShort(records);
        int first = 78 + records * 8 + 2;
        f.writeInt(first);
        f.writeInt(0);
        f.writeInt(first + rec0.length);
        f.writeInt(1);
        if (endRecord) {
            f.writeInt(first + rec0.length + rec1.length);
            f.writeInt(2);
        }
        f.writeShort(0);
        f.write(rec0);
        f.write(rec1);
        if (endRecord) {
            f.write(rec2);
        }
        return fb.toByteArray();
    }
}
