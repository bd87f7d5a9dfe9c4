/*
 * Produces and reads book bodies stored on disk. encryptBookFile copies a non-.txt book to the
 * path PathUtil.getTxtBookPath gives. Each chunk of at least one AES block passes through
 * AesHelper.encrypt with a key taken from the book. readBookBody reads a file back into one
 * string: for books whose URL ends in ylepub it loads all bytes through readStreamBytes and
 * decrypts them, otherwise it joins the text lines. The instance field content holds the body
 * built so far, so whatever was read before a failure is what gets returned. stripHtml turns HTML
 * into its plain text.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BookContentLoader {
    private static final String TAG = "AIReader" + ".CreatContent";

    /**
     * Body being assembled by readBookBody; after a failure its current value is the partial
     * result that gets returned.
     */
    private String content = "";

    /**
     * Neither constructor keeps any state; the Context argument is not stored.
     */
    public BookContentLoader(Context context) {
    }

    public BookContentLoader() {

    }

    /**
     * Returns the path to read the book from: the input path for .txt files, the new output path
     * after encrypting, or null when no key can be found. Read and write errors propagate to the
     * caller after every stream has been closed.
     */
    public static String encryptBookFile(String bookStorePath, Book book) throws Exception {
        String descBookPath = bookStorePath;
        File sourceFile = new File(bookStorePath);
        if (bookStorePath != null && bookStorePath.toLowerCase().endsWith(".txt")) {
            // txt 文件不处理，直接返回原路径
        } else {
            // The second book key is used only when longer than 10 characters; otherwise the key
            // falls back to the value PathUtil.getBookStoragePath returns for the book.
            String password = null;
            if (book.getBookKey2() != null && book.getBookKey2().length() > 10) {
                password = book.getBookKey2();
            }
            if (TextUtils.isEmpty(password)) {
                password = PathUtil.getBookStoragePath(book);
            }
            if (TextUtils.isEmpty(password)) {
                descBookPath = null;
            } else {
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                FileInputStream fi = null;
                try {
                    // Chunk length comes from AesHelper based on the source file length; each read
                    // fills at most one chunk.
                    int size = AesHelper.getBufferSize(sourceFile.length());
                    descBookPath = PathUtil.getTxtBookPath(book);
                    fi = new FileInputStream(sourceFile);
                    fos = new FileOutputStream(descBookPath);
                    bos = new BufferedOutputStream(fos);
                    byte[] buff = new byte[size];
                    for (int len = fi.read(buff); len != -1; len = fi.read(buff)) {
                        // A read shorter than one AES block, such as a short final chunk, is
                        // written unencrypted; for longer reads AesHelper.encrypt gets the whole
                        // buff array, and then only the first len bytes are written.
                        if (len >= AesHelper.getBlockSize()) {
                            // Only the first 16 characters of the key are used; AesHelper pads a
                            // shorter key.
                            AesHelper.encrypt(buff, password.substring(0, Math.min(16, password.length())));
                        }
                        bos.write(buff, 0, len);
                    }
                    bos.flush();
                } finally {
                    // Each stream is closed in its own try, so one failing close does not stop the
                    // others; close errors are only printed.
                    if (fi != null) {
                        try {
                            fi.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return descBookPath;
    }

    /**
     * Returns the file's text, null when an ylepub book has no key, or the text read so far when
     * an exception is thrown.
     */
    public String readBookBody(String path, Book book) {
        InputStreamReader reader = null;
        FileInputStream fi = null;
        String resultStr = null;
        content = "";
        // Cuts at the first '#', e.g. "/books/a.ylepub#12" becomes "/books/a.ylepub".
        int lastIndex = path.indexOf("#");
        if (lastIndex != -1) {
            path = path.substring(0, lastIndex);
        }
        File file = new File(path);
        try {
            fi = new FileInputStream(file);
            // The suffix test ignores case and looks at the book URL, not the file path; a null
            // URL throws here and the outer catch returns an empty string.
            if (book.getBookURL().toLowerCase().endsWith("ylepub")) {
                String key = PathUtil.getBookStoragePath(book);
                Log.v(TAG, "getBody key=" + key);
                // Returning here still closes fi in the outer finally.
                if (key == null) {
                    return null;
                } else {
                    reader = new InputStreamReader(fi);
                    byte[] b = readStreamBytes(fi);
                    try {
                        // Only the first 16 characters of the key are passed; a shorter key, like
                        // any decryption failure, is caught here, so the undecrypted bytes are
                        // still decoded below.
                        AesHelper.decrypt(b, key.substring(0, 16));
                    } catch (Exception el) {
                        el.printStackTrace();
                    }
                    try {
                        // Decodes with the platform default charset; if memory runs out, content
                        // stays empty.
                        content = new String(b);
                    } catch (OutOfMemoryError el) {

                        el.printStackTrace();
                    }
                }
            } else {
                BufferedReader bufferedReader = null;

                try {
                    reader = new InputStreamReader(fi);
                    // 16 KB character buffer for line reading.
                    bufferedReader = new BufferedReader(reader, 16 * 1024);
                    String s = "";
                    // readLine drops line terminators and nothing is added back, so a file holding
                    // "a\nb" yields "ab".
                    while ((s = bufferedReader.readLine()) != null) {
                        // Content is a field that is cleared at the start of each call.
                        content += s;
                    }

                } catch (Exception e) {
                    // A read error keeps whatever lines were appended before it.
                    LogUtil.e(TAG, "Exception", e);
                } finally {
                    // 关闭失败由外层记录日志
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                }

            }

            resultStr = content;
        } catch (Exception e) {
            // Also reached when a close in the inner finally throws; the partial content is still
            // returned.
            LogUtil.e(TAG, "Exception", e);
            resultStr = content;
        } finally {
            // The inner finally may already have closed reader; closing a closed stream again has
            // no effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception el) {
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception el) {
                }
            }
        }
        return resultStr;

    }

    /**
     * Copies the rest of inStream into a byte array in 16 KB steps; the caller keeps ownership of
     * inStream and closes it. Read errors are logged at verbose level and rethrown.
     */
    private byte[] readStreamBytes(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = null;
        DataOutputStream out = null;
        try {
            outStream = new ByteArrayOutputStream(16 * 1024);
            out = new DataOutputStream(outStream);
            byte[] buff = new byte[16 * 1024];
            for (int len = inStream.read(buff); len != -1; len = inStream
                    .read(buff)) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            Log.v(TAG, "Exception", e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available after
        // the finally block.
        return outStream.toByteArray();
    }

    /**
     * Parses s as an HTML document with Jsoup and returns its combined text, with tags removed and
     * whitespace normalized.
     */
    public static String stripHtml(String s) {
        Document doc = Jsoup.parse(s);
        return doc.text();
    }
}
