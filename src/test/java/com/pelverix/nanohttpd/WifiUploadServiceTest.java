package com.pelverix.nanohttpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The LAN upload server receives a posted file into the upload folder under the name the browser sends (UTF-8)
 * and hands it to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiUploadServiceTest {

    static class Receiver implements UploadFileHandler {
        String name;
        String path;

        @Override
        public void onFileUploaded(String fileName, String localFileName) {
            name = fileName;
            path = localFileName;
        }

        @Override
        public boolean deleteFile(String fileName) {
            return false;
        }

        @Override
        public String getFilePath(String fileName) {
            return null;
        }
    }

    @After
    public void tearDown() {
        WifiUploadService.stopServer();
    }

    @Test
    public void receivesUploadedFile() throws Exception {
        Receiver receiver = new Receiver();
        String url = WifiUploadService.startServer(receiver, RuntimeEnvironment.getApplication());
        assertNotNull(url);
        int port = WifiUploadService.getServer().getListeningPort();
        byte[] content = "第一章\n正文".getBytes("UTF-8");

        String boundary = "----p3boundary";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"窗前明月.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
        out.write(content);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("窗前明月.txt", receiver.name);
        assertArrayEquals(content, Files.readAllBytes(new File(receiver.path).toPath()));
    }
}
