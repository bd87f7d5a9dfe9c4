/*
 * Builds a page reader for one book as a background task and places it at the spot where reading
 * should resume. Control runs from run through openReader, which may fetch award information on
 * one worker thread in parallel, into loadReader. When a saved record is requested for a
 * non-online book, prepareBookFile first copies or locates the book file, obtains its book key and
 * extracts content, and loadReadRecord then loads the last read record. loadReader picks a reader
 * by book type, sets the position from a character offset, a bookmark or saved progress, saves the
 * record and applies it. A static map of books is shared by every instance.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.EbkReadHelper;
import com.pelverix.core.old.EpubContentLoader;
import com.pelverix.core.old.OnlineChapterReader;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.core.old.TxtBookReader;
import com.pelverix.core.old.UmdBookReader;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.db.UserDao;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.Bookmark;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.oldinfo.NetBookInfo;
import api.BookApi;
import com.pelverix.util.AesCipherUtil;
import app.content.BookContentLoader;
import app.content.EpubUtil;
import app.content.UrlHashUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PathUtil.AppType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.zeroturnaround.zip.commons.FileUtils;

public class BookReaderLoader extends BaseTask<BookPageBuilder> {

	/**
	 * Static, so it is shared by all loaders. In this class it is only read: isCached looks it up
	 * by book ID, while isCachedBook, findCachedBook and ensureBookKey look it up by base file
	 * names.
	 */
	private static HashMap<String, Book> bookCache = new HashMap<>();

	/**
	 * Position to open at; each constructor sets it, and loadReader may replace it with a record
	 * loaded from the database or one computed from progress.
	 */
	private ReadRecord readRecord;

	@Inject
	ReaderStyleDao styleDao;

	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	BookDao bookDao;

	@Inject
	BookExtraInfoDao epubCacheDao;

	/**
	 * Inject by DI
	 */
	@Inject
	PageInfoPositionRecordDao pageRecordDao;
	@Inject
	UserDao onlineDao;

	private Book book;

	private ReaderStyle style;

	/**
	 * When true, loadReader first prepares the book file and loads the last read record.
	 * openReader also starts the award fetch for downloaded books. Only the second constructor can
	 * set it.
	 */
	private boolean useSavedRecord = false;

	/**
	 * Character offset inside the current pages that the reader should open at; -1 means no offset
	 * was given, so the bookmark or saved progress is used instead.
	 */
	private int charOffset = -1;

	private Bookmark bookmark = null;

	/**
	 * Set by loadReader from the book type and returned by openReader; it stays null until a load
	 * succeeds.
	 */
	BookPageBuilder reader;

	/**
	 * Reset to false when a load starts and set to true only after the record is saved and
	 * applied, so a load that throws leaves it false.
	 */
	private boolean finished = false;

	/**
	 * Volatile because openReader writes it on the task thread while getAwardInfo may be called
	 * from another thread; it stays null when the fetch was not started or failed.
	 */
	private volatile AwardInfo awardInfo;

	@Override
	protected BookPageBuilder run() throws Exception {
		return openReader();
	}

	/**
	 * Opens at a given chapter and character offset with a fresh record; useSavedRecord stays
	 * false, so no file preparation or saved record is used.
	 */
	public BookReaderLoader(Context context, Book book, ReaderStyle style,
							int chapterIndex, int offset) {
		super(context);
		this.book = book;
		this.style = style;
		this.readRecord = ReadRecord.getInstance(book.getBookID());
		this.readRecord.setChapterIndex(chapterIndex);
		this.charOffset = offset;
	}

	/**
	 * The only constructor that can request the saved-record path, which prepares the file and may
	 * replace the given record with the last one in the database.
	 */
	public BookReaderLoader(Context context, Book book, ReaderStyle style,
							ReadRecord readRecord, boolean useSavedRecord) {
		super(context);
		this.book = book;
		this.style = style;
		this.readRecord = readRecord;
		this.useSavedRecord = useSavedRecord;
	}

	/**
	 * Opens at a bookmark; its chapter goes into a fresh record now, and loadReader later reads
	 * the position within the chapter from it.
	 */
	public BookReaderLoader(Context context, Book book, ReaderStyle style,
							Bookmark bookmark) {
		super(context);
		this.book = book;
		this.style = style;
		this.readRecord = ReadRecord.getInstance(book.getBookID());
		this.readRecord.setChapterIndex(bookmark.getChapterIndex());
		this.bookmark = bookmark;
	}

	public AwardInfo getAwardInfo() {
		return awardInfo;
	}
	
	public BookPageBuilder getReader()
	{
		return reader;
	}
	
	/**
	 * The award fetch runs on its own thread while the reader loads on this one. The finally block
	 * waits on the latch even when loadReader throws, so the worker is always finished before its
	 * result is read and before the exception reaches the caller.
	 */
	protected BookPageBuilder openReader() throws Exception {

		ExecutorService executorService = null;
		Future<AwardInfo> awardFuture = null;
		CountDownLatch latch = null;

		// Award information is fetched only for downloaded books opened from a saved record.
		if(useSavedRecord && book != null && book.isDownloadBook()){

			executorService = Executors.newFixedThreadPool(1);
			latch = new CountDownLatch(1);
			awardFuture = executorService.submit(new AwardLoader(book.getBookID(),latch));
		}

		try {
			loadReader();
		}finally {

			if(latch != null){
				try {
					latch.await();
					executorService.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The latch is counted down in AwardLoader's finally, so this get returns at
					// once; it yields null if the load failed inside AwardLoader.
					awardInfo = awardFuture.get();
				}
			}
		}
		return reader;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Returns true when the book's ID, URL or source changed and the caller must save the book.
	 * Steps run in order: the book ID and key for the special extensions, the copy of imported
	 * files, the JSON info file, locating the local file, then extraction.
	 */
	private boolean prepareBookFile() throws Exception {
		boolean needSave = false;
		String uri = book.getBookURL();
		// The URL is normalised to lower case with spaces removed only for matching extensions;
		// the original URL is still used for file access.
		uri = uri == null ? "" : StringUtil.toLowerCase(uri.trim())
				.replace(" ", "");

		if (uri.endsWith(".ylepub") || uri.endsWith(".yltxt")
				|| uri.endsWith(".ylpdf"))
		{
			String originId = book.getBookID();
			String md5 = book.getMd5BookId();
			// Only when the stored ID equals the MD5-style ID is the ID read from the file on
			// storage, and it is replaced if it differs.
			if (originId != null && originId.equals(md5)) {
				NetBookInfo bookInfo = new NetBookInfo();
				bookInfo.getFromSDCard(book.getBookURL());
				String nid = bookInfo.getBookID();
				if (nid != null && !nid.equals(originId)) {
					book.setBookID(nid);
					needSave = true;
				}
			}

			ensureBookKey(book);

		} else if (book.isImportedBook()
				&& book.getTmpImportFilePath() != null
				&& book.getTmpImportFilePath().trim().length() > 0) {
			File sourceFile = new File(book.getTmpImportFilePath());
			String targetPath = "";
			// If the temporary import path differs from the book URL, the library path is derived
			// from the book as it is. Otherwise a clone gets a URL named after the book ID plus an
			// extension chosen by type, so the original book is not changed before the copy
			// succeeds.
			if (uri.length() != 0
					&& !book.getTmpImportFilePath().equalsIgnoreCase(
							book.getBookURL())) {
				targetPath = PathUtil.getBookFilePath(book);
			} else {
				String extName = "";
				if (book.getBookType() == BookType.TXT) {
					extName = ".txt";
				} else if (book.getBookType() == BookType.EPUB) {
					extName = ".epub";
				} else if (book.getBookType() == BookType.PDF) {
					extName = ".pdf";
				} else if (book.getBookType() == BookType.EBK2) {
					extName = ".ebk2";
				} else if (book.getBookType() == BookType.UMD) {
					extName = ".umd";
				}
				Book dup = book.clone();
				dup.setBookURL(book.getTmpImportFilePath().replace(
						sourceFile.getName(), book.getBookID() + extName));
				targetPath = PathUtil.getBookFilePath(dup);
			}
			File targetFile = new File(targetPath);
			// An existing target file is reused without copying. A missing or empty source throws,
			// and a copy whose length differs from the source is treated as failed.
			if (!targetFile.exists()) {

				if (!sourceFile.exists() || sourceFile.length() == 0) {
					throw new BookFileNotFoundException("源文件["
							+ sourceFile.getAbsolutePath() + "]不存在!");
				}
				FileUtils.copyFile(sourceFile, targetFile);

				if (targetFile.exists()
						&& targetFile.length() == sourceFile.length()) {
					book.setBookURL(targetPath);
					needSave = true;
				} else {
					throw new Exception("文件复制失败");
				}
			}
			if (!targetPath.equalsIgnoreCase(book.getBookURL())) {
				book.setBookURL(targetPath);
				needSave = true;
			}
		}

		if (book != null && book.getBookURL() != null
				&& book.getBookURL().trim().length() > 0) {

			String targetPath = PathUtil.getBookInfoPath(book.getBookURL());
			if(StringUtil.isNotEmpty(targetPath)) {
				try {
					// The description is cleared on the book itself, not on a copy, before the
					// book is written as JSON next to its file; a failing write is only logged.
					book.setBookDesc(null);
					IOUtil.saveFileForText(targetPath, GsonUtil.getGson().toJson(book));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		String oldPath = book.getBookURL();
		String localPath = resolveBookPath(book);

		if (!localPath.equals(oldPath)) {
			needSave = true;
		}

		// Extraction runs only when the content is missing. The source code 0 or 3 is then
		// rewritten by string concatenation: 0 becomes "10000" and 3 becomes "10003".
		if (!bookFileExists(book)) {
			extractBook(book, localPath);
			if (book.getBookFrom() == 0 || book.getBookFrom() == 3) {
				int from = Integer.parseInt(String.valueOf("1000" + book.getBookFrom()));
				book.setBookFrom(from);
				needSave = true;
			}
		}

		return needSave;
	}

	/**
	 * A key is accepted only when its trimmed length is over 10 characters. For books found in the
	 * name cache of the collect-all app type, it is taken from bk3, then from the cached book,
	 * then from the server. For all other books, sources are tried in order: the book, the
	 * database, the URL hash, the key file, the .pngx file in the cover directory, then the
	 * network.
	 */
	private void ensureBookKey(Book book) throws Exception {

		NewKeyModel testKey = null;
		// bookURL
		String localKeyFileName = StringUtil.getBaseFileName(book.getBookURL());
		if (PathUtil.getAppType()==AppType.collect_all && isCachedBook(book)) {

			String bk3 = book.getBk3();
			if(StringUtil.isNotEmpty(bk3)){
				book.setBookKey2(bk3);
				return;
			}

			Book cached = null;
			String oldName = book.getOldBookFileName();
			String prefer = null;
			// Cached books are searched only when the current file name equals the old file name,
			// ignoring case; names shorter than 10 characters are skipped.
			if (localKeyFileName.equalsIgnoreCase(oldName)) {
				for (String tryName : new String[] { oldName, localKeyFileName }) {
					if (!StringUtil.isEmpty(tryName)
							&& tryName.length() >= 10) {
						cached = findCachedBook(book);
						if (cached == null)
							cached = bookCache.get(tryName);
						if (cached != null
								&& StringUtil.isNotEmpty(cached.getBookKey2())) {
							prefer = cached.getBookKey2();
							break;
						}
					}
				}
				if (StringUtil.isNotEmpty(prefer) && prefer.length() > 10) {
					book.setBookKey2(prefer);
					return;
				}
			}

			if (StringUtil.isEmpty(prefer)) {
				cached = findCachedBook(book);
				String cachedKey = cached != null ? cached.getBookKey2() : null;
				String requestKey = null;
				String currentKey = book.getBookKey2();
				// The server is asked when the book has no key or its key equals the cached one.
				// If these earlier requests returned nothing, including when the book already had
				// a different key of its own, it is asked again below. The result is stored as
				// both key2 and bk3.
				if (StringUtil.isEmpty(currentKey)) {
					requestKey = fetchKeyFromServer(book);
				} else if (StringUtil.isNotEmpty(cachedKey)
						&& cachedKey.equalsIgnoreCase(currentKey)) {
					requestKey = fetchKeyFromServer(book);
				}
				if (StringUtil.isEmpty(requestKey)) {
					requestKey = fetchKeyFromServer(book);
				}
				if (StringUtil.isNotEmpty(requestKey)) {
					book.setBookKey2(requestKey);
					book.setBk3(requestKey);
				}
			}

		}
		else {

			String rawKey = book.getBookKey2();
			if ((!StringUtil.isNotEmpty(rawKey)) || rawKey.trim().length() <= 10) {

				rawKey = bookDao.getBookKey2ById(book.getBookID());
				if(StringUtil.isNotEmpty(rawKey) && rawKey.trim().length() > 10){
					book.setBookKey2(rawKey);
				}
				else
				{
					// The URL hash is decrypted only if it is longer than 10 characters; a usable
					// result ends the search here.
					String hash = UrlHashUtil.getUrlKey(book.getBookURL());
					if (hash != null && hash.trim().length() > 10) {
						rawKey = AesCipherUtil.decrypt(hash);
						if(StringUtil.isNotEmpty(rawKey) && rawKey.trim().length() > 10){
							book.setBookKey2(rawKey);
							return;
						}
					}

					// Read errors on the key file are ignored, so the next source is tried.
					if (rawKey == null || rawKey.trim().length() < 10) {
						try {
							File filePath = new File(PathUtil
									.getKeyFilePath(book));
							if (filePath.exists() && filePath.length() > 0)
								rawKey = AesCipherUtil.decryptFile(filePath
										.getAbsolutePath());
						} catch (Exception e) {
						}
						if(StringUtil.isNotEmpty(rawKey) && rawKey.trim().length() > 10){
							book.setBookKey2(rawKey);
							return;
						}
					}

					if (rawKey == null || rawKey.trim().length() < 10) {
						String cdnUuid = StringUtil
								.getFileName(book.getBookURL());
						try {
							File filePath = new File(PathUtil.coverDir
									+ cdnUuid + ".pngx");
							if (filePath.exists() && filePath.length() > 0)
								rawKey = AesCipherUtil.decryptFile(filePath
										.getAbsolutePath());
						} catch (Exception e) {
						}
						if(StringUtil.isNotEmpty(rawKey) && rawKey.trim().length() > 10){
							book.setBookKey2(rawKey);
							return;
						}
					}

					// try to download key
					if (rawKey == null || rawKey.trim().length() < 10) {
						// Every local source has failed at this point, so no network means failure
						// rather than opening without a key.
						if (!NetworkUtil.isAvailable(getContext())) {
							throw new NetworkInvalableException();
						}

						// Only file names of 30 or more characters that contain a hyphen are
						// looked up by name. The title and backup ID are copied even if the
						// returned key is unusable, and the book is saved whether or not a key was
						// found.
						if (localKeyFileName.length() >= 30
								&& localKeyFileName.contains("-")) {
							try {
								testKey = BookDownloadRoboTask
										.procressGetKeyByFileName(book,
												localKeyFileName);
							} catch (Exception e) {
							}
							if (testKey != null) {
								book.setBookTitle(testKey.getBookTitle());
								book.setBookIdBak(testKey.getBookID());
							}
							if (testKey != null
									&& testKey.getKey().trim().length() > 10) {
								book.setBookTitle(testKey.getBookTitle());
								rawKey = AesCipherUtil
										.decrypt(testKey.getKey());
							}

							if(StringUtil.isNotEmpty(rawKey) && rawKey.trim().length() > 10){
								book.setBookKey2(rawKey);
							}
							bookDao.saveBook(book);
						}

						// Final attempt, by book ID, used only when no key was set and the book
						// has an ID.
						if (StringUtil.isEmpty(book.getBookKey2())
								&& StringUtil.isNotEmpty(book.getBookID())) {
							String keyFromApi = fetchKeyFromServer(book);
							if (StringUtil.isNotEmpty(keyFromApi)
									&& keyFromApi.trim().length() > 10) {
								book.setBookKey2(keyFromApi);
							}
						}

					}
				}

			}

		}

	}

	/**
	 * Server values of 10 characters or fewer, or null, give null; longer ones are decrypted with
	 * AesCipherUtil.
	 */
	private String fetchKeyFromServer(Book book) throws Exception {
		String cdnKey = BookDownloadRoboTask
				.getKeyFromServer(book);
		return cdnKey != null && cdnKey.length() > 10 ? AesCipherUtil
				.decrypt(cdnKey) : null;
	}

	private static String keyCachePath(String bookUrl) {
		if (bookUrl == null) {
			return null;
		}
		String cdnUuid = UrlHashUtil.getUrlHash(bookUrl);
		return PathUtil
				.getKeyDir() + cdnUuid + ".ktxt";
	}

	/**
	 * Online, EBK2, UMD and EPUB books count as present without any disk check, so they are never
	 * extracted. TXT needs its content path; PDF needs its content path to be a non-empty
	 * directory; any other type needs the book file path.
	 */
	private static boolean bookFileExists(Book book) {

		if (book.getBookType() == BookType.ONLINE
				|| book.getBookType() == BookType.EBK2
				|| book.getBookType() == BookType.UMD
				|| book.getBookType() == BookType.EPUB) {
			return true;
		}

		String realPath = PathUtil.getContentPath(book);

		Boolean result = IOUtil.fileExist(realPath);
		if (book.getBookType() == BookType.TXT) {
			return result;
		} else if (book.getBookType() == BookType.PDF) {
			if (!result) {
				return false;
			}
			File file = new File(realPath);
			if (file.isDirectory()) {
				String[] lists = file.list();
				if (lists == null || lists.length <= 0) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			result = IOUtil.fileExist(PathUtil.getBookFilePath(book));
		}

		return result;
	}

	/**
	 * Returns the library path for the book. If no file is there, it tries the current URL, then
	 * the same file name under the AIReader folder on external storage, which is moved into place.
	 * The URL is updated only when one of these recoveries succeeds, and a file still missing
	 * throws BookFileNotFoundException.
	 */
	private String resolveBookPath(Book book) throws BookFileNotFoundException {
		String localPath;
		String bookUrl = book.getBookURL();
		String uri = bookUrl != null ? StringUtil.toLowerCase(bookUrl.trim()).replace(" ", "")
				: bookUrl;
		localPath = PathUtil.getBookFilePath(book);
		if (!IOUtil.fileExist(localPath)) {
			// An empty normalised URL gives nothing to recover from, so this throws at once.
			if (TextUtils.isEmpty(uri)) {
				throw new BookFileNotFoundException("源文件" + uri
						+ "已不存在,请删除后重新下载,bookFrom=" + book.getBookFrom() + "!");
			} else {

				if (IOUtil.fileExist(bookUrl)) {
					IOUtil.copyFile(localPath, bookUrl);
				}

				boolean exists = IOUtil.fileExist(localPath);
				if (!exists) {
					try {
						String dir = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/AIReader/";
						String oldPath = dir + StringUtil.getFileName(bookUrl);
						File oldFile = new File(oldPath);
						if (oldFile.exists() && oldFile.length() > 0) {
							// 从旧地址移至新地址
							File oFile = new File(localPath);
							FileUtils.moveFile(oldFile, oFile);
							if (oFile.exists() && oFile.length() > 0) {
								exists = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!exists) {
					throw new BookFileNotFoundException("源文件" + localPath
							+ "已不存在,请删除后重新下载,bookFrom=" + book.getBookFrom()
							+ "!!");
				} else {
					book.setBookURL(localPath);
				}
			}
		}
		return localPath;
	}

	/**
	 * The unzip directory is created for every type, even those that need nothing extracted. PDF
	 * is unzipped, TXT is turned into an encrypted temporary file, and any other type throws.
	 */
	private void extractBook(Book book, String localPath) throws Exception {
		String unzipPath = PathUtil.getUnzipDir(book);
		BookDownloadRoboTask.mkUnZipDir(unzipPath);
		if (book.getBookType() == BookType.PDF) {
			EpubUtil.unzip(localPath, unzipPath);

		} else if (book.getBookType() == BookType.TXT) {
			generateTempTxt(localPath, book);
		} else if (book.getBookType() == BookType.EBK2
				|| book.getBookType() == BookType.UMD) {
			// nothing to unzip for EBK2 and UMD
		} else {
			throw new RuntimeException("未受支持的书籍格式-2");
		}
	}

	private void generateTempTxt(String srcBookPath, Book book)
			throws Exception {
		String newTempTxtPath = BookContentLoader.encryptBookFile(
				srcBookPath, book);
		LogUtil.i(tag, "newTempTxtPath=" + newTempTxtPath);
	}

	@Override
	protected int getRetryCount() {
		return 0;
	}

	/**
	 * Replaces the record given to the constructor with the latest saved one. If none is saved, a
	 * fresh record is built, and a database error is only logged. For sources other than 1 and 2,
	 * found chapter progress is clamped: below 0 becomes 0 and above 100 becomes 95, so 120 gives
	 * 95 while 100 stays 100.
	 */
	private void loadReadRecord() {

		String bookID = book.getBookID();
		try {
			readRecord = readRecordDao.getLastReadRecord(bookID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (readRecord == null) {
			try {

				if (book.getBookFrom() == 1
						|| book.getBookFrom() == 2) {
					readRecord = ReadRecord.getInstance(bookID);
				} else {
					readRecord = ReadRecord.getInstance(bookID);
					ChapterProgress chapterProgress = findChapterProgress(
							book, context);
					if (chapterProgress != null) {
						int chapterIndex = chapterProgress.getChapterIndex();
						readRecord
								.setChapterIndex(chapterIndex);
						float progress = chapterProgress.getProgress();
						if (progress < 0.0f) {
							progress = 0.0f;
						} else if (progress > 100.0f) {
							progress = 95.0f;
						}
						readRecord.setProgressOfChapter(progress);
						// The check flag makes loadReader recompute the exact position from this
						// progress once the chapters are known.
						readRecord.setCheckProgress(true);
					} else {
						readRecord.setChapterIndex(0);
						readRecord.setPageIndex(0);
						readRecord.setProgressOfAll(0f);
						readRecord.setProgressOfChapter(0f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (readRecord == null) {
				readRecord = ReadRecord.getInstance(bookID);
			}

		}
	}

	private ChapterProgress findChapterProgress(Book book2, Context context)
			throws Exception {
		return null;

	}

	/**
	 * Holds a chapter index and a progress within that chapter, on a 0 to 100 scale after
	 * loadReadRecord clamps it.
	 */
	public static class ChapterProgress {

		private int chapterIndex;

		private float progress;

		public ChapterProgress(int chapterIndex, float progress) {
			this.chapterIndex = chapterIndex;
			this.progress = progress;
		}

		public int getChapterIndex() {
			return chapterIndex;
		}

		public void setChapterIndex(int chapterIndex) {
			this.chapterIndex = chapterIndex;
		}

		public float getProgress() {
			return progress;
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

	}

	public Book getBook() {
		return book;
	}

	public ReadRecord getReadRecord() {
		return readRecord;
	}

	public boolean isUseSavedRecord() {
		return useSavedRecord;
	}

	public static boolean isCached(String bookID) {
		return bookCache.containsKey(bookID);
	}

	/**
	 * True when either the base name of the current URL or of the old file name is a key in the
	 * shared map.
	 */
	public static boolean isCachedBook(Book book) {
		String currentName = StringUtil.getBaseFileName(book.getBookURL());
		boolean hitCurrent = bookCache.containsKey(currentName);
		String oldName = StringUtil
				.getBaseFileName(book.getOldBookFileName());
		boolean hitOld = bookCache.containsKey(oldName);
		return hitCurrent || hitOld;
	}

	/**
	 * The current file name is tried first, and the old file name only if that finds nothing.
	 */
	public static Book findCachedBook(Book book) {
		String currentName = StringUtil.getBaseFileName(book.getBookURL());
		Book result = bookCache.get(currentName);
		if (result == null) {
			String oldName = StringUtil.getBaseFileName(book
					.getOldBookFileName());
			result = bookCache.get(oldName);
		}
		return result;
	}

	/**
	 * Order matters: the file and record are prepared before the reader is built, the reader must
	 * have chapters before any position can be worked out, and the record is saved and applied
	 * last. Highlight records are read before the reader is built and installed only after it
	 * succeeds.
	 */
	private void loadReader() throws Exception {
		finished = false;

		if (useSavedRecord && book.getBookType() != BookType.ONLINE) {
			boolean needUpdate = prepareBookFile();
			if (needUpdate) {
				bookDao.saveBook(book);
			}

			loadReadRecord();
		}

		String bookID = book.getBookID();

		List<PageInfoPositionRecord> highlightRecords = null;

		try {
			// 加载页面位置记录
			highlightRecords = this.pageRecordDao.findByBookId(bookID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (style == null) {
			style = styleDao.getReaderStyle();
		}

		if (readRecord == null) {
			readRecord = readRecordDao.getLastReadRecord(bookID);
		}

		if (readRecord == null) {
			readRecord = ReadRecord.getInstance(bookID);
		}

		// A negative chapter index is reset to the first chapter before any reader uses it.
		if (readRecord.getChapterIndex() < 0) {
			readRecord.setChapterIndex(0);
		}

		Book dbo = bookDao.getBookById(bookID);

		// The last read book ID is updated only for books whose stored primary category is "1"
		// after trimming.
		if (dbo != null && StringUtil.isNotEmpty(dbo.getPrimaryCategory()) && "1".equals(dbo.getPrimaryCategory().trim())) {
			AppPreferences.setLastReadBookId(book.getBookID());
		}

		String contentFilePath = PathUtil.getContentPath(book);
		BookType type = book.getBookType();

		if (type == BookType.TXT) {

			TxtBookReader txtReader = new TxtBookReader(
					getContext(), style, readRecord,
					contentFilePath, book);
			txtReader.initSpacing();
			reader = txtReader;

		} else if (type == BookType.EPUB) {

			EpubContentLoader epubReader = new EpubContentLoader(
					getContext(), style, readRecord, book,
					epubCacheDao);
			epubReader.initSpacing();
			reader = epubReader;

		} else if (type == BookType.ONLINE) {

			OnlineChapterReader onlineReader = new OnlineChapterReader(
					getContext(), style, readRecord, book,
					onlineDao);
			reader = onlineReader;
			onlineReader.initSpacing();


		} else if (type == BookType.EBK2) {
			EbkReadHelper ebkReader = new EbkReadHelper(
					getContext(), style, readRecord, book);
			ebkReader.initSpacing();
			reader = ebkReader;

		} else if (type == BookType.UMD) {

			UmdBookReader umdReader = new UmdBookReader(
					getContext(), style, readRecord,
					PathUtil.getBookFilePath(book), book);
			umdReader.initSpacing();
			reader = umdReader;

		} else {
			throw new Exception("格式" + type + "未受支持!");
		}

		// A reader with no chapters throws here, so the task fails and finished stays false.
		if (reader.getChapters() == null || reader.getChapters().size() == 0) {
			throw new Exception("书籍：" + book.getBookTitle() + "的章节信息为空");
		}

		// UMD and EBK2 books are saved again only if they already exist in the database.
		if (dbo != null
				&& (type == BookType.UMD || type == BookType.EBK2)) {
			bookDao.saveBook(book);
		}

		// 如果readRecord是最后阅读记录，则通过进度换算，找到阅读位置

		if (charOffset != -1) {
			// Walks the current page items, adding up their text lengths, until the total reaches
			// the offset. For lengths 5, 7 and 4 and offset 10, the total reaches 12 at item 1,
			// and the index within that item is 7 - (12 - 10) = 5. An offset beyond all text falls
			// back to the start.
			ArrayList<ShowableItem> currentPageWords = reader.getCurrentPages();
			boolean findCharOffset = false;
			if (currentPageWords != null && currentPageWords.size() > 0) {
				int totalTxtLen = 0;
				for (int i = 0; i < currentPageWords.size(); i++) {
					ShowableItem item = currentPageWords.get(i);
					totalTxtLen += item.getPath().length();
					if (totalTxtLen >= charOffset) {
						readRecord.setShowableIndex(i);
						readRecord
								.setIndexOfShowable(item.getPath().length()
										- (totalTxtLen - charOffset));
						findCharOffset = true;
						break;
					}
				}
			}
			if (!findCharOffset) {
				readRecord.setShowableIndex(0);
				readRecord.setIndexOfShowable(0);
			}
		} else if (bookmark != null) {
			readRecord.setChapterIndex(bookmark.getChapterIndex());
			// A bookmark with any negative index is placed by its stored scale; otherwise its
			// exact indices are used.
			if (bookmark.getShowableIndex() < 0
					|| bookmark.getIndexOfShowable() < 0) {
				readRecord = BookReadingActivityNew.getRecordAtProgress(bookmark.getScale(),
						reader);
			} else {
				readRecord.setShowableIndex(bookmark.getShowableIndex());
				readRecord.setIndexOfShowable(bookmark.getIndexOfShowable());
			}
		} else {

			// A saved record with a negative index, or one flagged by loadReadRecord, is rebuilt
			// from its chapter progress, and the flag is cleared so later loads use the exact
			// indices.
			if (readRecord != null
					&& (readRecord.getIndexOfShowable() < 0
							|| readRecord.getShowableIndex() < 0 || readRecord
							.isCheckProgress())) {
				readRecord = BookReadingActivityNew.getRecordAtProgress(readRecord
						.getProgressOfChapter(), reader);
				if (readRecord != null) {
					readRecord.setCheckProgress(false);
				}
			}
		}

		// getRecordAtProgress may return null, so a null record is checked here, before it is
		// saved and applied.
		if (readRecord == null) {
			throw new Exception("readRecord is null");
		}
		// The record is stamped with the book ID and the current time before saving, so it becomes
		// the latest record for this book.
		readRecord.setBookID(bookID);
		readRecord.setLastReadDate(DateUtil.formatDate(System
				.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		readRecordDao.saveReadRecord(readRecord);
		reader.applyReadRecord(readRecord);

		// 更新页面位置记录
		BookPageBuilder.clearHighlightRecords();
		if (highlightRecords != null && highlightRecords.size() > 0) {
			BookPageBuilder.addHighlightRecords(highlightRecords);
		}

		finished = true;

		ChapterListTask.openRecord(book.getBookID());
	}

	/**
	 * Fetches award information for one book on a worker thread. The latch is counted down in
	 * every case, so openReader never waits forever.
	 */
	public static class AwardLoader implements Callable<AwardInfo> {

		private final String bookId;
		private final CountDownLatch latch;

		public AwardLoader(String bookId, CountDownLatch latch) {
			this.bookId = bookId;
			this.latch = latch;
		}

		@Override
		public AwardInfo call() throws Exception {
			return loadAward();
		}

		/**
		 * Any exception is caught and logged, so the result is null instead of an error. The
		 * BookDuiHuanUtil load runs before the API call, in the same try block.
		 */
		public AwardInfo loadAward() throws Exception {

			AwardInfo result = null;

			try {
				BookDuiHuanUtil bookDuiHuanUtil = new BookDuiHuanUtil(bookId);
				bookDuiHuanUtil.load();
				BookApi bookApi = new BookApi();
				result = bookApi.getBookAwardInfo(bookId,true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				latch.countDown();
			}

			return result;
		}
	}

}
