package com.pelverix.core.old;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Decodes the bytes of a stream into chars for CharsetAwareReader, using the platform decoder of the charset.
 * All reads hold the lock object of the owning reader.
 */
class StreamDecoder {

    private final Object lock;
    private final InputStreamReader reader;

    private StreamDecoder(Object lock, InputStreamReader reader) {
        this.lock = lock;
        this.reader = reader;
    }

    /**
     * A null charset name means the platform default charset.
     */
    static StreamDecoder forInputStream(InputStream in, Reader lock, String charsetName) throws UnsupportedEncodingException {
        if (charsetName == null) {
            return new StreamDecoder(lock, new InputStreamReader(in, Charset.defaultCharset()));
        }
        try {
            if (!Charset.isSupported(charsetName)) {
                throw new UnsupportedEncodingException(charsetName);
            }
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(charsetName);
        }
        return new StreamDecoder(lock, new InputStreamReader(in, charsetName));
    }

    static StreamDecoder forInputStream(InputStream in, Reader lock, Charset cs) {
        return new StreamDecoder(lock, new InputStreamReader(in, cs));
    }

    static StreamDecoder forInputStream(InputStream in, Reader lock, CharsetDecoder dec) {
        return new StreamDecoder(lock, new InputStreamReader(in, dec));
    }

    String getEncoding() {
        return reader.getEncoding();
    }

    int read() throws IOException {
        synchronized (lock) {
            return reader.read();
        }
    }

    int read(char[] cbuf, int offset, int length) throws IOException {
        synchronized (lock) {
            return reader.read(cbuf, offset, length);
        }
    }

    boolean ready() throws IOException {
        synchronized (lock) {
            return reader.ready();
        }
    }

    void close() throws IOException {
        synchronized (lock) {
            reader.close();
        }
    }
}
