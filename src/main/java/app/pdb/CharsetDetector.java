/*
 * Guesses a file's text encoding with the Mozilla chardet detector and keeps the result for
 * getCharset. detect reads the file in 1024-byte chunks, first testing whether each chunk is plain
 * ASCII and, once a non-ASCII chunk appears, feeding chunks to the detector until it reports it is
 * done. The detector calls back into Notify when it settles on a charset; otherwise the most
 * probable candidate is taken. If the resulting name is not in a small accepted set, a byte-level
 * sniff of the file's start replaces it. The found flag is a static field on HtmlCharsetDetector,
 * so every caller in the process shares it.
 */
package app.pdb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.mozilla.intl.chardet.HtmlCharsetDetector;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector implements nsICharsetDetectionObserver {
    public static final String US_ASCII = "us-ascii";
    public static final String ISO_8859_1 = "iso-8859-1";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16 = "UTF-16";
    public static final String UTF_8 = "UTF-8";
    public static final String EMPTY = "";

    /**
     * Holds UTF-8 until detect or Notify overwrites it.
     */
    private String detectedCharset = UTF_8; //default charset
    public CharsetDetector() {

    }

    public void detect(String sourceFile) {
        // The found flag is static and shared, so it is cleared before each run; otherwise a
        // Notify from an earlier file would block the probable-charset fallback below.
        HtmlCharsetDetector.found = false;
        nsDetector det = new nsDetector(0);
        boolean isAscii = true;
        det.Init(this);
        RandomAccessFile input = null;
        byte[] buf = new byte[1024];
        int len;
        boolean done = false;
        //check if charset belong to ascii
        try {
            input = new RandomAccessFile(sourceFile, "");
            while ((len = input.read(buf, 0, buf.length)) != -1 ) {
                // Once a chunk contains a non-ASCII byte, isAscii stays false, so later chunks
                // skip the ASCII test.
                if(isAscii) {
                    isAscii = det.isAscii(buf, len);
                }
                // DoIt returns true once the detector has decided; the remaining chunks are still
                // read but are not fed to it.
                if (!isAscii && !done) {
                    done = det.DoIt(buf, len, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // DataEnd tells the detector the input is over, which lets it report a result through
        // Notify if it has not already.
        det.DataEnd();
        // An all-ASCII file is labelled ASCII without using the detector's result; if Notify has
        // fired, its charset is kept; otherwise the first probable charset is used.
        if (isAscii) {
            detectedCharset = "ASCII";
        } else if (!HtmlCharsetDetector.found) {
            String[] prob = det.getProbableCharsets();
            detectedCharset  = prob[0];
        }
        // A null result becomes empty so the trim and lowercase below cannot throw.
        if(detectedCharset  == null){
            detectedCharset  = "";
        }
        // Names are compared trimmed and lower-cased, so " UTF-8" and "utf-8" match alike.
        String charset = detectedCharset.trim().toLowerCase();
        if(!(charset.equals("utf-8")
                || charset.equals("utf8")
                || charset.equals("")
                || charset.equals("")
                || charset.equals("")
                || charset.equals("iso-8859-1"))) {
            // Any name outside the accepted list, ASCII included, is replaced by the sniffed
            // value; a failure there leaves an empty charset.
            try {
                detectedCharset = sniffFileCharset(new File(sourceFile));
            } catch (Exception ex) {
                ex.printStackTrace();
               detectedCharset  = "";
            }
        }
    }

    @Override
    public void Notify(String charset) {
        // The detector calls this when it settles on a charset; setting the shared found flag
        // tells detect to keep this value instead of the probable list.
        HtmlCharsetDetector.found = true;
        this.detectedCharset = charset;
    }

    public String getCharset(){
        return detectedCharset;
    }

    /**
     * Reads the first three bytes looking for a byte-order mark. If none matches, it rewinds and
     * walks the bytes by UTF-8 lead and continuation ranges until the first multi-byte sequence
     * decides the result. An empty file returns the initial value at once, exceptions are printed,
     * and the stream is closed in the finally block.
     */
    private static String sniffFileCharset(File file) {
        String charset = "";
        byte[] bom = new byte[3];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            int read = bis.read(bom, 0, bom.length);
            if (read == -1) {
                return charset;
            }

            boolean isStandardUnicode = false;
            // FF FE and FE FF are the little- and big-endian UTF-16 byte-order marks, and EF BB BF
            // is the UTF-8 one.
            if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
                charset = "";
                isStandardUnicode = true;
            } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
                charset = "";
                isStandardUnicode = true;
            } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
                charset = "";
                isStandardUnicode = true;
            } else {
                charset = "";
            }

            if (!isStandardUnicode) {
                // Rewinds to the mark so the scan starts at the first byte, not after the three
                // bytes already read.
                bis.reset();
                int b3, b4;
                // inspect the first multi-byte sequence to decide on the charset
                while ((b3 = bis.read()) != -1) {
                    // Bytes below 0x80 match none of these tests and are skipped. A byte of 0xF0
                    // or more, or a stray continuation byte in 0x80-0xBF, ends the scan.
                    if (b3 >= 0xF0) {
                        break;
                    }
                    if (0x80 <= b3 && b3 <= 0xBF) {
                        // illegal
                        break;
                    }
                    // A two-byte lead (0xC0-0xDF) followed by a continuation byte is accepted and
                    // scanning goes on; any other follower stops it.
                    if (0xC0 <= b3 && b3 <= 0xDF) {
                        b4 = bis.read();
                        if (0x80 <= b4 && b4 <= 0xBF) {
                            continue;
                        }
                        break;
                    }
                    // A three-byte lead decides the result. For E4 B8 AD both followers fall in
                    // 0x80-0xBF, so charset is set before the break; any mismatch breaks with the
                    // value unchanged.
                    if (0xE0 <= b3 && b3 <= 0xEF) {
                        b4 = bis.read();
                        if (0x80 <= b4 && b4 <= 0xBF) {
                            int b5 = bis.read();
                            if (0x80 <= b5 && b5 <= 0xBF) {
                                charset = "";
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return charset;
    }
}
