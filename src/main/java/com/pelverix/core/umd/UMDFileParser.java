/*
 * Turns a UMD file into a UMD object. parse reads the file little-endian through UMDDataReader.
 * After a four-byte magic value it loops over records. Records that start with '#' carry typed
 * metadata or the chapter offset and title tables, and records that start with '$' carry
 * zlib-compressed chunks of 16-bit text, appended in file order. The loop ends at type 12, at an
 * unknown type or marker, or at end of stream. Chapters are then built over one block that spans
 * the text, each running to the next chapter's offset.
 */
package com.pelverix.core.umd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterOutputStream;

/**
 * umd文件解析类
 */
public class UMDFileParser {

	/**
	 * 构造方法
	 */
	public UMDFileParser() {
		super();
	}

	/**
	 * 从文件中解析UMD
	 */
	public UMD parse(File file) throws Exception {
		UMD umd = new UMD();
		UMDDataReader input = null;
		byte b;
		int type;
		List<String> chapterTitles = new ArrayList<String>();
		// count links the offset table (0x83) to the title table (0x84), which reads that many
		// titles; chapterLength is scratch space reused by several records.
		int count = 0;
		int[] chapterOffsets = null;
		int chapterLength = 0;
		StringBuffer sb = new StringBuffer();
		// The file size bounds every length passed to checkLength before an array is allocated.
		long fileSize = file.length();
		try {
			input = new UMDDataReader(new FileInputStream(file));
			// The first four bytes, combined little-endian, must equal the magic value; anything
			// else is rejected before any record is read.
			if (input.readInt() == 0xde9a9b89) {
				umd.setHeader(0xde9a9b89);
				b = input.readByte();
				boolean bok = true;
				while (bok) {
					// A '#' is followed by a two-byte record type; each case consumes exactly its
					// record, so the next marker byte lines up.
					if (b == '#') {
						type = input.readUnsignedShort();
						switch (type) {
						case 1:
							input.skipBytes(2);
							// Only a content-kind byte of 1 is accepted.
							if (input.readUnsignedByte() != 1) {
								input.close();
								throw new Exception("It's not a text umd file!");
							}
							input.skipBytes(2);
							break;
						case 2:
							StringBuffer title = new StringBuffer();
							input.skipBytes(1);
							// Five is subtracted, matching the five bytes read for this record so
							// far ('#', two type bytes, one skipped byte, this length byte); for
							// example, 13 leaves 8 bytes, read as 4 two-byte chars.
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								title.append(input.readChar());
							}
							umd.setTitle(title.toString());
							break;
						case 3:
							StringBuffer author = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								author.append(input.readChar());
							}
							umd.setAuthor(author.toString());
							break;
						case 4:
							StringBuffer year = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								year.append(input.readChar());
							}
							umd.setYear(year.toString());
							break;
						case 5:
							StringBuffer month = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								month.append(input.readChar());
							}
							umd.setMonth(month.toString());
							break;
						case 6:
							StringBuffer day = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								day.append(input.readChar());
							}
							umd.setDay(day.toString());
							break;
						case 7:
							StringBuffer gender = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								gender.append(input.readChar());
							}
							umd.setGender(gender.toString());
							break;
						case 8:
							StringBuffer publisher = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								publisher.append(input.readChar());
							}
							umd.setPublisher(publisher.toString());
							break;
						case 9:
							StringBuffer vendor = new StringBuffer();
							input.skipBytes(1);
							chapterLength = input.readUnsignedByte() - 5;
							for (int i = 0; i < chapterLength / 2; i++) {
								vendor.append(input.readChar());
							}
							umd.setVendor(vendor.toString());
							break;
						case 10:
							input.skipBytes(2);
							umd.setContentId(input.readInt());
							break;
						case 11:
							input.skipBytes(2);
							// Halved, which turns a byte count into a count of two-byte chars.
							umd.setContentLength(input.readInt() / 2);
							break;
						case 12:
							input.skipBytes(2);
							umd.setFileSize(input.readInt());
							// Type 12 ends the header; continue skips reading another marker, and
							// the loop exits because bok is false.
							bok = false;
							continue;
						case 0x81:
							input.skipBytes(2);
							// 校验
							int check1 = input.readInt();
							input.skipBytes(1);
							int check2 = input.readInt();
							if (check1 != check2) {
								input.close();
								throw new Exception("It's not a umd file!");
							}
							// The payload is skipped in whole four-byte units; for example, a size
							// of 27 gives (18/4)*4 = 16 bytes.
							input.skipBytes((((input.readInt() - 9) / 4) * 4));
							break;
						case 0x82:
							input.skipBytes(3);
							// 校验
							check1 = input.readInt();
							input.skipBytes(1);
							check2 = input.readInt();
							if (check1 != check2) {
								input.close();
								throw new Exception("It's not a umd file!");
							}
							// The payload length is checked against the file size before
							// allocation, and the bytes are stored unchanged as the covers.
							byte[] bytes = new byte[checkLength(input.readInt() - 9, fileSize)];
							input.readBytes(bytes);
							umd.setCovers(bytes);
							break;
						case 0x83:
							input.skipBytes(2);
							// 校验
							check1 = input.readInt();
							input.skipBytes(1);
							check2 = input.readInt();
							if (check1 != check2) {
								input.close();
								throw new Exception("It's not a umd file!");
							}
							// The payload holds four-byte offsets, halved to char positions; for
							// example, a size of 21 gives 12 bytes, so 3 offsets, and a value of
							// 200 becomes char 100.
							count = checkLength(input.readInt() - 9, fileSize) / 4;
							chapterOffsets = new int[count];
							for (int i = 0; i < chapterOffsets.length; i++) {
								chapterOffsets[i] = input.readInt() / 2;
							}
							break;
						case 0x84:
							input.skipBytes(2);
							// 校验
							check1 = input.readInt();
							input.skipBytes(1);
							check2 = input.readInt();
							if (check1 != check2) {
								input.close();
								throw new Exception("It's not a umd file!");
							}
							// The size is ignored and titles are read by count, so without an
							// earlier offset table no titles are read.
							input.readInt();
							for (int i = 0; i < count; i++) {
								// Each title is prefixed by its length in bytes, halved to chars;
								// for example, 10 gives 5 chars.
								chapterLength = input.readUnsignedByte() / 2;
								StringBuffer sbtitle = new StringBuffer();
								for (int j = 0; j < chapterLength; j++) {
									sbtitle.append(input.readChar());
								}
								chapterTitles.add(sbtitle.toString());
							}
							break;
						case 0x87:
							input.skipBytes(4);
							// 校验
							check1 = input.readInt();
							input.skipBytes(1);
							check2 = input.readInt();
							if (check1 != check2) {
								input.close();
								throw new Exception("It's not a umd file!");
							}
							input.skipBytes((input.readInt() - 9));
							break;
						case 0xf1:
							input.skipBytes(2);
							// Type 0xf1 is skipped as 18 bytes with no check.
							input.skipBytes(16);
							break;
						default:
							// An unknown type ends the loop after the next marker byte is read at
							// the bottom.
							bok = false;
							break;
						}
					} else if (b == '$') {
						input.readInt();
						// A '$' chunk has an ignored four-byte value, then a size from which 9 is
						// subtracted to get the compressed length.
						int len = checkLength(input.readInt() - 9, fileSize);
						byte[] bs = new byte[len];
						input.readBytes(bs);
						ByteArrayOutputStream deflaterOutputStream = new ByteArrayOutputStream();
						// The default Inflater expects zlib-wrapped deflate data; closing the
						// stream finishes inflation, so toByteArray holds the whole chunk.
						InflaterOutputStream inflaterOutputStream = new InflaterOutputStream(deflaterOutputStream);
						inflaterOutputStream.write(bs);
						inflaterOutputStream.close();
						UMDDataReader ud = new UMDDataReader(new ByteArrayInputStream(
								deflaterOutputStream.toByteArray()));
						// readString consumes chars until the inflated bytes run out; an odd
						// trailing byte is dropped.
						sb.append(ud.readString());
						ud.close();
					} else {
						bok = false;
					}
					// Reaching end of file here throws EOFException, which the empty catch treats
					// as a normal end.
					b = input.readByte();
				}
			} else {
				input.close();
				throw new Exception("It's not a umd file!");
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			// Other failures propagate after finally has stored the text gathered so far and
			// closed the reader.
			throw e;
		} finally {
			// Runs on every exit from the try, so content holds every chunk decoded before the
			// stop.
			umd.setContent(sb.toString());
			if (input != null) {
				input.close();
			}
		}
		String fullContent = umd.getContent();
		UMDBlock top = new UMDBlock();
		top.offset = 0;
		top.stringOffset = 0;
		top.length = fullContent.length();
		top.stringLength = fullContent.length();
		// 生成章节列表
		List<UMDChapter> chapters = new ArrayList<UMDChapter>();
		// chapterOffsets stays null when no offset table was seen, giving no chapters; titles are
		// taken by index, so the title list needs at least as many entries as offsets.
		for (int i = 0; chapterOffsets != null && i < chapterOffsets.length; i++) {
			UMDChapter node = new UMDChapter();
			node.block = top;
			node.title = chapterTitles.get(i);
			node.name = chapterTitles.get(i);
			node.offset = chapterOffsets[i];
			// The last chapter runs to the end of the text and the others run to the next offset;
			// for example, offsets 0, 120 and 300 with 500 chars give lengths 120, 180 and 200.
			if (i == chapterOffsets.length - 1) {
				node.length = fullContent.length() - chapterOffsets[i];
			} else {
				node.length = chapterOffsets[i + 1] - chapterOffsets[i];
			}
			chapters.add(node);
		}
		// A header chapter with an empty title covers the text before the first chapter, or all of
		// the text when there are no chapters; for example, a first offset of 40 gives a header of
		// length 40.
		if (chapters.size() == 0 || chapters.get(0).offset > 0) {
			UMDChapter header = new UMDChapter();
			header.header = true;
			header.title = "";
			header.name = "";
			header.offset = 0;
			header.length = chapters.size() == 0 ? fullContent.length() : chapters.get(0).offset;
			chapters.add(0, header);
		}
		top.chapters.addAll(chapters);
		umd.setBlock(top);
		return umd;
	}

	/**
	 * 校验区块长度不超过文件大小
	 */
	private static int checkLength(int length, long limit) throws Exception {
		// Rejects negative sizes, such as a size field of 5 giving -4, and any size larger than
		// the file, before it sizes an array.
		if (length < 0 || length > limit) {
			throw new Exception("It's not a umd file!");
		}
		return length;
	}
}
