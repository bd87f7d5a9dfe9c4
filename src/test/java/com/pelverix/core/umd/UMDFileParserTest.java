package com.pelverix.core.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UMDFileParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String CHAPTER1 = "第一章 出发\n清晨，他背起行囊离开了村庄。\n";
    private static final String CHAPTER2 = "第二章 远方\n山路尽头是一座无人知晓的城。\n";

    @Test
    public void parsesTitleAuthorAndChapters() throws Exception {
        File file = tmp.newFile("book.umd");
        // Offsets are given in chars; writeUmd doubles them into UTF-16 byte offsets.
        writeUmd(file, "远行记", "佚名", CHAPTER1 + CHAPTER2, new String[]{"第一章 出发", "第二章 远方"},
                new int[]{0, CHAPTER1.length()});

        UMD umd = new UMDFileParser().parse(file);

        assertEquals("远行记", umd.getTitle());
        assertEquals("佚名", umd.getAuthor());
        assertEquals(CHAPTER1 + CHAPTER2, umd.getContent());
        assertEquals(2, umd.getBlock().chapters.size());
        UMDChapter second = umd.getBlock().chapters.get(1);
        assertEquals("第二章 远方", second.title);
        // Chapter offset and length index the decoded string in chars, not bytes.
        assertEquals(CHAPTER2, umd.getContent().substring(second.offset, second.offset + second.length));
    }

    @Test
    public void textBeforeTheFirstChapterComesFirst() throws Exception {
        File file = tmp.newFile("preface.umd");
        String preface = "序\n";
        writeUmd(file, "远行记", "佚名", preface + CHAPTER1 + CHAPTER2, new String[]{"第一章 出发", "第二章 远方"},
                new int[]{preface.length(), preface.length() + CHAPTER1.length()});

        UMD umd = new UMDFileParser().parse(file);

        assertEquals(3, umd.getBlock().chapters.size());
        UMDChapter first = umd.getBlock().chapters.get(0);
        assertEquals(preface, umd.getContent().substring(first.offset, first.offset + first.length));
        assertEquals("第一章 出发", umd.getBlock().chapters.get(1).title);
    }

    @Test
    public void rejectsFileWithoutUmdHeader() throws Exception {
        File file = tmp.newFile("plain.umd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("just some text".getBytes(StandardCharsets.UTF_8));
        }
        try {
            new UMDFileParser().parse(file);
            fail("a file without the UMD magic must be rejected");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("not a umd file"));
        }
    }

    /**
     * Writes a text UMD: header, title/author properties, the chapter offset and title blocks, one
     * zlib-compressed content block of UTF-16LE text and the end property.
     */
    private static void writeUmd(File file, String title, String author, String text, String[] titles,
                                 int[] charOffsets) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The magic number, little-endian; rejectsFileWithoutUmdHeader depends on files lacking
        // it.
        le32(out, 0xde9a9b89);
        // '#' 1: text book
        out.write('#'); le16(out, 1); out.write(0); out.write(8); out.write(1); le16(out, 0);
        property(out, 2, title);
        property(out, 3, author);
        // '#' 0x83: chapter offsets in bytes of the UTF-16 text
        out.write('#'); le16(out, 0x83); out.write(0); out.write(9);
        // The id 0x3000 links this '#' record to its '$' block. The length counts the 9 block
        // header bytes plus 4 per offset, so two offsets give 17.
        le32(out, 0x3000); out.write('$'); le32(out, 0x3000); le32(out, 9 + 4 * charOffsets.length);
        for (int offset : charOffsets) {
            // UTF-16 has 2 bytes per char here: char offset 20 becomes byte offset 40.
            le32(out, offset * 2);
        }
        // '#' 0x84: chapter titles
        out.write('#'); le16(out, 0x84); out.write(0); out.write(9);
        le32(out, 0x3001); out.write('$'); le32(out, 0x3001);
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String t : titles) {
            byte[] b = t.getBytes(StandardCharsets.UTF_16LE);
            // One length byte precedes each title, so a title must fit in 255 UTF-16LE bytes; "第一章
            // 出发" gives 12.
            names.write(b.length);
            names.write(b);
        }
        le32(out, 9 + names.size());
        out.write(names.toByteArray());
        // '$': one compressed content block
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_16LE));
        deflater.finish();
        byte[] buf = new byte[8192];
        // Only one deflate call is made, so the compressed text must fit in the 8192-byte buffer.
        int len = deflater.deflate(buf);
        out.write('$'); le32(out, 0x4000); le32(out, 9 + len);
        out.write(buf, 0, len);
        // '#' 12: end of the book
        out.write('#'); le16(out, 12); out.write(0); out.write(9); le32(out, out.size() + 4);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
    }

    private static void property(ByteArrayOutputStream out, int type, String value) throws Exception {
        byte[] b = value.getBytes(StandardCharsets.UTF_16LE);
        // The length byte counts '#', two type bytes, the zero and itself (5) plus the value, so
        // "佚名" gives 5 + 4 = 9; the total must stay under 256.
        out.write('#'); le16(out, type); out.write(0); out.write(5 + b.length);
        out.write(b);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        // Low half first, then high half, giving little-endian order.
        le16(out, (v >>> 16) & 0xffff);
    }
}
