/*
 * Builds the chapter list for a book and, for online books, opens the shared chapter progress
 * cache. loadChapters picks a source by book type: the EBK2 or UMD file's own chapter table, the
 * online chapter list, or for other types a TXT or EPUB parser chosen from the format string.
 * Per-chapter progress lives in one static BookChapterReadRecord for one book at a time.
 * openRecord loads it from a JSON file, updateProgress and getProgress use it, and flushRecord
 * writes it on a background thread and clears it.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.old.TxtBookReader;
import com.pelverix.core.umd.UMD;
import com.pelverix.core.umd.UMDChapter;
import com.pelverix.core.umd.UMDFileParser;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookChapterReadRecord;
import com.pelverix.model.Ebk2Info;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.EpubAnalyzer;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 章节数据载入任务
 */
public class ChapterListTask extends BaseTask<ArrayList<ChapterInfo>> {

	@Inject
	BookDao bookDao;

	@Inject
	BookApi bookApi;

	private Book book = null;

	/**
	 * True makes an online book fetch its chapters from the server and refresh the cached list and
	 * the stored book.
	 */
	private boolean refresh = false;

	/**
	 * Holds only the filtered online chapters; it is set only for online books and stays null
	 * otherwise.
	 */
	List<ChapterInfo> onlineChapters;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param book
	 *            书籍
	 * @param refresh
	 */
	public ChapterListTask(Context context, Book book, boolean refresh) {
		super(context);
		this.book = book;
		this.refresh = refresh;
	}

	@Override
	public ArrayList<ChapterInfo> run() throws Exception {
		return loadChapters();
	}

	public ArrayList<ChapterInfo> loadChapters() throws Exception {
		ArrayList<ChapterInfo> chapters = null;
		if (book.getBookType() == Book.BookType.EBK2) {

			Ebk2Info fileInfo = Ebk2Info.loadFile(
					new File(PathUtil.getEpubBookPath(book)), null);

			List<Ebk2Info.Chapter> chs = fileInfo.getChapterList();

			chapters = new ArrayList<ChapterInfo>();

			for (Ebk2Info.Chapter c : chs) {
				ChapterInfo info = new ChapterInfo();
				info.setTitle(c.getChapterName());
				info.setStartIndex(c.getOffset());
				// Receives the chapter length, not an end offset; the UMD branch does the same.
				info.setEdnIndex(c.getLength());
				info.setBookID(book.getBookID());
				chapters.add(info);
			}

		} else if (book.getBookType() == Book.BookType.UMD) {
			UMDFileParser parser = new UMDFileParser();

			UMD umd = parser.parse(new File(PathUtil.getEpubBookPath(book)));

			chapters = new ArrayList<ChapterInfo>();

			for (UMDChapter c : umd.getBlock().chapters) {
				ChapterInfo info = new ChapterInfo();
				info.setBookID(book.getBookID());
				info.setTitle(c.title);
				info.setStartIndex(c.offset);
				info.setEdnIndex(c.length);
				chapters.add(info);
			}

		} else if (book.getBookType() == Book.BookType.ONLINE) {
			String bookID = book.getBookID();
			List<OnLineChapterInfo> socs = null;
			if (refresh) {
				// Only a non-empty server list is cached and stored; an empty or null list skips
				// this block.
				socs = bookApi.getAllChapterInfo(bookID);
				if (socs != null && socs.size() > 0) {
					try {
						String path = PathUtil.getChapterInfoListPath(bookID);
						// Writes the fetched list as JSON to the chapter list path.
						IOUtil.saveFileForText(path, GsonUtil.getGson().toJson(socs));
						// The last chapter's order becomes the book's latest chapter order, e.g. a
						// final chapter with order 350 gives 350.
						OnLineChapterInfo lastChapter = socs.get(socs.size() - 1);
						//设置总章节数
						book.setLastUpdateChapterOrder(lastChapter.getOrder());
						book.setLastUpdateTimeForOnLine(String.valueOf(System.currentTimeMillis()));
						//先查询书籍
						Book orgBook = bookDao.getBookById(book.getBookID());
						// Existing stored state is copied onto the fresh book, then the category
						// is normalised: empty or "0" becomes "0", and any other value becomes
						// "1".
						if (orgBook != null) {
							SingleBookTask.copyBookState(book, orgBook);

							String _primaryCategory = StringUtil.replaceTrim_R_N(orgBook.getPrimaryCategory());
							//字段为空或为0时设为0,否则设为1
							if(StringUtil.isEmpty(_primaryCategory)||"0".equals(_primaryCategory)){
								book.setPrimaryCategory("0");
							}else{
								book.setPrimaryCategory("1");
							}
						}
						bookDao.saveBook(book);
					} catch (Exception e) {
						// A failure here only loses the cache and book update; the fetched
						// chapters are still returned.
						e.printStackTrace();
					}
				}
			} else {
				socs = DownloadOnLineFreeBookTask.fetchChapterList(bookID,false);
			}
			// The filtered list feeds getOnlineChapters, while chapters keeps every fetched
			// chapter.
			List<OnLineChapterInfo> filtered = DownloadOnLineFreeBookTask.filterChapters(socs);
			onlineChapters = new ArrayList<ChapterInfo>();
			for (OnLineChapterInfo info : filtered) {
				ChapterInfo chapter = new ChapterInfo();
				chapter.setBookID(book.getBookID());
				chapter.setOnLineChapterInfo(info);
				onlineChapters.add(chapter);
			}
			chapters = new ArrayList<ChapterInfo>();
			for (OnLineChapterInfo chatper : socs) {
				ChapterInfo chapter = new ChapterInfo();
				chapter.setBookID(book.getBookID());
				chapter.setOnLineChapterInfo(chatper);
				chapters.add(chapter);
			}
			// Switches the progress cache to this book.
			openRecord(bookID);
		} else {
			chapters = loadChaptersByFormat(book);
		}
		return chapters;
	}

