package app.content;

import static org.junit.Assert.assertArrayEquals;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A downloaded whole-file book is written as its local copy with the book's second key.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentLoaderTest {

    @Test
    public void encryptsWithASecondKeyOfElevenToFifteenCharacters() throws Exception {
        byte[] text = "第一章 开始\n正文正文正文正文\n".getBytes(StandardCharsets.UTF_8);
        File source = new File(PathUtil.getAppRootDir(), "short-key.yltxt");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), text);
        Book book = new Book();
        book.setBookID("short-key");
        book.setBookURL("http://localhost/goodbooks/short-key.yltxt");
        book.setBookKey2("abcdefghijkl"); // 12 characters: longer than 10, so it is the key

        String written = BookContentLoader.encryptBookFile(source.getPath(), book);

        byte[] stored = Files.readAllBytes(new File(written).toPath());
        AesHelper.decrypt(stored, "abcdefghijkl");
        assertArrayEquals(text, stored);
    }
}
