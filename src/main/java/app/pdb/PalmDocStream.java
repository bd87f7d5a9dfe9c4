/*
 * Reads PalmDoc text out of a PalmDB file one record at a time. readHeaderRecord parses record 0,
 * where open has left the file pointer, to get the compression mode, text record count and record
 * size, and it sets the last index forEachRecord will reach. readRecord then finds each record's
 * byte range from the offset table and decodes it with LZ77 when the compression mode is 2.
 */
package app.pdb;

import com.sytaria.lz77.LZ77;
import com.core.sdk.core.LogUtil;

import java.io.File;

/**
 * PalmDoc格式
 */
public class PalmDocStream extends RecordStream {

    private static final String TAG = "PalmDocStream";
    private int compressionVersion;
    private int imageStartIndex;
    private int textRecordCount;
    protected int textLength;

    public PalmDocStream(File file) {
        super(file);
    }

    @Override
    String readRecord() throws Exception {
        LogUtil.e(TAG, "======================================processRecord()=======================,myRecordIndex=" + recordIndex);
        String content = null;
        // Indices past the text record count return null, which the base loop treats as the end.
        if (recordIndex <= textRecordCount) {
            int pos = getRecordOffset(recordIndex);
            file.seek(pos);
            // The last record of the file ends at the end of the file.
            int rlen = (recordIndex + 1 < getHeader().getOffsets().size()
                    ? getRecordOffset(recordIndex + 1) : (int) file.length()) - pos;
            if (pos < 0 || rlen < 0 || rlen > file.length() - pos) {
                throw new Exception("invalid record length " + rlen + " at index " + recordIndex);
            }
            // Only mode 2 is decoded; for modes 1 and 17480 the content stays null, so the base
            // loop stops at the first record.
            switch (compressionVersion) {
                case 2 :
                    byte[] buf = new byte[rlen];
                    int len = file.read(buf, 0, buf.length);
                    content = LZ77.deocde(buf, len);
                    break;
            }
        }
        return content;
    }

    /**
     * Reads the record 0 fields in order: compression at 0, text length at 4, record count at 8,
     * record size at 10 and the encryption field at 12, then skips 94 bytes to reach the image
     * index at 108.
     */
    @Override
    boolean readHeaderRecord() throws Exception {
        LogUtil.e(TAG, "======================================processZeroRecord()=======================");
        compressionVersion = file.readUnsignedShort();
        LogUtil.e(TAG, "myCompressionVersion=[" + compressionVersion + "]");
        switch (compressionVersion) {
            default:
                throw new Exception("unknown myCompressionVersion " + compressionVersion);
            case 1://未压缩
            case 2://压缩
            case 17480:
                break;
        }
        file.skipBytes(2);
        textLength = PdbUtil.readUInt32BE(file);
        LogUtil.e(TAG, "myTextLength=[" + textLength + "]");
        textRecordCount = file.readUnsignedShort();
        LogUtil.e(TAG, "myTextRecordNumber=[" + textRecordCount + "]");
        int endSectionIndex = getHeader().getOffsets().size();
        // The last index is capped by the offset table, so 120 text records with 100 offsets stop
        // at index 99.
        lastRecordIndex = Math.min(textRecordCount, endSectionIndex - 1);
        LogUtil.e(TAG, "myMaxRecordIndex=[" + lastRecordIndex + "],endSectionIndex=" + endSectionIndex);
        maxRecordSize = file.readUnsignedShort();
        LogUtil.e(TAG, "myMaxRecordSize=[" + maxRecordSize + "]");
        // Mode 17480 doubles the record size, so 4096 becomes 8192; a zero size is rejected.
        if (compressionVersion == 17480) {
            maxRecordSize *= 2;
        }
        if (maxRecordSize == 0) {
            throw new Exception("myMaxRecordSize == 0");
        }
        // Only MOBI books are checked for encryption, and any nonzero value is rejected; plain
        // PalmDoc files skip those two bytes.
        if (getHeader().getId().equalsIgnoreCase("BOOKMOBI")) {
            if (PdbUtil.readUInt16(file) > 0) {
                throw new Exception("content is encrypted");
            }
        } else {
            file.skipBytes(2);
        }

        //此处不读取它
        file.skipBytes(94);
        imageStartIndex = PdbUtil.readUInt32BE(file);
        LogUtil.e(TAG, "myImageStartIndex=[" + imageStartIndex + "]");

        if (compressionVersion == 17480) {
        }
        return true;
    }
}
