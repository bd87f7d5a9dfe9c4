/*
 * Buys a whole book for the account the base task supplies and mirrors the purchase locally. run
 * hands the account to buyBook. buyBook returns true at once when either local purchase table
 * already holds the book. Otherwise it calls the file-book purchase for EPUB and PDFV2 books and
 * the general purchase for all other types. On success it logs a statistics event, subtracts the
 * price from the stored gold balance and writes both purchase records. The loaded user stays
 * readable through getUser.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookExtraInfoBuyRecordDao;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PlatformUtil;

import api.BookApi;

import java.util.Map;

/**
 * 购买电子书任务
 */
public class BuyBookTask extends AccountAuthenticatedTask<Boolean> {

	@Inject
	BookApi bookApi;

	@Inject
	UserDao userDao;
	
	@Inject
	BuyRecordDao buyRecordDao;

	@Inject
	BookExtraInfoBuyRecordDao bookExtraInfoBuyRecordDao;

	/**
	 * Set only when buyBook runs, so getUser returns null before then.
	 */
	private User user = null;

	private Book book;
	
	/**
	 * Gold amount charged; buyBook also subtracts it from the stored balance after a successful
	 * purchase.
	 */
	private int price = 0;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param book
	 * @param price
	 */
	public BuyBookTask(Context context, Book book,int price) {
		super(context);
		this.book = book;
		this.price = price;
	}

	@Override
	protected Boolean run(Account t) throws Exception {
		return buyBook(t);
	}

	/**
	 * 执行购买
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	protected Boolean buyBook(Account t) throws Exception {
		String userID = t.name;
		user = userDao.findByUserId(userID);
		// The balance is read before purchasing and the later deduction uses this value, e.g. 500
		// gold with price 120 leaves 380.
		int userGoldNum = (int) user.getAndroidGoldNum();
		String userPwd = getLoginPwd();
		String bookID = book.getBookID();
		boolean isSuccess = false;
		// Either record counts as the book already owned, so no purchase call is made and no gold
		// is deducted.
		if (buyRecordDao.findBuyRecord(userID, bookID) != null) {
			return true;
		}
		if (bookExtraInfoBuyRecordDao.hasBuyRecord(bookID, userID)){
			return true;
		}
		boolean isFreeVipUser = false;
		VipInfo vip = AppPreferences.getVipInfo();
		// Any positive remaining VIP free time marks the user as a free VIP for the general
		// purchase call.
		if (vip != null && vip.getVipFreeTime() > 0) {
			isFreeVipUser = true;
		}
		if (book.getBookType() == Book.BookType.EPUB || book.getBookType() == Book.BookType.PDFV2) {
			// A null response counts as failure and surfaces as an exception instead of a false
			// return.
			if (bookApi.purchaseFileBook(user.getUserID(), book.getBookID()) != null) {// 购买成功
				isSuccess = true;
			} else {
				throw new Exception("购买失败");
			}
		} else {
			isSuccess = bookApi.purchaseBook(bookID, userID, userPwd, price, isFreeVipUser, book.getRequestId(), book);
		}
		if (isSuccess) {
			Map<String, Object> params = StatisticsEvent.getBfdDefaultParamMap();
			// 用户ID
			params.put("uid", StringUtil.toLowerCase(t.name));
			// 用户金币
			params.put("pay_gold_num", userGoldNum + "");
			if (book != null) {
				params.put("book_id", book.getBookID());
				params.put("book_title", book.getBookTitle());
			}
			EventTracker.trackEventWithLabel(SupperApplication.getInstance(),
					"书籍购买",
					"BFD_BOOK_BUY_INFO",
					params);
			// 扣减金币并保存购买记录
			user.setAndroidGoldNum(userGoldNum - price);
			// The user row is saved before the records, so the new balance persists even if a
			// record write fails.
			userDao.save(user);
			// Record write failures are only printed; the purchase still reports success.
			try {
				BuyRecord extra = new BuyRecord(userID, bookID, price, book.getBookTitle());
				buyRecordDao.saveBuyRecord(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isSuccess) {
			PlatformUtil.onEventWithParam("Purchase_Succeed", "整本购买"+PlatformUtil.getBookTypeSuffix(book));
			try {
				BookExtraInfoBuyRecord extra = new BookExtraInfoBuyRecord();
				extra.setBookId(bookID);
				extra.setUserId(t.name);
				bookExtraInfoBuyRecordDao.saveBuyRecord(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * 获取用户
	 */
	public User getUser() {
		return user;
	}

	/**
	 * 获取所购买书ID
	 */
	public String getBookID() {
		return book.getBookID();
	}

	public Book getBook() {
		return book;
	}

	public int getPrice() {
		return price;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}
}
