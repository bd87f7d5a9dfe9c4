/*
 * Builds the batch-purchase options for an online book's chapters. For one chapter it walks the
 * chapter list from that chapter on and offers the chapter alone plus bundles of 10, 40 and 100
 * chapters with summed coin prices. For the whole book (chapter id "-1") it uses the book's
 * discount or the server's own configs. Local entries hold the chapter count as ID and the name of
 * the last chapter covered.
 */
package com.pelverix.task.online;

import android.content.Context;

import api.BookApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class BatchChapterConfigTask extends BaseTask<List<OnLineBatchChapterConfig>> {

	@Inject
	BookApi onLineApi;

	Book book;
	private String chapterId;

	public BatchChapterConfigTask(Context context, Book book,
			String chapterId) {
		super(context);
		this.book = book;
		this.chapterId = chapterId;
	}

	@Override
	protected List<OnLineBatchChapterConfig> run() throws Exception {
		List<OnLineBatchChapterConfig> batchConfig = buildBatchConfigs();
		return batchConfig;
	}

	@Override
	protected int getRetryCount() {
		return 2;
	}

	/**
	 * Returns an empty list when the chapter id is neither "-1" nor found in the loaded list.
	 */
	protected List<OnLineBatchChapterConfig> buildBatchConfigs() throws Exception {
		List<OnLineBatchChapterConfig> onLineBatchChapterConfigList = new ArrayList<OnLineBatchChapterConfig>();

		// get book id
		String bookID = book.getBookID();
		boolean isAll = "-1".equals(chapterId);// 是否是所以章的 购买配置

		if (!isAll) {
			List<OnLineChapterInfo> cis = DownloadOnLineFreeBookTask.loadChapterList(bookID);
			boolean found = false;// 是否找到目标章节
			int chapterCount = 0;
			int price = 0;

			for (OnLineChapterInfo onLineChapterInfo : cis) {
				if (!found && onLineChapterInfo.getId().equals(chapterId)) {
					found = true;
					// With a discount, only the single-chapter entry at the discount price is
					// produced, and the break skips every bundle.
					if (book.hasDiscount()) {
						OnLineBatchChapterConfig bcc = createBatchConfig(0, onLineChapterInfo.getName(), book.getDiscountGoldNum());
						onLineBatchChapterConfigList.add(bcc);
						break;
					}
					OnLineBatchChapterConfig bcc = createBatchConfig(0, onLineChapterInfo.getName(), onLineChapterInfo.getCoin());
					onLineBatchChapterConfigList.add(bcc);
				}
				if (!found) {
					continue;
				}
				chapterCount += 1;
				price = price + onLineChapterInfo.getCoin();
				// The target chapter counts as the first chapter of each bundle. For example, if
				// the target and every later chapter cost 5 coins, the tenth chapter adds an entry
				// with ID 10, its own name and price 50. With fewer than 10 chapters from the
				// target on, only the ID 0 entry remains.
				if (chapterCount == 10 || chapterCount == 40 || chapterCount == 100) {
					OnLineBatchChapterConfig bcc = createBatchConfig(chapterCount, onLineChapterInfo.getName(), price);
					onLineBatchChapterConfigList.add(bcc);
				}
				if (chapterCount >= 100) {
					break;
				}
			}
		} else {
			// A discounted whole book gets one entry: the discount price under the name of the
			// first chapter that costs coins. If no chapter costs coins, the list is empty.
			if (book.hasDiscount()) {
				List<OnLineChapterInfo> cis = DownloadOnLineFreeBookTask.loadChapterList(bookID);
				for (OnLineChapterInfo onLineChapterInfo : cis) {
					if (onLineChapterInfo.getCoin() > 0) {
						OnLineBatchChapterConfig bcc = createBatchConfig(0, onLineChapterInfo.getName(), book.getDiscountGoldNum());
						onLineBatchChapterConfigList.add(bcc);
						break;
					}
				}
				return onLineBatchChapterConfigList;
			}
			onLineBatchChapterConfigList = onLineApi.getBatchChapterConfig(bookID);
		}

		return onLineBatchChapterConfigList;
	}

	private OnLineBatchChapterConfig createBatchConfig(int id, String name, int coins) {
		OnLineBatchChapterConfig batchChapterConfig = new OnLineBatchChapterConfig();
		batchChapterConfig.setID(id);
		batchChapterConfig.setCoin(coins);
		batchChapterConfig.setName(name);
		return batchChapterConfig;
	}

}
