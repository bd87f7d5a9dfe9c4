/*
 * Shows the list of people who gave gold to one book list, named by the series id in the intent,
 * and lets the user give gold to it. onCreate wires the views and loads page 1 through
 * loadGrantedList. Top pulls reload page 1 and bottom pulls ask for the next page, while the
 * shared loading, page and noMorePages fields gate and track the paging. onResume syncs the user's
 * coins, and refreshBalance then copies them into goldBalance. The give button checks goldBalance
 * before donate runs a GoldDeductTask, which on success lowers the local balance and reloads page
 * 1.
 */
package com.pelverix.activity;

import app.task.GoldDeductTask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantedBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Exs;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.service.SettingService;
import com.pelverix.task.ExsLoadTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 打赏榜
 */
public class SpecialBookGrantedListActivity extends SupperActivity implements View.OnClickListener {

	@InjectView(R.id.layout_special_for_dialog_balance_layout)
	View balanceLayout;
	@InjectView(R.id.layout_special_for_dialog_balance)
	TextView balanceText;
	@InjectView(R.id.layout_special_for_dialog_editNum)
	EditText editNum;
	@InjectView(R.id.layout_special_for_dialog_dice)
	View diceButton;
	@InjectView(R.id.layout_special_for_dialog_cancel)
	TextView cancelButton;
	@InjectView(R.id.act_special_bla_listView)
	PullToRefreshListView listView;
	private GrantedBookAdapter adapter;
	private String seriesId;
	/**
	 * Set only by refreshBalance after a coin sync and lowered locally after each successful gift;
	 * it stays 0 until the first sync finishes, so until then any amount counts as more than the
	 * balance.
	 */
	private int goldBalance;
	private View footerView;
	private TextView totalPeopleText;
	private TextView totalGoldText;

	/**
	 * Filled from the "my_pub" extra; when true the give button only shows a toast and sends no
	 * deduction.
	 */
	private boolean myPublish=false;

