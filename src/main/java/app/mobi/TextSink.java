/*
 * Receives text chunks through write and is told through close that the text has ended.
 */
package app.mobi;

public interface TextSink {
    void write(String text) throws Exception;

    void close();
}
