/*
 * Fetches and caches the chapter list and chapter texts of an online book, decides per chapter
 * whether it can be read free, must be bought or is blocked, and keeps the per-book list of bought
 * chapter ids. As a task, it loads the chapter list and downloads the first chapter of type 2.
 * When needSave is set and the book is not yet in the database, it also saves the book record. The
 * static helpers are shared with other tasks. Chapter lists, chapter texts and bought ids are each
 * stored as files at PathUtil paths, are read back only when longer than 10 bytes, and are deleted
 * when they fail to parse.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.text.TextUtils;

import api.ApiClient;
import api.BookApi;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.BaseException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class DownloadOnLineFreeBookTask extends BaseTask<Boolean> {

	public static final String NETWORK_ERROR_MESSAGE = "网络不好,请检查网络设置\n重新获取";

	public static final String NETWORK_MAIN_THREAD_EXCEPTION = "NetworkOnMainThreadException";

	private static final String TAG = "DownloadOnLineFreeBookTask";

	/**
	 * Results of getChapterState. downloadChapterContent raises STATE_NETWORK_ERROR as a network
	 * exception and any other non-OK state inside NotCanAutoDownloadException.
	 */
	public static int STATE_OK = 1;

	public static int STATE_NEED_PAY = 2;

	public static int STATE_NOT_LOGGED_IN = 3;

	public static int STATE_COIN_NOT_ENOUGH = 4;

	public static int STATE_NETWORK_ERROR = 5;

	public static int STATE_NEED_BUY_ALL = 6;

    public static int STATE_OTHER = 7;

	/**
	 * Held while a cached chapter file is checked and read; the network fetch and the later file
	 * write run outside it.
	 */
	private static final Object LOCK = new Object();

	@Inject
	BookDao bookDao;

	Book book = null;

	/**
	 * When false, downloadBook fetches content without adding the book to the database.
	 */
	boolean needSave = true;

	private boolean cancelled = false;

	public void setNeedSave(boolean needSave) {
		this.needSave = needSave;
	}

	@Override
	protected Boolean run() throws Exception {
		return downloadBook();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public DownloadOnLineFreeBookTask(Context context, Book book,
			String loginUserId, String userPwd) {
		super(context);
		this.book = book;
		LogUtil.d(TAG, "username=" + loginUserId);
	}

    /**
     * The index of the first type-2 chapter is passed on as the page index that download
     * exceptions report.
     */
    protected Boolean downloadBook() throws Exception {
        String bookID = book.getBookID();
        List<OnLineChapterInfo> chapterInfoList = loadChapterList(bookID);
        OnLineChapterInfo info = null;
        int position = 0;
        for (int i = 0; i < chapterInfoList.size(); i++) {
            info = chapterInfoList.get(i);
            if (info.getType() == 2) {
                position = i;//第一个正文
                break;
            }
            info = null;
        }
        OnLineChapterContent onLineChapterContent = downloadChapterContent(info, book, position);
        LogUtil.d(tag, "chapterId=" + onLineChapterContent.getID());
        if (needSave) {
            Book bookFromBD = bookDao.getBookById(book.getBookID());
            if (bookFromBD == null) {
                try {
                    UmengAllConfig umengConfig = AppPreferences.getUmengConfig();
                    // The online update time is stored as a string backdated by the configured
                    // book cache time. For example, now 1000000 ms with a cache time of 600000
                    // stores "400000".
                    book.setLastUpdateTimeForOnLine(System.currentTimeMillis() - umengConfig.getBookCacheTime() + "");
                    if (chapterInfoList.size() > 0) {
                        OnLineChapterInfo chapterInfo = chapterInfoList.get(chapterInfoList.size() - 1);
                        book.setLastUpdateChapterOrder(chapterInfo.getOrder());
                    }
                    book.setDownloadStatus(1);
                    book.setDownloadTime(System.currentTimeMillis());
                    book.setPrimaryCategory("0");
                    bookDao.saveBook(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

	/**
	 * Always filters type-1 chapters through fetchChapterList.
	 */
	public static List<OnLineChapterInfo> loadChapterList(String bookId)
			throws Exception {
		return fetchChapterList(bookId, true);
	}

	public static void checkNetwork() throws NetworkInvalableException {
		boolean b = NetworkUtil.isAvailable(SupperApplication.getInstance());
		if (!b) {
			throw new NetworkInvalableException(NETWORK_ERROR_MESSAGE);
		}
	}

	/**
	 * The cached file holds the unfiltered list, so filtering is applied again on every read when
	 * usePayForCheck is true.
	 */
	public static List<OnLineChapterInfo> fetchChapterList(String bookId,
			boolean usePayForCheck) throws Exception {
		List<OnLineChapterInfo> onLineChapterInfoList = null;

		String saveChapFile = PathUtil.getChapterInfoListPath(bookId);
		File chapFile = new File(saveChapFile);

		if (chapFile.exists()) {
			if (chapFile.length() > 10) {
				try {
					Type type = new TypeToken<List<OnLineChapterInfo>>() {
					}.getType();
					String txt = IOUtil.getFileForText(chapFile
							.getAbsolutePath());
					onLineChapterInfoList = GsonUtil.getGson().fromJson(txt,
							type);
				} catch (Exception e) {
					IOUtil.deleteFile(chapFile);
					onLineChapterInfoList = null;
				}
			}

		}

		// A list that parsed but is empty also leads to a server fetch.
		if (onLineChapterInfoList == null
				|| onLineChapterInfoList.size() <= 0) {
			// Throws NetworkInvalableException before any request when no network is available.
			checkNetwork();
			BookApi onLineApi = new BookApi();
			// one retry on failure
			try {
				onLineChapterInfoList = onLineApi.getAllChapterInfo(bookId);
			} catch (Exception e) {
				onLineChapterInfoList = onLineApi.getAllChapterInfo(bookId);
			}
			if (onLineChapterInfoList == null
					|| onLineChapterInfoList.size() == 0) {
				throw new Exception("获取章节列表失败！");
			}
			// The book directory must exist before the list file can be written under it.
			IOUtil.mkDir(PathUtil.getOnlineBookDir(bookId));
			for (int index = 0, size2 = onLineChapterInfoList.size(); index < size2; index++) {
				OnLineChapterInfo onLineChapterInfo = onLineChapterInfoList
						.get(index);
				// Null entries stay in the list; they are only skipped when the book id is set.
				if (onLineChapterInfo == null) {
					continue;
				}
				onLineChapterInfo.setBookId(bookId);
			}

			// A failed write is only logged, so the fetched list is still returned and the next
			// call fetches again.
			try {
				IOUtil.saveFileForText(saveChapFile,
						GsonUtil.getGson().toJson(onLineChapterInfoList));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (usePayForCheck) {
				onLineChapterInfoList = filterChapters(onLineChapterInfoList);
			}
			return onLineChapterInfoList;
		}
		if (usePayForCheck) {
			onLineChapterInfoList = filterChapters(onLineChapterInfoList);
		}
		return onLineChapterInfoList;
	}

	/**
	 * Reads only the cache file and never the network. Returns 0 when the file is missing, has 10
	 * bytes or fewer, or fails to parse (the unparsable file is deleted), and otherwise the
	 * unfiltered size.
	 */
	public static int getCachedChapterCount(String bookId) {

		List<OnLineChapterInfo> onLineChapterInfoList = null;
		try {

			String saveChapFile = PathUtil.getChapterInfoListPath(bookId);
			File chapFile = new File(saveChapFile);

			if (chapFile.exists()) {
				if (chapFile.length() > 10) {
					try {
						Type type = new TypeToken<List<OnLineChapterInfo>>() {
						}.getType();
						String txt = IOUtil.getFileForText(chapFile
								.getAbsolutePath());
						onLineChapterInfoList = GsonUtil.getGson().fromJson(
								txt, type);
					} catch (Exception e) {
						IOUtil.deleteFile(chapFile);
						onLineChapterInfoList = null;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			onLineChapterInfoList = null;
		}
		if (onLineChapterInfoList != null && onLineChapterInfoList.size() > 0) {
			return onLineChapterInfoList.size();
		}
		return 0;
	}

	/**
	 * Null or empty input yields a new empty list. When no filtering applies, the input list
	 * itself is returned. For example, with a type-1 entry at index 3, type-1 entries are removed
	 * from the whole list; with one only at index 12, nothing is removed.
	 */
	public static List<OnLineChapterInfo> filterChapters(
			List<OnLineChapterInfo> onLineChapterInfoList) {
		List<OnLineChapterInfo> ret = new ArrayList<OnLineChapterInfo>();
		if (onLineChapterInfoList != null && onLineChapterInfoList.size() > 0) {
			// entries of type 1 are dropped only when one shows up among the first ten
			boolean usePayForCheck = false;
			for (int index = 0, size = onLineChapterInfoList.size(); index < size
					&& index < 10; index++) {
				if (onLineChapterInfoList.get(index).getType() == 1) {
					usePayForCheck = true;
					break;
				}
			}
			if (usePayForCheck) {
				for (int index = 0, size = onLineChapterInfoList.size(); index < size; index++) {
					OnLineChapterInfo onLineChapterInfo = onLineChapterInfoList
							.get(index);
					if (onLineChapterInfo.getType() != 1) {
						ret.add(onLineChapterInfo);
					}
				}
			}

			if (usePayForCheck) {
				onLineChapterInfoList = ret;
			}
			return onLineChapterInfoList;
		}
		return ret;
	}

	/**
	 * Returns cached text when a usable file exists, with no price or network check. Otherwise it
	 * checks access, then downloads a free chapter or buys a paid one. Content of at least 20
	 * characters is saved to the chapter file. Failures surface as the typed exceptions mapped
	 * below.
	 */
	public static OnLineChapterContent downloadChapterContent(
			OnLineChapterInfo onLineChapterInfo, Book currentReadingBook,
			int currentReadingPageIndex) throws Exception {
		String bookId = currentReadingBook.getBookID();
		String filePublisher = currentReadingBook.getBookFormat();

		OnLineChapterContent onLineChapterContent = null;
		String saveOnlineChapterContentPath = PathUtil.getOnlineBookFile(
				bookId, onLineChapterInfo.getId());
		synchronized (LOCK) {
			File file = new File(saveOnlineChapterContentPath);

			boolean exists = (file.exists() && file.length() > 10);

			LogUtil.e(TAG,
					"fileExists=" + exists + ",title="
							+ onLineChapterInfo.getName());

			// A file that exists but reads as empty text falls through to the network; a read
			// error deletes it first.
			if (exists) {
				try {
					String txt = IOUtil.getFileForText(file.getAbsolutePath());
					if (StringUtil.isNotEmpty(txt)) {
						onLineChapterContent = new OnLineChapterContent();
						onLineChapterContent.setID(onLineChapterInfo.getId());
						onLineChapterContent.setContent(txt);

					}
				} catch (Exception e) {
					IOUtil.deleteFile(file);
				}
			}
			if (onLineChapterContent != null) {
				return onLineChapterContent;
			}
		}

		List<String> chapterIds = new ArrayList<String>();

		chapterIds.add(onLineChapterInfo.getId());
		Exception lastE = null;

		// The loop body runs once; lastE keeps that attempt's failure so it can be rethrown after
		// the loop.
		for (int i = 1; i <= 1; i++) {
			try {

				String selfUserId = "";
				User user = AppPreferences.getUser();
				if (user != null) {
					selfUserId = user.getUserID();
				}
				final BookApi onLineApi = new BookApi();
				try {
					int currentChapterPrice = onLineChapterInfo.getCoin();

					List<OnLineChapterInfo> alc = new ArrayList<OnLineChapterInfo>();
					alc.add(onLineChapterInfo);
					// The pay amount from calcPayInfo decides whether the access check runs, while
					// the raw chapter coin below chooses between the free and purchase calls.
					int lastTotalCoin = R2aActivity.calcPayInfo(alc,
							onLineChapterInfo.getCoin(), currentReadingBook).getPayNum();
					VipInfo vip = AppPreferences.getVipInfo();

					if (lastTotalCoin > 0) {
						int state = getChapterState(onLineChapterInfo,
								currentReadingBook, lastTotalCoin);
						LogUtil.d(TAG, "getAndSaveChapterContentStr(),state="
								+ state);
						// STATE_NETWORK_ERROR becomes a network exception. Every other refusal
						// carries its state, the chapter and the page index inside
						// NotCanAutoDownloadException.
						if (state != STATE_OK) {
							if (state == STATE_NETWORK_ERROR) {
								throw new NetworkInvalableException(
										NETWORK_ERROR_MESSAGE);
							} else {
								throw new NotCanAutoDownloadException(state,
										onLineChapterInfo,
										currentReadingPageIndex);
							}

						}
					} else {
						checkNetwork();
					}

					String channelId = ApiClient
							.getChannelId(SupperApplication.getInstance());
					if (currentChapterPrice <= 0) {
						onLineChapterContent = onLineApi.findChapterContent(
								currentReadingBook.getBookID(), selfUserId,
								chapterIds.get(0), channelId, filePublisher);
					} else {
						// The flag passed is true only for a VIP book while the user's VIP free
						// time is above zero.
						OnLineBuyResult onLineBuyResult = onLineApi
								.purchaseChapters(
										currentReadingBook,
										selfUserId,
										chapterIds,
										channelId,
										(currentReadingBook.isVip()
												&& vip != null && vip
												.getVipFreeTime() > 0), false);
						if (onLineBuyResult == null) {
							throw new Exception("购买失败！点击重试");
						}
						List<OnLineChapterContent> contentlist = onLineBuyResult
								.getContentlist();
						// Only the first returned content is used, tagged with the coins the
						// purchase reported.
						if (contentlist != null && contentlist.size() > 0) {
							onLineChapterContent = contentlist.get(0);
							onLineChapterContent
									.setSelfUsedCoin(onLineBuyResult
											.getBuyCoin());
						}

						// The requested ids are added to the bought-id file and the reading screen
						// after any purchase call that returned a result.
						if (chapterIds.size() > 0) {
							List<String> all = new ArrayList<String>();
							for (String s : chapterIds) {
								all.add(s);
							}
							mergeBuyedIds(all, currentReadingBook.getBookID());
						}
					}
				} catch (Exception e1) {
					// Error text naming NetworkOnMainThreadException becomes
					// MyNetworkOnMainThreadException, and a shortage of gold coins becomes
					// STATE_COIN_NOT_ENOUGH.
					String errMessage = getErrorMessage(e1);
					if (StringUtil.isNotEmpty(errMessage)
							&& errMessage.contains(NETWORK_MAIN_THREAD_EXCEPTION)) {
						throw new MyNetworkOnMainThreadException(
								currentReadingPageIndex);
					}
					if (e1 instanceof GoldCoinTooLittleException) {
						throw new NotCanAutoDownloadException(
								STATE_COIN_NOT_ENOUGH, onLineChapterInfo,
								currentReadingPageIndex);
					}
					// Without a network this throws NetworkInvalableException in place of the
					// original error.
					checkNetwork();
					throw e1;
				}

				if (onLineChapterContent == null) {
					throw new Exception("获取章节[C]:"
							+ onLineChapterInfo.getName() + "("
							+ onLineChapterInfo.getCoin() + ")失败！");
				}

				onLineChapterContent.setSelfUserId(selfUserId);
			} catch (Exception e) {
				lastE = e;
			}
			if (lastE != null && lastE instanceof LoadChapterException
					&& ((LoadChapterException) lastE).getErrCode() == ErrorCode.CODE_001) {
				break;
			}
			if (lastE != null && (lastE instanceof BaseException || lastE instanceof NetworkInvalableException)) {
				break;
			}
			if (lastE != null && lastE instanceof NotCanAutoDownloadException) {
				break;
			}
			// Content bought with coins has its own returned id merged into the bought-id file as
			// well.
			if (onLineChapterContent != null
					&& onLineChapterContent.getSelfUsedCoin() > 0) {
				List<String> dd = new ArrayList<String>();
				dd.add(onLineChapterContent.getID());
				mergeBuyedIds(dd, currentReadingBook.getBookID());
				break;
			}
		}

		// A stored failure is rethrown only when no content was obtained.
		if (onLineChapterContent == null && lastE != null) {
			throw lastE;
		}

		if (onLineChapterContent == null
				|| TextUtils.isEmpty(onLineChapterContent.getID())
				|| TextUtils.isEmpty(onLineChapterContent.getContent())) {
			throw new Exception("获取章节ID:" + (onLineChapterInfo.getId()) + "的内容失败");
		}

		try {

			// Content shorter than 20 characters is still returned but not cached, so it is
			// fetched again next time.
			if (isValidContent(onLineChapterContent.getContent())) {
				IOUtil.saveFileForText(saveOnlineChapterContentPath,
						onLineChapterContent.getContent());
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return onLineChapterContent;
	}

	/**
	 * Matches android.os.NetworkOnMainThreadException by simple class name, ignoring case. Null
	 * and every other exception give CODE_NORMAL.
	 */
	public static ErrorCode getErrorCode(Throwable e) {
		if (e == null) {
			return ErrorCode.CODE_NORMAL;
		}
		if (NETWORK_MAIN_THREAD_EXCEPTION.equalsIgnoreCase(e.getClass()
				.getSimpleName())) {
			return ErrorCode.CODE_001;
		}
		return ErrorCode.CODE_NORMAL;
	}

	public Book getBook() {
		return book;
	}

	/**
	 * Checks run in this order: a chapter with no coin cost, free book or global free, VIP free
	 * time on a VIP book, an id already bought in the reading screen, then login, buy-all,
	 * balance, auto-buy flag and network. The passed price is used only when no discount applies
	 * and calcPayInfo returns a negative amount.
	 */
	public static int getChapterState(OnLineChapterInfo chapterInfo,
			Book currentBook, float currentChapterPrice) {

		int state = -1;
		if (chapterInfo.getCoin() <= 0) {
			state = STATE_OK;
		}
		// 如果可以免费
		else if (currentBook.hasFree() || User.hasGlobalFree()) {
			state = STATE_OK;
		} else {

			VipInfo vip = AppPreferences.getVipInfo();

			if (currentBook.isVip() && vip != null && vip.getVipFreeTime() > 0) {
				state = STATE_OK;
			} else {
				if (BookReadingActivityNew.isChapterBuyed(chapterInfo.getId())) {
					state = STATE_OK;
				} else {
					User user = AppPreferences.getUser();
					if (user != null && !StringUtil.isEmpty(user.getUserID())) {
						if (User.hasGlobalFree()) {
							return STATE_OK;
						}
						if (currentBook.isNeedBuyAll()) {
							return STATE_NEED_BUY_ALL;
						}
						// The balance is gold plus coupons. For example, 30 gold and 5 coupons
						// give 35, which is below a price of 40, so the result is
						// STATE_COIN_NOT_ENOUGH.
						int mum = (int) user.getAndroidGoldNum();
						int zpNum = user.getCoupon();
						int _mum = mum + zpNum;
						if (currentBook.hasDiscount()) {
							currentChapterPrice = currentBook
									.getDiscountGoldNum();
						} else {
							List<OnLineChapterInfo> alc = new ArrayList<OnLineChapterInfo>();
							alc.add(chapterInfo);
							int payNum = R2aActivity.calcPayInfo(
									alc, chapterInfo.getCoin(), currentBook).getPayNum();
							if (payNum >= 0) {
								currentChapterPrice = payNum;
							}
						}
						if (_mum < currentChapterPrice) {
							return STATE_COIN_NOT_ENOUGH;
						} else {
							// Even an affordable paid chapter needs STATE_NEED_PAY unless auto-buy
							// is flagged for this book. A price of 0 skips straight to the network
							// check.
							if (currentChapterPrice > 0
									&& !PathUtil.isBuyFlagAuto(currentBook
											.getBookID())) {
								state = STATE_NEED_PAY;
							} else {
								if (NetworkUtil.isAvailable(SupperApplication.getInstance())) {
									state = STATE_OK;
								} else {
									state = STATE_NETWORK_ERROR;
								}
							}
						}
					} else {
						state = STATE_NOT_LOGGED_IN;
					}
				}
			}
		}

		return state;
	}

	/**
	 * Never returns null. A missing, short or unparsable file gives an empty list, and an
	 * unparsable file is deleted.
	 */
	public static List<String> loadBuyedIds(String bookId) {

		String filePath = PathUtil.getBuyedListPath(bookId);
		File fileForCheck = new File(filePath);
		List<String> buyedIds = null;

		if (fileForCheck.exists()) {
			if (fileForCheck.length() > 10) {
				try {

					String text = IOUtil.getFileForText(fileForCheck
							.getAbsolutePath());
					Type type = new TypeToken<List<String>>() {
					}.getType();

					buyedIds = GsonUtil.getGson().fromJson(text, type);

				} catch (Exception e) {
					IOUtil.delete(fileForCheck.getAbsolutePath());
					buyedIds = null;
				}
			}
		}

		if (buyedIds == null) {
			buyedIds = new ArrayList<String>();
		}

		return buyedIds;
	}

	/**
	 * Appends to the stored ids without removing duplicates, so an id merged twice appears twice.
	 * Returns false for null or empty input or on any failure.
	 */
	public static boolean mergeBuyedIds(List<String> idList, String bookId) {
		boolean b = false;
		try {
			if (idList == null || idList.size() == 0) {
				return false;
			}
			List<String> l1 = loadBuyedIds(bookId);
			l1.addAll(idList);
			String jsonTxt = GsonUtil.getGson().toJson(l1);
			b = IOUtil.saveFileForText(PathUtil.getBuyedListPath(bookId), jsonTxt);
			// Every stored id, old and new, is passed to the reading screen again.
			for (String bs : l1) {
				BookReadingActivityNew.addBuyedChapterId(bs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * Overwrites the stored file with exactly idList. The reading screen is only given these ids;
	 * none are removed from it.
	 */
	public static boolean saveBuyedIds(List<String> idList, String bookId) {
		boolean b = false;
		try {
			if (idList == null || idList.size() == 0) {
				return false;
			}
			String jsonTxt = GsonUtil.getGson().toJson(idList);
			b = IOUtil.saveFileForText(PathUtil.getBuyedListPath(bookId), jsonTxt);
			for (String string : idList) {
				BookReadingActivityNew.addBuyedChapterId(string);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * Downloads and cleans the page at url, evaluates xpath, and joins the text of TagNode results
	 * only. It then turns the three entities &nbsp;, &gt; and &lt; back into characters.
	 */
	private static String fetchXPathText(String url, String xpath)
			throws Exception {
		HtmlCleaner cleaner = new HtmlCleaner();
		URL desUrl = new URL(url);
		TagNode etNode = cleaner.clean(desUrl);
		Object[] objects = etNode.evaluateXPath(xpath);
		StringBuffer stringBuffer = new StringBuffer();
		for (Object object : objects) {
			if (object instanceof TagNode) {
				String chapterName = ((TagNode) object).getText().toString();
				stringBuffer.append(chapterName);
			}
		}
		return stringBuffer.toString().replaceAll("&nbsp;", " ").replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<");
	}

	/**
	 * Non-empty text of at least 20 characters passes; this gates chapter caching.
	 */
	public static boolean isValidContent(String orig) {
		return StringUtil.isNotEmpty(orig) && orig.length() >= 20;
	}

}
