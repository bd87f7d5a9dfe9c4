/*
 * Receives a failed call's exception, URL, params and method before the exception is rethrown.
 */
package app.http;

import com.core.sdk.utils.HttpUtil;

import java.util.Map;

public interface ResponseErrorHandler {

    public <T> T handleError(Exception e, String url, Map<String, Object> params, HttpUtil.Method method) throws Exception ;
}
