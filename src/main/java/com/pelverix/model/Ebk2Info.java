/*
 * Parses an ebk2 book file into this serializable holder. The file has a fixed header of integers
 * and a 64-byte title, then a chapter table read from a header-sized block, then text blocks that
 * can be written to a separate file. loadFile reads everything in one forward pass over a
 * DataInputStream, so its field order is the file layout. loadFileName reads only the title, at
 * byte 12. Chapter holds one table entry, and getEbk2Charset supplies the UTF-16LE charset used
 * for every name.
 */
package com.pelverix.model;

import app.content.ReadDateFile;
import app.content.ReadDateFileImpl;
import com.pelverix.model.TextParagraph;

import com.core.sdk.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Ebk2Info implements Serializable {

	private static final long serialVersionUID = 1L;
	private int bookId;
	private int headDataSize;//文件头大小
	private int ebkVersion;//ebk2版本号的
	private int ebkSize;//ebk内部数据大小
	private String bookName;//书名
	private int unZipTxtFileSize;//解压后txt文件的大小,单位：byte
	private int headCompressSize;
	private int firstCompressBlockSize;
	private int chapterCount;//章节数量
	private int compressBlockCount;//压缩块数量
	private int mediaCount;//图片数量
	private int mediaDataLength;//图片数据长度
	private int txtCompressSize;//压缩Txt大小,单位：byte
	private List<Chapter> chapterList;//章节信息

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getHeadDataSize() {
		return headDataSize;
	}

	public void setHeadDataSize(int headDataSize) {
		this.headDataSize = headDataSize;
	}

	public int getEbkVersion() {
		return ebkVersion;
	}

	public void setEbkVersion(int ebkVersion) {
		this.ebkVersion = ebkVersion;
	}

	public int getEbkSize() {
		return ebkSize;
	}

	public void setEbkSize(int ebkSize) {
		this.ebkSize = ebkSize;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getUnZipTxtFileSize() {
		return unZipTxtFileSize;
	}

	public void setUnZipTxtFileSize(int unZipTxtFileSize) {
		this.unZipTxtFileSize = unZipTxtFileSize;
	}

	public int getHeadCompressSize() {
		return headCompressSize;
	}

	public void setHeadCompressSize(int headCompressSize) {
		this.headCompressSize = headCompressSize;
	}

	public int getFirstCompressBlockSize() {
		return firstCompressBlockSize;
	}

	public void setFirstCompressBlockSize(int firstCompressBlockSize) {
		this.firstCompressBlockSize = firstCompressBlockSize;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public int getCompressBlockCount() {
		return compressBlockCount;
	}

	public void setCompressBlockCount(int compressBlockCount) {
		this.compressBlockCount = compressBlockCount;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public int getMediaDataLength() {
		return mediaDataLength;
	}

	public void setMediaDataLength(int mediaDataLength) {
		this.mediaDataLength = mediaDataLength;
	}

	public int getTxtCompressSize() {
		return txtCompressSize;
	}

	public void setTxtCompressSize(int txtCompressSize) {
		this.txtCompressSize = txtCompressSize;
	}

	public List<Chapter> getChapterList() {
		return chapterList;
	}

	public void setChapterList(List<Chapter> chapterList) {
		this.chapterList = chapterList;
	}

	/**
	 * Reads the header in file order, builds the chapter list and, when dStoreImpl names a path,
	 * writes the text blocks there. It returns the filled model, or throws IOException when a size
	 * from the header is out of range. Both streams are closed in the finally block whether or not
	 * parsing succeeds.
	 */
	public static Ebk2Info loadFile(File file, String dStoreImpl) throws Exception {
		Ebk2Info ebk2Model = new Ebk2Info();
		DataInputStream reader = null;
		BufferedOutputStream txtWriter = null;
		try {
			reader = new DataInputStream(new FileInputStream(file));
			ReadDateFile readDateFile = new ReadDateFileImpl();
			byte[] b;
			// Header offsets in bytes: id 0-3, head size 4-5, version 6-7, ebk size 8-11, title
			// 12-75, then eight size and count fields ending at byte 104, where the compressed
			// chapter table begins.
			b = new byte[4];
			reader.read(b);
			ebk2Model.setBookId(readDateFile.bytesToInt(b));

			b = new byte[2];
			reader.read(b);
			ebk2Model.setHeadDataSize(readDateFile.bytesToInt(b));

			b = new byte[2];
			reader.read(b);
			ebk2Model.setEbkVersion(readDateFile.bytesToInt(b));

			b = new byte[4];
			reader.read(b);
			ebk2Model.setEbkSize(readDateFile.bytesToInt(b));

			b = new byte[64];
			reader.read(b);
			// The 64-byte title field is decoded as UTF-16LE, so it holds at most 32 UTF-16 units;
			// StringUtil.replaceTrim_R_N is then applied before the name is stored.
			String bookName = new String(b, 0, b.length, getEbk2Charset());
			bookName=StringUtil.replaceTrim_R_N(bookName);
			ebk2Model.setBookName(bookName);

			b = new byte[4];
			reader.read(b);
			ebk2Model.setUnZipTxtFileSize(readDateFile.bytesToInt(b));

			b = new byte[4];
			reader.read(b);
			int headCompressSize = readDateFile.bytesToInt(b);
			ebk2Model.setHeadCompressSize(headCompressSize);

			b = new byte[4];
			reader.read(b);
			int firstCompressBlockSize = readDateFile.bytesToInt(b);
			ebk2Model.setFirstCompressBlockSize(firstCompressBlockSize);

			b = new byte[2];
			reader.read(b);
			int chapterCount = readDateFile.bytesToInt(b);
			ebk2Model.setChapterCount(chapterCount);

			b = new byte[2];
			reader.read(b);
			int compressBlockCount = readDateFile.bytesToInt(b);
			ebk2Model.setCompressBlockCount(compressBlockCount);

			b = new byte[4];
			reader.read(b);
			ebk2Model.setMediaCount(readDateFile.bytesToInt(b));

			b = new byte[4];
			reader.read(b);
			ebk2Model.setMediaDataLength(readDateFile.bytesToInt(b));

			b = new byte[4];
			reader.read(b);
			int txtCompressSize = readDateFile.bytesToInt(b);
			ebk2Model.setTxtCompressSize(txtCompressSize);

			// Bounding the size by the file length means a corrupt header raises IOException here,
			// before the array for the chapter table is allocated.
			if (headCompressSize < 0 || headCompressSize > file.length()) {
				throw new IOException("Invalid ebk2 header size: " + headCompressSize);
			}
			b = new byte[headCompressSize];
			reader.read(b);

			// The block just read goes through TextParagraph.inflate, and the result is read as a
			// table of fixed 72-byte chapter records.
			byte[] chapterSrc = TextParagraph.inflate(b);
			List<Chapter> chapters = new ArrayList<Chapter>();
			int chapterNameSpaceSize = 72;
			int chapterTotal = ebk2Model.getChapterCount();
			// The product is computed as long so that a large count cannot overflow int and slip
			// past the length check. For example, 3 chapters need at least 216 bytes; a null
			// inflate result is rejected here as well.
			if (chapterTotal < 0 || chapterSrc == null || (long) chapterTotal * chapterNameSpaceSize > chapterSrc.length) {
				throw new IOException("Invalid ebk2 chapter count: " + chapterTotal);
			}
			byte[] chapterNameBytes;
			// Each record holds a 64-byte UTF-16LE name, a 4-byte offset and a 4-byte length; for
			// i = 2 the name spans bytes 144-207, the offset 208-211 and the length 212-215.
			for (int i = 0; i < chapterTotal; i++) {
				int startIndex = i * chapterNameSpaceSize;
				int endIndex = startIndex + chapterNameSpaceSize;
				String chapterName = new String(chapterSrc, startIndex, 64, getEbk2Charset());
				startIndex += 64;
				endIndex = startIndex + 4;
				chapterNameBytes = new byte[endIndex - startIndex];
				System.arraycopy(chapterSrc, startIndex, chapterNameBytes, 0, endIndex - startIndex);
				int chapterNameOffset = readDateFile.bytesToInt(chapterNameBytes);

				startIndex = endIndex;
				endIndex += 4;
				chapterNameBytes = new byte[endIndex - startIndex];
				System.arraycopy(chapterSrc, startIndex, chapterNameBytes, 0, endIndex - startIndex);
				int chapterNameLength = readDateFile.bytesToInt(chapterNameBytes);
				Chapter chapter = new Chapter();
				chapter.setChapterName(chapterName);
				chapter.setOffset(chapterNameOffset);
				chapter.setLength(chapterNameLength);
				chapters.add(chapter);
			}
			ebk2Model.setChapterList(chapters);

			byte[] unzBytes = null;
			// Text is extracted only when a target path is given and that file is absent or
			// shorter than 10 bytes; an existing file is kept, and the text blocks are then not
			// read.
			if (StringUtil.isNotEmpty(dStoreImpl)) {
				File fmt_txt = new File(dStoreImpl);
				if (!fmt_txt.exists() || fmt_txt.length() < 10) {
					// Create the file.

					txtWriter = new BufferedOutputStream(new FileOutputStream(fmt_txt));
					// Every block is firstCompressBlockSize bytes until the running total would
					// pass txtCompressSize, and then the remainder is used. With a total of 10000,
					// a block size of 4096 and 3 blocks, the sizes are 4096, 4096 and 10000 % 4096
					// = 1808.
					for (int i = 0; i < compressBlockCount; i++) {
						int remainLength = (txtCompressSize - ((i + 1) * firstCompressBlockSize));
						if (remainLength >= 0) {
							remainLength = firstCompressBlockSize;
						} else {
							remainLength = txtCompressSize % firstCompressBlockSize;
						}
						if (remainLength < 0 || remainLength > file.length()) {
							throw new IOException("Invalid ebk2 block size: " + remainLength);
						}
						b = new byte[remainLength];
						reader.read(b);
						// Each block is inflated on its own and appended to the output in block
						// order. The blocks are taken from the stream right after the chapter
						// table.
						byte[] srcByte = TextParagraph.inflate(b);
						unzBytes = srcByte;
						txtWriter.write(unzBytes);
						txtWriter.flush();
					}
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (txtWriter != null) {
				txtWriter.close();
			}
		}

		return ebk2Model;
	}

	/**
	 * Returns the decoded title, or the plain file name when opening or reading fails, or null
	 * when the file is null or missing. Exceptions are printed rather than thrown.
	 */
	public static String loadFileName(File file) {
		String result = null;
		if (file != null && file.exists()) {
			result = file.getName();
			DataInputStream reader = null;
			try {
				reader = new DataInputStream(new FileInputStream(file));
				// Skipping 12 bytes lands on the title field, the same offset loadFile reaches
				// after its first four header fields.
				reader.skip(12);
				byte[] b = new byte[64];
				reader.read(b);
				String bookName = new String(b, 0, b.length, getEbk2Charset());
				result=bookName;
				result=StringUtil.replaceTrim_R_N(result);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * A fresh lookup on each call; both the title and the chapter names are decoded with it.
	 */
	public static Charset getEbk2Charset() {
		return Charset.forName("UTF-16LE");
	}

	/**
	 * One chapter-table entry as loadFile reads it: the decoded name plus the two integers stored
	 * after it, kept exactly as they appear in the file.
	 */
	public static class Chapter implements Serializable {
		private String chapterName;//章节名
		private int offset;//章节偏移值,单位：byte
		private int length;//章节数据量,单位：byte

		public String getChapterName() {
			return chapterName;
		}

		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

	}
}
