/*
 * Serves a UMD book file by parsing it once with UMDFileParser and keeping the result in umd,
 * which loadChapterList and readContent each create on first use. loadChapterList copies title,
 * author and cover into the Book and maps each parsed chapter to a ChapterInfo. readContent cuts
 * one chapter out of the parsed content by offset and length, and splitIntoPages turns that
 * chapter text, which may hold HTML, into paragraph items with images placed between them. Image
 * items go through addItem, which swaps the image address for a local cache file and fetches it
 * over HTTP when not already cached.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.umd.UMD;
import com.pelverix.core.umd.UMDChapter;
import com.pelverix.core.umd.UMDFileParser;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class UmdBookReader extends BookPageBuilder {
	/**
	 * Captures the xlink:href value of an image tag, quoted with single or double quotes.
	 */
	private static final String IMAGE_TAG_PATTERN = "<image[^>]*\\s+xlink:href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

	UMD umd = null;

	private final String filePath;

	public UmdBookReader(Context context, ReaderStyle style, ReadRecord record, String path, Book book) {
		super(context, style, record, book);
		this.filePath = path;
	}

	public void initSpacing() throws Exception {
		loadChapterList();
		resetPosition();
	}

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
		if (umd == null) {
			// The parse is cached, so a later readContent reuses it.
			umd = new UMDFileParser().parse(new File(filePath));
		}

		List<UMDChapter> umdChapters = umd.getBlock().chapters;

		if (chapters == null) {
			chapters = new ArrayList<>();
		}

		// Title and author from the file overwrite those already in the Book.
		book.setBookTitle(umd.getTitle());
		book.setBookAuthor(umd.getAuthor());

		// 保存封面图片
		String bookCover = PathUtil.getBookCoverPath(book);
		// The cover is written only when no file exists at the cover path and the book has cover
		// bytes; the Book's cover URL is set only if saving succeeded.
		if (!IOUtil.fileExist(bookCover) && umd.getCovers() != null) {
			Bitmap bitmp = BitmapFactory.decodeByteArray(umd.getCovers(), 0, umd.getCovers().length);
			if (bitmp != null) {
				boolean bool = false;
				try {
					bool = IOUtil.saveBitmap(bookCover, bitmp, 90);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bool)
					book.setBookCoverURL(bookCover);
				bitmp.recycle();
			}
		}

		// Entries are appended to any existing list, so another call adds the chapters again; the
		// end index field receives the chapter length.
		for (UMDChapter umdChapter : umdChapters) {
			ChapterInfo chapterInfo = new ChapterInfo();
			chapterInfo.setBookID(book.getBookID());
			chapterInfo.setTitle(umdChapter.title);
			chapterInfo.setStartIndex(umdChapter.offset);
			chapterInfo.setEdnIndex(umdChapter.length);
			chapters.add(chapterInfo);
		}
	}

	@Override
	public String readContent(int index) throws Exception {
		if (umd == null) {
			umd = new UMDFileParser().parse(new File(filePath));
		}

		if (umd == null) {
			throw new Exception("mUMD is null");
		}
		if (umd.getBlock() == null) {
			throw new Exception("mUMD Block is null");
		}
		if (umd.getBlock().chapters == null || umd.getBlock().chapters.size() == 0) {
			throw new Exception("mUMD Block chapter is null");
		}
		if (StringUtil.isEmpty(umd.getContent())) {
			throw new Exception("mUMD content is null");
		}

		// List.get throws for an index outside the chapter list; example: offset 120 and length
		// 300 return chars 120 to 419.
		UMDChapter chapter = umd.getBlock().chapters.get(index);
		return umd.getContent().substring(chapter.offset, chapter.offset + chapter.length);
	}

	/**
	 * 根据给定的text进行分段，返回分段后的items。
	 * 图片与前后文之间加入空段占位。
	 */
	@Override
	public ArrayList<ShowableItem> splitIntoPages(String text, int chapterIndex) throws Exception {
		long startTimestamp = System.currentTimeMillis();

		ArrayList<ShowableItem> res = new ArrayList<>();
		Queue<String> imageQueue = new ConcurrentLinkedQueue<>();

		if (text == null) {
			text = "　　";
		}
		int startIndex = 0;
		// Body text starts after the first '>' following "<body" or "<BODY"; if that '>' is
		// missing, indexOf gives -1 and the start falls back to 0.
		int nStart = text.indexOf("<body");

		if (nStart > -1) {
			startIndex = text.indexOf(">", nStart) + 1;
		} else {
			nStart = text.indexOf("<BODY");
			if (nStart > -1) {
				startIndex = text.indexOf(">", nStart) + 1;
			}
		}

		int endIndex = text.lastIndexOf("</body>");
		if (endIndex == -1) {
			endIndex = text.lastIndexOf("</BODY>");
		}

		// With no closing body tag the text runs to its end.
		if (endIndex == -1) {
			endIndex = text.length();
		}

		text = text.substring(startIndex, endIndex);
		text = text.trim();
		text = text.replace("&gt;", ">");

		Matcher imageMatcher = Pattern.compile("<img[^>]*\\s+src\\s*=\\s*['\"]*([^'\"]+)['\"]*[^>]*>", Pattern.CASE_INSENSITIVE).matcher(text);
		// Queue order is every img src in text order, then every image href.
		while (imageMatcher.find()) {
			imageQueue.add(imageMatcher.group(1));
		}
		Matcher svgMatcher = Pattern.compile(IMAGE_TAG_PATTERN, Pattern.CASE_INSENSITIVE).matcher(text);
		while (svgMatcher.find()) {
			imageQueue.add(svgMatcher.group(1));
		}
		
		// When only images and no text remain after stripping tags, each image gets an image item
		// and two placeholders, emptying the queue.
		if(imageQueue.size()>0 && text.replaceAll("<[^>]*>", "").trim().length() == 0) {
			while(true) {
				String imagePath = imageQueue.poll();
				if(StringUtil.isEmpty(imagePath)){
					break;
				}
				addItem(new TextParagraph(imagePath), res);
				addItem(new PlaceholderItem("　　"), res);
				addItem(new PlaceholderItem("　　"), res);
			}
		}

		text = OnlineChapterReader.markParagraphs(text);
		int begin = 0;
		// A leading chapter separator gets "..." in front and begin is set to 1, so that first
		// piece is skipped.
		if (text.startsWith(PageSource.CHAPTER_SEPARATOR)) {
			text = "..." + text;
			begin = 1;
		}

		String[] contents = text.split(PageSource.CHAPTER_SEPARATOR);
		for (int i = begin; i < contents.length; i++) {
			if (contents[i].trim().length() < 1) {
				continue;
			}
			String[] lines = contents[i].split(PageSource.PARAGRAPH_SEPARATOR);

			boolean emptyOver = true;

			// Only for the first kept piece after a leading separator, one image goes before its
			// paragraphs instead of after.
			if (i == 1 && begin == 1) {
				emptyOver = false;

				String imagePath = imageQueue.poll();
				if (imagePath != null) {
					addItem(new TextParagraph(imagePath), res);
					addItem(new PlaceholderItem("　　"), res);
				}
			}

			for (String ss : lines) {
				String paragraph = ss;

				// Only zero-length lines are replaced; whitespace-only lines are kept as they are.
				if (paragraph == null || paragraph.length() == 0) {
					paragraph = "　　";
				}
				// Example: 4500 chars become paragraphs of 2000, 2000 and 500.
				if (paragraph.length() > MAX_SEGMENT_LENGTH) {
					for (int n = 0; n < paragraph.length(); n += MAX_SEGMENT_LENGTH) {
						int maxIndex = n + MAX_SEGMENT_LENGTH;
						maxIndex = maxIndex > paragraph.length() ? paragraph.length() : maxIndex;
						if (n == maxIndex) {
							break;
						}
						addParagraph(res, paragraph.substring(n, maxIndex));
					}
				} else {
					addParagraph(res, paragraph);
				}
			}

			// Each other piece is followed by at most one image from the queue.
			if (emptyOver) {
				String imagePath = imageQueue.poll();
				if (imagePath != null) {
					addItem(new TextParagraph(imagePath), res);
					addItem(new PlaceholderItem("　　"), res);
				}
			}
		}
		// Images left over after all pieces are appended at the end.
		while (!imageQueue.isEmpty()) {
			String imagePath = imageQueue.poll();
			if (imagePath != null) {
				addItem(new TextParagraph(imagePath), res);
				addItem(new PlaceholderItem("　　"), res);
			}
		}

		LogUtil.i(logTag, "createShowableList(),mShowableList.size()=" + res.size() + ",usedTime=" + (System.currentTimeMillis() - startTimestamp));

		// An empty result still gets one placeholder so the chapter has an item.
		if (res.size() == 0) {
			addItem(new PlaceholderItem("　　"), res);
		}

		return res;
	}

	private void addItem(ShowableItem si, ArrayList<ShowableItem> res) {
		if (si instanceof TextParagraph) {
			String oldPath = si.getPath();
			// The image path is treated as a URL whose file name keys the cache.
			try {
				String imageName = StringUtil.getFileName(oldPath);
				if (!isPlainFileName(imageName)) {
					throw new Exception("illegal image name: " + imageName);
				}
				String cacheFolder = PathUtil.getCacheDir();
				String cachePath = cacheFolder + imageName;
				// A download happens only when that file is absent from the cache folder.
				if (!IOUtil.fileExist(cachePath)) {
					Response response = (Response) OKHttpUtil.execute(OKHttpUtil.buildRequest(oldPath, HttpUtil.Method.GET, null, null), null);
					if (response != null && response.isSuccessful()) {
						IOUtil.saveFileForInputStream(cachePath, response.body().byteStream());
					}
				}
				// The path becomes the cache path even when the response was missing or
				// unsuccessful; after an exception it stays unchanged, and the item is added
				// either way.
				si.setPath(cachePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		res.add(si);
	}

	/**
	 * Example: "cover.jpg" passes, while "a/b.png", "..\x.png", "." and an empty name fail.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}
}
