/*
 * A Reader that turns bytes from an InputStream into chars by handing every read, ready and close
 * call to one StreamDecoder built in the constructor. The constructors differ only in how the
 * charset is given: not at all, by name, as a Charset, or as a CharsetDecoder. The stream is
 * passed to Reader as its lock object, and the decoder receives this reader.
 */
package com.pelverix.core.old;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CharsetAwareReader extends Reader {

    private final StreamDecoder decoder;

    public CharsetAwareReader(InputStream in) {
        super(in);
        try {
            // The charset name is passed as an explicitly cast null here, so StreamDecoder picks
            // the charset itself.
            decoder = StreamDecoder.forInputStream(in, this, (String) null);
        } catch (UnsupportedEncodingException e) {
            // This constructor declares no checked exception, so an UnsupportedEncodingException
            // is rethrown as an Error.
            throw new Error(e);
        }
    }

    public CharsetAwareReader(InputStream in, String charsetName) throws UnsupportedEncodingException {
        super(in);
        // Unlike the one-argument constructor, a null name is rejected here instead of being
        // passed on to the decoder.
        if (charsetName == null) {
            throw new NullPointerException("charsetName");
        }
        decoder = StreamDecoder.forInputStream(in, this, charsetName);
    }

    public CharsetAwareReader(InputStream in, Charset cs) {
        super(in);
        if (cs == null) {
            throw new NullPointerException("charset");
        }
        decoder = StreamDecoder.forInputStream(in, this, cs);
    }

    public CharsetAwareReader(InputStream in, CharsetDecoder dec) {
        super(in);
        if (dec == null) {
            throw new NullPointerException("charset decoder");
        }
        decoder = StreamDecoder.forInputStream(in, this, dec);
    }

    public String getEncoding() {
        return decoder.getEncoding();
    }

    @Override
    public int read() throws IOException {
        return decoder.read();
    }

    @Override
    public int read(char cbuf[], int offset, int length) throws IOException {
        return decoder.read(cbuf, offset, length);
    }

    @Override
    public boolean ready() throws IOException {
        return decoder.ready();
    }

    @Override
    public void close() throws IOException {
        decoder.close();
    }
}
