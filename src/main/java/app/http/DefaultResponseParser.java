package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.exception.ServerException;

import java.lang.reflect.Type;

import api.ApiClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The parser RequestBuilder uses when none is set. A reply other than 2xx fails with a
 * ServerException naming the url and the http code; else the body is read as the type: text for
 * String, an image for Bitmap, JSON for the rest. The response is always closed.
 */
public enum DefaultResponseParser implements ResponseParser {

    INSTANCE;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T parse(Response response, Type type, String url) throws Exception {
        ResponseBody body = response.body();
        try {
            // Checked before the body is touched, so an error reply is never parsed as the type.
            // The finally still closes the response.
            if (!response.isSuccessful()) {
                throw new ServerException(ApiClient.getShortUrl(url), "http " + response.code());
            }
            if (body == null) {
                return null;
            }
            // The image is decoded straight from the stream. A body that is not an image gives
            // null from BitmapFactory, not an exception.
            if (type == Bitmap.class) {
                return (T) BitmapFactory.decodeStream(body.byteStream());
            }
            String text = body.string();
            if (type == String.class) {
                return (T) text;
            }
            // An empty body gives null instead of a Gson error.
            if (StringUtil.isEmpty(text)) {
                return null;
            }
            try {
                return GsonUtil.getGson().fromJson(text, type);
            } catch (Exception e) {
                throw new ServerException(ApiClient.getShortUrl(url), e);
            }
        } finally {
            response.close();
        }
    }
}
