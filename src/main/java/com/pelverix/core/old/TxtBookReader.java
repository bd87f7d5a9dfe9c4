/*
 * Serves a plain text file as a book cut into fixed 20480-byte chunks that stand in for chapters.
 * initSpacing first detects the file's charset, then builds the chunk list and loads the current
 * chunk and its neighbours through the inherited loadChapter. readContent decodes one chunk with
 * the detected charset, and splitIntoPages turns that text into paragraph items headed by the book
 * title. Charset detection runs the jchardet detector, which reports back through Notify, and
 * falls back to the byte sniff in detectEncoding when the result is not one of six recognised
 * names.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.mozilla.intl.chardet.HtmlCharsetDetector;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * 文本格式阅读器
 */
public class TxtBookReader extends BookPageBuilder implements nsICharsetDetectionObserver {
	private static final String DEFAULT_CHARSET = "GBK";

	/**
	 * Written by ensureInitialized and by Notify and read by readContent, so it must be settled
	 * before any chunk is decoded.
	 */
	protected String charset = DEFAULT_CHARSET;
	private final String filePath;

	public TxtBookReader(Context context, ReaderStyle style, ReadRecord record, String path, Book book) {
		super(context, style, record, book);
		this.filePath = path;
	}

	/**
	 * Charset detection comes first because resetPosition already reads chunk text through
	 * readContent.
	 */
	public void initSpacing() throws Exception {
		ensureInitialized();
		loadChapterList();
		resetPosition();
	}

	/**
	 * Loads the current chunk, then the next, then the previous; nothing is loaded when the list
	 * is null or empty, and index minus one is passed unchanged when the current index is 0.
	 */
	private void resetPosition() throws Exception {
		if (chapters != null && chapters.size() != 0) {
			int currChapterIndex = readRecord.getChapterIndex();
			loadChapter(true, currChapterIndex);
			loadChapter(true, currChapterIndex + 1);
			loadChapter(true, currChapterIndex - 1);
		}
	}

	@Override
	public void loadChapterList() throws Exception {
		// Replaces the whole list on each call rather than appending.
		chapters = buildChapters(filePath, book.getBookID());
	}

