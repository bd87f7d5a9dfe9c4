/*
 * Runs the open-then-iterate cycle for single-record formats: open lets the subclass parse record
 * 0, and forEachRecord reads records 1 to lastRecordIndex in order and passes their text to the
 * sink.
 */
package app.pdb;

import app.mobi.TextSink;

import com.core.sdk.utils.StringUtil;

import java.io.File;

/**
 * 单记录流
 */
public abstract  class RecordStream extends PdbReader {

    protected int maxRecordSize = 0;
    protected int recordIndex = 0;
    protected int lastRecordIndex   = 0;

    public RecordStream(File file){
        super(file);
    }

    @Override
    public boolean open() throws Exception{
        // readHeaderRecord relies on super.open leaving the pointer at record 0.
        super.open();
        if (readHeaderRecord()) {
            recordIndex = 0;
            return true;
        }
        return false;
    }

    @Override
    public void forEachRecord(TextSink sink) throws Exception {
        // The index is raised before each read, so record 0 is never read as text. An empty or
        // null record closes the sink and stops the loop, and a null sink is allowed.
        while(recordIndex+1 <= lastRecordIndex){
            recordIndex++;
            String content = readRecord();
            if(sink != null) {
                if(StringUtil.isEmpty(content)){
                    sink.close();
                }else {
                    sink.write(content);
                }
            }
            if(StringUtil.isEmpty(content)){
                break;
            }
        }
    }

    abstract String readRecord()throws Exception;

    abstract boolean readHeaderRecord() throws Exception;
}
