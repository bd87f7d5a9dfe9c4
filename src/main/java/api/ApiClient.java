package api;

import android.content.Context;
import android.os.Build;

import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.InvokeTooFastException;
import com.pelverix.exception.ServerException;
import com.pelverix.http.resp.HttpSignModel;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamImpl;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.User;
import com.pelverix.model.temp.TempToken;
import com.pelverix.service.SettingService;
import com.pelverix.task.TempTokenTask;
import com.pelverix.util.AppPreferences;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.http.DefaultResponseParser;
import app.http.RequestBuilder;
import app.http.ResponseParser;
import app.http.SignedResponseHandler;
import app.upload.ProgressListener;
import app.upload.ProgressRequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the server clients (BookApi, UserApi, ...). Legacy calls post or get a form to a url from
 * generateUrl/generateUrlV2 and parse the reply (plain text or a Result); newer calls go through
 * autoStart with a RequestParam, which signs and wraps the parameters as the param's kind says and
 * parses a ResponseModel that checkResult then checks.
 *
 * The server's address: the hosts the code names, unless the system property pelverix.server (or
 * the app preference of the same name) gives a base url such as http://127.0.0.1:8080; then every
 * request and CDN url goes to that base with its path kept.
 */
public class ApiClient {

    protected static final String TAG = "ApiClient";

    /**
     * System property / preference naming the server to use instead of the named hosts.
     */
    public static final String SERVER_PROPERTY = "pelverix.server";

    private static final String API_HOST = "api.pelverix.com";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Volatile so the double-checked lock in getClient publishes a fully built client.
     */
    private static volatile OkHttpClient client;

    // ------------------------------------------------------------------ addresses

    /**
     * "https://" while the https flag is on (the default), else "http://".
     */
    public static String getProtocol() {
        return AppPreferences.isEnabledFlag() ? "https://" : "http://";
    }

    /**
     * The main API's base url (scheme, host, port).
     */
    public static String getBaseUrl() {
        return RequestParamImpl.PREFIX_URL_1();
    }

    /**
     * The main API's base over plain http.
     */
    public static String BASE_URL_RELEASE_BY_HTTP() {
        return "http://" + API_HOST;
    }

    /**
     * The url of a legacy service: base + "/Service/" + name.
     */
    public static String generateUrl(String name) {
        return getBaseUrl() + "/Service/" + name;
    }

    /**
     * The url of a web-api path such as "/User/PurchaseChapter": base + "/WebApi" + path.
     */
    public String generateUrlV2(String path) {
        // Adds a missing leading slash, e.g. "User/X" becomes base + "/WebApi/User/X".
        return getBaseUrl() + "/WebApi" + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * The last path segment of a url, without query: the name errors are labelled with.
     */
    public static String getShortUrl(String url) {
        // A null url gives "" and a url ending in "/" gives "", e.g. ".../Service/GetBook?id=1"
        // gives "GetBook".
        if (url == null) {
            return "";
        }
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        return u.substring(u.lastIndexOf('/') + 1);
    }

    /**
     * A CDN url for a stored cover/file path; absolute urls are kept.
     */
    public static String appendUrlForCDN(String path) {
        // Null or blank paths are returned untrimmed and unresolved.
        if (path == null || path.trim().length() == 0) {
            return path;
        }
        String p = path.trim();
        String lower = p.toLowerCase();
        // The scheme check ignores case. Absolute urls still pass through resolveUrl, so the
        // override applies to them too.
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            return resolveUrl(p);
        }
        String base = "https://d1.books-cdn.example/GoodBooks";
        // "covers/a.jpg" and "/covers/a.jpg" both give base + "/covers/a.jpg".
        return resolveUrl(p.startsWith("/") ? base + p : base + "/" + p);
    }

