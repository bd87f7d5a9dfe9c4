/*
 * Builds Book records for locally stored files: createBookFromFile sets the id, path, size, title
 * and a default author, then fillBookInfoFromFile adds the format, the author and, for ebk2, the
 * embedded title. Book ids come from a hash of the lowercased path with spaces removed, and
 * isFileImported uses the same id to detect earlier imports.
 */
package com.pelverix.task;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.Book;
import com.pelverix.model.Ebk2Info;

import app.content.UrlHashUtil;

import java.io.File;
import java.util.Map;

public class BookFileImporter {

    public static void fillBookInfoFromFile(final String filePath, String name, final Book book) {

        book.setDownloadStatus(1);

        book.setBookTitle(name);

        book.setBookFrom(2);

        // Extensions are matched on the lowercased path with spaces removed; an unmatched
        // extension leaves the format unset, and epub keeps whatever author is already set.
        String fileName = filePath.toLowerCase().replace(" ", "");

if(fileName.endsWith(".txt")){
            book.setBookFormat("txt");
            book.setBookAuthor("匿名");
        }else if(fileName.endsWith(".epub")){
            book.setBookFormat("epub");
        }else if(fileName.endsWith(".pdf")){
            book.setBookFormat("pdf");
            book.setBookAuthor("匿名");
        }else if(fileName.endsWith(".ebk2")){
            book.setBookFormat("ebk2");
            book.setBookAuthor("匿名");
            // The title read from inside the ebk2 file replaces the file name only when it is
            // non-empty.
            String nameInEbk2 = Ebk2Info.loadFileName(new File(filePath));
            if(StringUtil.isNotEmpty(nameInEbk2)){
                book.setBookTitle(nameInEbk2);
            }
        }
        else if(fileName.endsWith(".umd")){
            book.setBookFormat("umd");
            book.setBookAuthor("匿名");
        }
        book.setDownloadTime(System.currentTimeMillis());
    }

    public static Book createBookFromFile(final File file)
    {
        String bookId = buildBookId(file);

        Book book = new Book();

        book.setBookID(bookId);

        String filePath = file.getAbsolutePath();

        book.setBookURL(filePath);

        // The length is narrowed to int, so sizes above Integer.MAX_VALUE do not fit.
        book.setBookSize(Long.valueOf(file.length()).intValue());

        book.setBookFrom(2);

        book.setTmpImportFilePath(filePath);

        book.setBookTitle(file.getName());

        book.setBookAuthor("匿名");

        book.setDownloadTime(System.currentTimeMillis());

        return book;
    }

    public static String buildBookId(final File file)
    {
        String filePath = file.getAbsolutePath();
        /*转小写并去除空格*/
        filePath = filePath.toLowerCase().replace(" ", "");
        // Example: "/sdcard/My Book.TXT" and "/sdcard/mybook.txt" give the same id.
        String bookId = UrlHashUtil.hash(filePath);
        return bookId;
    }

    public static boolean isFileImported(final File file,Map<String, String> importedSet)
    {
        String bookId = buildBookId(file);
        String fileName = IOUtil.getFileNameNoSuffix(file);
        // A file counts as imported when either its id or its name without suffix is a key of the
        // map.
        return importedSet.containsKey(bookId) || importedSet.containsKey(fileName);
    }

}