	private ArrayList<ChapterInfo> loadChaptersByFormat(Book book)
			throws Exception {
		String bookFormat = StringUtil.toLowerCase(book.getBookFormat());
		// The check runs on the lowercased format, so "TXT" also matches; a format containing
		// neither txt nor epub yields null.
		if (bookFormat.contains("txt")) {
			return TxtBookReader.buildChapters(PathUtil.getBookFilePath(book),
					book.getBookID());
		}
		if (bookFormat.contains("epub")) {
			return new EpubAnalyzer(book).getChapters();
		}
		return null;
	}

	public List<ChapterInfo> getOnlineChapters() {
		return onlineChapters;
	}

	/**
	 * 打开阅读进度记录表
	 */
	public static void openRecord(String bookId) {
		// Reloads only when no record is open or the open one belongs to another book, compared
		// ignoring case; otherwise the in-memory progress is kept.
		if (cachedRecord == null
				|| bookId.equalsIgnoreCase(cachedRecord.getBookId()) == false) {
			cachedRecord = new BookChapterReadRecord();
			Map<String, Integer> recordMap = loadRecordMap(bookId);
			// A missing or empty file leaves the new record's default map.
			if (recordMap != null && recordMap.size() > 0) {
				cachedRecord.setRecordMap(recordMap);
			}
			cachedRecord.setBookId(bookId);

		}
	}

	/**
	 * 关闭阅读进度记录表
	 */
	public static void closeRecord() {
		if (cachedRecord != null) {
			cachedRecord = null;
		}
	}

	/**
	 * 更新阅读进度
	 * 
	 * @param chapterId
	 * @param progress
	 *            超过100时按100记录
	 */
	public static void updateProgress(String chapterId, int progress) {

		// Needs an open record, so call openRecord first, because cachedRecord is used without a
		// null check. Values above 100 are stored as 100, e.g. 150 becomes 100.
		if (progress > 100) {
			progress = 100;
		}

		cachedRecord.addProgress(chapterId, progress);
	}

	/**
	 * 获取阅读进度
	 * 
	 * @param chapterId
	 * @return 0-100
	 */
	public static int getProgress(String chapterId) {

		int progress = 0;
		if (cachedRecord != null) {
			try {
				// Returns 0 when no record is open or the lookup throws; stored values are capped
				// at 100.
				progress = Math.min(cachedRecord.getProgress(chapterId), 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return progress;
	}

	/**
	 * Shared by all instances and static methods; it holds one book's progress at a time.
	 */
	private static BookChapterReadRecord cachedRecord = null;

	private static class SaveRecordThread extends Thread {

		Map<String, Integer> recordMap = null;

		String bookId;

		public SaveRecordThread(Map<String, Integer> recordMap, String bookId) {
			super();
			this.recordMap = recordMap;
			this.bookId = bookId;
		}

		@Override
		public void run() {
			// Nothing is written for an empty map, and write failures are silently dropped.
			if (recordMap == null || recordMap.size() == 0) {
				return;
			}
			try {
				String json = GsonUtil.getGson().toJson(recordMap);
				IOUtil.saveFileForText(PathUtil.getChapterReadRecordPath(bookId), json);
				LogUtil.d("SaveThread", "阅读进度保存成功,bookId=" + bookId);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 持久化阅读进度到文件
	 * 
	 */
	public static void flushRecord() {
		// A record that is unopened, has no book id or has an empty map is just cleared without
		// writing.
		if (cachedRecord == null || StringUtil.isEmpty(cachedRecord.getBookId())
				|| cachedRecord.getRecordMap() == null
				|| cachedRecord.getRecordMap().size() == 0) {
			closeRecord();
			return;
		}
		// The thread gets the map and book id before closeRecord clears the field.
		new SaveRecordThread(cachedRecord.getRecordMap(), cachedRecord
				.getBookId()).start();
		// 最后再关闭
		closeRecord();
	}

	public boolean isPrimaryCategory() {
		Book _book = null;
		boolean isPrimaryCategory = false;
		if (this.book != null)
		{
			try
			{
				_book=bookDao.getBookById(this.book.getBookID());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Checks the stored copy, not the passed book, and needs the exact value "1" without
		// trimming.
		if(_book!=null&&"1".equals(_book.getPrimaryCategory())){
			isPrimaryCategory=true;
		}
		return isPrimaryCategory;
	}

	/**
	 * 支持为空,返回ID
	 */
	public String getBookId() {
		// Returns an empty string when no book was given.
		if (this.book != null) {
			return this.book.getBookID();
		} else {
			return "";
		}
	}

	/**
	 * 获取阅读进度记录
	 * 
	 * @param bookId
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Integer> loadRecordMap(String bookId) {
		Map<String, Integer> recordMap = null;
		String path = PathUtil.getChapterReadRecordPath(bookId);
		String value = null;
		try {
			value = FileUtil.getTextByFilePath(path);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Returns null when the file is missing, unreadable or not a valid JSON map.
		if (StringUtil.isNotEmpty(value)) {
			try {
				recordMap = GsonUtil.getGson().fromJson(value,
						new TypeToken<Map<String, Integer>>() {
						}.getType());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return recordMap;
	}

	public boolean isRefresh() {
		return refresh;
	}
}