    /**
     * A download url on one of the download domains: https://prefix.domain + path; absolute urls are
     * kept.
     */
    public static String appendUrl(String path, String prefix, String domain) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        String lower = p.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            return resolveUrl(p);
        }
        String host = StringUtil.isEmpty(prefix) ? domain : prefix + "." + domain;
        return resolveUrl("https://" + host + (p.startsWith("/") ? p : "/" + p));
    }

    /**
     * The url of an H5 page path on the app's web site; absolute urls are kept.
     */
    public static String getH5Url(String path) {
        if (path == null) {
            return null;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            return resolveUrl(path);
        }
        // Unlike the other builders this one does not trim, and the scheme follows the https flag.
        return resolveUrl(getProtocol() + "m.reader.example" + (path.startsWith("/") ? path : "/" + path));
    }

    /**
     * The server base set by the system property or preference, or null.
     */
    public static String getServerOverride() {
        // The system property wins over the preference, which is read only once the application
        // instance exists. Both are read on every call, so a change applies to the next request.
        String s = System.getProperty(SERVER_PROPERTY);
        if (StringUtil.isEmpty(s) && SupperApplication.getInstance() != null) {
            s = SupperApplication.getInstance().getSharedPreferences("pelverix_server", Context.MODE_PRIVATE)
                    .getString(SERVER_PROPERTY, null);
        }
        if (StringUtil.isEmpty(s)) {
            return null;
        }
        s = s.trim();
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * The url as sent: with a server override its scheme, host and port become the override's.
     */
    public static String resolveUrl(String url) {
        String server = getServerOverride();
        if (server == null || url == null) {
            return url;
        }
        // Urls without "://" are returned unchanged.
        int s = url.indexOf("://");
        if (s < 0) {
            return url;
        }
        int p = url.indexOf('/', s + 3);
        return server + (p < 0 ? "" : url.substring(p));
    }

    // ------------------------------------------------------------------ common parameters

    public static String getChannelId(android.content.Context context) {
        return SupperApplication.getChannelId();
    }

    /**
     * The parameters every legacy request carries: app, version, channel, device and system.
     */
    public static Map<String, String> getGenericParams() {
        Map<String, String> map = new HashMap<String, String>();
        SupperApplication app = SupperApplication.getInstance();
        // A missing application gives an empty appId; String.valueOf below turns a null value into
        // "null".
        map.put("appId", app == null ? "" : app.getPackageName());
        map.put("versionCode", String.valueOf(SettingService.getVersionCode()));
        map.put("versionName", String.valueOf(SettingService.getVersionName()));
        map.put("channelId", String.valueOf(SupperApplication.getChannelId()));
        map.put("deviceId", String.valueOf(SettingService.getClientDeviceId()));
        map.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        map.put("platform", "android");
        return map;
    }

    /**
     * The generic parameters as a new mutable map (all values are strings), e.g. the csi part of
     * newer requests, which add non-string entries of their own.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> getGenericParamsV2() {
        // Copied into an Object map so callers can add values of other types; V is unchecked, so a
        // wrong type fails only when an entry is read.
        return (Map<String, V>) new HashMap<String, Object>(getGenericParams());
    }

    /**
     * The headers of a raw request: the user id the server sees, plus the given ones.
     */
    public static Map<String, String> getHeaders(Map<String, String> extra) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("IrcUserId", RequestParamImpl.getUserId());
        if (extra != null) {
            // Extra headers are added last, so they replace IrcUserId when they use that key.
            headers.putAll(extra);
        }
        return headers;
    }

    // ------------------------------------------------------------------ legacy calls

    public <T> T get(String url, Type type) throws Exception {
        return get(url, null, type);
    }

    public <T> T get(String url, Map<String, String> params, Type type) throws Exception {
        return send(new UrlParam(url, HttpUtil.Method.GET, type), params, null);
    }

    public <T> T post(String url, Map<String, String> params, Type type) throws Exception {
        return send(new UrlParam(url, HttpUtil.Method.POST, type), params, null);
    }

    public <T> T post(String url, Map<String, String> params, Type type, Map<String, String> headers) throws Exception {
        return send(new UrlParam(url, HttpUtil.Method.POST, type), params, headers);
    }

    /**
     * Multipart post: the files as parts named by the map's keys, the params as form fields.
     */
    public <T> T post(Map<String, File> files, String url, Map<String, String> params, Type type) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are left out.
                if (e.getKey() != null && e.getValue() != null) {
                    b.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                b.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(OCTET_STREAM, e.getValue()));
            }
        }
        return execute(url, b.build(), type);
    }

    /**
     * Uploads one file as the multipart part "file", reporting progress to the listener.
     */
    public <T> T uploadFile(File file, String url, Map<String, String> params, Type type, ProgressListener listener) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    b.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        b.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        // The progress wrapper covers the whole multipart body, form fields included.
        RequestBody body = listener == null ? b.build() : new ProgressRequestBody(b.build(), listener, file);
        return execute(url, body, type);
    }

    private <T> T execute(String url, RequestBody body, Type type) throws Exception {
        // The request goes to the resolved url, but the parser gets the given url for labelling
        // errors.
        Request.Builder rb = new Request.Builder().url(resolveUrl(url)).post(body);
        for (Map.Entry<String, String> e : getHeaders(null).entrySet()) {
            // Empty header values, such as an empty user id, are not sent.
            if (StringUtil.isNotEmpty(e.getValue())) {
                rb.addHeader(e.getKey(), e.getValue());
            }
        }
        Response response = getClient().newCall(rb.build()).execute();
        return PARSER.parse(response, type, url);
    }

    // ------------------------------------------------------------------ RequestParam calls

    /**
     * Sends a RequestParam call: its parameters (cbd) and the common ones (csi) wrapped as its kind
     * says, its headers and signature headers, a JWT when it asks for one, and the stored sign of the
     * last answer so the server can answer 304 (then the cached answer is returned).
     */
    public <T> T autoStart(RequestParam param, Map<String, ?> params, Type type) throws Exception {
        long interval = param.getTimeInterval();
        // Throttle: with a 1000 ms interval and a last run 400 ms ago the call throws. A zero
        // interval never throttles.
        if (interval > 0 && System.currentTimeMillis() - param.getLastExecTime() < interval) {
            throw new InvokeTooFastException(getShortUrl(param.getUrl()) + " invoked too fast");
        }
        Map<String, Object> cbd = new HashMap<String, Object>();
        if (params != null) {
            cbd.putAll(params);
        }
        param.setResultType(type);
        // The sign is computed before "sign" itself is added to the map, so it is not part of its
        // own input; an empty sign adds no entry.
        HttpSignModel sign = HttpSignModel.create(param.getUrl(), cbd);
        if (StringUtil.isNotEmpty(sign.getSignValue())) {
            cbd.put("sign", sign.getSignValue());
        }
        param.setCbdParamMap(cbd);
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> h = param.getHeaderMap();
        if (h != null) {
            headers.putAll(h);
        }
        // Order of precedence: verify headers replace the param's own, and Authorization, set
        // last, replaces both.
        Map<String, String> verify = param.getVerifyMap();
        if (verify != null) {
            headers.putAll(verify);
        }
        if (param.isUseJWT()) {
            headers.put("Authorization", "Bearer " + getJwt());
        }
        // Taken after setCbdParamMap so it reflects the parameters and sign just stored.
        Map<String, Object> sendMap = param.getSendMap();
        // Stamped before sending, so a failed request still counts toward the throttle.
        param.setLastExecTime();
        RequestBuilder rb = RequestBuilder.create();
        rb.setResponseParser(PARSER);
        rb.addResponseHandler(new SignedResponseHandler(sign));
        // The wrapper resolves the url at send time and leaves the caller's param unchanged.
        return rb.request(new ResolvedParam(param), sendMap, headers);
    }

    /** The token getJwt last fetched and the user it was fetched for. */
    private static TempToken jwtToken;
    private static String jwtUserId;

    /**
     * The JWT for C3 calls: the cached token, fetched for the stored user when missing or fetched for another user.
     */
    private String getJwt() throws Exception {
        TempToken token = TempTokenTask.getCachedToken();
        User user = AppPreferences.getUser();
        // jwtUserId is non-null whenever token == jwtToken, because both are set together. A null
        // user short-circuits before equals.
        if (token == null || token != jwtToken || user == null || !jwtUserId.equals(user.getUserID())) {
            if (user == null || StringUtil.isEmpty(user.getUserID())) {
                throw new ServerException("GetTokenForUID", "no user for token");
            }
            token = new UserApi().getTokenForUid(user.getUserID());
            if (token == null || StringUtil.isEmpty(token.getToken())) {
                throw new ServerException("GetTokenForUID", "token empty");
            }
            TempTokenTask.setCachedToken(token);
            jwtUserId = user.getUserID();
            jwtToken = token;
        }
        return token.getToken();
    }

    /**
     * Rejects a missing answer and any status but 200 (ok) and 304 (unchanged).
     */
    public void checkResult(ResponseModel<?> resp, String url) throws Exception {
        String name = getShortUrl(url);
        if (resp == null) {
            throw new ServerException(name, "data convert exception");
        }
        // Stricter than isNotSuc: a 201 passes isNotSuc but fails here.
        if (isNotValidStatus(resp.getStatus())) {
            ServerException se = new ServerException(name, "status=" + resp.getStatus() + ",code=" + resp.getCode()
                    + ",msg=" + resp.getMessage());
            // The server's message becomes the text shown to the user.
            se.setUserTips(resp.getMessage());
            throw se;
        }
    }

    public void checkResult(ResponseModel<?> resp, RequestParam param) throws Exception {
        checkResult(resp, param.getUrl());
    }

    /**
     * True when the status is not a success (2xx) or unchanged (304).
     */
    public boolean isNotSuc(int status) {
        // For example, 204 gives false and 404 gives true.
        return !(status >= 200 && status < 300) && status != 304;
    }

    /**
     * True when the status is neither 200 nor 304, so the data can not be used.
     */
    public boolean isNotValidStatus(int status) {
        return status != 200 && status != 304;
    }

    // ------------------------------------------------------------------ sending and parsing

    private <T> T send(UrlParam param, Map<String, String> params, Map<String, String> headers) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        if (params != null) {
            p.putAll(params);
        }
        Map<String, String> h = getHeaders(headers);
        RequestBuilder rb = RequestBuilder.create();
        rb.setResponseParser(PARSER);
        return rb.request(param, p, h);
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (ApiClient.class) {
                if (client == null) {
                    // One client is shared by all calls, with a 15 s connect and a 30 s read
                    // timeout.
                    client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS).build();
                }
            }
        }
        return client;
    }

    private static final ResponseParser PARSER = DefaultResponseParser.INSTANCE;

    /**
     * A plain url call of the legacy api.
     */
    private static final class UrlParam extends RequestParam {
        private final String url;
        private final HttpUtil.Method method;

        UrlParam(String url, HttpUtil.Method method, Type type) {
            // Resolved once at construction, so an override set later is not seen by this param.
            this.url = resolveUrl(url);
            this.method = method;
            setResultType(type);
        }

        @Override
        public String getPrefixUrl() {
            // Empty because the url is already absolute.
            return "";
        }

        @Override
        public Map<String, String> getHeaderMap() {
            return null;
        }

        @Override
        public Map<String, String> getVerifyMap() {
            return null;
        }

        @Override
        public Map<String, Object> getCSIParamMap() {
            return null;
        }

        @Override
        public Map<String, Object> getSendMap() {
            // Sends the plain parameters with no csi wrapping, encryption, JWT or throttle.
            return getCbdParamMap();
        }

        @Override
        public HttpUtil.Method getMethod() {
            return method;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public long getTimeInterval() {
            return 0;
        }

        @Override
        public boolean needEncryption() {
            return false;
        }

        @Override
        public boolean isUseJWT() {
            return false;
        }
    }

    /**
     * A RequestParam as sent: the same call with its url resolved against the server override.
     */
    private static final class ResolvedParam extends RequestParam {
        private final RequestParam p;

        ResolvedParam(RequestParam p) {
            this.p = p;
            // The result type and cbd map live on the param itself rather than being delegated, so
            // they are copied here.
            setResultType(p.getResultType());
            setCbdParamMap(p.getCbdParamMap());
        }

        @Override
        public String getPrefixUrl() {
            return p.getPrefixUrl();
        }

        @Override
        public Map<String, String> getHeaderMap() {
            return p.getHeaderMap();
        }

        @Override
        public Map<String, String> getVerifyMap() {
            return p.getVerifyMap();
        }

        @Override
        public Map<String, Object> getCSIParamMap() {
            return p.getCSIParamMap();
        }

        @Override
        public Map<String, Object> getSendMap() {
            return p.getSendMap();
        }

        @Override
        public HttpUtil.Method getMethod() {
            return p.getMethod();
        }

        @Override
        public String getUrl() {
            // Resolved on every read, so it follows the current override.
            return resolveUrl(p.getUrl());
        }

        @Override
        public long getTimeInterval() {
            return p.getTimeInterval();
        }

        @Override
        public boolean needEncryption() {
            return p.needEncryption();
        }

        @Override
        public boolean isUseJWT() {
            return p.isUseJWT();
        }
    }
}
