package app.upload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;

/**
 * The upload body reports progress as it writes, and writes whole to each sink the HTTP client hands it.
 */
public class ProgressRequestBodyTest {

    @Test
    public void secondWriteAsOnARetryGoesToTheNewSinkAndCountsAgain() throws Exception {
        List<Long> progress = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "hello"),
                (current, total, file) -> progress.add(current), new File("a.txt"));
        Buffer first = new Buffer();
        body.writeTo(first);
        Buffer second = new Buffer();
        body.writeTo(second);
        assertEquals("hello", first.readUtf8());
        assertEquals("hello", second.readUtf8());
        assertEquals("[5, 5]", progress.toString());
    }
}
