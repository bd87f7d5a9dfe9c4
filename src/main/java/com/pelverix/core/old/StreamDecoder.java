package com.pelverix.core.old;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Decodes the bytes of a stream into chars for CharsetAwareReader. It takes from the stream only
 * the bytes of the chars it hands out, one byte at a time, so the position of the stream's file
 * channel tells how far the text has been read (TxtBookReader reads a chapter up to a byte
 * offset). Malformed or unmappable input becomes the charset's replacement char.
 * All reads hold the lock object of the owning reader.
 */
class StreamDecoder {

    private final Object lock;
    private final InputStream in;
    private final CharsetDecoder decoder;

    /** Bytes of a char not complete yet. */
    private final ByteBuffer bytes = ByteBuffer.allocate(16);

    /** Chars decoded but not handed out yet (the second half of a surrogate pair). */
    private final CharBuffer chars = CharBuffer.allocate(4);

    private boolean eof;

    /** The decoder has been flushed at the end of the stream. */
    private boolean flushed;

    private StreamDecoder(Object lock, InputStream in, CharsetDecoder decoder) {
        this.lock = lock;
        this.in = in;
        this.decoder = decoder;
        // Starts flipped and empty, so the first read finds no remaining chars and decodes.
        chars.flip();
    }

    /**
     * A null charset name means the platform default charset.
     */
    static StreamDecoder forInputStream(InputStream in, Reader lock, String charsetName) throws UnsupportedEncodingException {
        if (charsetName == null) {
            return forInputStream(in, lock, Charset.defaultCharset());
        }
        try {
            // An illegal name and an unknown name both end as UnsupportedEncodingException.
            if (!Charset.isSupported(charsetName)) {
                throw new UnsupportedEncodingException(charsetName);
            }
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(charsetName);
        }
        return forInputStream(in, lock, Charset.forName(charsetName));
    }

    static StreamDecoder forInputStream(InputStream in, Reader lock, Charset cs) {
        return forInputStream(in, lock, cs.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE));
    }

    static StreamDecoder forInputStream(InputStream in, Reader lock, CharsetDecoder dec) {
        return new StreamDecoder(lock, in, dec);
    }

    String getEncoding() {
        return decoder.charset().name();
    }

    int read() throws IOException {
        synchronized (lock) {
            return chars.hasRemaining() || decodeChar() ? chars.get() : -1;
        }
    }

    int read(char[] cbuf, int offset, int length) throws IOException {
        synchronized (lock) {
            if (offset < 0 || length < 0 || offset + length > cbuf.length) {
                throw new IndexOutOfBoundsException();
            }
            if (length == 0) {
                return 0;
            }
            int n = 0;
            while (n < length && (chars.hasRemaining() || decodeChar())) {
                cbuf[offset + n++] = chars.get();
            }
            // -1 only when not a single char was read; a short count means the stream ended.
            return n == 0 ? -1 : n;
        }
    }

    boolean ready() throws IOException {
        synchronized (lock) {
            // Chars still held count as ready even after the end of the stream.
            return chars.hasRemaining() || (!eof && in.available() > 0);
        }
    }

    void close() throws IOException {
        synchronized (lock) {
            in.close();
        }
    }

    /**
     * Reads bytes until they make at least one char and puts the chars in the char buffer; false
     * at the end of the stream with nothing left to decode.
     */
    private boolean decodeChar() throws IOException {
        // Clearing is fine here: decodeChar is only called once every held char has been handed
        // out.
        chars.clear();
        try {
            while (!eof) {
                // One byte per read, so the stream never runs ahead of the chars handed out.
                int b = in.read();
                if (b < 0) {
                    eof = true;
                    break;
                }
                bytes.put((byte) b);
                bytes.flip();
                decoder.decode(bytes, chars, false);
                // compact keeps the bytes of an unfinished char for the next round.
                bytes.compact();
                if (chars.position() > 0) {
                    return true;
                }
            }
            // The decoder is flushed only once; later calls at the end of the stream return false.
            if (flushed) {
                return false;
            }
            // End of the stream: what is left of an unfinished char is decoded (as a replacement)
            flushed = true;
            bytes.flip();
            decoder.decode(bytes, chars, true);
            decoder.flush(chars);
            bytes.clear();
            return chars.position() > 0;
        } finally {
            // Flipped on every path, so chars is always ready for get(), even after an exception.
            chars.flip();
        }
    }
}
