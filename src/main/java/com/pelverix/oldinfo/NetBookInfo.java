package com.pelverix.oldinfo;

import com.google.gson.Gson;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 下载书籍时写在SD卡上的书籍信息(kinfo文件，Book的json)
 */
public class NetBookInfo {

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    private int bookAverageRating;

    /**
     * 读取书籍文件对应的kinfo文件；文件不存在或无法解析时各项保持为空
     */
    public void getFromSDCard(String bookUrl) {
        // Fields are not cleared first. A later call on a missing or unreadable file keeps the
        // values from an earlier call.
        String path = PathUtil.getKinfoPath(bookUrl);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        Reader reader = null;
        try {
            // The file is read as UTF-8 explicitly, not in the platform default charset.
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Book book = new Gson().fromJson(reader, Book.class);
            // Gson returns null for an empty file, which leaves the fields unset.
            if (book != null) {
                // All fields are assigned together after a full parse, so a read or parse error
                // leaves every one of them as it was.
                bookID = book.getBookID();
                bookTitle = book.getBookTitle();
                bookAuthor = book.getBookAuthor();
                bookCoverURL = book.getBookCoverURL();
                bookAverageRating = book.getBookAverageRating();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // A failure on close is ignored because the data has already been read.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public int getBookAverageRating() {
        return bookAverageRating;
    }
}
