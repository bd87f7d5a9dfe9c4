/*
 * Static helpers for parsing binary book headers and their metadata. They cover fixed-width
 * integer reads from a RandomAccessFile at its current position, and translation of numeric
 * encoding codes to Java charset names. They also fill in a missing charset on MobiMetaInfo by
 * detecting it from the file, and map numeric country and language codes to locale strings. Each
 * successful byte read advances the file pointer, so callers must read fields in the order they
 * appear.
 */
package app.pdb;

import com.core.sdk.core.LogUtil;

import java.io.EOFException;
import java.io.RandomAccessFile;

public class PdbUtil {
    private static final String TAG = "PdbUtil";

    /**
     * Reads two bytes as a big-endian unsigned value in 0..65535; bytes 0x01 then 0x02 give 0x0102
     * = 258.
     */
    public static int readUInt16(RandomAccessFile in) throws Exception {
        int b1 = in.read();
        int b2 = in.read();
        // read() returns -1 at end of file and 0..255 otherwise, so the OR is negative exactly
        // when either byte is missing.
        if ((b1 | b2) < 0) {
            throw new EOFException();
        }
        // The shift places b1 in the high byte, and the sum cannot exceed 65535 since each byte is
        // at most 255.
        return (b1 << 8) + (b2 << 0);
    }

