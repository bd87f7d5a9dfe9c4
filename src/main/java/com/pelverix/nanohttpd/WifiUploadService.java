package com.pelverix.nanohttpd;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * WiFi传书：在手机上开一个网页服务，电脑浏览器打开地址后可以上传文件(书籍、字体)、
 * 查看和删除已有文件。上传的文件存到上传目录后交给页面(UploadFileHandler)处理。
 * 启动结果以 EVENT_UPLOAD_SERVICE_STARTED 事件发给页面，extra 中 started 为 "true" 时 url 是访问地址。
 */
public class WifiUploadService extends NanoHTTPD {

    /**
     * Also used as the name of the start thread.
     */
    private static final String TAG = "WifiUploadService";

    /**
     * Ports are tried from here upward, FIRST_PORT + 0 through FIRST_PORT + PORT_TRIES - 1, that
     * is 8090 to 8099.
     */
    static final int FIRST_PORT = 8090;
    private static final int PORT_TRIES = 10;

    /**
     * The single running instance, or null. It is written only inside the class-synchronized
     * static methods.
     */
    private static WifiUploadService server;

    private final UploadFileHandler handler;
    private final File uploadDir;
    /**
     * Upload callbacks go to the main thread, because serve runs on NanoHTTPD's request threads.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    WifiUploadService(int port, UploadFileHandler handler, File uploadDir) {
        super(port);
        this.handler = handler;
        this.uploadDir = uploadDir;
    }

    /**
     * 启动服务(已启动的先停止)，结果以事件通知 handler
     */
    public static void start(final UploadFileHandler handler, final Context context) {
        // Only the application context is kept, so the thread and server do not hold on to an
        // Activity.
        final Context app = context.getApplicationContext();
        // Stopping the old server and binding a port can block, so this work runs off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> extra = new HashMap<String, String>();
                String url = startServer(handler, app);
                // started is "true" or "false", and url is added only when the server started.
                extra.put("started", String.valueOf(url != null));
                if (url != null) {
                    extra.put("url", url);
                }
                // The event is located by the handler's class name. When there is no default
                // sender the result is dropped.
                BaseEvent event = new BaseEvent(new Location(handler.getClass().getName()),
                        SettingService.EVENT_UPLOAD_SERVICE_STARTED);
                event.setExtra(extra);
                DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
                if (sender != null) {
                    sender.sendEvent(event);
                }
            }
        }, TAG).start();
    }

    /**
     * 在第一个空闲端口上启动，返回访问地址；启动失败返回null
     */
    static synchronized String startServer(UploadFileHandler handler, Context context) {
        // The running instance is stopped first so its port is free before the loop tries ports
        // again.
        stopServer();
        File dir = new File(PathUtil.getUploadDir());
        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        for (int i = 0; i < PORT_TRIES; i++) {
            WifiUploadService s = new WifiUploadService(FIRST_PORT + i, handler, dir);
            try {
                // With daemon true the listening thread does not keep the process alive. An
                // IOException here means the port could not be bound, and the loop moves to the
                // next port.
                s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                // server is stored only after start succeeds, so it never refers to an unbound
                // instance.
                server = s;
                return "http://" + getLocalAddress(context) + ":" + s.getListeningPort();
            } catch (IOException e) {
                Log.w(TAG, "port " + (FIRST_PORT + i) + " busy", e);
            }
        }
        // All PORT_TRIES ports failed; server is still null from stopServer above.
        return null;
    }

    public static void stop(Context context) {
        stopServer();
    }

    /**
     * 主界面切换标签时关闭服务(传书弹窗随之关闭)
     */
    public static void onTabSwitched(Context context) {
        stopServer();
    }

    static synchronized void stopServer() {
        if (server != null) {
            // server is cleared after stop, so a second call does nothing.
            server.stop();
            server = null;
        }
    }

    static synchronized WifiUploadService getServer() {
        return server;
    }

    /**
     * 手机在局域网中的IPv4地址：先取WiFi连接的地址，取不到时取网卡上的局域网地址
     */
    private static String getLocalAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getIpAddress gives 0 when there is no WiFi connection, which falls through to the
            // interface scan.
            int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The int holds the address lowest byte first: 0x0501A8C0 gives 192.168.1.5. The &
                // 0xff keeps each part in 0..255 even when >> copies the sign bit.
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
        } catch (Exception e) {
            Log.w(TAG, "wifi address", e);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in the system's interface order is used.
                    // With several networks up, it need not belong to WiFi.
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "interface address", e);
        }
        // Last resort; this address is reachable only from the phone itself.
        return "127.0.0.1";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            // upload and delete answer only POST. files, download and the page answer any method.
            if (Method.POST.equals(session.getMethod()) && "/upload".equals(uri)) {
                return upload(session);
            }
            if (Method.POST.equals(session.getMethod()) && "/delete".equals(uri)) {
                String name = param(session, "name");
                if (name == null) {
                    return text(Response.Status.BAD_REQUEST, "no name");
                }
                // The reply is "ok" whatever deleteFile returns. The page reloads the list after
                // it.
                handler.deleteFile(name);
                return text(Response.Status.OK, "ok");
            }
            if ("/files".equals(uri)) {
                String json = handler.getBookListJson();
                // A null from the handler becomes an empty JSON array, which the page script can
                // iterate.
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
                        json == null ? "[]" : json);
            }
            if ("/download".equals(uri)) {
                String name = param(session, "name");
                // Only a path returned by the handler is served; a name it does not know gives
                // 404.
                String path = name == null ? null : handler.getFilePath(name);
                File f = path == null ? null : new File(path);
                if (f == null || !f.isFile()) {
                    return text(Response.Status.NOT_FOUND, "not found");
                }
                // The given length lets the browser know where the file ends.
                Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new FileInputStream(f), f.length());
                // attachment makes the browser save the file rather than show it, under the local
                // file's name.
                r.addHeader("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
                return r;
            }
            if ("/".equals(uri) || "/index.html".equals(uri)) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", PAGE);
            }
            return text(Response.Status.NOT_FOUND, "not found");
        } catch (Exception e) {
            Log.e(TAG, "serve " + uri, e);
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * multipart 表单的 file 字段：临时文件复制到上传目录(同名覆盖)，再通知页面
     */
    private Response upload(IHTTPSession session) throws Exception {
        // parseBody fills this map with each uploaded field's name and the path of its temp file.
        Map<String, String> files = new HashMap<String, String>();
        // 浏览器不带 charset，文件名按 UTF-8 发送(nanohttpd 默认按 US-ASCII 读)
        session.getHeaders().put("content-type", new ContentType(session.getHeaders().get("content-type")).tryUTF8().getContentTypeHeader());
        // This must come after the header change above, since parseBody reads the charset from
        // that header.
        session.parseBody(files);
        // NanoHTTPD's temp file for the "file" field. It lives only for this request, which is why
        // it is copied below.
        String tmp = files.get("file");
        // For a file part, the parameter value is the file name the browser sent.
        List<String> names = session.getParameters().get("file");
        // getName keeps only the last path segment, e.g. "dir/book.txt" gives "book.txt".
        String name = names == null || names.isEmpty() ? null : new File(names.get(0)).getName();
        // A form sent with no file chosen arrives with an empty name and ends here.
        if (tmp == null || name == null || name.length() == 0) {
            return text(Response.Status.BAD_REQUEST, "no file");
        }
        // An upload with the same name overwrites the earlier file.
        final File target = new File(uploadDir, name);
        copy(new File(tmp), target);
        final String fileName = name;
        // The callback is posted only after the copy has finished, so the browser may get "ok"
        // before the handler runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFileUploaded(fileName, target.getAbsolutePath());
            }
        });
        return text(Response.Status.OK, "ok");
    }

    private static String param(IHTTPSession session, String key) {
        List<String> v = session.getParameters().get(key);
        // Only the first value is used; a missing or empty list gives null.
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Response text(Response.Status status, String msg) {
        return newFixedLengthResponse(status, "text/plain; charset=utf-8", msg);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            // Copies in 16 KB chunks. read returns -1 at end of file, and each write passes only
            // the n bytes read.
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The page lists files from /files, links each one to /download and deletes with POST /delete,
     * then reloads. Names are URL-encoded so spaces and non-ASCII text survive, and they are
     * inserted as textContent, so they show as plain text.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>WiFi传书</title></head><body><h3>WiFi传书</h3>"
            + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"上传\"></form>"
            + "<ul id=\"list\"></ul><script>"
            + "function load(){fetch('/files').then(function(r){return r.json();}).then(function(a){"
            + "var ul=document.getElementById('list');ul.innerHTML='';a.forEach(function(f){"
            + "var li=document.createElement('li');li.textContent=f.name+' '+f.size+' ';"
            + "var d=document.createElement('a');d.href='/download?name='+encodeURIComponent(f.name);d.textContent='下载';"
            + "var x=document.createElement('button');x.textContent='删除';x.onclick=function(){"
            + "fetch('/delete?name='+encodeURIComponent(f.name),{method:'POST'}).then(load);};"
            + "li.appendChild(d);li.appendChild(x);ul.appendChild(li);});});}load();"
            + "</script></body></html>";
}
