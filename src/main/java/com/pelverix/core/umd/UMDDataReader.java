package com.pelverix.core.umd;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values; each multi-byte read takes bytes one at a time and throws
 * EOFException if any byte is missing.
 */
public class UMDDataReader {

    private volatile InputStream input;
    
    public UMDDataReader(InputStream input){
        this.input=input;
    }
    
    public final int readBytes(byte bytes[]) throws IOException{
        int len=bytes.length;
        // May fill fewer bytes than the array holds; the count read, or -1 at end of stream, is
        // returned to the caller unchecked.
        return this.input.read(bytes, 0, len);
    }

    /**
     * See the general contract of the <code>readByte</code> method of <code>DataInput</code>.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @return the next byte of this input stream as a signed 8-bit <code>byte</code>.
     * @exception EOFException if this input stream has reached the end.
     * @exception IOException if an I/O error occurs.
     */
    public final byte readByte() throws IOException {
        int ch = this.input.read();
        if (ch < 0)
            throw new EOFException();
        return (byte) ch;
    }

    /**
     * See the general contract of the <code>readUnsignedByte</code> method of <code>DataInput</code>.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @return the next byte of this input stream, interpreted as an unsigned 8-bit number.
     * @exception EOFException if this input stream has reached the end.
     * @exception IOException if an I/O error occurs.
     */
    public final int readUnsignedByte() throws IOException {
        int ch = this.input.read();
        if (ch < 0)
            throw new EOFException();
        return ch;
    }

    public final boolean readBoolean() throws IOException {
        int ch = this.input.read();
        if (ch < 0)
            throw new EOFException();
        return (ch != 0);
    }
    
    /**
     * Reads two bytes in little-endian order.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @return the next two bytes of this input stream, interpreted as a signed 16-bit number.
     * @exception EOFException if this input stream reaches the end before reading two bytes.
     * @exception IOException if an I/O error occurs.
     */
    public final short readShort() throws IOException {
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        // read() returns -1 at end of stream, so OR-ing the results is negative exactly when
        // either byte is missing.
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        // Low byte first: bytes 0x34, 0x12 give 0x1234; the cast makes values from 0x8000 up
        // negative.
        return (short) ((ch1 << 0) + (ch2 << 8));
    }
    
    /**
     * Reads two bytes in little-endian order.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @return the next two bytes of this input stream, interpreted as an unsigned 16-bit integer.
     * @exception EOFException if this input stream reaches the end before reading two bytes.
     * @exception IOException if an I/O error occurs.
     */
    public final int readUnsignedShort() throws IOException {
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        return (ch1 << 0) + (ch2 << 8);
    }
    
    public final char readChar() throws IOException {
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        // Two bytes form one UTF-16 code unit, low byte first.
        return (char) ((ch1 << 0) + (ch2 << 8));
    }

    /**
     * Reads four bytes in little-endian order.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @return the next four bytes of this input stream, interpreted as an <code>int</code>.
     * @exception EOFException if this input stream reaches the end before reading four bytes.
     * @exception IOException if an I/O error occurs.
     */
    public final int readInt() throws IOException {
        int ch1 = this.input.read();
        int ch2 = this.input.read();
        int ch3 = this.input.read();
        int ch4 = this.input.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // ch4 << 24 can set the sign bit, so values above 0x7FFFFFFF come back negative.
        return ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
    }
    
    /**
     * See the general contract of the <code>skipBytes</code> method of <code>DataInput</code>.
     * <p>
     * Bytes for this operation are read from the contained input stream.
     * 
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped.
     * @exception IOException if an I/O error occurs.
     */
    public final int skipBytes(int n) throws IOException {
        int total = 0;
        int cur = 0;
        // Stops early when skip returns 0, so the total can be below n near end of stream.
        while ((total < n) && ((cur = (int) this.input.skip(n - total)) > 0)) {
            total += cur;
        }
        return total;
    }

    /**
     * Reads little-endian chars until the end of the stream.
     */
    public String readString() throws IOException {
        // Consumes the rest of the stream; EOFException ends the loop, and a trailing odd byte is
        // dropped.
        StringBuffer sb = new StringBuffer();
        try {
            while (true) {
                char ch = readChar();
                sb.append(ch);
            }
        } catch (EOFException e) {
            return sb.toString();
        }
    }

    public void close() throws IOException{
        this.input.close();
    }
    
    public int available() throws IOException {
        return this.input.available();
    }
    
}