	@Override
	public String readContent(int index) throws Exception {
		String content = null;
		// 按 CHAPTER_SIZE 大小分块读取文件
		int offSet = index * CHAPTER_SIZE;
		// Example: index 2 reads from byte 40960 up to 61440, and for the last chunk the end is
		// clipped to the file length.
		long endSet = (index + 1) * CHAPTER_SIZE;
		File file = new File(this.filePath);
		if (endSet > file.length()) {
			endSet = file.length();
		}

		StringBuffer sb = new StringBuffer();
		BufferedReader buffReader = null;
		try {
			FileInputStream currentStream = new FileInputStream(file);
			// A one-char buffer keeps the BufferedReader itself from reading ahead of the line
			// being returned.
			buffReader = new BufferedReader(new CharsetAwareReader(currentStream, charset), 1);

			FileChannel chan = currentStream.getChannel();
			// Moving the stream's channel moves the FileInputStream read point, so decoding starts
			// at the chunk's byte offset.
			chan.position(offSet);

			int a = 0;
			String line;
			// The position is checked only before each line, so the last line read may run past
			// endSet.
			while (chan.position() < endSet && (line = buffReader.readLine()) != null) {
				// The first line read is kept only for chunk 0; for every later chunk it is
				// dropped.
				if ((index == 0 && a == 0) || a > 0) {
					sb.append(line + "\n");
				}
				a++;
			}
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		content = sb.toString();
		return content;
	}


	@Override
	public ArrayList<ShowableItem> splitIntoPages(String allAdjustedSpacing, int chapterIndex) throws Exception {
		// 此处所有断行替换为断段
		String tempLineContent = (allAdjustedSpacing == null || allAdjustedSpacing.trim().length() == 0) ? "　　" : allAdjustedSpacing;

		// Null or blank input was replaced above by two full-width spaces, so at least one body
		// paragraph follows the title.
		ArrayList<ShowableItem> res = new ArrayList<>();
		String adjustedBookTitle = book.getBookTitle();
		// The book title is always the first item, added with TYPE_BODY.
		addParagraphWithType(res, adjustedBookTitle, ShowableItem.TYPE_BODY);

		// Every line break, CRLF or lone CR or LF, becomes a paragraph break.
		tempLineContent = tempLineContent.replaceAll("\r\n|[\n\r]", PARAGRAPH_SEPARATOR);
		// Opening tags are removed, then closing tags, leaving only their text.
		tempLineContent = tempLineContent.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
		tempLineContent = tempLineContent.replaceAll("</([^>]*)>", "");// 清除闭合标签

		String[] tempLines = tempLineContent.split(PARAGRAPH_SEPARATOR);
		for (String tempLine : tempLines) {
			// Blank lines become two full-width spaces so each line still yields one paragraph.
			if (tempLine == null || tempLine.trim().length() == 0) {
				tempLine = "　　";
			}

			// Example: a 4500-char line becomes paragraphs of 2000, 2000 and 500 chars.
			if (tempLine.length() > MAX_SEGMENT_LENGTH) {
				for (int eachCharCount = 0; eachCharCount < tempLine.length(); eachCharCount += MAX_SEGMENT_LENGTH) {
					int end = eachCharCount + MAX_SEGMENT_LENGTH > tempLine.length() ? tempLine.length() : eachCharCount + MAX_SEGMENT_LENGTH;
					if (eachCharCount == end) {
						break;
					}
					addParagraph(res, tempLine.substring(eachCharCount, end));
				}
			} else {
				addParagraph(res, tempLine);
			}
		}

		return res;
	}

	/**
	 * 使用 jchardet 的 nsDetector 检测 txt 文件编码
	 */
	private void ensureInitialized() {
		// The detector calls Notify on this object when it settles on a charset.
		nsDetector det = new nsDetector(nsPSMDetector.ALL);
		det.Init(this);
		// The static flag is cleared before the scan because Notify sets it, and it decides below
		// whether the guess list is used.
		HtmlCharsetDetector.found = false;
		byte[] buf = new byte[1024];// 1K
		int len;
		boolean done = false;
		boolean isAscii = true;
		RandomAccessFile randomFile = null;
		try {
			randomFile = new RandomAccessFile(filePath, "r");// 只读方式打开
			// Reads the file in 1 KB blocks; isAscii stays true only while every block so far is
			// ASCII, and once one is not, blocks are fed to the detector until it reports done.
			while ((len = randomFile.read(buf, 0, buf.length)) != -1) {
				if (isAscii) {
					isAscii = det.isAscii(buf, len);
				}
				if (!isAscii) {
					if (!done) {
						done = det.DoIt(buf, len, false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		det.DataEnd();
		// A reported charset from Notify is kept; otherwise the first probable charset is taken.
		if (isAscii) {
			charset = "ASCII";
		} else if (!HtmlCharsetDetector.found) {
			charset = det.getProbableCharsets()[0];
		}

		if (charset == null) {
			charset = DEFAULT_CHARSET;
		}

		String tempCharset = charset.trim().toLowerCase();
		// Any other result, including "ASCII", is replaced by detectEncoding; a pure ASCII file
		// passes its sniff untouched and ends as GBK.
		if (tempCharset.equals("utf-8") || tempCharset.equals("utf8") || tempCharset.equals("gbk") || tempCharset.equals("gb2312") || tempCharset.equals("gb18030") || tempCharset.equals("iso-8859-1")) {
			// 已识别的常见编码直接使用
		} else {
			try {
				charset = detectEncoding(new File(filePath));
			} catch (Exception e) {
				e.printStackTrace();
				charset = DEFAULT_CHARSET;
			}
		}

		LogUtil.i(logTag, "mCharSet=" + charset);

	}

	@Override
	public void Notify(String charset) {
		// Called by the detector; sets the flag that ensureInitialized reads after DataEnd.
		HtmlCharsetDetector.found = true;
		this.charset = charset;
	}

	/**
	 * txt文件编码判断
	 */
	public static String detectEncoding(File file) {
		// GBK is returned for an empty file, on a read error, or when no UTF-8 pattern is seen.
		String code = DEFAULT_CHARSET;

		BufferedInputStream in = null;
		byte[] b = new byte[3];
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			in.mark(0);
			int read = in.read(b, 0, 3);
			if (read == -1) {
				return code;
			}

			boolean hasCheck = false;
			// Byte order marks: FF FE gives UTF-16LE, FE FF gives UTF-16BE, EF BB BF gives UTF-8.
			if (b[0] == -1 && b[1] == -2) {
				code = "UTF-16LE";
				hasCheck = true;
			} else if (b[0] == -2 && b[1] == -1) {
				code = "UTF-16BE";
				hasCheck = true;
			} else if (b[0] == -17 && b[1] == -69 && b[2] == -65) {
				code = "UTF-8";
				hasCheck = true;
			}

			if (!hasCheck) {
				// Without a mark the stream is rewound so the scan below starts at the first byte.
				in.reset();
			}

			if (!hasCheck) {
				int check;
				// Bytes below 0x80 are skipped; the scan ends at the first byte that settles the
				// answer, or at end of file.
				while ((check = in.read()) != -1) {
					// A lead byte of 0xF0 or above ends the scan with GBK.
					if (!(check < 0xf0)) {
						break;
					}

					if (0x80 <= check && check <= 0xbf) {
						// 单独出现BF以下的，也算是GBK
						break;
					}

					// A two-byte lead followed by a continuation byte is accepted and scanning
					// goes on; any other next byte, including end of file, ends with GBK.
					if (0xc0 <= check && check <= 0xdf) {
						check = in.read();
						if (0x80 <= check && check <= 0xbf) {
							continue;
						} else {
							break;
						}
					} else if (0xe0 <= check && check <= 0xef) {
						// Example: the bytes E4 B8 AD, a lead then two continuations, give UTF-8
						// at once.
						check = in.read();
						if (0x80 <= check && check <= 0xbf) {
							check = in.read();
							if (0x80 <= check && check <= 0xbf) {
								code = "UTF-8";
								break;
							} else {
								break;
							}
						} else {
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return code;
	}

	/**
	 * Chunk count is the file length divided by 20480, rounded up: 50000 bytes gives 3 chunks
	 * starting at 0, 20480 and 40960, and an empty file gives none.
	 */
	public static ArrayList<ChapterInfo> buildChapters(String path, String bookID) throws Exception {
		File file = new File(path);
		RandomAccessFile randomFile = new RandomAccessFile(file, "r");
		randomFile.seek(0);
		ArrayList<ChapterInfo> chapts = new ArrayList<ChapterInfo>();
		// txt文本按20K大小分包，向上取整
		long count = file.length() / CHAPTER_SIZE;
		if (file.length() % CHAPTER_SIZE != 0) {
			count++;
		}
		for (int i = 1; i <= count; i++) {
			ChapterInfo chapterInfo = new ChapterInfo();
			chapterInfo.setBookID(bookID);
			chapterInfo.setTitle("章节" + "-" + i);
			chapterInfo.setStartIndex((i - 1) * CHAPTER_SIZE);
			// The end is always start plus 20480 and is not clipped to the file length.
			chapterInfo.setEdnIndex(chapterInfo.getStartIndex() + CHAPTER_SIZE);
			chapts.add(chapterInfo);
		}

		randomFile.close();
		return chapts;
	}

}
