/*
 * Turns an OkHttp response into an object of the requested type.
 */
package app.http;

import java.lang.reflect.Type;

import okhttp3.Response;

public abstract interface ResponseParser
{
    public abstract <T> T parse(Response response, Type type, String url)
    throws Exception;
}
