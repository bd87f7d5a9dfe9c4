/*
 * Turns a book's chapters into painted reader pages. Each chapter's text is read with readContent,
 * split by splitIntoPages into a list of showable items, and cached by chapter index. buildPage
 * walks those items from a position, given as an item index plus a character offset. It goes
 * forward or backward, breaks text into lines that fit the screen width, and stops when the page
 * height is used up. It then paints background, titles, body, images, footers and highlight
 * underlines into a full-screen bitmap. The start and end of the last page live in fields and in
 * the ReadRecord, so the forward and backward page methods continue from the previous build.
 * Chapters load on the calling thread or on background threads coordinated through a static lock,
 * neighbouring chapters are prefetched after each build, and time between forward page builds is
 * accumulated for analytics events.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.TextPaintUtil;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.core.wdiget.SimpleReaderView.PageIndex;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.service.SettingService;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.IndexCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.content.UrlHashUtil;

/**
 * 分页加载器
 */
public abstract class BookPageBuilder implements PageSource,
		Thread.UncaughtExceptionHandler
{
	/**
	 * Marker strings written only to the log around page-building sections; they play no part in
	 * layout.
	 */
	private static final String START_MARK = "========START================";
	private static final String END_MARK = "========END================";

	public static final boolean ENABLED_FLAG = false;
	private static final int ZERO_INDEX = 0;
	/**
	 * Holds the indices, as strings, of chapters being built right now. It is static, so it and
	 * loadLock are shared by every builder instance and keyed only by the chapter index.
	 */
	private static ConcurrentHashMap<String, String> loadingChapters = new ConcurrentHashMap<String, String>();
	/**
	 * Monitor for loadChapter and for ChapterLoadThread's cleanup. Synchronous loaders wait on it
	 * until a background load of the same index finishes and calls notifyAll.
	 */
	private static Object loadLock = new Object();
	protected final String logTag = getClass().getSimpleName();

	/**
	 * Indent strings made of ideographic spaces (U+3000). String.trim does not remove this
	 * character, so an indent survives the trim done before a line is measured.
	 */
	public static final String PARAGRAPH_INDENT = "\u3000\u3000";
	public static final String BODY_INDENT = "\u3000\u3000";
	public static final String SPACE_INDENT = "\u3000";

	/**
	 * 分页样式
	 */
	private ReaderStyle style = null;

	/**
	 * 阅读记录
	 */
	protected volatile ReadRecord readRecord = null;

	/**
	 * 章节列表
	 */
	protected volatile List<ChapterInfo> chapters = null;

	private volatile Context context = null;

	/**
	 * Body text paint. buildPage recolors it on every build, and getBoldPaint and getCommentPaint
	 * copy its typeface, so it must exist before they are called.
	 */
	private Paint textPaint = null;

	/**
	 * 章节内容缓存
	 */
	protected final IndexCache<ArrayList<ShowableItem>> pageCache = new IndexCache<ArrayList<ShowableItem>>(
			3);

	/**
	 * 当前页面起始的Showable Index
	 */
	private int startShowable = 0;

	/**
	 * 当前页面起始的Showable Index 起始的位置
	 */
	private int startIndexOfShowable = 0;

	/**
	 * End of the last built page, as an item index plus a character offset into that item.
	 * getCurrentPage resumes from here. An end equal to getCurrentPages().size() marks the chapter
	 * as finished.
	 */
	private int endShowable = 0;

	private int endIndexOfShowable = 0;

	/**
	 * Extra pixels added to the body line advance for a font, keyed by the label
	 * FontStyle.getFontStyleLable returns; labels not in the map add nothing.
	 */
	Map<String, Integer> fontSpacingMap = null;

	private boolean initialized = false;// 初始化开关，避免直接NPE

	/**
	 * Set when a backward build stopped because an image did not fit. While it is true,
	 * getNextPage does not treat position 0/0 as the chapter start and does not step back a
	 * chapter.
	 */
	private boolean pageOverflow = false;

	/**
	 * One layout unit in pixels; most spacings in buildPage are multiples of it. The constructor
	 * first sets it from ScreenUtil.dip2px for 1, then initSpacing replaces it with spacingUnit /
	 * 10 rounded up.
	 */
	private int unitSize = 0;

	/**
	 * Pixel value ScreenUtil.dip2px returns for 10; it spaces the footer icons from their labels.
	 */
	private int spacingUnit = 0;

	/**
	 * Used only for EPUB books, to read image sizes and decode images. When it is null, EPUB
	 * images get height 0 and are skipped by forward builds.
	 */
	protected com.pelverix.util.EpubAnalyzer bookHelper = null;

	/**
	 * Clone of the position record of the most recent build. getPageInfoForRecord uses it to put
	 * the builder back after building a page out of sequence.
	 */
	private PageInfoPositionRecord lastRecord = null;

	/**
	 * Fixed ARGB colors for highlight strokes, night-mode text and background, titles and footers.
	 */
	private final int ACCENT_BLUE = 0xFF529BFF;

	private final int LINK_BLUE = 0xFF529BFF;

	private final int NIGHT_GRAY = 0xFF7F7F7F;

	private final int NIGHT_BACKGROUND = 0xFF191919;

	private final int LIGHT_GRAY_TEXT = 0xFF806855;

	private final int DARK_GRAY_TEXT = 0xFF646363;

	private final int TITLE_GRAY = 0xFFA4A39F;

	private final int NIGHT_TEXT_COLOR = 0xFF2B2B2B;

	private final int HIGHLIGHT_YELLOW = 0xFFFFBA00;

	private final int NIGHT_NOTE_COLOR = 0xFF2A4A74;

	/**
	 * Highlight and note ranges keyed by record id. The map is static, so every builder draws the
	 * same set, and insertion order decides the order drawHighlights visits them.
	 */
	private static LinkedHashMap<String, PageInfoPositionRecord> highlightRecords = new LinkedHashMap<String, PageInfoPositionRecord>();

	/**
	 * Theme ids for which drawGrantEnd and drawCommentEnd tint the footer icons with the theme's
	 * text color.
	 */
	final String[] imageThemeIds = { "52", "51", "53", "3", "11", "12", "4" };

	protected final Book book;

	/**
	 * Clears state through reset before any field is assigned, so onStyleChanged runs while style
	 * is still null in this instance. The per-font spacings use unitSize as set here from 1 dp,
	 * before initSpacing recomputes unitSize.
	 */
	public BookPageBuilder(final Context context, final ReaderStyle style,
			final ReadRecord readRecord, Book book)
	{
		super();
		reset();
		this.context = context;
		this.style = style;
		this.readRecord = readRecord;
		this.book = book;
		if (unitSize == 0)
		{
			unitSize = ScreenUtil
					.dip2px(SupperApplication.getInstance(), 1.0f);
		}
		fontSpacingMap = new HashMap<String, Integer>();
		fontSpacingMap.put("方正宋刻本秀楷体", unitSize * 2);
		fontSpacingMap.put("方正萤雪体", unitSize * 2);
		fontSpacingMap.put("方正龙爪体", unitSize);
		fontSpacingMap.put("方正喵呜体", unitSize * 3);

		fontSpacingMap.put("方正书宋体", unitSize * 3);
		fontSpacingMap.put("方正仿宋体", unitSize * 3);
		fontSpacingMap.put("方正楷体", unitSize * 4);
		fontSpacingMap.put("方正黑体", unitSize * 3);
		fontSpacingMap.put("默认", 0);

		initSpacing();
	}

	public Book getBook()
	{
		return book;
	}

	private void initSpacing()
	{
		// spacingUnit is still 0 on the first call, so this always runs once. For example, if
		// dip2px(10) returns 30, unitSize becomes ceil(3.0) = 3.
		if (unitSize == 0 || spacingUnit == 0)
		{
			spacingUnit = ScreenUtil.dip2px(SupperApplication.getInstance(),
					10.0f);
			unitSize = (int) Math.ceil(spacingUnit / 10.0f);
		}
	}

	public Context getContext()
	{
		return context;
	}

	public int getChapterCount()
	{
		return chapters != null ? chapters.size() : 0;
	}

	public Paint getTextPaint()
	{
		return textPaint;
	}
	
	/**
	 * Moves to a saved position. All four position fields are cleared first, so a stale end cannot
	 * drive the next forward build, and then the start is loaded from the record. The chapter
	 * index comes from the record itself.
	 */
	public void applyReadRecord(ReadRecord record)
	{
		resetPosition();
		this.readRecord = record;
		startShowable = readRecord.getShowableIndex();
		startIndexOfShowable = readRecord.getIndexOfShowable();
	}

	/**
	 * Builds the page after the last built one, starting at endShowable/endIndexOfShowable. It
	 * returns null once isPagingEnabled reports the end of the last chapter. If the end position
	 * has reached the last character of the chapter's last item, it moves the record to the next
	 * chapter, loads that chapter if needed and zeroes the positions, so the build starts at its
	 * first item. Each successful call also feeds the reading timer.
	 */
	@Override
	public PageInfo getCurrentPage() throws Exception
	{
		ensureInitialized();
		PageInfo pi = null;
		if (isPagingEnabled() == true)
		{
			return pi;
		}
		else
		{
			int curChapterIndex = readRecord.getChapterIndex();
			ArrayList<ShowableItem> curShowables = pageCache
					.get(curChapterIndex);

			// A missing or empty cache entry is loaded on this thread so curShowables is usable
			// below.
			if (curShowables == null || curShowables.size() == 0)
			{
				loadChapter(true, curChapterIndex);
				curShowables = pageCache.get(curChapterIndex);
			}

			int curShowableSize = curShowables.size();

			// The end counts as the chapter end when it is at or past the last item and within one
			// character of that item's length. buildPage sets endShowable to the list size when a
			// page reaches the chapter end, which satisfies this check.
			if (endShowable >= curShowableSize - 1 && endIndexOfShowable >= getLastPageLength() - 1)
			{
				// 已经阅读到本章节的尾部
				curChapterIndex = curChapterIndex + 1;
				ArrayList<ShowableItem> nextShowables = pageCache
						.get(curChapterIndex);

				if (nextShowables == null)
				{
					loadChapter(true, curChapterIndex);
					nextShowables = pageCache.get(curChapterIndex);
				}
				readRecord.setChapterIndex(curChapterIndex);
				// Zeroing the end fields makes the build below start at the new chapter's first
				// item.
				resetPosition();
			}
			// 获取下一页
			pi = buildPage(endShowable, endIndexOfShowable, SimpleReaderView.PageIndex.NEXT);
			if (pi == null)
				throw new Exception("getPageInfo pi is null by getNextPageInfo");
			accumulateReadTime();
			return pi;
		}
	}
	
	private void resetPosition()
	{
		startShowable = 0;
		startIndexOfShowable = 0;
		
		endShowable = 0;
		endIndexOfShowable = 0;
	}
	
	/**
	 * Logs the record's start, the end fields and each cached chapter key with its item count.
	 */
	public void logState()
	{
		LogUtil.i(logTag, "rr.chapterIndex="+readRecord.getChapterIndex());
		LogUtil.i(logTag, "startShowableIndex="+readRecord.getShowableIndex() + ",startIndexOfShowable=" + readRecord.getIndexOfShowable());
		LogUtil.i(logTag, "endShowableIndex="+endShowable + ",endIndexOfShowable=" + endIndexOfShowable);
		
		LinkedHashMap<String, ArrayList<ShowableItem>> map = pageCache.getCache();
		for(String sKey : map.keySet())
		{
			ArrayList<ShowableItem> values = map.get(sKey);
			int size = values == null ? 0 : values.size();
			
			LogUtil.i(logTag, "key=" + sKey + ",size=" + size);
		}
	}

	/**
	 * Builds the page before the current one by reading backward from
	 * startShowable/startIndexOfShowable with PageIndex.PREVIOUS, so it moves toward the start of
	 * the book. It returns null at the book's very first position, as reported by isLoaded.
	 */
	@Override
	public PageInfo getNextPage() throws Exception
	{
		ensureInitialized();
		PageInfo pi = null;
		if (isLoaded() == true)
		{
			return pi;
		}
		else
		{
			int curChapterIndex = readRecord.getChapterIndex();
			int preChapterIndex = curChapterIndex - 1;
			
			/**
			 * 判断当前章节缓存是否存在
			 */
			ArrayList<ShowableItem> curShowables = pageCache
					.get(curChapterIndex);
			// Loads the current chapter if it is absent, so buildPage and getLastPageLength find
			// it.
			if (curShowables == null || curShowables.size() == 0)
			{
				loadChapter(true, curChapterIndex);
			}

			// 如果非分页而且startIndex为第一个Showable的第一个字符
			if (pageOverflow == false && startShowable == 0
					&& startIndexOfShowable == 0)
			{
				/**
				 * 说明已经读了到此章的第一页（非图片页面），则需要读取之前章节，且是章节的最后一页
				 */

				// 获取之前章节的最后一页
				ArrayList<ShowableItem> preShowables = pageCache
						.get(preChapterIndex);
				if(preShowables == null)
				{
					loadChapter(true, preChapterIndex);
					preShowables = pageCache.get(preChapterIndex);
				}
				// The chapter index must change before getLastPageLength runs, because that method
				// measures the last item of the record's current chapter. The new start is the
				// last character of the previous chapter's last item. This branch only runs for
				// chapter 1 or later, since chapter 0 at 0/0 already returned through isLoaded.
				readRecord.setChapterIndex(preChapterIndex);
				startShowable = preShowables.size() - 1;
				startIndexOfShowable = getLastPageLength() - 1;
			}
			// 获取上一页
			pi = buildPage(startShowable, startIndexOfShowable, SimpleReaderView.PageIndex.PREVIOUS);
			if (pi == null)
			{
				throw new Exception("getPageInfo pi is null by getPrePageInfo");
			}
			return pi;
		}
	}

	/**
	 * On the first page request after construction or reset, copies the record's start position
	 * into the fields. Later requests keep the values that the builds have moved.
	 */
	private void ensureInitialized()
	{
		if (initialized == false)
		{
			this.startShowable = readRecord.getShowableIndex();
			this.startIndexOfShowable = readRecord.getIndexOfShowable();
			this.initialized = true;
		}
	}

	/**
	 * Rebuilds the page starting at the position stored in the read record, using
	 * PageIndex.CURRENT, which also recomputes the end fields. This re-renders the current page
	 * rather than moving.
	 */
	@Override
	public PageInfo getPrevPage() throws Exception
	{
		ensureInitialized();
		PageInfo pi = buildPage(readRecord.getShowableIndex(), readRecord.getIndexOfShowable(), SimpleReaderView.PageIndex.CURRENT);
		if (pi == null)
		{
			throw new Exception("getPageInfo pi is null by getCurPageInfo");
		}
		return pi;
	}

	/**
	 * Builds the page that starts at another record's position, in that record's chapter. With
	 * restore, the previous lastRecord is cloned first and put back afterwards through
	 * restorePosition, so the position fields, the read record and lastRecord return to where they
	 * were. Without restore, the builder moves to the new position.
	 */
	public PageInfo getPageInfoForRecord(ReadRecord record, boolean restore) throws Exception
	{
		ensureInitialized();
		PageInfoPositionRecord ppr = null;
		if(restore)
		{
			ppr = getLastRecord().clone();
		}
		int startShowableIndex = record.getShowableIndex();
		int startIndexOfShowable = record.getIndexOfShowable();
		
		readRecord.setChapterIndex(record.getChapterIndex());
		
		PageInfo pi = buildPage(startShowableIndex, startIndexOfShowable, SimpleReaderView.PageIndex.CURRENT);
		if(restore && ppr != null)
		{
			restorePosition(ppr);
		}
		return pi;
	}
	/**
	 * Creates the text paint from the style on first use; setStyle replaces it, and buildPage
	 * changes its color in place.
	 */
	@Override
	public Paint getPaint()
	{
		if (textPaint == null)
		{
			this.textPaint = TextPaintUtil.createPaint(this.style, context);
		}
		return textPaint;
	}

	/**
	 * Null is ignored. The cached chapter items are not cleared here; reset does that.
	 */
	@Override
	public void setStyle(ReaderStyle style)
	{
		if (style == null)
			return;
		this.style = style;
		this.textPaint = TextPaintUtil.createPaint(this.style, context);
		onStyleChanged();
	}

	/**
	 * True only at the very first position of the book: chapter 0, item 0, offset 0. buildPage
	 * stores it as the page's first-page flag, and getNextPage uses it to stop.
	 */
	@Override
	public boolean isLoaded()
	{
		int chapterIndex = readRecord.getChapterIndex();
		boolean firstChapter = chapterIndex == 0;
		boolean firstChapterShowableIndex = this.startShowable == 0;
		boolean firstChapterIndexOfShowable = this.startIndexOfShowable == 0;

		return firstChapter && firstChapterShowableIndex
				&& firstChapterIndexOfShowable;
	}

	/**
	 * True when the record is on the last chapter and the end position has reached the end of that
	 * chapter's last item. It is false whenever the chapter is not cached. buildPage stores it as
	 * the last-page flag, and getCurrentPage uses it to stop.
	 */
	@Override
	public boolean isPagingEnabled()
	{
		int chapterSize = this.chapters.size();
		int chapterIndex = readRecord.getChapterIndex();
		ArrayList<ShowableItem> showables = pageCache.get(chapterIndex);
		boolean pagingEnabled = false;
		if (showables != null)
		{
			int showableSize = showables.size();
			pagingEnabled = chapterIndex >= chapterSize - 1
					&& endShowable >= showableSize - 1
					&& endIndexOfShowable >= getLastPageLength() - 1;
		}
		return pagingEnabled;
	}

	/**
	 * True for chapter 0 at any position.
	 */
	@Override
	public boolean isCoverVisible()
	{
		return this.readRecord.getChapterIndex() == 0;
	}

	/**
	 * True when the record is on the last chapter or beyond.
	 */
	@Override
	public boolean isNightMode()
	{
		return this.readRecord.getChapterIndex() >= this.chapters.size() - 1;
	}

	@Override
	public ReadRecord getRecord()
	{
		return this.readRecord;
	}

	/**
	 * Makes the next page request reread the start from the record, drops every cached chapter,
	 * calls the style hook and zeroes the reading timer.
	 */
	@Override
	public void reset()
	{
		this.initialized = false;
		this.pageCache.clear();
		onStyleChanged();
		resetReadStartTime();
		this.readElapsed.set(0);
	}

	public void onStyleChanged()
	{
	}

	public ReaderStyle getStyle()
	{
		return style;
	}

	public List<ChapterInfo> getChapters()
	{
		return chapters;
	}

	/**
	 * Loads a chapter's items into the page cache, either on the calling thread or on a
	 * ChapterLoadThread. The index is clamped to the chapter range. A background load skips a
	 * chapter already being loaded, while a synchronous caller waits for that load to finish.
	 */
	protected final void loadChapter(final boolean sync, int index) throws Exception
	{
		synchronized (loadLock)
		{
			// Indices are clamped. A prefetch of chapter -1 from chapter 0 loads chapter 0, and
			// one past the end loads the last chapter.
			if (index <= 0)
			{
				index = 0;
			}
			if (index >= chapters.size())
			{
				index = chapters.size() - 1;
			}
			final String sIndex = "" + index;
			if (loadingChapters.containsKey(sIndex))
			{
				if (!sync)
				{
					return;
				}
				// wait releases loadLock, so the background thread can enter its finally block and
				// call notifyAll. The loop rechecks because notifyAll wakes every waiter.
				while (loadingChapters.containsKey(sIndex))
				{
					loadLock.wait();
				}
				// If the background build failed or returned null, the chapter is still absent and
				// this caller builds it itself below.
				if (pageCache.contains(index))
				{
					return;
				}
			}

			// The index is marked before building. The synchronous path holds loadLock from here
			// until the removal, so no other thread can see this key and no notify is needed. The
			// background path clears the key in ChapterLoadThread instead.
			loadingChapters.put(sIndex, "");
			if (sync)
			{
				try
				{
					final ArrayList<ShowableItem> showables = buildChapterPages(
							index);
					if (showables != null)
					{
						this.pageCache.put(index, showables);
					}
				}
				finally
				{
					// Removed in finally so a failing build does not leave the index marked as
					// loading.
					loadingChapters.remove(sIndex);
				}
			}
			else
			{
				ChapterLoadThread loadThread = new ChapterLoadThread(index);
				// Exceptions thrown from the thread are delivered to uncaughtException below.
				loadThread.setUncaughtExceptionHandler(this);
				loadThread.start();
			}
		}
	}

	/**
	 * Receives failures of background chapter loads. Only online books forward them to the reading
	 * screen's ErrorFilter. A NotCanAutoDownloadException is forwarded only when its chapter is
	 * the one being read, so failures of prefetched neighbours are only printed.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		ex.printStackTrace();
		if (book.getBookType() == BookType.ONLINE
				&& thread instanceof ChapterLoadThread)
		{
			ErrorFilter errorFilter = BookReadingActivityNew.getReaderListener();
			if (errorFilter != null)
			{
				if(ex instanceof NotCanAutoDownloadException)
				{
					int curChapterIndex = ((NotCanAutoDownloadException) ex).getCurChapterIndex();
					if(curChapterIndex == getRecord().getChapterIndex())
					{
						errorFilter.isIgnorable(ex);
					}
				}
				else
				{
					errorFilter.isIgnorable(ex);
				}
			}
		}
	}

	/**
	 * Returns null for an empty chapter list or an index out of range, and the cached list when
	 * one is present. Otherwise it reads the chapter text with readContent and turns it into items
	 * with splitIntoPages. It does not store the result; loadChapter and ChapterLoadThread put it
	 * into pageCache.
	 */
	private final ArrayList<ShowableItem> buildChapterPages(int chapter)
			throws Exception
	{
		if (chapters == null || chapters.size() == 0)
		{
			return null;
		}

		if (chapter < 0 || chapter >= chapters.size())
		{
			return null;
		}

		ArrayList<ShowableItem> tmpShowables = null;

		if (pageCache != null && pageCache.contains(chapter))
		{
			tmpShowables = pageCache.get(chapter);
		}
		else
		{
			int index = chapter;
			if (index >= chapters.size())
			{
				index = chapters.size() - 1;
			}

			String text = readContent(index);

			tmpShowables = splitIntoPages(text, index);
		}
		return tmpShowables;
	}

	/**
	 * Returns the path (the text, for text items) of the last item of the record's current
	 * chapter; its length is the end offset used by the chapter-end checks. Throws when the cached
	 * list is empty.
	 */
	private final String getLastPageText()
	{
		int chapterIndex = readRecord.getChapterIndex();
		ArrayList<ShowableItem> curShowables = pageCache.get(chapterIndex);
		int curShowableSize = curShowables.size();
		
		if(curShowableSize == 0)
			throw new RuntimeException("curShowableSize is zero");
		String path = curShowables.get(curShowableSize - 1).getPath();
		return path;
	}

	private final int getLastPageLength()
	{
		return getLastPageText().length();
	}

	/**
	 * Sums the path lengths, which for line items is the number of paragraph characters they
	 * cover.
	 */
	private final int countChars(List<ShowableItem> list)
	{
		int count = 0;
		for (ShowableItem item : list)
		{
			String path = item.getPath();
			int length = path.length();
			count = count + length;
		}
		return count;
	}

	/**
	 * Splits one paragraph into line items with textPaint, using the same break rules as
	 * buildPage. The break moves back one character when the next line would start with a listed
	 * punctuation mark. It also moves back over up to 20 English characters when it falls inside
	 * an English run. If that leaves nothing, the measured break is kept. Each item stores the
	 * chapter in width, the source item index in indent, and its start and end offsets in the
	 * paragraph in spacing and rank.
	 */
	private List<ShowableItem> splitIntoLines(final String text,
			final int maxTextWidth, int showableIndex)
	{
		List<ShowableItem> tmp = new ArrayList<ShowableItem>();
		float[] widths = new float[] { 1F };
		int curTotal = 0;
		
		// The loop runs to the end of the text, so a final single character is emitted as its own
		// line.
		for (int start = 0; start < text.length() && widths[0] > 0;)
		{
			int pos = textPaint.breakText(text, start, text.length(), true,
					maxTextWidth, widths);
			if (pos <= 0)
			{
				break;
			}
			// prePos is the first character that did not fit on the line.
			int prePos = start + pos;
			int index = pos;
			if (prePos < text.length())
			{
				String ch = text.substring(prePos, prePos + 1);
				if (ch != null
						&& (ch.equals("，") || ch.equals("。") || ch.equals("；")
								|| ch.equals("、") || ch.equals("！")
								|| ch.equals("？") || ch.equals("\u201d")
								|| ch.equals(".") || ch.equals(",")))
				{
					// Pulling one character back moves the line's last character onto the next
					// line together with the punctuation, so no line starts with it. For example,
					// if breakText fits 12 characters and character 12 is '。', the line gets 11
					// and the next line starts at character 11.
					index--;
				}
				
				
				// 如果前一个字符为英文字符，则需要回退该字符
				if(ch != null && ch.toCharArray() != null && ch.toCharArray().length == 1)
				{
					char charA = ch.toCharArray()[0];
					boolean bEn = UrlHashUtil.isEnglishChar(charA);
					if(bEn == true)
					{
						// Steps back, at most 20 times, while the character before prePos is
						// English, so a word is not split across lines.
						int j = 0;
						while(j < 20 && index > 0)
						{
							// 向前寻找英文字符
							j++;
							String prev = text.substring(prePos - 1, prePos);
							if(prev.toCharArray() != null && prev.toCharArray().length == 1)
							{
								charA = prev.toCharArray()[0];
								bEn = UrlHashUtil.isEnglishChar(charA);
								if(bEn == true)
								{
									// 前一个为英文字符
									--index;
									--prePos;
								}
								else
								{
									break;
								}
							}
							else
							{
								break;
							}
						}
					}
				}
			}

			// A line made entirely of one English run would shrink to zero; the measured break is
			// then used, so the loop always advances.
			if (index <= 0 && pos != 0)
			{
				index = pos;
			}
			curTotal = curTotal + index;
			String pText = text.substring(start, start + index);
			PlaceholderItem phi = new PlaceholderItem(pText);
			phi.setWidth(getRecord().getChapterIndex());// width用来做章节索引
			phi.setIndent(showableIndex);
			// For example, lines of 11 and 12 characters get spacing 0 and rank 11, then spacing
			// 11 and rank 23.
			phi.setSpacing(curTotal - index);
			phi.setRank(curTotal);
			tmp.add(phi);
			start = start + index;
		}

		return tmp;
	}
	
	/**
	 * 分页核心代码
	 * @param showableStartIndex
	 * @param indexOfShowable
	 * @param pageIndex
	 * @return
	 * @throws Exception
	 */
	private PageInfo buildPage(final int showableStartIndex,
			final int indexOfShowable, PageIndex pageIndex) throws Exception
	{
		// Builds and paints one page of the record's current chapter. For PREVIOUS, the given
		// position is where the page ends; items are collected backward until the height runs out,
		// which sets the start fields. Otherwise the position is where the page starts; items are
		// collected forward, which sets the end fields. The start is then written to the read
		// record and lastRecord, the page is painted into a new screen-size bitmap, and
		// neighbouring chapters are prefetched. Builds run one at a time on the logTag monitor.
		synchronized (logTag)
		{
			long startTime = System.currentTimeMillis();
			int curChapterIndex = readRecord.getChapterIndex();
			
			// Makes sure the chapter's items exist; everything below reads them through
			// getCurrentPages.
			if (pageCache.contains(curChapterIndex) == false)
				loadChapter(true, curChapterIndex);
			
			// Only one end of the page is known up front; the loop below computes the other end.
			if (pageIndex == PageIndex.PREVIOUS)
			{
				endShowable = showableStartIndex;
				endIndexOfShowable = indexOfShowable;
			}
			else
			{
				this.startShowable = showableStartIndex;
				startIndexOfShowable = indexOfShowable;
			}
			this.textPaint = getPaint();
			// The shared text paint is recolored on every build, so night mode and theme changes
			// apply without recreating it.
			if (ReaderStyle.isNight())
			{
				textPaint.setColor(NIGHT_GRAY);
			}
			else
			{
				FontTheme curTheme = FontThemeManager.getTheme(this.style.getThemeId());
				if (curTheme != null)
				{
					textPaint.setColor(curTheme.getTextColor());
				}
			}
			
			FontMetrics fm = TextPaintUtil.getSafeFontMetrics(textPaint);
			// 标题文字
			Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			titlePaint.setTextSize(unitSize * 13.3f);// 文字尺寸
			titlePaint.setColor(ReaderStyle.isNight() ? NIGHT_TEXT_COLOR : TITLE_GRAY);
			titlePaint.setTypeface(textPaint.getTypeface());

			Paint contentTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			contentTitlePaint.setTextSize(unitSize * 25f);// 文字尺寸
			contentTitlePaint.setFakeBoldText(true);
			contentTitlePaint.setColor(ReaderStyle.isNight() ? DARK_GRAY_TEXT
					: LIGHT_GRAY_TEXT);
			contentTitlePaint.setTypeface(textPaint.getTypeface());

			FontMetrics titleFm = titlePaint.getFontMetrics();
			FontMetrics contentFm = contentTitlePaint.getFontMetrics();

			int absAscent = (int) TextPaintUtil.getAbsAscent(titleFm);
			int absDescent = (int) TextPaintUtil.getAbsDescent(fm);
			int textHeight = (int) TextPaintUtil.getFontHeight(fm);
			int lineHeight = (int) TextPaintUtil.getScaledFontHeight(fm, 1.0f);
			// A page is full once the space below the current height is less than this bottom
			// reserve: the bottom padding plus the body descent.
			final int OTHER_HEIGHT = style.getPaddingBottom() + absDescent;// 底部保留高度
			// Width available to text; every breakText call in the build measures against it.
			int maxTextWidth = SupperApplication.getScreenWidth() - (style.getPaddingLeft() + style.getPaddingRight());
			int startX = 0;
			// Baseline of the running title line during layout.
			float startY = absAscent + style.getPaddingTop();
			
			String chapterId = getChapterId(curChapterIndex);
			PageInfo pageInfo = new PageInfo();
			pageInfo.setChapterId(chapterId);
			pageInfo.setLineHeight(lineHeight);
			pageInfo.setCommentsHeight((int) TextPaintUtil
					.getScaledFontHeight(getBoldPaint().getFontMetrics(),
							1.0f));

			pageInfo.setFontHeight(textHeight);
			pageInfo.setMaxWidth(maxTextWidth);
			pageInfo.setPaddingLeft(style.getPaddingLeft());
			pageInfo.setPaddingRight(style.getPaddingRight());

			int i = 0;
			final int screenHeight = SupperApplication.getScreenHeight();
			final int contentTitlePaintAscent = Math.round(TextPaintUtil.getAbsAscent(contentFm));
			final int textPaintAscent = Math.round(TextPaintUtil.getAbsAscent(fm));

			// ============================= 调节文字行距 ====================================
			final int firstParagraph = unitSize * 17;
			// Gap after the last heading line: 60 units, minus about two-thirds of the heading
			// descent, minus 2 more units.
			final int contentTitle = unitSize * 60 - (int)(contentFm.descent * 0.66f) - unitSize * 2;
			// Extra space in the body line advance: 42 px plus computeLineSpacing plus the
			// line-space-rate offset. For example, font size 60 with rate 10.6 gives 42 + 6 + 0 =
			// 48.
			final int contentTitleToParagraph = 42 + computeLineSpacing(style.getFontSize()) + getBaselineOffset(style.getLineSpaceRate());
			
			// Vertical advance per body line: font height plus that extra space, minus the
			// descent, plus the font's entry in fontSpacingMap below.
			int EXTRA_HEIGHT_INNER = textHeight + contentTitleToParagraph - (int)fm.descent;
			// 段间距
			final int paragraphDescent = unitSize * 10;
			String fontStyleLable = FontStyle.getFontStyleLable(style);
			if(fontSpacingMap.containsKey(fontStyleLable))
			{
				int spacing = fontSpacingMap.get(fontStyleLable);
				EXTRA_HEIGHT_INNER += spacing;
			}
			LogUtil.e(logTag, "row_spacing_for_content=" + EXTRA_HEIGHT_INNER + 
					",incr=" +computeLineSpacing(style.getFontSize()) + 
					",fontSize=" + style.getFontSize() +
					",fontStyle=" + style.getFontStyle() +
					",textColor=" + Integer.toHexString(textPaint.getColor()));
			// ============================= 调节文字行距 ====================================
			final int firstContentTitleLineHeight = computeFontPadding(style.getFontSize()) + 68;
			// Title items painted before the body. By default this is only the running chapter
			// title; it is replaced by the heading item and its lines when the page reaches a
			// chapter heading (pageIndex 3).
			List<ShowableItem> contentParagraph = new ArrayList<ShowableItem>();
			PlaceholderItem firstTitle = new PlaceholderItem(getCurrentChapterTitle());
			firstTitle.setIndex(1);
			contentParagraph.add(firstTitle);
			// drawY estimates the height used during layout. The painting pass below recomputes
			// positions separately with startY.
			float drawY = startY + textHeight + firstParagraph;
			if (pageIndex == PageIndex.PREVIOUS)
			{
				// ========================= 获取前一页内容 ==========================
				ArrayList<ArrayList<ShowableItem>> listList = new ArrayList<ArrayList<ShowableItem>>();
				// Blocks are added to listList one per item, from the bottom of the page upward,
				// and reversed at the end so the page reads top to bottom.
				ArrayList<ShowableItem> curShowables = getCurrentPages();
				prevLoop:
				for (int tmpShowableIndex = this.endShowable; tmpShowableIndex >= 0 && tmpShowableIndex < curShowables.size(); tmpShowableIndex--)
				{
					// A chapter-heading item replaces the running title. The chapter title is then
					// broken into heading lines (index 2) with contentTitlePaint. Heading lines
					// are not checked against the page height.
					if (curShowables.get(tmpShowableIndex).getPageIndex() == 3)
					{
						contentParagraph.clear();
						PlaceholderItem tpi = (PlaceholderItem) curShowables.get(tmpShowableIndex);
						tpi.setIndex(1);
						contentParagraph.add(tpi);
						drawY = startY + contentTitlePaintAscent + firstParagraph;
						
						String tmpPath = getCurrentChapterTitle();
						int tempSpacing = 0;
						// When the heading is the item the page ends at, the title is cut from
						// endIndexOfShowable, clamped to the title length.
						if(tmpShowableIndex == this.endShowable)
						{
							// < 0有偶发crash
							if(endIndexOfShowable >= tmpPath.length())
							{
								tempSpacing = tmpPath.length();
							}
							else
							{
								tempSpacing = endIndexOfShowable;
							}
						
							tmpPath = tmpPath.substring(tempSpacing);
						}
						
						float[] widths = new float[] { 1F };
						for (int start = 0; widths[0] > 0 && start < tmpPath.length();)
						{
							int pos = contentTitlePaint.breakText(tmpPath, start, tmpPath.length(), true, maxTextWidth, widths);
							if(pos <= 0)
							{
								break;
							}
							int prePos = start + pos;
							int index = pos;
							if(prePos < tmpPath.length())
							{
								String ch = tmpPath.substring(prePos, prePos + 1);
								if (ch != null
										&& (ch.equals("，") || ch.equals("。") || ch.equals("；")
										|| ch.equals("、") || ch.equals("！")
										|| ch.equals("？") || ch.equals("\u201d")
										|| ch.equals(".") || ch.equals(",")))
								{
									index--;
								}
								
								
								// 如果前一个字符为英文字符，则需要回退该字符
								if(ch != null && ch.toCharArray() != null && ch.toCharArray().length == 1)
								{
									char charA = ch.toCharArray()[0];
									boolean bEn = UrlHashUtil.isEnglishChar(charA);
									if(bEn == true)
									{
										int j = 0;
										while(j < 20 && index > 0)
										{
											// 向前寻找英文字符
											j++;
											String prev = tmpPath.substring(prePos - 1, prePos);
											if(prev.toCharArray() != null && prev.toCharArray().length == 1)
											{
												charA = prev.toCharArray()[0];
												bEn = UrlHashUtil.isEnglishChar(charA);
												if(bEn == true)
												{
													// 前一个为英文字符
													--index;
													--prePos;
												}
												else
												{
													break;
												}
											}
											else
											{
												break;
											}
										}
									}
								}
							}
							if (index <= 0 && pos != 0)
							{
								index = pos;
							}
							tempSpacing += index;
							String paragraph = tmpPath.substring(start, start + index);
							PlaceholderItem titlePlaceholder = new PlaceholderItem(paragraph);
							titlePlaceholder.setIndex(2);
							titlePlaceholder.setWidth(getRecord().getChapterIndex());// width用来做章节索引
							titlePlaceholder.setIndent(tmpShowableIndex);
							titlePlaceholder.setSpacing(tempSpacing - index);
							titlePlaceholder.setRank(tempSpacing);
							contentParagraph.add(titlePlaceholder);
							// After a single-line title or the last heading line, the height grows
							// by a line plus the contentTitle gap; between heading lines it grows
							// by the heading ascent plus paragraphDescent.
							start = start + index;
							// 下次绘制额外间距
							drawY = tmpPath.equals(paragraph) ? drawY + textHeight + contentTitle : start >= tmpPath.length() - 1 ? drawY + textHeight + contentTitle : drawY + contentTitlePaintAscent + paragraphDescent;
						}
					}
					else
					{
						LogUtil.i(logTag, "#################" + END_MARK);
						ArrayList<ShowableItem> tmp = new ArrayList<ShowableItem>();
						if (getCurrentPages().get(tmpShowableIndex).getType() == 1)
						{
							// 文字段落
							pageOverflow = false;
							// The page ends at offset 0 of this item, so none of it belongs on
							// this page.
							if (tmpShowableIndex == this.endShowable // 列表起点
									&& indexOfShowable <= 0)
							{
								// 起始点无内容，跳过
								continue;
							}
							// 获取当前文字内容
							String paragraph = getCurrentPages().get(tmpShowableIndex).getPath();
							int tempSpacing = 0;
							// Only characters up to and including the end offset stay; for
							// example, end offset 39 keeps the first 40 characters.
							if (tmpShowableIndex == this.endShowable)
							{
								int totalLen = indexOfShowable + 1;
								if (totalLen > paragraph.length())
								{
									totalLen = paragraph.length();
								}
								paragraph = paragraph.substring(0, totalLen);
								tempSpacing = paragraph.length() - totalLen;
							}
							
							float[] widths = new float[] { 1F };
							for (int start = 0; widths[0] > 0 && start < paragraph.length();)
							{
								Paint paintInUse = getPaintFor(getCurrentPages().get(tmpShowableIndex));
								int pos = paintInUse.breakText(paragraph, start, paragraph.length(), true, maxTextWidth, widths);
								if (pos <= 0)
								{
									break;
								}
								
								int prePos = start + pos;
								int index = pos;
								if(prePos < paragraph.length())
								{
									String ch = paragraph.substring(prePos, prePos + 1);
									if (ch != null
											&& (ch.equals("，") || ch.equals("。") || ch.equals("；")
											|| ch.equals("、") || ch.equals("！")
											|| ch.equals("？") || ch.equals("\u201d")
											|| ch.equals(".") || ch.equals(",")))
									{
										index--;
									}
									
									// 如果前一个字符为英文字符，则需要回退该字符
									if(ch != null && ch.toCharArray() != null && ch.toCharArray().length == 1)
									{
										char charA = ch.toCharArray()[0];
										boolean bEn = UrlHashUtil.isEnglishChar(charA);
										if(bEn == true)
										{
											int j = 0;
											while(j < 20 && index > 0)
											{
												// 向前寻找英文字符
												j++;
												try{
												String prev = paragraph.substring(prePos - 1, prePos);
												if(prev.toCharArray() != null && prev.toCharArray().length == 1)
												{
													charA = prev.toCharArray()[0];
													bEn = UrlHashUtil.isEnglishChar(charA);
													if(bEn == true)
													{
														// 前一个为英文字符
														--index;
														--prePos;
													}
													else
													{
														break;
													}
												}
												else
												{
													break;
												}
												} catch (Exception e) {
													e.printStackTrace();
													break ;
												}
											}
										}
									}
								}

								if (index <= 0 && pos != 0)
								{
									index = pos;
								}
								// Lines are broken forward from the paragraph start, so spacing
								// and rank are offsets in the full paragraph.
								tempSpacing += index;
								String linePart = paragraph.substring(start, start + index);
								PlaceholderItem tmpPlaceholder = new PlaceholderItem(linePart);
								tmpPlaceholder.setWidth(getRecord().getChapterIndex());// width用来做章节索引
								tmpPlaceholder.setIndent(tmpShowableIndex);
								tmpPlaceholder.setSpacing(tempSpacing - index);
								tmpPlaceholder.setRank(tempSpacing);
								tmpPlaceholder.setPageIndex(getCurrentPages().get(tmpShowableIndex).getPageIndex());
								// Each line carries the book and chapter identifiers in its
								// extras.
								Map<String, String> strArrayMap = new HashMap<String, String>();
								strArrayMap.put("book_id", this.book.getBookID());
								strArrayMap.put("book_title", this.book.getBookTitle());
								
								strArrayMap.put("book_cover_url", book.getGenericBookCoverURL());
								
								String cptChapterId = getChapterId(curChapterIndex);
								String cptChapterTitle = getChapterTitle(curChapterIndex);
								
								strArrayMap.put("chapter_id", cptChapterId);
								strArrayMap.put("chapter_title", cptChapterTitle);
								
								tmpPlaceholder.setExtras(strArrayMap);
								tmp.add(tmpPlaceholder);
								drawY = (drawY + EXTRA_HEIGHT_INNER);
								start = start + index;

								// On overflow while going backward, the lines that fit are the
								// last ones of the paragraph. The paragraph is resplit with
								// splitIntoLines, the last tmpLineSize lines are kept, and the
								// first of them, the one that did not fit, is dropped. The page
								// starts where the kept lines begin: a 100-character part whose
								// kept lines cover 48 characters gives start offset 52.
								if ((screenHeight - drawY) < OTHER_HEIGHT)
								{
									// 前一个可能没占满，按断点重新切分
									int tmpLineSize = tmp.size();
									List<ShowableItem> tmpRestoreList = splitIntoLines(paragraph, maxTextWidth, tmpShowableIndex);
									tmp.clear();
									int firstIndex = tmpRestoreList.size()
											- tmpLineSize;
									while (tmpRestoreList.size() > 0
											&& firstIndex < tmpRestoreList.size())
									{
										if (firstIndex >= 0)
										{
											tmp.add(tmpRestoreList.get(firstIndex));
										}
										firstIndex++;
									}
									if (tmp.size() > 0)
									{
										tmp.remove(0);// 去除第一行
									}
									startShowable = tmpShowableIndex;
									int tmpLength = countChars(tmp);
									startIndexOfShowable = paragraph.length()
											- tmpLength;
									// break prevLoop ends the whole backward walk; this partial
									// paragraph becomes the topmost block of the page.
									listList.add(tmp);
									pageInfo.setFull(true);
									break prevLoop;
								}
							}
						}
						else
						{
							if (tmpShowableIndex != this.endShowable
									|| startIndexOfShowable == 0)
							{
								String tmpPath = getCurrentPages().get(tmpShowableIndex).getPath();
								tmp.add(new TextParagraph(tmpPath));
								// 图片
								int[] imageSize = new int[2];
								float cHeight = 0;
								// Image height comes from the file for UMD books and from
								// bookHelper for EPUB books; other book types keep 0.
								if (book.getBookType() == BookType.UMD)
								{
									imageSize = com.pelverix.util.EpubAnalyzer.getImageSizeFromFile(tmpPath);
									cHeight = imageSize[1];
								}
								else if (book.getBookType() == BookType.EPUB)
								{
									if (bookHelper != null)
									{
										imageSize = bookHelper.getImageSize(tmpPath);
										cHeight = imageSize[1];
									}
								}
								// An image taller than the usable page is capped at the usable
								// height less 10 px.
								if (cHeight > screenHeight - startY
										- OTHER_HEIGHT)
								{
									// 通用图片裁剪
									cHeight = screenHeight - startY
											- OTHER_HEIGHT - 10;
								}
								drawY += cHeight;
								// An image that does not fit ends the backward walk. It is
								// removed, the page start becomes this item at offset 0, and
								// pageOverflow is set.
								if ((screenHeight - drawY) < OTHER_HEIGHT)
								{
									// 单页未能容下该图片，跳过并将该图片部分信息显示到下页
									pageOverflow = true;
									tmp.remove(tmp.size() - 1);
									startShowable = tmpShowableIndex;
									startIndexOfShowable = 0;// 重新绘制
									pageInfo.setFull(true);
									break;
								}
								else
								{
									pageOverflow = false;
								}
							}
							else
							{
								continue;
							}
						}
						// Each non-heading item adds the paragraph gap to the height before the
						// next item up.
						listList.add(tmp);
						// 下次绘制额外间距
						drawY += firstContentTitleLineHeight;
					}
				}

				// Reverses the backward-collected blocks into reading order.
				for (int n = listList.size() - 1; n >= 0; n--)
				{
					pageInfo.getContentList().addAll(listList.get(n));
				}
				onContentReady(pageInfo.getContentList(), "prev");
			}
			else
			{
				boolean flag = false;
				// Forward walk: starting at the start item, line items go straight into the page
				// content until a line or an image overflows.
				for (i = showableStartIndex; i < getCurrentPages().size(); i++)
				{
					LogUtil.i(logTag, "#################" + START_MARK);
					if (getCurrentPages().get(i).getPageIndex() == 3)
					{
						contentParagraph.clear();
						PlaceholderItem tpi = (PlaceholderItem) getCurrentPages().get(i);
						tpi.setIndex(1);
						contentParagraph.add(tpi);
						drawY = startY + contentTitlePaintAscent + firstParagraph;
						
						String tmpPath = getCurrentChapterTitle();
						int tempSpacing = 0;
						// The first item is cut at the start offset, clamped to the title length.
						if(i == showableStartIndex)
						{
							if(indexOfShowable >= tmpPath.length())
							{
								tempSpacing = tmpPath.length();
							}
							else
							{
								tempSpacing = indexOfShowable;
							}
						
							tmpPath = tmpPath.substring(tempSpacing);
						}
						
						float[] widths = new float[] { 1F };						
						for (int start = 0; start < tmpPath.length() && widths[0] > 0;)
						{
							int pos = contentTitlePaint.breakText(tmpPath, start, tmpPath.length(), true, maxTextWidth, widths);
							if(pos <= 0)
							{
								break;
							}
							int prePos = start + pos;
							int index = pos;
							if(prePos < tmpPath.length())
							{
								String ch = tmpPath.substring(prePos, prePos + 1);
								if (ch != null
										&& (ch.equals("，") || ch.equals("。") || ch.equals("；")
										|| ch.equals("、") || ch.equals("！")
										|| ch.equals("？") || ch.equals("\u201d")
										|| ch.equals(".") || ch.equals(",")))
								{
									index--;
								}
								
								// 如果前一个字符为英文字符，则需要回退该字符
								if(ch != null && ch.toCharArray() != null && ch.toCharArray().length == 1)
								{
									char charA = ch.toCharArray()[0];
									boolean bEn = UrlHashUtil.isEnglishChar(charA);
									if(bEn == true)
									{
										int j = 0;
										while(j < 20 && index > 0)
										{
											// 向前寻找英文字符
											j++;
											String prev = tmpPath.substring(prePos - 1, prePos);
											if(prev.toCharArray() != null && prev.toCharArray().length == 1)
											{
												charA = prev.toCharArray()[0];
												bEn = UrlHashUtil.isEnglishChar(charA);
												if(bEn == true)
												{
													// 前一个为英文字符
													--index;
													--prePos;
												}
												else
												{
													break;
												}
											}
											else
											{
												break;
											}
										}
									}
								}
							}
							if (index <= 0 && pos != 0)
							{
								index = pos;
							}
							tempSpacing += index;
							String paragraph = tmpPath.substring(start, start + index);
							PlaceholderItem titlePlaceholder = new PlaceholderItem(paragraph);
							titlePlaceholder.setIndex(2);
							titlePlaceholder.setWidth(getRecord().getChapterIndex());// width用来做章节索引
							titlePlaceholder.setIndent(i);
							titlePlaceholder.setSpacing(tempSpacing - index);
							titlePlaceholder.setRank(tempSpacing);
							contentParagraph.add(titlePlaceholder);
							start = start + index;
							drawY = tmpPath.equals(paragraph) ? drawY + textHeight + contentTitle : start >= tmpPath.length() - 1 ? drawY + textHeight + contentTitle : drawY + contentTitlePaintAscent + paragraphDescent;
						}
					}
					else
					{
						LogUtil.i(logTag, "#################" + END_MARK);
						if (getCurrentPages().get(i).getType() == 1)
						{
							String paragraph = getCurrentPages().get(i).getPath();
							int tempSpacing = 0;
							// The first text item starts at indexOfShowable, clamped to its
							// length, and tempSpacing begins there, so spacing and rank stay
							// offsets in the full paragraph. For example, start offset 30 and a
							// first line of 14 characters give spacing 30 and rank 44.
							if (i == showableStartIndex)
							{
								if(indexOfShowable >= paragraph.length())
								{
									tempSpacing = paragraph.length();
								}
								else
								{
									tempSpacing = indexOfShowable;
								}
							
								paragraph = paragraph.substring(tempSpacing);
							}
							
							float[] widths = new float[] { 1F };
							for (int start = 0; start < paragraph.length() && widths[0] > 0;)
							{
								int pos =  getPaintFor(getCurrentPages().get(i)).breakText(paragraph, start, paragraph.length(), true, maxTextWidth, widths);
								if(pos <= 0)
								{
									break;
								}
								int prePos = start + pos;
								int index = pos;
								if(prePos < paragraph.length())
								{
									String ch = paragraph.substring(prePos, prePos + 1);
									if (ch != null
											&& (ch.equals("，") || ch.equals("。") || ch.equals("；")
											|| ch.equals("、") || ch.equals("！")
											|| ch.equals("？") || ch.equals("\u201d")
											|| ch.equals(".") || ch.equals(",")))
									{
										index--;
									}
									
									// 如果前一个字符为英文字符，则需要回退该字符
									if(ch != null && ch.toCharArray() != null && ch.toCharArray().length == 1)
									{
										char charA = ch.toCharArray()[0];
										boolean bEn = UrlHashUtil.isEnglishChar(charA);
										if(bEn == true)
										{
											int j = 0;
											while(j < 20 && index > 0)
											{
												// 向前寻找英文字符
												j++;
												String prev = paragraph.substring(prePos - 1, prePos);
												if(prev.toCharArray() != null && prev.toCharArray().length == 1)
												{
													charA = prev.toCharArray()[0];
													bEn = UrlHashUtil.isEnglishChar(charA);
													if(bEn == true)
													{
														// 前一个为英文字符
														--index;
														--prePos;
													}
													else
													{
														break;
													}
												}
												else
												{
													break;
												}
											}
										}
									}
								}

								if (index <= 0 && pos != 0)
								{
									index = pos;
								}
								
								// 防止index越界
								if(start + index > paragraph.length())
								{
									int tmpIndex = paragraph.length() - start;
									if(tmpIndex< 0)
										tmpIndex = 0;
									index = tmpIndex;
								}
								tempSpacing += index;
								String linePart = paragraph.substring(start,start + index);
								PlaceholderItem tmpPlaceholder = new PlaceholderItem(linePart);
								tmpPlaceholder.setWidth(getRecord().getChapterIndex());// width用来做章节索引
								tmpPlaceholder.setIndent(i);
								tmpPlaceholder.setSpacing(tempSpacing - index);
								tmpPlaceholder.setRank(tempSpacing);
								tmpPlaceholder.setPageIndex(getCurrentPages().get(i).getPageIndex());
								Map<String, String> strArrayMap = new HashMap<String, String>();
								strArrayMap.put("book_id", this.book.getBookID());
								strArrayMap.put("book_title", this.book.getBookTitle());
								
								strArrayMap.put("book_cover_url", book.getGenericBookCoverURL());
								
								String cptChapterId = getChapterId(curChapterIndex);
								String cptChapterTitle = getChapterTitle(curChapterIndex);
								
								strArrayMap.put("chapter_id", cptChapterId);
								strArrayMap.put("chapter_title", cptChapterTitle);
								tmpPlaceholder.setExtras(strArrayMap);
								pageInfo.getContentList().add(tmpPlaceholder);

								drawY = (drawY + EXTRA_HEIGHT_INNER);
								start = start + index;
								// The line that overflowed is removed, and the end offset becomes
								// that line's start in the full paragraph: start - index, plus
								// indexOfShowable when the page began inside this paragraph. For
								// example, starting at 30 with lines of 14, the third line
								// overflows at relative offset 28, so the next page starts at
								// offset 58. The CURRENT and NEXT branches compute the same value.
								if ((screenHeight - drawY) < OTHER_HEIGHT)
								{
									// 前一个可能没占满，需将本次新建的给删掉
									pageInfo.getContentList().remove(pageInfo.getContentList().size() - 1);
									if (i == showableStartIndex && indexOfShowable > 0)
									{
										if (pageIndex == PageIndex.CURRENT)
										{
											this.endIndexOfShowable = start - index + indexOfShowable;
										}
										else if (pageIndex == PageIndex.NEXT)
										{
											this.endIndexOfShowable = start - index + indexOfShowable;
										}
										
										// An end past the item's text means the offsets no longer
										// match the paragraph, so the build aborts with an
										// exception.
										if(this.endIndexOfShowable > getCurrentPages().get(i).getPath().length())
										{
											throw new RuntimeException("--书籍切面出错！--");
										}
									}
									else
									{
										this.endIndexOfShowable = start - index;
									}
									this.endShowable = i;
									pageInfo.setFull(true);
									// flag carries the break out of the outer item loop.
									flag = true;
									break;
								}
							}
							if (flag)
								break;
						}
						else
						{
							String tmpPath = getCurrentPages().get(i).getPath();
							int[] imageSize = new int[2];
							float cHeight = 0;
							if (book.getBookType() == BookType.UMD)
							{
								imageSize = com.pelverix.util.EpubAnalyzer.getImageSizeFromFile(tmpPath);
								cHeight = imageSize[1];
							}
							else if (book.getBookType() == BookType.EPUB)
							{
								if (bookHelper != null)
								{
									imageSize = bookHelper.getImageSize(tmpPath);
									cHeight = imageSize[1];
								}
							}
							if (cHeight > screenHeight - startY
									- OTHER_HEIGHT)
							{
								// 通用图片裁剪
								cHeight = screenHeight - startY
										- OTHER_HEIGHT - 10;
							}
							// An image with no height, such as an EPUB image without bookHelper,
							// is skipped entirely.
							if (cHeight <= 0)
							{
								LogUtil.i(logTag, "cover.height=0,will continue");
								continue;
							}
							else
							{
								pageInfo.getContentList().add(new TextParagraph(tmpPath));
							}
							drawY += cHeight;
							// If other content is already on the page, the image is removed and
							// the next page starts with it. If it is the page's only item, it
							// stays and the next page starts after it, so paging always advances.
							if ((screenHeight - drawY) < OTHER_HEIGHT)
							{
								// 单页未能容下该图片，跳过并将该图片部分信息显示到下页
								if (pageInfo.getContentList() != null
										&& pageInfo.getContentList().size() > 1)
								{
									pageInfo.getContentList().remove(
											pageInfo.getContentList().size() - 1);
									this.endShowable = i;
									this.endIndexOfShowable = 0;
								}
								else if (pageInfo.getContentList() != null
										&& pageInfo.getContentList().size() == 1)
								{
									this.endShowable = i + 1;
									this.endIndexOfShowable = 0;
								}
								pageInfo.setFull(true);
								break;
							}
						}
						// 下次绘制额外间距 
						drawY += firstContentTitleLineHeight;
					}
				}
				
				onContentReady(pageInfo.getContentList(), "next");
			}

			// A page whose last item is a footer (pageIndex 1) counts as the chapter's end.
			// endShowable becomes the list size, one past the last index, and the end offset
			// becomes the last item's length, so getCurrentPage and isPagingEnabled see the
			// chapter as finished.
			boolean hasTitleContent = false;
			int contentSize = pageInfo.getContentList().size();
			if(contentSize > 0)
			{
				if(pageInfo.getContentList().get(contentSize - 1).getPageIndex() == 1)
				{
					// 最后一个段落还是标题段落
					hasTitleContent = true;
					this.endShowable = getCurrentPages().size();
					this.endIndexOfShowable = getLastPageLength();
				}
			}
			
			// A page that never filled ran out of items. Going backward, it reached the chapter
			// start, so the start becomes 0/0; going forward, it reached the chapter end.
			if (pageInfo.isFull() == false)
			{
				if (pageIndex == PageIndex.PREVIOUS)
				{
					startShowable = 0;
					startIndexOfShowable = 0;// 尾页内容进行重新绘制
				}
				else
				{
					if(hasTitleContent == false)
					{
						this.endShowable = getCurrentPages().size();
						this.endIndexOfShowable = getLastPageLength();
					}
				}
			}

			// Only the start position goes into the read record; the end stays in the fields and
			// in the position record.
			this.readRecord.setShowableIndex(startShowable);
			this.readRecord.setIndexOfShowable(startIndexOfShowable);
			pageInfo.setCurReadRecord(this.readRecord.clone()); // 当前页面对应的阅读记录（非结束位置）

			// 绘制页面
			PageInfoPositionRecord pipr = new PageInfoPositionRecord(startShowable,
					startIndexOfShowable, endShowable, endIndexOfShowable,
					this.readRecord.getChapterIndex(), startShowable,
					startIndexOfShowable);
			// lastRecord and the page each get their own clone of the position record.
			lastRecord = pipr.clone();
			pageInfo.setCurPPR(pipr.clone());
			int bitmapWidth = SupperApplication.getScreenWidth(); // 屏幕宽度
			int bitmapHeight = screenHeight;// 屏幕高度
			// Each page is painted into its own full-screen ARGB_8888 bitmap, which is handed to
			// the PageInfo below.
			Bitmap tmpBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_8888);
			logBitmapEvent(tmpBitmap, true, "getPageInfo-2");

			Canvas canvas = new Canvas(tmpBitmap);
			String text = null;
			startX = style.getPaddingLeft();
			// startY restarts here for the painting pass; the layout above used drawY.
			startY = style.getPaddingTop() + absAscent;

			FontTheme curTheme = FontThemeManager.getTheme(
					this.style.getThemeId());

			// ====================================================================================
			Bitmap bmp = null;
			// Background choice: a fixed color at night; otherwise the theme's image file, then
			// its image resource, then its plain color. Images are stretched over the whole bitmap
			// and recycled right after drawing.
			if (ReaderStyle.isNight())
			{
				// 夜晚模式
				canvas.drawColor(NIGHT_BACKGROUND);
			}
			else if (curTheme != null)
			{
				// 主题模式
				if (curTheme.getBgLocalPath() != null && IOUtil.fileExist(
						curTheme.getBgLocalPath().trim()))
				{
					bmp = ImageUtil.getBitmap(curTheme.getBgLocalPath());
				}
				else if (curTheme.getBgRes() > 0)
				{
					bmp = BitmapFactory.decodeResource(context.getResources(),
							curTheme.getBgRes());
				}
				else
				{
					canvas.drawColor(curTheme.getBgColor());
				}
			}

			// draw background
			if (bmp != null)
			{
				RectF newBmpRect = new RectF(0, 0, bmp.getWidth(),
						bmp.getHeight());
				RectF drawRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
				Matrix matrix = new Matrix();
				matrix.setRectToRect(newBmpRect, drawRect,
						Matrix.ScaleToFit.FILL);

				try
				{
					canvas.drawBitmap(bmp, matrix, textPaint);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				bmp.recycle();
			}


			LogUtil.i(logTag, "#################" + START_MARK);

			// 绘制标题
			int bottomLimit = 0;
			// Title items are painted first; each item's height is set to the top of its line for
			// later position checks.
			int titleLineLength = contentParagraph.size();
			for(i = 0; i < contentParagraph.size(); i++)
			{
				ShowableItem item = contentParagraph.get(i);
				item.setHeight(startY - absAscent);
				text = item.getPath();
				if (item.getType() == 1)
				{
					if (!style.isLanguageSimple())
					{
						text = TextPaintUtil.toTraditional(text);
					}
					PlaceholderItem titleItem = (PlaceholderItem) item;
					if(titleItem.getIndex() == 1)
					{
						canvas.drawText(text, style.getPaddingLeft(),startY, titlePaint);
						// After the small running title, the gap depends on whether heading lines
						// follow, that is, whether there is more than one title item.
						startY += (titleLineLength > 1 ? (contentTitlePaintAscent + firstParagraph) : (textPaintAscent + firstParagraph));
					}
					else if(titleItem.getIndex() == 2)
					{
						if(pageInfo != null)
						{
							pageInfo.setFirstPageOfChapter(true);
						}
						canvas.drawText(text, style.getPaddingLeft(),startY, contentTitlePaint);
						// 下次绘制额外间距
						startY += contentTitlePaintAscent;
						// Heading lines are separated by paragraphDescent; the last one is
						// followed by the larger contentTitle gap.
						if(i == titleLineLength - 1)
						{
							startY += contentTitle;
						}
						else
						{
							startY += paragraphDescent;
						}
					}
				}
				// Painting stops once the space below startY drops under the reserve; items left
				// over are only counted in the log.
				bottomLimit += 1;
				// 判断当前是否还可以绘制
				if((screenHeight - startY) < OTHER_HEIGHT)
				{
					if(bottomLimit < pageInfo.getContentList().size())
					{
						LogUtil.i(logTag, "tmpIndex=" + bottomLimit + " pageInfo.content.size=" + pageInfo.getContentList().size());
					}
					break;
				}
			}
			LogUtil.i(logTag, "#################" + END_MARK);
			// ================================ 绘制正文 ============================================
			int breakIndex = 0;
			int indentTemp = -1;
			int sizeOfPageInfo = pageInfo.getContentList().size();
			// Body pass: items are painted top down with startY as the baseline. A change of
			// indent, which is the source item index, inserts the paragraph gap.
			for(i = 0; i < sizeOfPageInfo; i++)
			{
				ShowableItem item = pageInfo.getContentList().get(i);
				if(indentTemp == -1)
				{
					// 第一次
					indentTemp = item.getIndent();
				}
				if(item.getIndent() != indentTemp)
				{
					// 段落变更，重新计算下一行开始坐标
					startY = startY + firstContentTitleLineHeight;
					indentTemp = item.getIndent();
				}
				// height is the line's top; drawHighlights uses it for underline and hit-area
				// positions.
				item.setHeight(startY - textHeight + 5 * unitSize);
				
				text = item.getPath();
				if (item.getType() == 1)
				{
					if (style.isLanguageSimple() == false)
					{
						text = TextPaintUtil.toTraditional(text);
					}

					// trim removes only characters up to U+0020, so the ideographic-space indent
					// is kept, measured and drawn.
					char[] txt = text.trim().toCharArray();
					float measureTextWidth = getPaintFor(item).measureText(txt, 0, txt.length);
					float freeSpace = maxTextWidth - measureTextWidth;
					float second = measureTextWidth / txt.length;
					// Footer items (pageIndex 1): the text before '#' is drawn left of center and
					// the text after it right of center.
					if (item.getPageIndex() == 1)
					{
						try
						{
							drawGrantEnd(canvas, startY, item);
							drawCommentEnd(canvas, startY, item);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (item.getPageIndex() == 2)
					{
						text = text.replace(SPACE_INDENT, "");
						// A notice reading '重新获取' is drawn as a filled button, centered, with a
						// width of the text plus eight padding units and a white label. Its top
						// and bottom are stored in height and scale, and the page then advances
						// 100 px.
						if (text.equals("重新获取"))
						{
							int padding = ScreenUtil.dip2px(SupperApplication.getInstance(), 10);
							int w = 8 * padding;
							float ltPadding = freeSpace / 2 - w / 2;
							float rbPadding = padding * 2;
							float btnX = ltPadding + startX;
							float btnRX = btnX + w + measureTextWidth;
							float drawStartY = rbPadding + startY + TextPaintUtil.getFontHeight(getPaintFor(item).getFontMetrics());
							RectF buttonRect = new RectF(btnX, startY, btnRX, drawStartY);
							item.setHeight(startY);//起始的位置
							item.setScale(drawStartY);//底部的位置
							canvas.drawRect(buttonRect, getPaintFor(item));
							Paint buttonTextPaint = new Paint(getPaintFor(item));
							buttonTextPaint.setColor(Color.WHITE);
							float tmpBtnX = (btnRX - btnX - measureTextWidth) / 2 + btnX;
							float tmpBtnY = (drawStartY - startY - TextPaintUtil.getFontHeight(getPaintFor(item).getFontMetrics())) / 2 + (startY + TextPaintUtil.getFontHeight(getPaintFor(item).getFontMetrics())) - 10;
							canvas.drawText(
									text,
									tmpBtnX,
									tmpBtnY,
									buttonTextPaint);
							startY += 100;
						}
						else
						{
							// Other notices are drawn centered 430 px lower, with 50 px more
							// below.
							startY = startY + 430;
							canvas.drawText(
									text,
									startX + freeSpace / 2,
									startY,
									getPaintFor(item));
							startY = startY + 50;
						}
					}
					else
					{
						// A line within two average character widths of the full width is
						// justified: the free space is spread evenly between characters and stored
						// in progress. For example, width 1000 and 20 characters measuring 960
						// give free space 40 and average 48, so each gap gets 40/19 ≈ 2.1 px.
						// Shorter lines, such as a paragraph's last line, are drawn left-aligned.
						if (freeSpace <= (second * 2))
						{
							// 剩余空间不足两个字宽时，按字平铺
							float charX = startX;
							float tmpSpacing = 1.0f * (maxTextWidth
									- measureTextWidth)
									/ (txt.length - 1);
							int char_size = txt.length;
							for (int k = 0; k < char_size; k++)
							{
								int num = k;
								Paint paintInUse = getPaintFor(item);
								float length = paintInUse.measureText(txt,
										num, 1);
								// The last character is shifted right by getPunctuationSpacing
								// times its own width.
								if (num == txt.length - 1)
								{
									// 如果是最后一个符号，且包含句号或者逗号，则需要进行空白补充
									float lastCharPadding = getPunctuationSpacing(txt[txt.length - 1]);
									if (lastCharPadding > 0)
									{
										charX += (lastCharPadding * length);
									}
								}
								canvas.drawText(txt, num, 1, charX, startY,
										getPaintFor(item));// 绘制文字
								charX = charX + length + tmpSpacing;
							}
							item.setProgress(tmpSpacing);
						}
						else
						{
							canvas.drawText(text, style.getPaddingLeft(), startY,
									getPaintFor(item));// 绘制文字
						}
					}
					// 下次绘制额外间距
					startY = startY + EXTRA_HEIGHT_INNER;
				}
				else if(item.getType() == 2)
				{
					// ======= 插图 =====
					int tmpWidth = bitmapWidth - (style.getPaddingLeft() + style.getPaddingRight());
					int tmpHeight = bitmapHeight - (style.getPaddingTop() + style.getPaddingBottom());
					Bitmap curImage = null;
					// Images are decoded to fit the padded page area, drawn at the left padding
					// with their top at startY, recycled, and advance startY by their height.
					if (book.getBookType() == BookType.UMD)
					{
						curImage = ImageUtil.getBitmap(item.getPath(), tmpWidth, tmpHeight);
					}
					else if (book.getBookType() == BookType.EPUB)
					{
						if (bookHelper != null)
						{
							curImage = bookHelper.loadBitmap(item.getPath(), tmpWidth, tmpHeight);
						}
					}
					if(curImage != null)
					{
						int curImageHeight = curImage.getHeight();
						RectF newBmpRect = new RectF(0, 0, curImage.getWidth(),
								curImage.getHeight());
						RectF drawRect = new RectF(style.getPaddingLeft(), startY, bitmapWidth - style.getPaddingRight(),
								startY + curImage.getHeight());
						Matrix matrix = new Matrix();
						matrix.setRectToRect(newBmpRect, drawRect,
								Matrix.ScaleToFit.START);
						
						try
						{
							canvas.drawBitmap(curImage, matrix, textPaint);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}finally
						{
							curImage.recycle();
						}
						startY += curImageHeight;
					}
				}
				// Painting stops once the space below startY drops under the reserve, even when
				// items remain.
				breakIndex++;
				// 判断当前是否还可以绘制
				if((screenHeight - startY) < OTHER_HEIGHT)
				{
					if(breakIndex < pageInfo.getContentList().size())
					{
						LogUtil.i(logTag, "tmpIndex=" + breakIndex + " pageInfo.content.size=" + pageInfo.getContentList().size());
					}
					break;
				}
			}
			
			// ======================================================================================
			try
			{
				// Highlight errors are printed and do not stop the page. The last argument is the
				// right x of the text area.
				drawHighlights(pageInfo, pipr, canvas, style.getPaddingLeft(), textHeight, lineHeight, maxTextWidth + style.getPaddingLeft());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			pageInfo.setBitmap(tmpBitmap);
			pageInfo.setFirstPage(isLoaded());
			pageInfo.setLastPage(isPagingEnabled());

			int nextIndex = curChapterIndex + 1;
			int preIndex = curChapterIndex - 1;

			// Neighbouring chapters are prefetched in the background. loadChapter clamps -1 and
			// out-of-range indices to the first and last chapter.
			if (pageCache.contains(nextIndex) == false)
			{
				loadChapter(false, nextIndex);
			}

			if (pageCache.contains(preIndex) == false)
			{
				loadChapter(false, preIndex);
			}
			long usedTime = System.currentTimeMillis() - startTime;
			LogUtil.i(logTag, "getPageInfo(),usedTime=" + usedTime);
			return pageInfo;
		}
	}
	
	/**
	 * Fraction of a line's last character width added before that character when a line is
	 * justified: 0.5 for '，', '。', '：' and '！', 0.4 for curly quotes and '？', and 0 otherwise.
	 */
	public static float getPunctuationSpacing(char last)
	{
		String lastChar = String.valueOf(last);
		float spacing = 0;
		
		if (lastChar.equals("，") || lastChar.equals("。")
				|| lastChar.equals("：") || lastChar.equals("！"))
		{
			spacing = 0.5f; // 预留标点符号空间
		}
		else if (lastChar.equals("\u201c") || lastChar.equals("\u201d")
				|| lastChar.equals("？"))
		{
			spacing = 0.4f; // 预留标点符号空间
		}
		return spacing;
	}

	/**
	 * Puts a saved position back into lastRecord, the four position fields and the read record,
	 * including its chapter. Null is ignored.
	 */
	public void restorePosition(PageInfoPositionRecord ppr)
	{
		if(ppr != null)
		{
			lastRecord = ppr.clone();
			this.startShowable = ppr.getStartShowableIndex();
			this.startIndexOfShowable = ppr.getStartIndexOfShowable();
			
			this.endShowable = ppr.getEndShowableIndex();
			this.endIndexOfShowable = ppr.getEndIndexOfShowable();
			
			getRecord().setChapterIndex(ppr.getChapterIndex());
			getRecord().setShowableIndex(startShowable);
			getRecord().setIndexOfShowable(startIndexOfShowable);
		}
	}
	
	public PageInfoPositionRecord getLastRecord()
	{
		return lastRecord;
	}
	
	/**
	 * Extra x that justification adds before a character position: (n + 1) × progress, or 0 when
	 * progress or n is 0. For example, 5 characters with progress 2.1 give 12.6 px.
	 */
	private final float getPaddingWidth(int indexOfShowable, float progress)
	{
		return progress == 0 || indexOfShowable == 0? 0
				: (indexOfShowable + 1) * progress;
	}

	/**
	 * 绘制划线
	 * 
	 * @param tmpPageInfo
	 * @param tmpPipr
	 * @param canvas
	 * @param startX
	 * @param textHeight
	 * @param textAscent
	 * @param maxTextWidth
	 * @throws Exception 
	 */
	private void drawHighlights(PageInfo tmpPageInfo,
			PageInfoPositionRecord tmpPipr, Canvas canvas, int startX,
			float textHeight, float textAscent, float maxTextWidth) throws Exception
	{
		// Underlines each line of the page that falls inside a highlight or note range and records
		// its rectangle on the page. A range applies when it is in the same chapter and its item
		// span overlaps the page's span. A line applies when its chapter (width) and item (indent)
		// fall inside the range. The x positions come from measuring text prefixes with textPaint
		// plus the justification padding, located by the line's spacing and rank offsets.
		ArrayList<PageInfoPositionRecord> tmpList = new ArrayList<PageInfoPositionRecord>(
				highlightRecords.values());
		int cpSize = tmpPageInfo.getContentList().size();
		if (tmpList.size() > 0)
		{
			for (PageInfoPositionRecord item : tmpList)
			{
				if (item == null || item.getActionType() == -1)
				{
					// 非标记信息，过滤
				}
				else
				{
					// Ranges of other chapters, or outside the page's item span, are skipped
					// without looking at lines.
					if (item.getChapterIndex() == tmpPipr.getChapterIndex()
							&& item.getEndShowableIndex() >= tmpPipr
									.getStartShowableIndex()
							&& item.getStartShowableIndex() <= tmpPipr
									.getEndShowableIndex())
					{
						// 局部信息，进行单独绘制
						for (int cpIndex = 0; cpIndex < cpSize; cpIndex++)
						{
							ShowableItem cpItem = tmpPageInfo.getContentList().get(cpIndex);
							if (cpItem.getWidth() == item.getChapterIndex()
									&& cpItem.getIndent() >= item
											.getStartShowableIndex()
									&& cpItem.getIndent() <= item
											.getEndShowableIndex())
							{
								if (cpItem.getType() == 1
										|| cpItem.getType() == 2)
								{
									String tmpText = cpItem.getPath();
									if (tmpText.trim().length() == 0)
									{

									}
									else
									{
										// 该页面有标记信息，进行绘制
										float startXPos = 0;
										float endXPos = 0;
										float startYPos = 3 + (cpItem.getHeight() + textHeight);
										boolean breakFlag = false;
										// The range starts and ends in this same item, so the line
										// is underlined only where the range overlaps the line's
										// [spacing, rank] offsets.
										if (cpItem.getIndent() == item
												.getStartShowableIndex()
												&& cpItem.getIndent() == item
														.getEndShowableIndex())
										{
											// 起止在同一段落
											if (item.getStartIndexOfShowable() <= cpItem
													.getRank()
													&& item.getEndIndexOfShowable() >= cpItem
															.getSpacing())
											{
												// The range lies inside this line, so both ends are
												// measured from the line start. For example, with
												// spacing 20 and a range from 24 to 30, prefixes of
												// 4 and 10 characters give the two x positions.
												if (item.getStartIndexOfShowable() >= cpItem
														.getSpacing()
														&& item.getEndIndexOfShowable() <= cpItem
																.getRank())
												{
													String tmpSS = tmpText
															.substring(
																	0,
																	item.getStartIndexOfShowable()
																			- cpItem.getSpacing());
													float tmpSSWidth = textPaint
															.measureText(tmpSS);
													float tmpSSPadding = getPaddingWidth(
															tmpSS.length(),
															cpItem.getProgress());
													startXPos = startX
															+ tmpSSWidth
															+ tmpSSPadding;

													// END
													tmpSS = tmpText
															.substring(
																	0,
																	item.getEndIndexOfShowable()
																			- cpItem.getSpacing());
													tmpSSWidth = textPaint
															.measureText(tmpSS);
													tmpSSPadding = getPaddingWidth(
															tmpSS.length(),
															cpItem.getProgress());
													endXPos = startX
															+ tmpSSWidth
															+ tmpSSPadding;
													breakFlag = true;
												}
												else
												{
													if (item.getEndIndexOfShowable() >= cpItem
															.getRank())
													{
														// END EXCEED
														if (item.getStartIndexOfShowable() >= cpItem
																.getSpacing())
														{
															String tmpSS = tmpText
																	.substring(
																			0,
																			item.getStartIndexOfShowable()
																					- cpItem.getSpacing());
															float tmpSSWidth = textPaint
																	.measureText(tmpSS);
															float tmpSSPadding = getPaddingWidth(
																	tmpSS.length(),
																	cpItem.getProgress());
															startXPos = startX
																	+ tmpSSWidth
																	+ tmpSSPadding;
														}
														else
														{
															startXPos = startX;
														}

														// END
														float tmpSSWidth = textPaint
																.measureText(tmpText);
														float tmpSSPadding = getPaddingWidth(
																tmpText.length(),
																cpItem.getProgress());
														endXPos = startX
																+ tmpSSWidth
																+ tmpSSPadding;
														// Whether this is the range's last line is decided
														// by the range's original text ending with this
														// line's text.
														breakFlag = ("" + item
																.getOriginalText())
																.trim()
																.endsWith(
																		("" + tmpText)
																				.trim());
													}
													else
													{
														// The range ends inside this line, so the end x is
														// the width of the line minus the characters after
														// the end offset.
														if (item.getEndIndexOfShowable() < cpItem
																.getRank())
														{
															// End不溢出
															String tmpSS = tmpText
																	.substring(
																			0,
																			tmpText.length()
																					- (cpItem.getRank() - item
																							.getEndIndexOfShowable()));

															float tmpSSWidth = textPaint
																	.measureText(tmpSS);
															float tmpSSPadding = getPaddingWidth(
																	tmpSS.length(),
																	cpItem.getProgress());
															endXPos = startX
																	+ tmpSSWidth
																	+ tmpSSPadding;
															startXPos = startX;
															breakFlag = true;
														}
													}
												}
											}
										}
										else if (cpItem.getIndent() == item
												.getStartShowableIndex())
										{
											// 起始段落
											if (item.getStartIndexOfShowable() <= cpItem
													.getRank())
											{
												// First item of a multi-item range: the underline
												// runs from the start offset, or from the line
												// start, to the end of the line.
												if (item.getStartIndexOfShowable() >= cpItem
														.getSpacing())
												{
													// START SPACE
													String tmpSS = tmpText
															.substring(
																	0,
																	item.getStartIndexOfShowable()
																			- cpItem.getSpacing());
													float tmpSSWidth = textPaint
															.measureText(tmpSS);
													float tmpSSPadding = getPaddingWidth(
															tmpSS.length(),
															cpItem.getProgress());
													startXPos = startX
															+ tmpSSWidth
															+ tmpSSPadding;

													// END SPACE
													String tmpES = tmpText
															.substring(item
																	.getStartIndexOfShowable()
																	- cpItem.getSpacing());
													float tmpESWidth = textPaint
															.measureText(tmpES);
													float tmpESPadding = getPaddingWidth(
															tmpES.length(),
															cpItem.getProgress());
													endXPos = startXPos
															+ tmpESWidth
															+ tmpESPadding;

												}
												else
												{
													// START PADDING
													startXPos = startX;

													// END SPACE
													String tmpES = tmpText;
													float tmpESWidth = textPaint
															.measureText(tmpES);
													float tmpESPadding = getPaddingWidth(
															tmpES.length(),
															cpItem.getProgress());
													endXPos = startXPos
															+ tmpESWidth
															+ tmpESPadding;
												}
											}
										}
										else if (cpItem.getIndent() == item
												.getEndShowableIndex())
										{
											// 结束段落
											if (item.getEndIndexOfShowable() >= cpItem
													.getSpacing())
											{
												// Last item of a multi-item range: lines before the
												// end offset are underlined whole; the line holding
												// the end offset is cut there and ends the scan.
												if (item.getEndIndexOfShowable() >= cpItem
														.getRank())
												{
													// END EXCEED
													float tmpSSWidth = textPaint
															.measureText(tmpText);
													float tmpSSPadding = getPaddingWidth(
															tmpText.length(),
															cpItem.getProgress());
													startXPos = startX;
													endXPos = startXPos
															+ tmpSSWidth
															+ tmpSSPadding;
												}
												else if (item.getEndIndexOfShowable() < cpItem
														.getRank())
												{
													// End不溢出
													String tmpSS = tmpText
															.substring(
																	0,
																	tmpText.length()
																			- (cpItem.getRank() - item
																					.getEndIndexOfShowable()));
													float tmpSSWidth = textPaint
															.measureText(tmpSS);
													float tmpSSPadding = getPaddingWidth(
															tmpSS.length(),
															cpItem.getProgress());
													endXPos = startX
															+ tmpSSWidth
															+ tmpSSPadding;
													LogUtil.i(logTag, "tmpSS=" + tmpSS
															+ ",tmpSSPadding="
															+ tmpSSPadding);
													startXPos = startX;
													breakFlag = true;
												}
											}
										}
										else
										{
											// 中间段落，整行绘制
											float tmpSSWidth = textPaint
													.measureText(tmpText);
											// Items strictly between the range's first and last
											// items are underlined across the whole line.
											float tmpSSPadding = getPaddingWidth(
													tmpText.length(),
													cpItem.getProgress());
											startXPos = startX;
											endXPos = startXPos + tmpSSWidth
													+ tmpSSPadding;
										}
										// display underline
										if (endXPos > maxTextWidth)
										{
											// maxTextWidth here is the right edge of the text
											// area.
											endXPos = maxTextWidth;
										}
										// A zero x means no case above matched, so nothing is
										// drawn for this line.
										if (startXPos != 0 && endXPos != 0)
										{
											// 绘制线条
											boolean isHighLightColor = false;
											boolean drawNoteTag = false;
											if (item.getActionType() == 1)
											{
												isHighLightColor = true;
											}
											else
											{
												isHighLightColor = false;
											}

											// A note tag is drawn only for action type 1, on the
											// line where the range ends.
											if (isHighLightColor && breakFlag)
											{
												drawNoteTag = true;
											}

											Paint paint = createHighlightPaint(isHighLightColor);
											canvas.drawLine(startXPos,
													startYPos, endXPos,
													startYPos, paint);
											// The hit area spans the underline's x range, from the
											// line's top to that top plus the line height.
											HighXYPosition hp = new HighXYPosition(
													startXPos, endXPos, cpItem
															.getHeight(),
													cpItem.getHeight()
															+ textAscent, item,
													false);
											tmpPageInfo
													.addHighXYPosition(hp);
											if (drawNoteTag)
											{
												Bitmap bmp = null;
												try
												{
													int drawableId = com.pelverix.R.drawable.ic_note_tag;
													if (ReaderStyle.isNight())
													{
														drawableId = com.pelverix.R.drawable.ic_note_tag_night;
													}
													bmp = BitmapFactory
															.decodeResource(
																	context.getResources(),
																	drawableId);
													if (bmp != null)
													{
														int paddingRight = 8;
														// The tag sits 8 px left of the underline end,
														// centered vertically on the underline, and is
														// pulled left if it would pass the screen's right
														// edge. Its rectangle is also recorded, flagged
														// true.
														float drawX = endXPos
																- paddingRight;
														float drawY = startYPos
																- (bmp.getHeight() / 2);
														if ((drawX
																+ bmp.getWidth()) > SupperApplication
																.getScreenWidth())
														{
															// 处理边界情况
															drawX = SupperApplication
																	.getScreenWidth()
																	- bmp.getWidth();
														}
														// 绘制笔记标记
														canvas.drawBitmap(bmp,
																drawX, drawY,
																null);
														HighXYPosition tmpHXP = new HighXYPosition(
																drawX, drawX
																		+ bmp.getWidth(),
																drawY, drawY
																		+ bmp.getHeight(),
																item, true);
														tmpPageInfo
																.addHighXYPosition(tmpHXP);
													}
												}
												catch (Exception e)
												{
												}
												finally
												{
													if (bmp != null)
													{
														bmp.recycle();
													}
												}
											}
											// After the range's last line, the remaining lines are
											// not checked for this record.
											if (breakFlag)
											{
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 创建划线画笔
	 */
	private Paint createHighlightPaint(boolean isHighLightColor)
	{
		// Returns a 4 px anti-aliased stroke. Night mode uses the note color; otherwise the color
		// is chosen by the highlight flag.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		if (ReaderStyle.isNight())
		{
			paint.setColor(NIGHT_NOTE_COLOR);
		}
		else
		{
			if (isHighLightColor)
			{
				paint.setColor(ACCENT_BLUE);
			}
			else
			{
				paint.setColor(LINK_BLUE);
			}
		}
		paint.setStrokeWidth(4);
		return paint;
	}

	/**
	 * Adds records, or replaces existing ones with the same id. A null or empty list changes
	 * nothing. Changes show up on the next page build.
	 */
	public static void addHighlightRecords(List<PageInfoPositionRecord> records)
	{
		if (records == null)
			return;
		if (records.size() == 0)
			return;
		for (PageInfoPositionRecord record : records)
		{
			highlightRecords.put(record.getRid(), record);
		}
	}

	public static void addHighlightRecord(PageInfoPositionRecord record)
	{
		if (record == null)
			return;
		highlightRecords.put(record.getRid(), record);
	}

	/**
	 * Removing an id that is not present does nothing.
	 */
	public static void removeHighlightRecord(String rid)
	{
		highlightRecords.remove(rid);
	}

	public static void clearHighlightRecords()
	{
		highlightRecords.clear();
	}

	public static int getHighlightCount()
	{
		return highlightRecords.size();
	}

	/**
	 * 获取当前章节标题
	 * 
	 * @return
	 */
	public String getCurrentChapterTitle()
	{
		// Uses 'unknow' when the chapter list holds null at the index.
		int curChapterIndex = getRecord().getChapterIndex();
		ChapterInfo ci = chapters.get(curChapterIndex);
		String title = ci == null ? "unknow" : ci.getTitle();
		return title;
	}
	
	public String getChapterTitle(int chapterIndex)
	{
		ChapterInfo ci = chapters.get(chapterIndex);
		String title = ci == null ? "unknow" : ci.getTitle();
		return title;
	}
	
	public ChapterInfo getChapterInfo(int chapterIndex)
	{
		return chapters.get(chapterIndex);
	}
	
	/**
	 * Online books use the online chapter's id; other books use the book id followed by '_' and
	 * the index, so index 4 ends in '_4'. Any failure, such as an index out of range, returns
	 * null.
	 */
	public String getChapterId(int chapterIndex)
	{
		String chapterId = null;
		try {
			ChapterInfo ci = chapters.get(chapterIndex);
			if(ci == null)
				return null;
			chapterId = book.getBookType() == BookType.ONLINE ? ci.getOnLineChapterInfo().getId() : (book.getBookID()+"_" + chapterIndex);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return chapterId;
	}

	/**
	 * 章节打赏数量和评论数量刷新数量
	 * 
	 * @param chapterIndex
	 * @param commentCount
	 * @param supportCount
	 */
	public boolean updateChapterCommentsCount(int chapterIndex,
			int commentCount, int supportCount)
	{
		// Rewrites the footer item at the end of a cached chapter with the counts, in the form
		// 打赏(n)#讨论(m), which drawGrantEnd and drawCommentEnd split on '#'. A count of 0 is left
		// out and 100 or more shows as 99+, so support 0 and comments 150 give 打赏#讨论(99+). Returns
		// false when the chapter is not cached, has a pageIndex 2 notice near its start, or does
		// not end with a footer.
		final ArrayList<ShowableItem> curPages = pageCache.get(chapterIndex);
		boolean bUpdate = false;// comment update
		if (curPages == null || curPages.size() == 0)
		{

		}
		else
		{
			if (hasGrantNote(curPages))
			{
				return bUpdate;
			}
			ShowableItem item = curPages.get(curPages.size() - 1);
			if (item == null)
			{

			}
			else
			{
				// Debug builds log the part of the item's toString after '@', so individual items
				// can be told apart in the log.
				if (AppContast.isDebugModel())
				{
					String sRaw = item.toString();
					int atIndex = sRaw.indexOf("@");
					String ts = sRaw.substring(atIndex + 1);
					LogUtil.e(logTag, "updateChapterCommentsCount(),commentsCount="
							+ commentCount + ",grantCount=" + supportCount + "ts="
							+ ts);
				}
				if (1 == item.getPageIndex())
				{
					StringBuilder tmpStr = new StringBuilder();
					tmpStr.append("打赏");
					if (supportCount > 0)
					{
						tmpStr.append("(");// format: 打赏(2)#讨论(3)
						{
							String countLabel = supportCount < 100 ? "" + supportCount : "99+";
							tmpStr.append(countLabel);
						}
						tmpStr.append(")");
					}
					tmpStr.append("#").append("讨论");
					if (commentCount > 0)
					{
						tmpStr.append("(");
						{
							String countLabel = commentCount < 100 ? "" + commentCount : "99+";
							tmpStr.append(countLabel);
						}
						tmpStr.append(")");
					}
					item.setPath(tmpStr.toString());
					bUpdate = true;
				}
			}
		}
		return bUpdate;
	}

	/**
	 * Looks for a pageIndex 2 item only among the first six items (indices 0 to 5). A null or
	 * empty list gives false.
	 */
	public static boolean hasGrantNote(ArrayList<ShowableItem> items)
	{
		if(items == null)
		{
			return false;
		}
		int len = items.size();
		if(len == 0)
		{
			return false;
		}
		for(int i = 0; i < len; i++)
		{
			ShowableItem item =  items.get(i);
			if(item.getPageIndex() == 2)
			{
				return true;
			}
			if(i >= 5)
			{
				break;
			}
		}
		return false;
	}

	/**
	 * Empty hook that receives the finished content list and the walk direction.
	 */
	private void onContentReady(ArrayList<ShowableItem> content, String dir)
	{
	}

	/**
	 * Decodes an image file through its descriptor, with no downsampling and a 16 KB temporary
	 * buffer. Returns null when the file is missing or decoding fails, and closes the stream in
	 * every case.
	 */
	private static Bitmap loadBitmapFile(String filePath)
	{
		Bitmap bm = null;
		FileInputStream fis = null;
		try
		{
			File file = new File(filePath);
			if (!file.exists())
			{
				return null;
			}
			fis = new FileInputStream(new File(filePath));
			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			localOptions.inDither = false;
			localOptions.inPurgeable = true;
			localOptions.inTempStorage = new byte[16 * 1024];
			localOptions.inSampleSize = 1;
			FileDescriptor localFileDescriptor = fis.getFD();
			bm = BitmapFactory.decodeFileDescriptor(localFileDescriptor, null,
					localOptions);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return bm;
	}
	
	/**
	 * Returns the record's current chapter from the cache, or null if it is not loaded.
	 */
	public ArrayList<ShowableItem> getCurrentPages() {
		int index = readRecord.getChapterIndex();
		return pageCache.get(index);
	}
	
	public ArrayList<ShowableItem> getPagesOfChapter(int index) {
		return pageCache.get(index);
	}
	
	public int getStartShowable()
	{
		return this.startShowable;
	}
	
	public int getStartIndexOfShowable()
	{
		return this.startIndexOfShowable;
	}
	
	public int getEndShowable()
	{
		return this.endShowable;
	}
	
	public int getEndIndexOfShowable()
	{
		return this.endIndexOfShowable;
	}

	/**
	 * 对图片进行缩放
	 * @param bitmap 原始图片
	 * @param w 目标宽度
	 * @param h 目标高度
	 * @return 缩放后图片
	 */
	private static Bitmap scaleBitmap(final Bitmap bitmap, float w, float h)
	{
		// Returns a filtered copy stretched to w × h; the aspect ratio is not kept.
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		matrix.postScale(w / srcW, h / srcH);
		return Bitmap.createBitmap(bitmap, 0, 0, srcW, srcH, matrix, true);
	}

	// 添加段落，自动补全首行缩进
	protected final PlaceholderItem addParagraph(
			final ArrayList<ShowableItem> list, String paragraph)
	{
		// Adds a text paragraph with the body indent. Every U+3000 is removed first and
		// BODY_INDENT is then prepended. A paragraph that reduces to the bare indent is dropped
		// when the previous item is also the bare indent, so runs of blank paragraphs collapse to
		// one. Returns the new item, or null when nothing was added.
		if(paragraph == null || paragraph.length() == 0)
			return null;
		String tmpContent = paragraph.trim().replaceAll(SPACE_INDENT, "");
		if (StringUtil.isEmpty(tmpContent))
			return null;

		if (tmpContent.startsWith(SPACE_INDENT) == false)
		{
			tmpContent = BODY_INDENT + tmpContent.trim();
		}

		if (BODY_INDENT.equals(tmpContent) && list.size() > 0
				&& list.get(list.size() - 1).getPath().equals(tmpContent))
		{
			return null;
		}

		PlaceholderItem phi = new PlaceholderItem(tmpContent);
		list.add(phi);
		return phi;
	}
	
	// 添加指定类型的段落，普通段落自动补全首行缩进
	protected final PlaceholderItem addParagraphWithType(
			final ArrayList<ShowableItem> list, String paragraph, int type)
	{
		// Works like addParagraph, but the indent is added only for type 0 and the type is stored
		// as pageIndex. buildPage treats 1 as the chapter footer, 2 as a centered notice or
		// button, and 3 as a chapter heading.
		if(paragraph == null || paragraph.length() == 0)
			return null;
		String tmpContent = paragraph.trim().replaceAll(SPACE_INDENT, "");
		if (StringUtil.isEmpty(tmpContent))
			return null;

		if (tmpContent.startsWith(SPACE_INDENT) == false && type == 0)
		{
			tmpContent = BODY_INDENT + tmpContent.trim();
		}

		if (BODY_INDENT.equals(tmpContent) && list.size() > 0
				&& list.get(list.size() - 1).getPath().equals(tmpContent))
		{
			return null;
		}

		PlaceholderItem phi = new PlaceholderItem(tmpContent);
		phi.setPageIndex(type);
		list.add(phi);
		return phi;
	}

	/**
	 * Total counted reading time in ms. The readStartTime setters below lock on this object.
	 */
	private AtomicLong readElapsed = new AtomicLong(0L);

	private long readStartTime = 0L;

	private AtomicLong extraCounter = new AtomicLong(0L);

	private List<Bitmap> pageBitmaps = new ArrayList<Bitmap>();

	private void resetReadStartTime()
	{
		synchronized (readElapsed)
		{
			readStartTime = 0;
		}
	}

	private void setReadStartTime(long readStartTime)
	{
		synchronized (readElapsed)
		{
			this.readStartTime = readStartTime;
		}
	}

	/**
	 * Reports accumulated reading time in whole minutes, truncated, and sends nothing under one
	 * minute; for example, 150,000 ms reports 2. The total goes to MobclickAgent with the channel
	 * and version code, and the per-book figure goes to EventTracker. The total is not cleared
	 * here.
	 */
	public void sendReadTimeStats()
	{
		long totalElapsed = readElapsed.get();
		if (totalElapsed < 1000 * 60)
			return;
		// 转换为分钟
		int min = (int) (totalElapsed / (1000 * 60));
		Map<String, String> data = new HashMap<String, String>();
		data.put("channel_id", SupperApplication.getChannel());
		data.put("version_code", SettingService.getVersionCode() + "");
		LogUtil.i(logTag,
				"sendReadedTime(),readMinutes=" + min);
		/**
		 * total stats 
		 */
		MobclickAgent.onEventValue(SupperApplication.getInstance(),
				"STAT_TOTAL_READ_TIME", data, min);
		/**
		 * book detail
		 */
		Map<String, Object> kParamMap = StatisticsEvent
				.getBfdDefaultParamMap();
		kParamMap.put("read_time", "" + min);
		if(book != null)
		{
			kParamMap.put("book_id", book.getBookID());
			kParamMap.put("book_title", book.getBookTitle());
		}
		
		com.pelverix.util.EventTracker.trackEventWithLabel(
				SupperApplication.getInstance(), "书籍阅读时间",
				"BFD_BOOK_READ_TIME", kParamMap);
	}

	/**
	 * Called on each forward page build. The first call only starts the clock. Later calls add the
	 * time since the previous call, capped at 3 minutes, ignore gaps under 2 seconds, and restart
	 * the clock either way. For example, turns 90 s apart add 90,000 ms, a 10-minute pause adds
	 * 180,000 ms and a 1.5 s flip adds nothing.
	 */
	private void accumulateReadTime()
	{

		if (readStartTime == 0)
		{
			// 初始化阅读时间
			setReadStartTime(System.currentTimeMillis());
		}
		else
		{
			long currentTime = System.currentTimeMillis();
			long elapsed = currentTime - readStartTime;

			/**
			 * 单次阅读最大上限
			 */
			final long MAX_SINGLE_READ = 1000 * 60 * 3;
			elapsed = Math.min(elapsed, MAX_SINGLE_READ);

			/**
			 * 单次阅读最低计时长度
			 */
			final long MIN_SINGLE_READ = 1000 * 2;
			if (elapsed >= MIN_SINGLE_READ)
			{
				readElapsed.addAndGet(elapsed);
			}

			setReadStartTime(currentTime);
		}
	}

	/**
	 * 根据字体大小，设置行间距
	 * 
	 * @param fontSize
	 * @return
	 */
	private static int computeLineSpacing(int fontSize)
	{
		// Uses integer math, (fontSize / 3 - 18) × 3, so 54 gives 0, 60 gives 6 and 48 gives -6.
		// buildPage adds the result to the body line spacing.
		int tmp = fontSize / 3 - 18;
		return tmp * 3;
	}

	/**
	 * 计算段落之间的间隔
	 * 
	 * @param fontSize
	 * @return
	 */
	private static int computeFontPadding(int fontSize)
	{
		// Uses the same base as computeLineSpacing, times 6: 60 gives 12 and 48 gives -12.
		// buildPage adds 68 to it for the gap between paragraphs, for example 80 px at font size
		// 60.
		int tmp = fontSize / 3 - 18;
		return tmp * 6;
	}

	public static void logBitmapEvent(Bitmap bmp, boolean onCreated, String sIndicator)
	{
		// Debug builds only. Logs the part of the bitmap's toString after the last '@', so the
		// creation and recycling of one bitmap can be paired in the log.
		if (AppContast.isDebugModel())
		{
			String raw = bmp.toString();
			int atIndex = raw.lastIndexOf("@");
			String id = raw.substring(atIndex + 1);
			LogUtil.e("LogBitmap,from=" + sIndicator, (onCreated ? "====================> created"
					: "recycled <====================") + " id=" + id);
		}
	}

	private Paint boldPaint = null;

	/**
	 * Created once, but recolored, given the body typeface and sized at 16 units on every call.
	 * Night mode changes therefore take effect, and color changes made while drawing footers do
	 * not carry over. textPaint must already exist.
	 */
	private Paint getBoldPaint()
	{
		if (boldPaint == null)
		{
			boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 加粗文字
			boldPaint.setFakeBoldText(true);
		}
		boldPaint
				.setColor(ReaderStyle.isNight() ? NIGHT_NOTE_COLOR
						: HIGHLIGHT_YELLOW);
		boldPaint.setTypeface(textPaint.getTypeface());
		boldPaint.setTextSize(unitSize * 16);
		return boldPaint;
	}

	private Paint commentPaint = null;

	/**
	 * Follows the same refresh-on-every-call pattern as getBoldPaint, without fake bold; it draws
	 * pageIndex 2 notices and the comment half of footers.
	 */
	private Paint getCommentPaint()
	{
		if (commentPaint == null)
		{
			commentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		commentPaint
				.setColor(ReaderStyle.isNight() ? NIGHT_NOTE_COLOR
						: HIGHLIGHT_YELLOW);
		commentPaint.setTypeface(textPaint.getTypeface());
		commentPaint.setTextSize(unitSize * 16);
		return commentPaint;
	}

	/**
	 * Chooses the paint by pageIndex: 1 gets the footer bold paint, 2 the notice paint, and any
	 * other value the body text paint.
	 */
	private Paint getPaintFor(ShowableItem item)
	{
		if (item.getPageIndex() == 1)
		{
			return getBoldPaint();
		}
		else if (item.getPageIndex() == 2)
		{
			return getCommentPaint();
		}
		else
		{
			return this.textPaint;
		}
	}

	private int getBaselineOffset(float lineSpaceScale)
	{
		// Rates from 10.1 to 11.1, other than 10.6, shift the spacing by one unit per tenth away
		// from 10.6: 10.9 gives +3 units and 10.3 gives -3 units. All other rates give 0.
		boolean standard = lineSpaceScale < 10.1f || lineSpaceScale > 11.1f || lineSpaceScale == 10.6f;
		if(standard)
			return 0;
		
		float offset =  Math.abs(lineSpaceScale - 10.6f);
		int unit = Math.round(offset * 10 );
		int value = unit * unitSize;
		boolean plus = lineSpaceScale  - 10.6f > 0;
		return plus ? value : -1*value;
	}
	
	/**
	 * Builds one chapter off the calling thread and stores it in pageCache. Failures are rethrown
	 * unchecked so they reach the builder's uncaughtException. The finally block always clears the
	 * loading mark and wakes threads waiting in loadChapter.
	 */
	public class ChapterLoadThread extends Thread {
	
		private int chapterIndex;
		
		public ChapterLoadThread(int chapterIndex) {
			this.chapterIndex = chapterIndex;
		}
		
		@Override
		public void run() {
			try 
			{
				ArrayList<ShowableItem> showables = buildChapterPages(chapterIndex);
				if (showables != null) 
				{
					pageCache.put(chapterIndex, showables);	
				}
			} 
			catch(Exception e)
			{
				if(e instanceof NotCanAutoDownloadException)
					throw ((NotCanAutoDownloadException) e);
				throw new RuntimeException(e);
			} 
			finally 
			{
				synchronized (loadLock) {
					loadingChapters.remove(""+chapterIndex);
					loadLock.notifyAll();
				}
			}
		}
	}

	/**
	 * 返回在线下载任务状态码
	 * @param chapterIndex
	 * @return
	 */
	public int getOnlineTaskCode(final int chapterIndex) {
		// Always reports STATE_OK in this class.
		return DownloadOnLineFreeBookTask.STATE_OK;
	}
	
	/**
	 * 评论样式
	 * @param canvas
	 * @param startY
	 * @param item
	 */
	private void drawCommentEnd(Canvas canvas, float startY, ShowableItem item)
	{
		// Draws the right half of the chapter footer. The comment icon starts two spacing units
		// right of center, with its top 0.8 of its height above the baseline. The text after '#'
		// follows the icon, and a 2 px divider as tall as the icon is drawn at the center. The
		// icon is the night variant at night, a white variant with white text for theme 51, tinted
		// with the theme text color for themes in imageThemeIds, and the default icon otherwise.
		int total_width = SupperApplication.getScreenWidth(); // 屏幕宽度
		int drawableId = R.drawable.ic_reading_comments_page_end ;
		String sOldPath = item.getPath();
		String sPath  = sOldPath.split("#")[1];
		
		Bitmap bmp = null;
		int bitmapHeight = 0;
		int bitmapWidth = 0;
		Paint drawPaint = getPaintFor(item);//待绘制的paint
		try
		{
			if (ReaderStyle.isNight())
			{
				drawableId = R.drawable.ic_reading_comments_page_end_night;
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						drawableId);
			}
			else if (this.style != null)
			{
				String tmpfontThemeId = style.getThemeId();

				String svgDrawableId = tmpfontThemeId;
				if("51".equals(svgDrawableId))
				{
					drawableId = R.drawable.ic_reading_comments_page_end_white;
					drawPaint.setColor(Color.WHITE);
				}
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						drawableId);
				if(Arrays.asList(imageThemeIds).contains(svgDrawableId))
				{
					try
					{
						FontTheme theme = (FontTheme) FontThemeManager.getThemeMap().get(svgDrawableId);
						drawPaint.setColor(theme.getTextColor());
						Bitmap tmp = tintBitmap(bmp, theme.getTextColor());
						if(tmp != null && tmp != bmp)
						{
							bmp.recycle();
							bmp = tmp;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (bmp == null)
			{
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						R.drawable.ic_reading_comments_page_end);
			}
			bitmapWidth = bmp.getWidth();
			bitmapHeight = bmp.getHeight();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		float drawLableX = total_width / 2 + spacingUnit * 2;// 起点坐标
		if (bmp != null)
		{
			canvas.drawBitmap(bmp, drawLableX, startY - bmp.getHeight() * 0.8f, drawPaint);
			drawLableX = bitmapWidth + spacingUnit + drawLableX;
			
			bmp.recycle();
		}
		
		canvas.drawText(sPath, drawLableX, startY, drawPaint);
		
		//绘制分隔竖线
		int drawRecX = total_width / 2 - 1;
		int drawRecY = (int) (startY - bitmapHeight * 0.8f);
		canvas.drawRect(drawRecX, drawRecY, drawRecX + 2, bitmapHeight + drawRecY, drawPaint);
	}
	
	/**
	 * 打赏样式
	 * @param canvas
	 * @param startY
	 * @param item
	 */
	private void drawGrantEnd(Canvas canvas, float startY, ShowableItem item)
	{

		// Draws the left half of the footer: the text before '#' with its icon. The icon starts
		// the text width plus five spacing units left of center, and the label follows the icon
		// after one spacing unit. Icon choice and tinting work as in drawCommentEnd.
		int total_width = SupperApplication.getScreenWidth(); // 屏幕宽度
		int drawableId = R.drawable.ic_reading_grant_page_end ;
		String sOldPath = item.getPath();
		String sPath  = sOldPath.split("#")[0];
		char[] txt = sPath.trim().toCharArray();
		float measureTextWidth = getPaintFor(item).measureText(txt, 0,
				txt.length);
		Paint drawPaint = getPaintFor(item);//待绘制的paint
		Bitmap bmp = null;
		int bitmapWidth = 0;
		try
		{
			if (ReaderStyle.isNight())
			{
				drawableId = R.drawable.ic_reading_grant_page_end_night;
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						drawableId);
			}
			else if (this.style != null)
			{
				String tmpfontThemeId = style.getThemeId();

				String svgDrawableId = tmpfontThemeId;
				if("51".equals(svgDrawableId))
				{
					drawableId = R.drawable.ic_reading_grant_page_end_white;
					drawPaint.setColor(Color.WHITE);
				}
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						drawableId);
				if(Arrays.asList(imageThemeIds).contains(svgDrawableId))
				{
					try
					{
						FontTheme theme = (FontTheme) FontThemeManager.getThemeMap().get(svgDrawableId);
						drawPaint.setColor(theme.getTextColor());
						Bitmap tmp = tintBitmap(bmp, theme.getTextColor());
						if(tmp != null && tmp != bmp)
						{
							bmp.recycle();
							bmp = tmp;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (bmp == null)
			{
				bmp = BitmapFactory.decodeResource(
						SupperApplication.getInstance().getResources(),
						R.drawable.ic_reading_grant_page_end);
			}
			bitmapWidth = bmp.getWidth();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// 间距为五个空格
		float drawLableX = total_width / 2 - (measureTextWidth + spacingUnit * 5);// 起点坐标
		if (bmp != null)
		{
			canvas.drawBitmap(bmp, drawLableX, startY - bmp.getHeight() * 0.8f, drawPaint);
			drawLableX = bitmapWidth + spacingUnit + drawLableX;
			
			bmp.recycle();
		}
		
		canvas.drawText(sPath, drawLableX, startY, drawPaint);
	}

	/**
	 * Returns a new bitmap of the same size and config in which every pixel takes the given color
	 * with the source alpha (SRC_IN), so the icon's shape is kept. A null input or a failure gives
	 * null. The source bitmap is not recycled here.
	 */
	public static Bitmap tintBitmap(Bitmap bitmap, int color)
	{
		Bitmap newBitmap = null;
		if(bitmap == null)
		{
			return null;
		}
		try
		{
			Bitmap tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas c = new Canvas(tmpBitmap);
			Paint paint = new Paint();
			PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			paint.setColorFilter(porterDuffColorFilter);
			c.drawBitmap(bitmap, 0, 0, paint);
			newBitmap = tmpBitmap;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return newBitmap;
	}
}
