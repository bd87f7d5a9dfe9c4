/*
 * A LinearLayout panel for buying chapters of a book. setBook supplies the book, its chapter list
 * and a map of downloaded chapter files; each setChapterInfo then binds child views once, shows
 * price and balance, starts an async preview load and rebuilds a grid of purchase options priced
 * by computeItemResult through R2aActivity.calculatePayInfo. Tapping a grid option changes
 * curBatchBuyItem and the pay area, and the buy button passes that option to the BuyClickListener.
 * View stat records collect in srList for the caller, while click records go straight to SFHelper.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BatchDownloadActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.adapter.BatchBuyAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.LoadPreviewContentTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.PreTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the grid's item listener in fillData, so onItemClick only acts on taps from
 * batchBuyGridView.
 */
public class BuyView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Same text that updatePayLayout puts on the buy button when gold plus coupons are below the
	 * option's price.
	 */
	public static final String tips = "充值并购买";

	public static final String VIP_TIPS_TEXT_1 = "VIP免费读";

	private final String OPEN_VIP_TIPS_TEXT = "开通VIP免费阅读";

	private static final String TAG = "BuyView";

	private OnLineChapterInfo chapterInfo;

	private int chapterIndex;

	TextView tvChapterName;

	TextView tvChapterPrice;

	TextView tvChapterPriceDiscount;

	TextView tvUserGoldNum;

	CheckBox cbAutoBuy;

	View cbLayout;

	TextView btnBuy2;

	TextView loadingView;

	PreTextView buyTipsView;

	View globalLoadingView;

	View allBuyViewLayout;

	View preViewLayout;

	ScrollbarGridView batchBuyGridView;

	ImageView ivInviteView;

	BatchBuyAdapter batchBuyItemAdapter;

	View payLayoutNew;

	TextView tvNewPrice;

	TextView tvOldPrice;

	TextView tvBuyChapterCount;

	TextView tvNeedPayDiscount;

	View layoutDiscount;

	/**
	 * Option the pay area and buy button act on: reset to the current-chapter option on each
	 * fillData and changed by onItemClick.
	 */
	BatchBuyItem curBatchBuyItem;

	/**
	 * True from the preview task's onPreExecute until its onFinally; loadChapterContent returns
	 * early while set, so repeated retry taps start only one task.
	 */
	boolean isLoading;

	/**
	 * Keyed by "<chapterId>.dat"; a key here marks a chapter as already present, which excludes it
	 * from both the first-unpaid scan and pricing.
	 */
	Map<String, String> existFileMap = null;

	/**
	 * Cleared on each setChapterInfo and refilled with view records; getBuyItemViewStatRecordList
	 * hands out this same list.
	 */
	private final List<StatRecord> srList;

	private Book curBook;

	List<OnLineChapterInfo> onLineChapterInfoList;

	private BuyClickListener clickListener;

	/**
	 * Computed once, over the whole chapter list, and then reused by every later custom option
	 * even after chapterIndex changes.
	 */
	TmpItemResult customItemResult;

	/**
	 * Must be set before the first setChapterInfo: initView attaches the buy-button and auto-buy
	 * listeners only if this is non-null on that first, single run.
	 */
	public void setClickListener(BuyClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public BuyView(Context context) {
		super(context);
		this.srList = new ArrayList<StatRecord>();
	}

	public BuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.srList = new ArrayList<StatRecord>();
	}

	/**
	 * Must run before setChapterInfo, since updateUI and fillData read curBook and existFileMap; a
	 * null map becomes an empty one so containsKey calls need no null checks.
	 */
	public void setBook(Book book, List<OnLineChapterInfo> onLineChapterInfoList, Map<String, String> existFileMap) {
		this.curBook = book;
		this.onLineChapterInfoList = onLineChapterInfoList;
		this.existFileMap = existFileMap;
		if (this.existFileMap == null) {
			this.existFileMap = new HashMap<String, String>();
		}
	}

	/**
	 * Guarded by tvChapterName so lookups and listener wiring run once; the layout containing
	 * these ids must already be inflated into this view.
	 */
	private void initView() {
		if (tvChapterName == null) {
			payLayoutNew = findViewById(R.id.widget_buy_layout_new);
			tvNeedPayDiscount = (TextView) findViewById(R.id.widget_buy_last_discount_tv);
			layoutDiscount = findViewById(R.id.widget_buy_last_discount_layout);
			tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
			tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
			tvChapterPriceDiscount = (TextView) findViewById(R.id.widget_buy_view_price_tv_discount);
			tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
			cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
			cbLayout = findViewById(R.id.widget_buy_view_auto_cb_layout);
			loadingView = (TextView) findViewById(R.id.widget_buy_view_buy_tips_tv_msg);
			buyTipsView = (PreTextView) findViewById(R.id.widget_buy_view_buy_tips_tv);
			// The loading label doubles as a retry button that reruns the preview task.
			loadingView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					loadChapterContent();
				}
			});
			globalLoadingView = findViewById(R.id.widget_buy_view_progress_loading);
			allBuyViewLayout = findViewById(R.id.widget_buy_view_buy_layout);
			preViewLayout = findViewById(R.id.widget_buy_view_preview_layout);
			batchBuyGridView = (ScrollbarGridView) findViewById(R.id.widget_buy_recharge_grid_view);
			batchBuyItemAdapter = new BatchBuyAdapter(getContext());
			batchBuyGridView.setAdapter(batchBuyItemAdapter);
			btnBuy2 = (TextView) findViewById(R.id.widget_buy_view_chapter_btn_v2_new);
			tvNewPrice = (TextView) findViewById(R.id.widget_buy_pay_need_new_tv);
			tvOldPrice = (TextView) findViewById(R.id.widget_buy_pay_need_old_tv);
			// Strike-through marks the pre-discount price shown next to the new price.
			tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			tvBuyChapterCount = (TextView) findViewById(R.id.widget_buy_view_price_buy_chapter_count);
			if (clickListener != null) {
				btnBuy2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						PlatformUtil.onEventWithParam("Read_Single_Click", btnBuy2.getText().toString() + PlatformUtil.getBookTypeSuffix(curBook));
						SFHelper.addToDB(getMySR(StatActionType.click, null, "购买_button").addParamForAction("title", btnBuy2.getText()));
						PlatformUtil.onEventWithParam("Read_Single_Pur_Click", btnBuy2.getText().toString());
						if (curBatchBuyItem != null) {
							clickListener.onBatchItemBuy(view, curBatchBuyItem);
						}
					}
				});
				cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
						clickListener.onAutoBuyChanged(paramBoolean);
					}
				});
			}
			ivInviteView = (ImageView) findViewById(R.id.cs_invite_banner_iv);
			if (ivInviteView != null) {
				if (MainActivity.isFreeTabEnabled()) {
					ivInviteView.setVisibility(View.VISIBLE);
					ivInviteView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (curBook != null) {
								SFHelper.addToDB(getBannerSR(StatActionType.click, null));
								BatchDownloadActivity.openInvitationExplain(ivInviteView.getContext(), curBook.getBookTitle(), curBook.getBookID());
							}
						}
					});
					// Posted so it runs after layout, when the width is known; height keeps a
					// 120:990 ratio, e.g. w=1080 gives round(130.9)=131 px, cached for
					// getInvite_view_height.
					ivInviteView.post(new Runnable() {
						public void run() {
							try {
								int w = ivInviteView.getWidth();
								if (w > 0) {
									int h = Math.round((120 * w) / 990f);
									invite_view_height = h;
									ImageUtil.setLayoutParamsByPX(ivInviteView, w, h);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
					String a22Url = null;
					if (umengAllConfig != null) {
						a22Url = umengAllConfig.getA22();
					}
					// The banner stays visible only when the config supplies an a22 image URL,
					// overriding the VISIBLE set above.
					if (StringUtil.isNotEmpty(a22Url)) {
						ImageLoaderUtil.displayPubImage(a22Url, ivInviteView, R.drawable.ic_book_default_hor);
						ivInviteView.setVisibility(View.VISIBLE);
					} else {
						ivInviteView.setVisibility(View.GONE);
					}
				} else {
					ivInviteView.setVisibility(View.GONE);
				}
			}
		}
	}

	public OnLineChapterInfo getChapterInfo() {
		return chapterInfo;
	}

	/**
	 * Order matters: views are bound before updateUI uses them, and the stat record reads
	 * btnBuy2's text after updateUI, so it records the label updatePayLayout chose.
	 */
	public void setChapterInfo(OnLineChapterInfo chapterInfo, int chapterIndex) {

		this.srList.clear();
		this.chapterInfo = chapterInfo;
		this.chapterIndex = chapterIndex;

		// 布局
		initView();
		updateUI();
		// 统计
		StatRecord sr = getMySR(StatActionType.view, null, "购买_button").addParamForAction("title", btnBuy2.getText());
		PlatformUtil.onEventWithParam("Read_Single_Pur_PV", btnBuy2.getText().toString());
		if (chapterInfo != null) {
			sr.addParamForAction("chapterName", chapterInfo.getName());
		}
		this.srList.add(sr);

	}

	/**
	 * Appends a suffix to the text already in textView and colours and shrinks only that suffix;
	 * spans start at text.length() minus the suffix length. VIP books, non-VIP books without
	 * youhui or with tag 4, and all others get different suffixes; nothing happens when isDouble
	 * is false or the book is null.
	 */
	public static void setStyleText(boolean isDouble, TextView textView, Book curBook) {
		if (curBook != null && isDouble) {
			String text = textView.getText().toString();
			String twoDoubleStr = "";
			if (curBook.isVip()) {
				twoDoubleStr = " （VIP专享）";
			} else {
				if (!curBook.hasYouHui() || curBook.getBookTag() == 4) {
					twoDoubleStr = " （VIP专享8折优惠）";
				} else {
					twoDoubleStr = "  ";
				}
			}
			text += twoDoubleStr;
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(0xFFF7A437), text.length() - twoDoubleStr.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new RelativeSizeSpan(0.8f), text.length() - twoDoubleStr.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(style);
		}
	}

	/**
	 * Requires chapterInfo non-null and initView done. The price set here is the chapter coin, or
	 * the book's discount gold number when it has a discount; updatePayLayout later overwrites it
	 * with the selected option's old price.
	 */
	public void updateUI() {
		tvChapterName.setText(chapterInfo.getName());
		int chapterCoin = chapterInfo.getCoin();
		if (curBook != null && curBook.hasDiscount()) {
			chapterCoin = curBook.getDiscountGoldNum();
		}

		tvChapterPrice.setText(chapterCoin + "金币");
		List<OnLineChapterInfo> tmpList = new ArrayList<OnLineChapterInfo>();
		tmpList.add(chapterInfo);
		if (chapterCoin == R2aActivity.calculatePayNum(tmpList, chapterCoin, curBook)) {
		}
		// setChecked fires the auto-buy listener when the checked state actually changes, so this
		// can call onAutoBuyChanged.
		cbAutoBuy.setChecked(SignleBuyActivity.getBuyTypeName());

		loadChapterContent();

		int gold = 0;

		int coupon = 0;

		User user = AppPreferences.getUser();
		if (user != null) {
			// Gold is stored as a float and shown rounded.
			gold = Math.round(user.getAndroidGoldNum());
			coupon = user.getCoupon();
		}

		tvUserGoldNum.setText("余额：" + gold + "  金币 + " + coupon + "  代金券");
		try {
			// Preview area only toggles inside SignleBuyActivity: shown when the chapter file is
			// not cached (must exist, be a file and exceed 10 bytes) and the chapter is not in
			// checkBindMobile's map. An exception here, such as from a null curBook, is printed
			// and fillData still runs.
			if (getContext() instanceof SignleBuyActivity) {
				boolean isFileCached = false;

				SignleBuyActivity activity = (SignleBuyActivity) getContext();
				File tmpCached = new File(PathUtil.getOnlineBookFile(curBook.getBookID(), chapterInfo.getId()));
				if (tmpCached.exists() && tmpCached.isFile() && tmpCached.length() > 10) {
					isFileCached = true;
				}
				boolean isPreBind = activity.checkBindMobile() != null && activity.checkBindMobile().containsKey(chapterInfo.getId());

				if (!isFileCached && !isPreBind) {
					globalLoadingView.setVisibility(View.VISIBLE);
					preViewLayout.setVisibility(View.VISIBLE);
				} else {
					globalLoadingView.setVisibility(GONE);
					preViewLayout.setVisibility(GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		fillData();
	}

	/**
	 * No-op until views are bound and a chapter is set.
	 */
	void updateUserGoldNubmer(int gold, int coupon) {
		if (tvUserGoldNum == null) return;
		if (chapterInfo == null) return;
		String couponText = " + " + coupon + "  代金券";

		tvUserGoldNum.setText("余额：" + gold + " 金币" + couponText);
	}

	/**
	 * Requires chapterInfo non-null; the anonymous task drives loadingView and buyTipsView through
	 * its callbacks, and onSuccess forwards the String result to onContentLoaded.
	 */
	private void loadChapterContent() {
		if (isLoading) return;
		LoadPreviewContentTask task = new LoadPreviewContentTask(chapterInfo.getId()) {
			@Override
			protected void onSuccess(Object t) {
				String result = (String) t;
				onContentLoaded(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LogUtil.e(TAG, "onPreExecute(" + getBookId() + ")");
				isLoading = true;
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setText("加载中...");
				}
				if (buyTipsView != null) {
					buyTipsView.setText("加载中...", chapterInfo.getName());
				}
			}

			protected void onContentLoaded(String result) {
				super.onSuccess(result);
				LogUtil.e(TAG, "onSuccess(" + getBookId() + "),result=" + result);
				if (buyTipsView != null) {
					buyTipsView.setText(result, chapterInfo.getName());
				}
			}

			@Override
			protected void onException(Exception e) {
				super.onException(e);
				LogUtil.e(TAG, "onException(" + getBookId() + "),error=" + ExceptionUtil.getStackTrace(e));
				if (buyTipsView != null) {
					buyTipsView.setText("章节预览内容加载失败!", chapterInfo.getName());
				}
			}

			@Override
			protected void onFinally() {
				super.onFinally();
				LogUtil.e(TAG, "onFinally(" + getBookId() + ")");
				// Replaces the loading placeholder if no success or failure text replaced it.
				if (buyTipsView != null&&"加载中...".equals(buyTipsView.getText())) {
					buyTipsView.setText("加载完毕", chapterInfo.getName());
				}
				if (loadingView != null) {
					// isLoaded decides whether the retry label hides or stays visible with a
					// failure message.
					if (isLoaded()) {
						loadingView.setVisibility(GONE);
						loadingView.setText("点击重新加载");
					} else {
						loadingView.setVisibility(View.VISIBLE);
						loadingView.setText("加载失败,点击重新加载");
					}
				}
				isLoading = false;
			}
		};
		task.execute();
	}

	public boolean isLoading() {
		return isLoading;
	}

	private int getSelIndex() {
		return chapterIndex;
	}

	private int getChapterListSize() {
		return onLineChapterInfoList != null ? onLineChapterInfoList.size() : 0;
	}

	/**
	 * Returns null only for a null or empty list; any other out-of-range index throws, so callers
	 * keep index below getChapterListSize.
	 */
	private OnLineChapterInfo getOnLineChapterInfoBySelIndex(int index) {
		return onLineChapterInfoList == null || 0 == onLineChapterInfoList.size() ? null : onLineChapterInfoList.get(index);
	}

	/**
	 * First scans forward from the current index for the first chapter still needing purchase: in
	 * a free book (score <= 0) the first not downloaded, otherwise the first with coin > 0 that is
	 * neither bought nor downloaded. tmpIndex stays -1 when none exists.
	 */
	private void fillData() {
		if (curBook == null) return;
		if (batchBuyItemAdapter == null) batchBuyItemAdapter = new BatchBuyAdapter(getContext());
		batchBuyItemAdapter.clearItems();
		int selIndex = getSelIndex();
		int chapterListSize = getChapterListSize();
		boolean isFree = curBook.getBookScore() <= 0;
		int point = selIndex;
		int tmpIndex = -1;
		while (point < chapterListSize) {
			OnLineChapterInfo tmpChapterInfo = getOnLineChapterInfoBySelIndex(point);
			if (tmpChapterInfo != null) {
				String fileName = tmpChapterInfo.getId() + ".dat";
				if (isFree && !existFileMap.containsKey(fileName)) {
					tmpIndex = point;
					break;
				} else if (!isFree) {
					if (tmpChapterInfo.getCoin() > 0) {
						boolean isBuyByOrder = BookReadingActivityNew.isChapterBought(tmpChapterInfo.getId());
						if (!isBuyByOrder && !existFileMap.containsKey(fileName)) {
							tmpIndex = point;
							break;
						}
					}
				}
			}
			point++;
		}
		// With tmpIndex found, options are sized against the last index. Example: 50 chapters,
		// tmpIndex 5, target 49, gap 44 adds 10 and 40 but not 100; myCount 45 with two options so
		// far adds a 45 option; then the custom option follows.
		if (tmpIndex == -1) {
			if (!curBook.notBatchBuy()) addCustomItem();
		} else {
			if (curBook != null&&!curBook.notBatchBuy()) {
				int targetIndex = getChapterListSize() - 1;
				// Thresholds compare index gaps, so the 10 option needs at least 11 chapters from
				// tmpIndex through the end.
				if (targetIndex - tmpIndex >= 10) {
					BatchBuyItem buyItem = new BatchBuyItem("后10" + getUnitByBook(), 10, tmpIndex);
					batchBuyItemAdapter.addItem(buyItem, new ToggleState(false));
					TmpItemResult result = computeItemResult(10, tmpIndex, targetIndex);
					bindValue(buyItem, result, curBook);
					buyItem.setCouponText("");
				}
				if (targetIndex - tmpIndex >= 40) {
					BatchBuyItem buyItem = new BatchBuyItem("后40" + getUnitByBook(), 40, tmpIndex);
					batchBuyItemAdapter.addItem(buyItem, new ToggleState(false));
					TmpItemResult result = computeItemResult(40, tmpIndex, targetIndex);
					bindValue(buyItem, result, curBook);
				}
				if (targetIndex - tmpIndex >= 100) {
					VipInfo vipInfo = AppPreferences.getVipInfo();
					boolean vipFree = curBook.isVip()
							&& vipInfo != null && vipInfo.getVipFreeTime() > 0;
					ToggleState state = new ToggleState(false);
					// The 100 option starts expanded except when the VIP reader has free time or
					// the book scores 0.
					if (vipFree||curBook.getBookScore() == 0) {
						state.setExpanded(false);
					} else {
						state.setExpanded(true);
					}
					BatchBuyItem buyItem = new BatchBuyItem("后100" + getUnitByBook(), 100, tmpIndex);
					batchBuyItemAdapter.addItem(buyItem, state);
					TmpItemResult result = computeItemResult(100, tmpIndex, targetIndex);
					bindValue(buyItem, result, curBook);
				}
				// Chapters from tmpIndex through the end inclusive, offered only while fewer than
				// three options exist.
				int myCount = targetIndex-tmpIndex+1;
				if (myCount > 0 && batchBuyItemAdapter.getCount() < 3) {
					if (myCount > 0) {
						BatchBuyItem buyItem = new BatchBuyItem("后" + myCount + getUnitByBook(), myCount, tmpIndex);
						batchBuyItemAdapter.addItem(buyItem, new ToggleState(false));
						TmpItemResult result = computeItemResult(myCount, tmpIndex, targetIndex);
						bindValue(buyItem, result, curBook);
					}
				}
				addCustomItem();
			}
		}
		// Current-chapter option goes in at position 0, pre-selected. With count 1,
		// computeItemResult prices the first payable chapter from selIndex onward, which is a
		// later chapter if selIndex itself is bought or downloaded.
		BatchBuyItem subItem = new BatchBuyItem("本" + getUnitByBook(), 1, selIndex);
		batchBuyItemAdapter.addItem(0, subItem, new ToggleState(true));
		TmpItemResult result0 = computeItemResult(1, selIndex, getChapterListSize() - 1);
		bindValue(subItem, result0, curBook);
		curBatchBuyItem = subItem;
		// Count -1 marks the VIP option; onItemClick routes it to onOpenVip.
		if (curBook.isVip() && curBook.getBookScore() > 0) {
			VipInfo vipInfo = AppPreferences.getVipInfo();
			boolean vipFree = vipInfo != null && vipInfo.getVipFreeTime() > 0;
			if (!vipFree) {
				BatchBuyItem buyVipItem = new BatchBuyItem("免费读", -1, -1);
				ToggleState vipItemState = new ToggleState(false);
				batchBuyItemAdapter.addItem(buyVipItem, vipItemState);
				buyVipItem.setCouponText("开通VIP可免费阅读此书");
			}
		}
		batchBuyGridView.setAdapter(batchBuyItemAdapter);
		batchBuyItemAdapter.notifyDataSetChanged();
		batchBuyGridView.setOnItemClickListener(this);
		try {
			ImageUtil.setLayoutParamsByPX(batchBuyGridView, SupperApplication.getScreenWidth(), LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updatePayLayout();
		ViewGroup.LayoutParams lp = allBuyViewLayout.getLayoutParams();
		int oldH = lp.height;
		// shrink the layout for every grid row below three
		int rowCount = batchBuyItemAdapter.getCount();
		if (rowCount % 2 == 0) {
			rowCount = rowCount / 2;
		} else {
			rowCount = rowCount / 2 + 1;
		}
		if (rowCount < 1) rowCount = 1;
		if (rowCount > 3) rowCount = 3;
		int reviseDP = (3 - rowCount) * 64 + (3 - rowCount) * 9;
		int h = ScreenUtil.dip2px(getContext(), layout_height - reviseDP);
		if (ivInviteView != null && ivInviteView.getVisibility() == View.VISIBLE) {
			h += getInvite_view_height();
		}
		// Layout params are reassigned only when the height differs.
		if (oldH != h) {
			lp.height = h;
			allBuyViewLayout.setLayoutParams(lp);
		}
		// One view record and event per option, the current-chapter one included.
		for (int i = 0; i < batchBuyItemAdapter.getCount(); i++) {
			BatchBuyItem item = batchBuyItemAdapter.getItem(i).getData();
			this.srList.add(getMySR(StatActionType.view, null, "购买章节数_item").addParamForAction("itemName", item.getText()));
			PlatformUtil.onEventWithParam("Read_Single_Item_PV", item.getText());
		}

		buyTipsView.reDrawCanvas();

	}

	/**
	 * Count 0 marks the custom option; onItemClick opens BatchDownloadActivity for it instead of
	 * selecting it.
	 */
	private void addCustomItem() {
		String unit2 = curBook.getChaptersLabel();
		BatchBuyItem buyItem = new BatchBuyItem("自定义" + unit2, 0, 0);
		batchBuyItemAdapter.addItem(buyItem, new ToggleState(false));
		if (customItemResult == null) {
			customItemResult = computeItemResult(getChapterListSize(), 0, getChapterListSize() - 1);
		}
		TmpItemResult result = customItemResult;
		bindValue(buyItem, result, curBook);
	}

	public List<StatRecord> getBuyItemViewStatRecordList() {
		return this.srList;
	}

	/**
	 * Shared by all options. Coupon text shows the saving (old minus new price) when positive,
	 * except for VIP books whose reader has VIP free time. Discount fraction times ten becomes the
	 * label: 0.85 gives 8.5 and "8.5折"; 0.8 gives 8 and "8折", plus the VIP suffix when VIP-free.
	 */
	public static void bindValue(BatchBuyItem item, TmpItemResult result, Book book) {
		if (item == null) return;
		if (result == null) return;
		item.setNewPrice(result.getNewPrice());
		item.setOldPrice(result.getOldPrice());
		VipInfo vipInfo = AppPreferences.getVipInfo();
		boolean vipFree = vipInfo != null && vipInfo.getVipFreeTime() > 0;
		if (book != null && book.isVip() && vipFree) {
			item.setCouponText("");
		} else {
			if (result.getGoldNum() > 0) {
				item.setCouponText(String.valueOf(result.getGoldNum()));
			} else {
				item.setCouponText("");
			}
		}
		float discount = result.getDicount() * 10;
		String finalText = "";
		if (discount > 0) {
			// Adding 0.5 then truncating rounds to the nearest whole number; the label uses it
			// only when it equals the value exactly, so whole discounts show without a decimal.
			int f = (int) (discount + 0.5f);
			if (discount == f) {
				finalText = finalText + f;
			} else {
				finalText = finalText + discount;
			}
			finalText += "折";
			if (discount == 8 && vipFree) {
				finalText += "(VIP专享)";
			}
		}
		item.setDiscountText(finalText);
	}

	/**
	 * Walks from startChapterIndex to endIndex inclusive, collecting up to needChapterCount
	 * chapters with coin > 0 that are neither bought nor downloaded. Example: three such chapters
	 * at 20 coins and a payNum of 48 give old 60, new 48, goldNum 12.
	 */
	private TmpItemResult computeItemResult(int needChapterCount, int startChapterIndex, int endIndex) {
		List<OnLineChapterInfo> tmpChapterInfoList = new ArrayList<OnLineChapterInfo>();
		int chapterPriceSum = 0;
		for (int i = startChapterIndex; i <= endIndex; i++) {
			OnLineChapterInfo tmpChapterInfo = getOnLineChapterInfoBySelIndex(i);
			if (tmpChapterInfo == null) continue;
			if (tmpChapterInfo.getCoin() <= 0) continue;
			if (BookReadingActivityNew.isChapterBought(tmpChapterInfo.getId())) continue;
			String fileName = tmpChapterInfo.getId() + ".dat";
			if (existFileMap.containsKey(fileName)) continue;
			tmpChapterInfoList.add(tmpChapterInfo);
			chapterPriceSum += tmpChapterInfo.getCoin();
			if (tmpChapterInfoList.size() >= needChapterCount) {
				break;
			}
		}
		TempPayInfo payInfo = R2aActivity.calculatePayInfo(tmpChapterInfoList, chapterPriceSum, curBook);
		int payNum = payInfo.getPayNum();
		TmpItemResult result = new TmpItemResult();
		result.setGoldNum((chapterPriceSum - payNum));
		result.setNewPrice(payNum);
		result.setOldPrice(chapterPriceSum);
		result.setDicount(payInfo.getDiscount());
		return result;
	}

	private String getUnitByBook() {
		return curBook != null ? curBook.getChapterUnit() : "";
	}

	/**
	 * Three outcomes by count: 0 starts batch download for the current chapter from
	 * SignleBuyActivity; -1 calls onOpenVip and returns with selection unchanged; anything else
	 * becomes the only selected option.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == batchBuyGridView) {
			BatchBuyItem item = batchBuyItemAdapter.getItem(position).getData();
			if (item != null) {
				SFHelper.addToDB(getMySR(StatActionType.click, null, "购买章节数_item").addParamForAction("itemName", item.getText()));
				PlatformUtil.onEventWithParam("Read_Single_Item_Click", item.getText());
				if (item.getCount() == 0) {
					int curIndex = getSelIndex();
					OnLineChapterInfo chapterInfo = getOnLineChapterInfoBySelIndex(curIndex);
					Context context = getContext();
					if (null != chapterInfo && context instanceof SignleBuyActivity) {
						((SignleBuyActivity) context).startActivityForResult(BatchDownloadActivity.createIdIntent(context, curBook, chapterInfo.getId()),
								41393);
					}
				} else {
					if(item.getCount()==-1){
						if (clickListener != null) {
							clickListener.onOpenVip(getChapterInfo());
						}
						return;
					}
					curBatchBuyItem = item;
					int viewCount = batchBuyItemAdapter.getCount();
					for (int i = 0; i < viewCount; i++) {
						batchBuyItemAdapter.getItem(i).getState().setSelected(i == position);

					}
					batchBuyItemAdapter.notifyDataSetChanged();
					updatePayLayout();
				}
			}
		}

	}

	/**
	 * Shows the selected option; the struck old price appears only when the new price is lower.
	 * Example: price 48, gold 30, coupon 10 gives 40 < 48, so the button asks to recharge; a zero
	 * price always shows plain buy.
	 */
	private void updatePayLayout() {
		if (curBatchBuyItem != null) {
			tvChapterPrice.setText(curBatchBuyItem.getOldPrice() + "金币");
			int newPrice = curBatchBuyItem.getNewPrice();
			int oldPrice = curBatchBuyItem.getOldPrice();
			if (newPrice < oldPrice) {
				tvOldPrice.setVisibility(View.VISIBLE);
			} else {
				tvOldPrice.setVisibility(View.GONE);
			}
			tvNewPrice.setText(newPrice + "");
			tvOldPrice.setText(oldPrice + "金币");
			tvBuyChapterCount.setText("(" + curBatchBuyItem.getText() + ")");
			int gold = 0;
			int coupon = 0;
			User user = AppPreferences.getUser();
			if (user != null) {
				gold = Math.round(user.getAndroidGoldNum());
				coupon = user.getCoupon();
			}

			if (curBatchBuyItem.getNewPrice() > 0 && gold + coupon < curBatchBuyItem.getNewPrice()) {
				btnBuy2.setText("充值并购买");
			} else {
				btnBuy2.setText("购买");
			}
			String discount=curBatchBuyItem.getDiscountText();
			// The discount row appears only when bindValue produced discount text.
			if(StringUtil.isNotEmpty(discount)){
				tvNeedPayDiscount.setText(discount);
				layoutDiscount.setVisibility(View.VISIBLE);
			}else{
				tvNeedPayDiscount.setText("");
				layoutDiscount.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Builds a record on the signle_buy page; parent page and page params come only from a
	 * SignleBuyActivity host, and actionParams are stored as Gson JSON when given.
	 */
	private final StatRecord getMySR(StatActionType actionType, Object actionParams, String target) {
		StatRecord sr = StatRecord.getNewInstance();
		sr.setPage(StatPageType.signle_buy.name());
		if (getContext() instanceof SignleBuyActivity) {
			SignleBuyActivity activity = (SignleBuyActivity) getContext();
			sr.setParentPage(activity.getParentPage());
			sr.setPageParams(activity.getCurPageParams());
		}
		if (actionParams != null) {
			sr.setActionParams(GsonUtil.getGson().toJson(actionParams));
		}
		sr.setAction(actionType.name());
		sr.setTarget(target);
		return sr;
	}

	/**
	 * Like getMySR but for the banner page with a fixed target; outside SignleBuyActivity it falls
	 * back to the book id as a page parameter.
	 */
	private final StatRecord getBannerSR(StatActionType actionType, Object actionParams) {
		StatRecord sr = StatRecord.getNewInstance();
		sr.setPage(StatPageType.mfyd_banner_advert.name());
		if (getContext() instanceof SignleBuyActivity) {
			SignleBuyActivity activity = (SignleBuyActivity) getContext();
			sr.setParentPage(activity.getParentPage());
			sr.setPageParams(activity.getCurPageParams());
		} else {
			if (curBook != null) {
				sr.addParamForPage("book_id", curBook.getBookID());
			}
		}
		if (actionParams != null) {
			sr.setActionParams(GsonUtil.getGson().toJson(actionParams));
		}
		sr.setAction(actionType.name());
		sr.setTarget("BANNER_button");
		return sr;
	}

	/**
	 * One option's pricing: oldPrice is the coin sum, newPrice the pay number, goldNum their
	 * difference, and dicount a fraction that bindValue multiplies by ten.
	 */
	public static class TmpItemResult implements Serializable {
		private static final long serialVersionUID = 1L;
		private int newPrice;
		private int oldPrice;
		private float dicount;
		private int goldNum;

		public int getNewPrice() {
			return newPrice;
		}

		public void setNewPrice(int newPrice) {
			this.newPrice = newPrice;
		}

		public int getOldPrice() {
			return oldPrice;
		}

		public void setOldPrice(int oldPrice) {
			this.oldPrice = oldPrice;
		}

		public float getDicount() {
			return dicount;
		}

		public void setDicount(float dicount) {
			this.dicount = dicount;
		}

		public int getGoldNum() {
			return goldNum;
		}

		public void setGoldNum(int goldNum) {
			this.goldNum = goldNum;
		}

	}

	/**
	 * Panel height in dp when the grid fills three rows; fillData subtracts from it per missing
	 * row.
	 */
	private final int layout_height = 422;

	/**
	 * Banner height in px, set by the post in initView or by getInvite_view_height.
	 */
	private int invite_view_height = 0;

	/**
	 * Prefers the measured banner height, then the cached one, then 40 dp; returns 0 when the
	 * banner is absent or not visible.
	 */
	private int getInvite_view_height() {
		if (ivInviteView != null && ivInviteView.getVisibility() == View.VISIBLE) {
			int h = ivInviteView.getHeight();
			if (h > 0) {
				invite_view_height = h;
			} else if (invite_view_height > 0) {
				h = invite_view_height;
			} else {
				try {
					invite_view_height = ScreenUtil.dip2px(getContext(), 40f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				h = invite_view_height;
			}
			return h;
		} else {
			return 0;
		}
	}

}
