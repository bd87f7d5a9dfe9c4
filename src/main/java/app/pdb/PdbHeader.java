/*
 * Holds and parses the PalmDB header at the start of a file. readHeader reads the 32-byte name,
 * the flags and the 8-byte id, then the record list, keeping only each record's 4-byte offset.
 * PdbReader and the record streams use the offsets vector to locate records.
 */
package app.pdb;

import com.core.sdk.core.LogUtil;

import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * pdb元数据
 */
public class PdbHeader {
    private static final String TAG = "PdbHeader";
    String docName;
    int flags;
    String id;
    Vector<Integer> offsets;

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Vector<Integer> getOffsets() {
        return offsets;
    }

    public void setOffsets(Vector<Integer> offsets) {
        this.offsets = offsets;
    }

    /**
     * Expects the pointer at byte 0. The name sits at 0-31, the flags at 32, the id at 60-67 and
     * the record count at 76, and each entry is a 4-byte offset plus 4 skipped bytes. It returns
     * true only if the pointer ends at 78 plus 8 per record, for example 158 for 10 records.
     */
    public boolean readHeader(RandomAccessFile file) throws Exception {
        LogUtil.e(TAG, "======================================readHeader()=======================");
        byte[] buf = new byte[32];
        int len = file.read(buf, 0, buf.length);
        setDocName(new String(buf, 0, len));
        LogUtil.e(TAG, "docName=" + getDocName());
        setFlags(file.readShort());
        LogUtil.e(TAG, "flags=" + getFlags());
        file.skipBytes(26);
        buf = new byte[8];
        len = file.read(buf, 0, buf.length);
        setId(new String(buf, 0, len));
        LogUtil.e(TAG, "" + getId());
        file.skipBytes(8);
        Integer numberOfRecords = file.readUnsignedShort();
        Vector<Integer> offets = new Vector<Integer>();
        int i = 0;
        while (i < numberOfRecords) {
            Integer offset = file.readInt();
            if (i == 165) {
                System.err.println("|");
            }
            System.err.print("|" + offset);
            offets.add(offset);
            file.skipBytes(4);
            i++;
        }
        setOffsets(offets);
        LogUtil.e(TAG, "offets.size()=" + offets.size());
        return file.getFilePointer() == 78 + 8 * numberOfRecords;
    }

    /**
     * Calling this before readHeader throws, because offsets is still null.
     */
    @Override
    public String toString() {
        return String.format("docName=%s,flags=%d,id=%s,offets.size()=%d", getDocName(), getFlags(), getId(), getOffsets().size());
    }

}