    /**
     * Big-endian four-byte read with the same end-of-file check as the two-byte reader.
     */
    public static int readUInt32BE(RandomAccessFile in) throws Exception {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        }
        // Example: bytes 0x00 0x01 0x00 0x00 give 65536, and bytes 00 00 01 00 give 256.
        return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
    }

    /**
     * Little-endian: the first byte read is least significant, so bytes 00 01 00 00 give 256.
     */
    public static int readUInt32LE(RandomAccessFile in) throws Exception {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        return (b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0);
    }

    /**
     * Only 65001 and 1252 are recognised; any other code throws IllegalArgumentException, so
     * callers reading arbitrary headers must be ready to handle it.
     */
    public static String charsetNameForCode(int code) {
        if (code == 65001) {
            return "UTF-8";
        } else if (code == 1252) {
            return "CP1252";
        } else {
            throw new IllegalArgumentException("unknown encode=" + code);
        }
    }

    /**
     * Mutates and returns the same info object; detection on file fn runs only when the stored
     * charset is null or blank, so a charset already set from the header is kept.
     */
    public static MobiMetaInfo ensureCharset(MobiMetaInfo info, String fn) throws Exception {
        if (info.getCharset() == null || info.getCharset().trim().length() == 0) {// 编码缺失
            CharsetDetector detector = new CharsetDetector();
            detector.detect(fn);
            // Whatever the detector reports is logged and stored unchanged.
            String charsetName = detector.getCharset();
            LogUtil.e(TAG, "charsetName=[" + charsetName + "]");
            info.setCharset(charsetName);
        }
        if (info.getCharset() != null && info.getCharset().trim().length() == 0) {// 编码错误
        }
        return info;
    }

    /**
     * Most branches depend on countryCode alone; languageCode matters only for 0x001A and 0x002E.
     * Codes with no case, including gaps such as 0x0030 and 0x0031, return an empty string rather
     * than null, so callers can test for an unknown locale with isEmpty.
     */
    public static String localeCodeFor(int countryCode, int languageCode) {
        // Case values run from 0x0001 to 0x008D with gaps; a countryCode of 0 reaches the default
        // and yields an empty string.
        switch (countryCode) {
            case 0x0001:
                return "ar";
            case 0x0002:
                return "bg";
            case 0x0003:
                return "ca";
            case 0x0004:
                return "zh";
            case 0x0005:
                return "cs";
            case 0x0006:
                return "da";
            case 0x0007:
                return "de";
            case 0x0008:
                return "el";
            case 0x0009:
                return "en";
            case 0x000A:
                return "es";
            case 0x000B:
                return "fi";
            case 0x000C:
                return "fr";
            case 0x000D:
                return "he";
            case 0x000E:
                return "hu";
            case 0x000F:
                return "is";
            case 0x0010:
                return "it";
            case 0x0011:
                return "ja";
            case 0x0012:
                return "ko";
            case 0x0013:
                return "nl";
            case 0x0014:
                return "no";
            case 0x0015:
                return "pl";
            case 0x0016:
                return "pt";
            case 0x0017:
                return "rm";
            case 0x0018:
                return "ro";
            case 0x0019:
                return "ru";
            case 0x001A: // Croatian, Bosnian or Serbian
                // The sub-language chooses among three codes: 0x0004 or 0x0010 give "hr", 0x0014,
                // 0x0020 or 0x0078 give "bs", and every other value, 0 included, gives "sr".
                switch (languageCode) {
                    case 0x0004:
                    case 0x0010:
                        return "hr";
                    case 0x0014:
                    case 0x0020:
                    case 0x0078:
                        return "bs";
                    default:
                        return "sr";
                }
            case 0x001B:
                return "sk";
            case 0x001C:
                return "sq";
            case 0x001D:
                return "sv";
            case 0x001E:
                return "th";
            case 0x001F:
                return "tr";
            case 0x0020:
                return "ur";
            case 0x0021:
                return "id";
            case 0x0022:
                return "uk";
            case 0x0023:
                return "be";
            case 0x0024:
                return "sl";
            case 0x0025:
                return "et";
            case 0x0026:
                return "lv";
            case 0x0027:
                return "lt";
            case 0x0028:
                return "tg";
            case 0x0029:
                return "fa";
            case 0x002A:
                return "vi";
            case 0x002B:
                return "hy";
            case 0x002C:
                return "az";
            case 0x002D:
                return "eu";
            case 0x002E: // Upper or Lower Sorbian
                // Only sub-language 0x0008 yields "dsb"; every other value, including 0, returns
                // "wen".
                if (languageCode == 0x0008)
                    return "dsb";
                else
                    return "wen";// 上索布语
            case 0x002F:
                return "mk";
            case 0x0032:
                return "tn";
            case 0x0034:
                return "xh";
            case 0x0035:
                return "zu";
            case 0x0036:
                return "af";
            case 0x0037:
                return "ka";
            case 0x0038:
                return "fo";
            case 0x0039:
                return "hi";
            case 0x003A:
                return "mt";
            case 0x003B:
                return "se";// 北萨米语
            case 0x003C:
                return "ga";
            case 0x003E:
                return "ms";
            case 0x003F:
                return "kk";
            case 0x0040:
                return "ky";
            case 0x0041:
                return "sw";
            case 0x0042:
                return "tk";
            case 0x0043:
                return "uz";
            case 0x0044:
                return "tt";
            case 0x0045:
                return "bn";
            case 0x0046:
                return "pa";
            case 0x0047:
                return "gu";
            case 0x0048:
                return "or";
            case 0x0049:
                return "ta";
            case 0x004A:
                return "te";
            case 0x004B:
                return "kn";
            case 0x004C:
                return "ml";
            case 0x004D:
                return "as";
            case 0x004E:
                return "mr";
            case 0x004F:
                return "sa";
            case 0x0050:
                return "mn";
            case 0x0051:
                return "bo";
            case 0x0052:
                return "cy";
            case 0x0053:
                return "kh";
            case 0x0054:
                return "lo";
            case 0x0056:
                return "gl";
            case 0x0057:
                return "kok";
            case 0x0058:
                return "mni";
            case 0x0059:
                return "sd";
            case 0x005A:
                return "syr";
            case 0x005B:
                return "si";
            case 0x005D:
                return "iu";
            case 0x005E:
                return "am";
            case 0x005F:
                return "tzm";
            case 0x0060:
                return "ks";
            case 0x0061:
                return "ne";
            case 0x0062:
                return "fy";
            case 0x0063:
                return "ps";
            case 0x0064:
                return "fil";
            case 0x0065:
                return "dv";
            case 0x0068:
                return "ha";
            case 0x006A:
                return "yo";
            case 0x006B:
                return "quz";
            case 0x006C:
                return "ns";
            case 0x006D:
                return "ba";
            case 0x006E:
                return "lb";
            case 0x006F:
                return "kl";
            case 0x0070:
                return "ig";
            case 0x0073:
                return "ti";
            case 0x0078:
                return "yi";
            case 0x007A:
                return "arn";
            case 0x007C:
                return "moh";
            case 0x007E:
                return "be";
            case 0x0080:
                return "ug";
            case 0x0081:
                return "mi";
            case 0x0082:
                return "oc";
            case 0x0083:
                return "co";
            case 0x0084:
                return "gsw";
            case 0x0085:
                return "sah";
            case 0x0086:
                return "qut";
            case 0x0087:
                return "rw";
            case 0x0088:
                return "wo";
            case 0x008C:
                return "prs";
            case 0x008D:
                return "mg";
            // Returned strings mix two- and three-letter codes such as "kok" and "dsb", so callers
            // should not assume a fixed length.
            default:
                return "";
        }
    }

}
