/*
 * Decrypts every PDF file of a book into a sibling file, after making sure the book has a reading
 * record. run goes straight to decryptBookFiles, which loads or creates the last read record,
 * checks that the book URL ends in .ylpdf, and takes the first 16 characters of the string from
 * PathUtil.getBookStoragePath as the AES key. For each path that the PdfPageRenderer lists, it
 * reads the whole file, passes the buffer to AesHelper.decrypt and writes that buffer to the path
 * plus a suffix. The read record and the path list stay in fields, and callers read them through
 * the getters once run has finished.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.PdfPageRenderer;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import api.BookApi;
import app.content.AesHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BookDecryptTask extends BaseTask {

    /**
     * Appended to each source path to name the output file, so "a.pdf" is written out as
     * "a.pdf.dcpt".
     */
    private final static String ENCRYPTED_SUFFIX = ".dcpt";

    private Book book = null;

    @Inject
    BookApi bookService;

    @Inject
    ReadRecordDao readRecordDao;

    private List<String> filePaths;

    private ReadRecord readRecord = null;

    /**
     * Supplies the list of PDF file paths for the book in step 3.
     */
    private PdfPageRenderer fileHelper;

    public BookDecryptTask(Context context, Book book,
                           PdfPageRenderer fileHelper2) {

        super(context);
        this.book = book;
        this.fileHelper = fileHelper2;
    }

    @Override
    protected Object run() throws Exception {
        return decryptBookFiles();
    }

    protected Boolean decryptBookFiles() throws Exception {

        // step1 确认阅读记录
        try {
            // Any failure in this step is only printed, so a record-store problem does not stop
            // decryption, and readRecord may then stay null.
            readRecord = readRecordDao.getLastReadRecord(book.getBookID());
            if (readRecord == null) {
                // A book with no record gets one at chapter 0, page 0 and progress 0, stamped with
                // the current time, and it is saved at once.
                readRecord = ReadRecord.getInstance(book.getBookID());
                readRecord.setBookID(book.getBookID());
                readRecord.setChapterIndex(0);
                readRecord.setProgressOfChapter(0.0f);
                readRecord.setPageIndex(0);
                String nowStr = DateUtil.formatDate(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm:ss");
                readRecord.setLastReadDate(nowStr);
                readRecordDao.saveReadRecord(readRecord);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // step2 确认文件名
        String bookFileName = IOUtil.getFileSuffix(book.getBookURL());

        if (bookFileName == null || bookFileName.trim().length() == 0) {
            throw new Exception("文件名不合法,fileName=" + book.getBookURL());
        }

        if (!StringUtil.toLowerCase(bookFileName).trim().endsWith(".ylpdf")) {
            throw new Exception("不支持该书籍...");
        }

        // step3 确认文件是否需要解密
        // 如果需要则解密到新文件
        // 非压缩文件

        String key = PathUtil.getBookStoragePath(book);

        // Needs at least 16 characters after trimming, because the first 16 characters of the
        // untrimmed string are used as the key below.
        if (key == null || key.trim().length() < 16) {
            throw new Exception("文件key丢失");
        }

        filePaths = fileHelper.listPdfFiles(book);

        for (String filePath : filePaths) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(filePath));
                // The buffer is sized from available() and filled in one read. The same array
                // passed to AesHelper.decrypt is then written out.
                int available = in.available();
                byte[] data = new byte[available];
                int readLen=in.read(data, 0, available);
                AesHelper.decrypt(data, key.substring(0, 16));

                String decryptedPdfFilePath = filePath + ENCRYPTED_SUFFIX;
                out = new BufferedOutputStream(new FileOutputStream(decryptedPdfFilePath));
                // Writes readLen bytes, the count that the single read call returned.
                out.write(data, 0, readLen);
                out.flush();
            } catch (Throwable E) {
                // Rethrown after the finally block closes both streams, so one failing file stops
                // the loop and no later file is processed.
                throw E;
            } finally {
                closeStream(out);
                closeStream(in);
            }
        }
        // Reached only after every listed file is written. A failure shows up as an exception, not
        // through this value.
        return false;
    }

    /**
     * Null before step 1 has run, or when step 1 failed.
     */
    public ReadRecord getReadRecord() {
        return readRecord;
    }

    /**
     * Null until listPdfFiles has been called inside decryptBookFiles.
     */
    public List<String> getFilePaths() {
        return filePaths;
    }

    /**
     * Closes the stream if it is non-null, and only prints a close failure so cleanup cannot hide
     * an exception already thrown.
     */
    private void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void closeStream(OutputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
