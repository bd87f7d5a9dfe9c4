/*
 * Opens a PalmDB file read-only and gives subclasses that stream records the shared header,
 * metadata and record-offset lookups. open parses the header and loads the metadata, then leaves
 * the file pointer at record 0 for the subclass to read.
 */
package app.pdb;

import app.mobi.TextSink;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public abstract class PdbReader {
    protected final String className = getClass().getSimpleName();
    protected RandomAccessFile file;
    private PdbHeader header;
    MobiMetaInfo metaInfo;
    /**
     * If opening the file fails, the error is printed and file stays null, so open later returns
     * false.
     */
    public PdbReader(File file){
        try {
            this.file = new RandomAccessFile(file, "r");
            this.header = new PdbHeader();
            this.metaInfo = new MobiMetaInfo();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    void close()throws Exception{
        if(file != null){
            file.close();
        }
    }

    public boolean open()throws Exception{
        if(file != null && header.readHeader(file)){
            // A plain PalmDoc file has no MOBI header; its title is the database name.
            if ("BOOKMOBI".equalsIgnoreCase(header.getId())) {
                metaInfo = MobiMetaInfo.read(file, header.getOffsets().get(0));
            } else {
                metaInfo.setTitle(header.getDocName().trim());
            }
            // Seeking back is needed because MobiMetaInfo.read leaves the pointer past the title.
            file.seek(header.getOffsets().get(0));
            return true;
        }
        return false;
    }

    public MobiMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Throws if the offset table is empty.
     */
    int getLastOffset(){
        Vector<Integer> offsets = header.getOffsets();
        return offsets.get(offsets.size()-1);
    }

    /**
     * Only the upper bound is checked.
     */
    protected int getRecordOffset(int index) {
        if (index >= header.getOffsets().size()) {
            throw new ArrayIndexOutOfBoundsException("unknow index " + index);
        }
        return header.getOffsets().get(index);
    }

    public PdbHeader getHeader(){
        return header;
    }
    public abstract void forEachRecord(TextSink sink)throws Exception;
}