	public static Intent newIntentForSpecial(Context context, Special special) {
		Intent intent = new Intent(context, SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId", special.getSeriesID());
		return intent;
	}

	public static Intent newIntentForSeriesId(Context context,String seriesId) {
		Intent intent = new Intent(context, SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId",seriesId);
		return intent;
	}

	/**
	 * Only this factory passes "my_pub"; intents from the other two leave myPublish false.
	 */
	public static Intent newIntentForRelatedSeries(Context context, BookRelatedSeries relatedSeries) {
		Intent intent = new Intent(context, SpecialBookGrantedListActivity.class);
		intent.putExtra("seriesId", relatedSeries.getId());
		intent.putExtra("my_pub", relatedSeries.isMyPublish());
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_granted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seriesId = getIntent().getStringExtra("seriesId");
		myPublish=getIntent().getBooleanExtra("my_pub", false);
		// Without a series id no adapter, listeners or loads are set up, so the screen stays inert
		// and adapter stays null, which onDestroy checks for.
		if (!StringUtil.isEmpty(seriesId)) {
			loadInflater();
			initFooter();
			adapter = new GrantedBookAdapter(this);
			listView.setAdapter(adapter);
			cancelButton.setOnClickListener(this);
			diceButton.setOnClickListener(this);
			balanceLayout.setOnClickListener(this);
			getGlobalView().setOnClickListener(this);
			loadGrantedList(true, 1);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onTopRefresh() {
					loadGrantedList(false, 1);
				}

				@Override
				public boolean onBottomRefresh() {
					// Once a last page has been seen this returns false so the list stops asking;
					// otherwise page is advanced before the load is requested.
					if (!noMorePages) {
						page++;
						loadGrantedList(false, page);
						return true;
					}
					return false;
				}
			});
			editNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning true consumes every editor action, so pressing the keyboard's
					// action key only hides the keyboard and never sends a gift.
					KeyBoardManager.getInstance(SpecialBookGrantedListActivity.this).hideSoftInputFromView(editNum);
					return true;
				}
			});
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        loadUserBalance();
    }

    private void refreshBalance()
    {
        User user=AppPreferences.getUser();
        if(user!=null) {
            // The gold count is cast to int; zero or less shows a recharge prompt instead of a
            // number.
            goldBalance = (int) user.getAndroidGoldNum();
            if(goldBalance>0) {
                balanceText.setText(goldBalance + " 金币");
            }else {
                balanceText.setText("无可用金币，请充值");
            }
        }else {
            balanceText.setText("");
        }
    }

	private void trackRewardClick(String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		String name = "Reward_Click";
		map.put(name, value);
		PlatformUtil.onEventWithMap(this, name, map);
	}

	private void loadUserBalance() {
		// Blanked first so a stale balance is not shown during the sync; with no stored user or an
		// empty id it stays blank and goldBalance keeps its old value.
		balanceText.setText("");
        User user=AppPreferences.getUser();
        String uid="";
        if(user!=null) {
            uid = user.getUserID();
        }
        if(StringUtil.isEmpty(uid)){
            return;
        }
        new UserCoinSyncTask(SpecialBookGrantedListActivity.this,uid){
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs in onFinally, so the label is refilled from the stored user whether or not
                // the sync succeeded.
                refreshBalance();
            }
        }.execute();
	}

	private void initFooter() {
		footerView = inflater.inflate(R.layout.layout_granted_footer, null);
		totalPeopleText = (TextView) footerView.findViewById(R.id.layout_granted_footer_total_pnumber);
		totalGoldText = (TextView) footerView.findViewById(R.id.layout_granted_footer_total_gnumber);
		listView.addFooterView(footerView);
	}

	@Override
	public void onClick(View v) {
		if (v == diceButton) {
			Random random = new Random();
			// nextInt(191) yields 0..190, so the suggested amount is 10..200.
			int num = random.nextInt(191) + 10;
			editNum.setText(String.valueOf(num));
			trackRewardClick("书单-随机金额");
		} else if (v == cancelButton) {
			if(myPublish){
				ToastUtil.show(this, "不能打赏自己发布的书单");
				return;
			}
			// Checks run in order: own list, empty text, not an int (for example "12a", or a value
			// past int range, makes parseInt throw), zero or negative, then more than goldBalance.
			String s = editNum.getText().toString().trim();
			if (StringUtil.isEmpty(s)) {
				ToastUtil.show(this, "请输入打赏金额");
				return;
			}
			int toGive = 0;
			try {
				toGive = Integer.parseInt(s);
			} catch (Exception e) {
				ToastUtil.show(this, "输入不合法");
				return;
			}
			if (toGive <= 0) {
				ToastUtil.show(this, "打赏金币数必须>0");
				return;
			}
			if (toGive > goldBalance) {
				ToastUtil.show(this, "余额不足");
				// If the platform pay screen cannot be started, R1Activity opens instead with the
				// source tag "special_grant".
				if (!PlatformUtil.startPayActivity(this)) {
					startActivity(R1Activity.createIntent(this, "special_grant"));
				}
				return;
			}
			// donate only starts an async task, so the "Reward_Done" event is logged when the
			// request is sent, not when it succeeds.
			donate(toGive);
			HashMap<String, String> map = new HashMap<String, String>();
			String name = "Reward_Done";
			map.put(name, "书单-打赏金额 = " + toGive);
			PlatformUtil.onEventWithMap(this, name, map);
		} else if (v == balanceLayout) {
			trackRewardClick("书单-余额");
			if (!PlatformUtil.startPayActivity(this)) {
				startActivity(R1Activity.createIntent(this, "打赏"));
			}
		} else {
			KeyBoardManager.getInstance(this).hideSoftInputFromView(editNum);
		}
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("打赏榜");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.destroy();
		}
	}

	private boolean loading = false;
	private int page = 1;
	private boolean noMorePages = false;

	/**
	 * The page parameter shadows the field: callers pass 1 to reset or the already advanced field
	 * for the next page. A call made while a request is in flight is dropped, and only onFinally
	 * clears loading.
	 */
	private void loadGrantedList(boolean showProgress, int page) {
		if (loading) return;
		loading = true;
		if (showProgress) {
			showProgressDialog("加载中...");
		}
		ExsLoadTask exsLoadTask = new ExsLoadTask(this, seriesId, page) {
			@Override
			protected void onSuccess(Exs exs) throws Exception {
				super.onSuccess(exs);
				if (exs != null) {
					// Only the first page resets the list, the footer totals and the paging
					// state; later pages append.
					if (getIndex() == 1) {
						SpecialBookGrantedListActivity.this.page = 1;
						noMorePages = false;
						int count = exs.getCount();
						if (count <= 0) {
							// With no givers the footer dividers are turned off, while the footer
							// still shows the zero totals.
							listView.setFooterDividersEnabled(false);
						} else {
							listView.setFooterDividersEnabled(true);
						}
						adapter.clearItems();
						totalPeopleText.setText("共" + count + "人打赏");
						totalGoldText.setText("获得 " + exs.getNum() + "金币");
					}  
					// A final page past the first still adds its items and resets page to 1;
					// noMorePages then stops further bottom loads until a first page loads again.
					if (exs.isEnd() && getIndex() > 1) { // 如果到底了
						noMorePages = true;
						SpecialBookGrantedListActivity.this.page = 1;
					}
					List<ExcetionalSeries> exceptionalSeries = exs.getExs();
					if (exceptionalSeries != null && exceptionalSeries.size() > 0) {
						for (ExcetionalSeries e : exceptionalSeries) {
							adapter.addItem(e, null);
						}
					}
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				loading = false;
				closeProgressDialog();
				// Done in onFinally so the list redraws after success or failure, and both refresh
				// indicators are ended whichever pull started the load.
				adapter.notifyDataSetChanged();
				listView.setTopRefreshComplete();
				listView.setBottomRefreshComplete();
			}

		};
		exsLoadTask.execute();
	}

	private void donate(final int toGive) {
        User user=AppPreferences.getUser();
		// Checks again against the stored user's gold and shows a recharge dialog when it is
		// short; with no stored user the check is skipped and the request is sent.
		if(user!=null&&user.getAndroidGoldNum()<toGive){
	        showRechargeDialog();
            return;
		}
		// Keeps a second tap from starting another deduction until onFinally enables the button
		// again, on success or failure.
		cancelButton.setEnabled(false);
		GoldDeductTask deductTask = new GoldDeductTask(this, toGive, seriesId) {
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				ToastUtil.show(SupperApplication.getInstance(), "打赏成功");
				editNum.setText("");
				// For example, a balance of 150 and a gift of 30 shows "120 金币" without waiting
				// for another coin sync.
				goldBalance -= toGive;
				balanceText.setText(goldBalance + " 金币");
				sendEvent(new BaseEvent(Location.any, SettingService.eventSlotUpperV));
				// Reloads page 1 with a progress dialog so the new totals appear; if a list load
				// is still running, the loading flag makes this call do nothing.
				reloadList();
				hideKeyBoard(editNum.getWindowToken());
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				cancelButton.setEnabled(true);
			}
			
		}; // GoldDeductTask
		deductTask.execute();
	}

	private void reloadList() {
		loadGrantedList(true, 1);
	}

}// class
