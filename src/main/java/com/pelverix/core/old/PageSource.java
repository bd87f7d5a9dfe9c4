package com.pelverix.core.old;

import android.graphics.Paint;

import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;

import java.util.ArrayList;

/**
 * 阅读器分页资源。
 */
public interface PageSource {
	/**
	 * 设置阅读器风格。
	 *
	 * @param style 阅读风格配置。
	 */
	void setStyle(ReaderStyle style);

	/**
	 * 当前是否启用了分页模式。
	 */
	boolean isPagingEnabled();

	/**
	 * 当前是否显示封面。
	 */
	boolean isCoverVisible();

	/**
	 * 当前是否为夜间模式。
	 */
	boolean isNightMode();

	/**
	 * 获取当前阅读的记录。
	 *
	 * @return 当前阅读的记录。
	 */
	ReadRecord getRecord();

	/**
	 * 是否已加载资源。
	 */
	boolean isLoaded();

	/**
	 * 获取当前页。
	 */
	PageInfo getCurrentPage() throws Exception;

	/**
	 * 获取上一页。
	 */
	PageInfo getPrevPage() throws Exception;

	/**
	 * 获取下一页。
	 */
	PageInfo getNextPage() throws Exception;

	/**
	 * 读取指定章节的原始文本内容。
	 *
	 * @param chapterIndex 要读取的章节索引。
	 * @return 返回指定章节的原始内容。
	 */
	String readContent(int chapterIndex) throws Exception;

	/**
	 * 加载章节列表。
	 */
	void loadChapterList() throws Exception;

	/**
	 * 将指定的一段文字拆分为显示项。
	 *
	 * @param data         要拆分的内容。
	 * @param chapterIndex 该内容对应的章节。
	 * @return 返回对应的显示项列表。
	 */
	ArrayList<ShowableItem> splitIntoPages(String data, int chapterIndex) throws Exception;

	/**
	 * 获取画笔。
	 */
	Paint getPaint();

	/**
	 * 每段显示的最大字符长度。
	 */
	int MAX_SEGMENT_LENGTH = 2000;

	/**
	 * 内容分隔符。
	 */
	String CHAPTER_SEPARATOR = "##i#";

	/**
	 * 段落分隔符。
	 */
	String PARAGRAPH_SEPARATOR = "##p#";

	/**
	 * 章节分块大小（字节）。
	 */
	public int CHAPTER_SIZE = 20480;

	/**
	 * 重新设置起始状态。
	 */
	void reset();
}
