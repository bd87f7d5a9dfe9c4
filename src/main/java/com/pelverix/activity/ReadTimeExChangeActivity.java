/*
 * Shows the signed-in user's weekly reading time and lets them turn it into coupons. onCreate
 * wires the clicks, caches the colours, paints the profile header from stored preferences and
 * starts a background load of the weekly figures. That load's success callback rewrites the two
 * highlighted lines, the exchanged count, and the button's enabled state and label. Tapping the
 * button runs the exchange task, and a successful exchange reloads the figures so the button shows
 * the new balance. Each task's progress dialog opens in onPreExecute and closes in onFinally.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VipInfo;
import com.pelverix.task.FlagQueryTask2;
import com.pelverix.task.LoadReadTimeTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.PathUtil;

import roboguice.inject.InjectView;

public class ReadTimeExChangeActivity extends SupperActivity implements View.OnClickListener {

	@InjectView(R.id.act_read_time_ex_back_iv)
	ImageView backIcon;

	@InjectView(R.id.act_read_time_ex_user_icon)
	CircleImageView userIcon;
	@InjectView(R.id.act_read_time_ex_user_nick_name)
	TextView nickName;

	@InjectView(R.id.act_read_time_ex_read_time_num)
	TextView readTimeText;
	@InjectView(R.id.act_read_time_ex_num)
	TextView exchangeableText;
	@InjectView(R.id.act_read_time_ex_button)
	Button exchangeButton;
	@InjectView(R.id.act_read_time_ex_ed_num)
	TextView exchangedText;
	
	@InjectView(R.id.act_read_time_ex_user_vip_icon)
	ImageView vipIcon;

	/**
	 * Button styling values that initColors fills in, which onCreate does before any load result
	 * can use them.
	 */
	private int cornerRadius;
	private int enabledColor;
	private int enabledTextColor;
	private int disabledColor;
	private int disabledTextColor;
	/**
	 * Set while an avatar download is running so loadUserIcon does not start a second one;
	 * onFinally clears it whether the download succeeded or failed.
	 */
	private boolean iconLoading = false;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, ReadTimeExChangeActivity.class);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_read_time_exchange;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backIcon.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		initColors();
		setupStatusBar();
		// refreshUser only reads cached preferences, so the header appears at once while the
		// statistics load in the background.
		refreshUser();
		loadReadTime();
	}

	private void loadReadTime() {
		LoadReadTimeTask task = new LoadReadTimeTask(this) {

			@Override
			protected void onSuccess(UserWeekReadTimeResult t) throws Exception {
				super.onSuccess(t);
				if (t != null) {
					// The value is divided by 60 and truncated, so 754 shows as 12 minutes.
					int readTimeForMin = (int) (t.getReadTimes() / 60);
					int textReadTimeColor = Color.parseColor("#529bff");
					String readTimeStr = String.format("本周阅读时长 %d 分钟", readTimeForMin);
					// Cleared first because appendColoredText appends; without this a reload after
					// an exchange would repeat the text.
					readTimeText.setText("");
					// Colours only the number: for "本周阅读时长 12 分钟" the span runs from index 6, just
					// after 长, to index 10 where 分 starts, covering " 12 ".
					appendColoredText(readTimeText, readTimeStr, textReadTimeColor, readTimeStr.indexOf("长") + 1,
							readTimeStr.indexOf("分"));
					int canExchange = t.getCanExchangeCoupon();
					String canExchangeStr = String.format("当前可兑换 %d 代金券", canExchange);
					exchangeableText.setText("");
					// Same scheme: the span starts after 换 at index 5 and ends where 代 begins.
					appendColoredText(exchangeableText, canExchangeStr, textReadTimeColor, canExchangeStr.indexOf("换") + 1,
							canExchangeStr.indexOf("代"));
					// Only a positive balance enables the button; zero or less disables it and
					// shows the reason in its label.
					if (canExchange > 0) {
						exchangeButton.setEnabled(true);
						exchangeButton.setText("立即兑换");
						exchangeButton.setTextColor(enabledTextColor);
						exchangeButton.setBackgroundDrawable(
								getGradientDrawable(cornerRadius, enabledColor, 0, Color.WHITE));
					} else {
						exchangeButton.setEnabled(false);
						exchangeButton.setTextColor(disabledTextColor);
						exchangeButton.setBackgroundDrawable(
								getGradientDrawable(cornerRadius, disabledColor, 0, Color.WHITE));
						String btnStr = "";
						// The upper-limit message takes priority over the shortfall message.
						if (t.isTopLimit()) {
							btnStr = "本周兑换次数已达上限";
						} else {
							double needRestTime = t.getNeedReadTimes();
							// Rounded up so that a partial minute still counts: 61 gives 2
							// minutes, while 60 gives 1.
							int minutes = (int) Math.ceil(needRestTime / 60D);
							btnStr = String.format("时长不足，还需阅读 %d 分钟", minutes);
						}
						exchangeButton.setText(btnStr);
					}
					exchangedText.setText(String.format("本周已兑换 %d 代金券", t.getHasExchangedCoupon()));
				}
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgressDialog("请稍后...");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}
		};
		task.execute();
	}

	private void initColors() {
		cornerRadius = ScreenUtil.dip2px(this, 20.0F);
		enabledColor = Color.parseColor("#ffed75");
		enabledTextColor = Color.parseColor("#0d4798");
		disabledColor = Color.parseColor("#e3e3e3");
		disabledTextColor = Color.parseColor("#999999");
	}

	/**
	 * Appends rather than replaces, so callers clear the view first; start is inclusive, end is
	 * exclusive, and text inserted at either boundary is not coloured.
	 */
	private void appendColoredText(TextView tv, String text, int color, int start, int end) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(spannableString);
	}

	private void refreshUser() {
		VipInfo vipInfo = AppPreferences.getVipInfo();
		// A missing VipInfo counts as zero free time, so only a positive free time gives the VIP
		// tint.
		boolean isvip = (vipInfo != null ? vipInfo.getVipFreeTime() : 0L) > 0L;
		if (isvip) {
			vipIcon.setColorFilter(0xFFF59739);
		} else {
			vipIcon.setColorFilter(0xFFd1d1d1);
		}
		User user = AppPreferences.getUser();
		if (user != null) {
			// Temporary accounts show a fixed label instead of their nickname.
			String nickNameStr = user.isTempUser() ? "临时用户" : user.getNickName();
			nickName.setText(nickNameStr);
			String userIconURL = user.getUserIconURL();
			String userIconURLTEMP = userIconURL;
			// Only a non-blank path goes through ApiClient.generateUrl; a null or blank value
			// reaches the loader unchanged.
			userIconURLTEMP = (userIconURLTEMP != null && userIconURLTEMP.trim().length() > 0) ? ApiClient.generateUrl(userIconURLTEMP)
					: userIconURLTEMP;
			loadUserIcon(user, userIconURLTEMP);
		}
	}

	private void loadUserIcon(User user, String iconURL) {
		if (iconLoading) {
			return;
		}
		// The downloaded bitmap is saved at the per-user path that PathUtil gives.
		String iconSavePath = PathUtil.getUserIconPath(user);
		ImageLoadTask imageLoadTask = new ImageLoadTask(this, iconURL, iconSavePath) {
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				iconLoading = true;
			}

			@Override
			protected void onSuccess(Bitmap bitmap) throws Exception {
				userIcon.setImageBitmap(bitmap);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// On failure the previous bitmap is cleared and the default avatar drawable is
				// shown.
				userIcon.setImageBitmap(null);
				userIcon.setImageResource(R.drawable.ic_user_default);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				iconLoading = false;
			}
		};
		imageLoadTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == backIcon) {
			finish();
		} else if (v == exchangeButton) {
			exchangeCoupon();
			// The analytics event fires on every tap, right after the exchange task starts,
			// whatever the result.
			PlatformUtil.onEvent("Reading_Time");
		}
	}

	private void exchangeCoupon() {
		FlagQueryTask2 task = new FlagQueryTask2(this) {

			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				// A null result counts as failure, the same as false.
				if (t != null && t) {
					ToastUtil.show(getContext(), "兑换成功!");
					// Reloading refreshes the balance, the exchanged count and the button state.
					loadReadTime();
				} else {
					ToastUtil.show(getContext(), "兑换失败!");
				}
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgressDialog("正在处理...");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}
		};
		task.execute();
	}
	
	private void setupStatusBar() {
		// setStatusBarColor exists only from API 21, hence the version check.
		if (PlatformUtil.isAtLeastLollipop()) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
		}
	}

}
