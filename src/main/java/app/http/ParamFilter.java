/*
 * Hook that can inspect or change request parameters before the request is built.
 */
package app.http;

import java.lang.reflect.Type;
import java.util.Map;

public interface ParamFilter<T> {

    T filter(Map<String, Object> params, String url, Type type) ;
}
