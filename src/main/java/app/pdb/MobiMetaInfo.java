/*
 * Holds book metadata and parses it from the MOBI header inside a PalmDB record. read seeks to the
 * record start, checks the MOBI magic, and reads the encoding, title location and locale from
 * fixed offsets. It then walks the optional EXTH block for author and subject entries before
 * reading the title bytes. All offsets are relative to the start argument, and the header length
 * field links the fixed header to the EXTH block after it. Text from EXTH and the title is decoded
 * with the platform default charset, not the charset stored here.
 */
package app.pdb;

import com.core.sdk.core.LogUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * mobi 元数据
 */
public class MobiMetaInfo {

    private static final String TAG = "PdbMetaInfo";
    private String title;
    private String author;
    private String charset;
    private String language;
    private List<String> subjects;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    /**
     * Blank or null subjects are ignored; the list is created on first use, and duplicates are
     * kept.
     */
    public void addSubject(String subject) {
        if (subject == null || subject.trim().length() == 0) {
            return;
        }
        if (subjects == null) {
            subjects = new ArrayList<String>();
        }
        subjects.add(subject);
    }

    /**
     * start is the absolute file offset of record 0, as PdbReader.open passes it; the file pointer
     * ends after the title bytes.
     */
    public static MobiMetaInfo read(RandomAccessFile file, int start) throws Exception {
        LogUtil.e(TAG, "======================================readMetainfo()=======================");
        MobiMetaInfo metainfo = new MobiMetaInfo();
        String identifier;  // always "MOBI"
        int mobiHeaderLength;  // Total header length in bytes (starting from identifier)
        int encoding;  // Character encoding
        int exthFlags;
        int fullNameOffset;
        int fullNameLength;
        String title = "";
        String language;
        String charsetName;
        int slen = 4;
        byte sbuf[] = new byte[slen];
        // read bytes 16-19:  "MOBI" magic id
        file.seek(start + 16);
        // The four bytes at start+16 must spell MOBI, in any case, or the record is rejected.
        int len = file.read(sbuf);
        identifier = new String(sbuf, 0, len);
        LogUtil.e(TAG, "identifier=[" + identifier + "]");
        if (identifier == null || !"MOBI".equalsIgnoreCase(identifier)) {
            throw new Exception("this file is not mobi format");
        }
        mobiHeaderLength = file.readInt();  // read bytes 20-23:  'header length'
        LogUtil.e(TAG, "headerLength=[" + mobiHeaderLength + "]");

        int mobiType = file.readInt();  // read bytes 24-27:  mobi type
        LogUtil.e(TAG, "mobiType=[" + mobiType + "]");

        // PdbUtil turns the numeric encoding code into a charset name; the name is only stored,
        // not used to decode strings here.
        encoding = file.readInt();  // read bytes 28-31:  encoding
        charsetName = PdbUtil.charsetNameForCode(encoding);
        metainfo.setCharset(charsetName);
        LogUtil.e(TAG, "charsetName=[" + charsetName + "]");
        // Skipping 52 bytes moves from offset 32 to 84, where the full-name offset and length sit.
        file.skipBytes(52);  // skip bytes 32-83

        fullNameOffset = file.readInt();  // read bytes 84-87:  offset of full name
        fullNameLength = file.readInt();  // read bytes 88-91:  lenth of full name
        LogUtil.e(TAG, "fullNameOffset=[" + fullNameOffset + "],fullNameLength=" + fullNameLength);
        int localeCode = file.readInt();
        // The low byte is the language code and the next byte the region, so 0x0409 gives language
        // 0x09 and region 0x04.
        int localeLang = localeCode & 0xff;
        int localeRegion = localeCode >> 8 & 0xff;
        language = PdbUtil.localeCodeFor(localeLang, localeRegion);
        metainfo.setLanguage(language);
        LogUtil.e(TAG, "language=[" + language + "]");
        // After the locale word at 92-95, skipping 32 bytes lands on offset 128, the EXTH flags
        // word.
        file.skipBytes(32);  // skip bytes 96-127
        exthFlags = file.readInt();  //  read EXTH flags (mask 0x40 indicates EXTH)

        //Metainfo in record 0
        if ((exthFlags & 0x40) > 0) {
            // The EXTH block starts right after the MOBI header, which itself begins at offset 16;
            // with a header length of 232 it sits at start+248.
            file.seek(start + 16 + mobiHeaderLength);

            // read bytes (16+mobiHeaderLength)+0-3:  "EXTH" magic id
            len = file.read(sbuf, 0, sbuf.length);
            if ("EXTH".equals(new String(sbuf, 0, len))) {
                file.skipBytes(4);  // read bytes (16+mobiHeaderLength)+4-7: header length (meh)
                int count = file.readInt();  // read bytes (16+mobiHeaderLength)+8-11: record count

                for (int i = 0; i < count; i++) {
                    int recordType = file.readInt();
                    int recordSize = file.readInt();
                    // recordSize counts its own 8-byte type and size fields, so a 20-byte record
                    // carries 12 data bytes; records of 8 bytes or less have no data and are
                    // skipped.
                    if (recordSize > 8) {
                        // The data length is checked against the bytes left in the file before the
                        // buffer is allocated.
                        if (recordSize - 8 > file.length() - file.getFilePointer()) {
                            throw new Exception("invalid EXTH record size " + recordSize);
                        }
                        byte recordData[] = new byte[recordSize - 8];
                        len = file.read(recordData, 0, recordData.length);
                        String data = new String(recordData, 0, len);
                        // Records of other types are still read, which keeps the pointer at the
                        // start of the next record.
                        switch (recordType) {
                            case 100: // dc:creator
                                // An author written as "B, A" becomes "A B"; without a comma it is
                                // only trimmed, and a later author record replaces an earlier one.
                                int comma = data.indexOf(',');  // convert from "Lastname, Firstname" to "Firstname Lastname"
                                if (comma != -1) {
                                    String s = data.substring(0, comma).trim();
                                    data = data.substring(comma + 1).trim() + " " + s;
                                } else {
                                    data = data.trim();
                                }
                                LogUtil.e(TAG, "author=[" + data + "]");
                                metainfo.setAuthor(data);
                                break;

                            case 105: // dc:subject
                                metainfo.addSubject(data);
                                LogUtil.e(TAG, "subject=[" + data + "]");
                                break;
                        }
                    }
                }
            }
        }
        // fullNameOffset is relative to record 0. A negative length, or one past the end of the
        // file, is rejected before allocation.
        file.seek(start + fullNameOffset);  // read full name
        if (fullNameLength < 0 || fullNameLength > file.length() - file.getFilePointer()) {
            throw new Exception("invalid full name length " + fullNameLength);
        }
        byte[] fullName = new byte[fullNameLength];
        len = file.read(fullName, 0, fullNameLength);
        title = new String(fullName, 0, len);
        LogUtil.e(TAG, "title=[" + title + "]");
        metainfo.setTitle(title);
        return metainfo;
    }
}
