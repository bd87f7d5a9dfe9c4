/*
 * Receives a parsed result and returns the result the next step uses.
 */
package app.http;

import java.lang.reflect.Type;

public interface ResponseHandler {

    Object handle(Object obj, Type type) ;
}
