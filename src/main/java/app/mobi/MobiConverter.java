/*
 * Converts a MOBI book file into a plain-text file and records it as a book. parseBook opens the
 * file with PalmDocStream, reads its metadata and derives the output path from the title under
 * external storage. It then hands the reader this object as its TextSink through forEachRecord.
 * The writer opens lazily on the first write, so outputPath must be set before forEachRecord runs.
 * The resulting text file becomes a Book tagged with the title, author and source path, which is
 * saved when a BookDao was injected.
 */
package app.mobi;

import app.pdb.MobiMetaInfo;
import app.pdb.PalmDocStream;
import app.pdb.PdbReader;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.BookFileImporter;
import com.pelverix.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MobiConverter extends BaseTask implements TextSink {
    @Inject
    BookDao bookDao;
    private String bookPath = null;
    private String outputPath = null;

    BufferedWriter writer = null;

    @Override
    protected boolean isOpened() {
        return false;
    }

    public MobiConverter(Context context, String bookPath) {
        super(context);
        this.bookPath = bookPath;
    }

    @Override
    public Object run() throws Exception {
        return parseBook();
    }

    public Book parseBook() throws Exception {
        File file = new File(this.bookPath);
        PdbReader mobiRead = new PalmDocStream(file);
        mobiRead.open();
        MobiMetaInfo metaInfo = mobiRead.getMetaInfo();
        if (metaInfo == null) {
            throw new Exception("mobi pdb metainfo is null");
        }
        String storageDir = PathUtil.getExternalStorageDir();
        // The title goes into the path unchanged, so the check below compares canonical paths
        // before anything is written.
        String targetPath = storageDir + metaInfo.getTitle() + ".txt";
        if (!isInsideDir(storageDir, new File(targetPath))) {
            throw new Exception("mobi output path is outside the storage dir");
        }
        outputPath = targetPath;
        mobiRead.forEachRecord(this);
        Book book = BookFileImporter.createBookFromFile(new File(outputPath));
        book.setBookTitle(metaInfo.getTitle());
        book.setBookAuthor(metaInfo.getAuthor());
        book.setTmpImportFilePath(outputPath);
        // The cover URL field gets the absolute path of the source MOBI file.
        book.setEbookCoverURL(file.getAbsolutePath());
        book.setGroupId(0);
        book.setDownloadTime(System.currentTimeMillis());
        book.setDownloadStatus(1);
        if (bookDao != null){
            bookDao.saveBook(book);
        }

        return book;
    }

    /**
     * Resolves both paths with getCanonicalPath, which collapses ".." and follows links, and then
     * compares prefixes. Appending the separator makes base "/sdcard/books" reject
     * "/sdcard/books2/a.txt", which a bare prefix test would accept. A null or empty base means
     * the working directory.
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir);
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void write(String text) throws Exception {
        // Created on the first write, so no file is made if no text arrives. FileWriter truncates
        // any existing file with the same name.
        if(writer == null) {
            writer = new BufferedWriter(new FileWriter(outputPath));
        }
        // every markup tag is replaced by a line break
        String output = text.replaceAll("<[^>]*>", "\n");
        writer.write(output);
        // Flushing after each chunk puts the text in the file even before close runs.
        writer.flush();
        LogUtil.e(tag, output);
    }

    @Override
    public void close() {
        LogUtil.e(tag, "解析完成");
        // The writer is still null when nothing was written.
        if(writer != null) {
            try {
                writer.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
