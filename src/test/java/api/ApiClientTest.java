package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.exception.ServerException;
import com.pelverix.model.BookUpdateFlagNew;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BookApi's signed (W) call against a local server: the request the server gets, the envelope the
 * caller gets back, and how an http error and a dead server reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static HttpServer server;
    private static final AtomicReference<String> path = new AtomicReference<>();
    private static final AtomicReference<String> body = new AtomicReference<>();
    private static final AtomicReference<String> xVeri1 = new AtomicReference<>();
    private static volatile int httpCode;
    private static volatile String reply;

    /**
     * Started before the application, so its start-up calls go here too (they get 404).
     */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the server
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String p = exchange.getRequestURI().getPath();
            byte[] out;
            int code;
            // Only the update-flag call is recorded and answered with the test's reply and code.
            // Every other path gets an empty 404.
            if (p.endsWith("/GetUpdateFlag")) {
                path.set(p);
                body.set(read(exchange.getRequestBody()));
                xVeri1.set(exchange.getRequestHeaders().getFirst("xVeri1"));
                out = reply.getBytes("UTF-8");
                code = httpCode;
            } else {
                out = new byte[0];
                code = 404;
            }
            // -1 tells HttpServer that there is no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Later tests then point at port 9 on localhost, not at this stopped server.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @Before
    public void reset() {
        httpCode = 200;
        reply = "";
        // Each test starts from status 200, an empty reply and this server, because
        // failuresReachTheCaller points the property elsewhere.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void signedRequestIsSentAndEnvelopeParsed() throws Exception {
        // Only b1 has an entry in the reply, so two ids give back one flag.
        reply = "{\"status\":200,\"data\":{\"infos\":[{\"id\":\"b1\",\"chapterCount\":12}]}}";

        List<BookUpdateFlagNew> flags = new BookApi().getUpdateFlags(Arrays.asList("b1", "b2"));

        assertEquals(1, flags.size());
        assertEquals("b1", flags.get(0).getId());
        assertEquals(12, flags.get(0).getChapterCount());
        // The signed call goes under /w/main.
        assertEquals("/w/main/GetUpdateFlag", path.get());
        JsonObject sent = JsonParser.parseString(body.get()).getAsJsonObject();
        assertEquals(2, sent.getAsJsonObject("cbd").getAsJsonArray("BookIds").size());
        assertTrue(sent.getAsJsonObject("csi").has("envType"));
        // the salt the app holds (the server's, else the fallback) signs the body
        assertEquals(md5(UmengConfigService.getSalt1() + "-" + body.get() + "_SIGN_SALT_PLACEHOLDER"), xVeri1.get());
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        // Status 201 inside an HTTP 200 reply is still refused, and the exception names the
        // interface that was called.
        reply = "{\"status\":201,\"message\":\"busy\"}";
        try {
            new BookApi().getUpdateFlags(Arrays.asList("b1"));
            fail("status 201 accepted");
        } catch (ServerException e) {
            assertEquals("GetUpdateFlag", e.getInterfaceName());
        }

        // An HTTP error code reaches the caller as a ServerException whose message carries the
        // code.
        httpCode = 500;
        reply = "oops";
        try {
            new BookApi().getUpdateFlags(Arrays.asList("b1"));
            fail("http 500 accepted");
        } catch (ServerException e) {
            assertTrue(e.getMessage().contains("500"));
        }

        int closedPort;
        // The socket is closed at once, so nothing listens on its port and the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        try {
            new BookApi().getUpdateFlags(Arrays.asList("b1"));
            fail("dead server accepted");
        } catch (IOException expected) {
            // the connection error itself reaches the caller
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // InputStream.read returns -1 at the end and never 0 for a non-empty buffer, so the loop
        // only stops at the end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // Two lower-case hex digits per byte, in the form the header carries; Locale.ROOT
            // keeps the digits ASCII.
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
