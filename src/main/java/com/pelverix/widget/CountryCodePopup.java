/*
 * Builds a full-screen, focusable country-code picker in a PopupWindow. It holds an alphabetical
 * country list, a side letter bar that jumps the list to a letter's section, and a search overlay
 * that filters country codes by substring as the user types. initView inflates the layout, wires
 * every click, scroll, text and touch listener to this object, and creates the window, so the
 * constructor finishes all setup before any show call. A tap on either list dismisses the popup
 * and passes the chosen prefix and code to the registered CountryCodeSelectListener, and a
 * Handler-posted task hides the letter overlay again.
 */
package com.pelverix.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.CountryCodeAdapter;
import com.pelverix.adapter.CountryCodeAdapter2;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class CountryCodePopup implements OnClickListener, OnItemClickListener {

	/****************************************/
	/* static function */

	public static CountryCodePopup create(Context context, View anchorView) {
		// Static factory equal to the constructor, which inflates the views and creates the window
		// at once.
		return new CountryCodePopup(context, anchorView);
	}

	// 获取状态栏高度
	public static int getStatusBarHeight() {
		// Reads the framework's own dimen through the system Resources, so no popup instance or
		// app context is needed.
		return Resources.getSystem()
				.getDimensionPixelSize(
						Resources.getSystem().getIdentifier("status_bar_height",
								"dimen", "android"));

	}

	/****************************************/
	/* member object */

	private View popupView;
	private View barLeftView;

	private View goSearchView;
	private TextView outAlphaText;
	private ListView countryList;
	private ListViewGuidePop guidePop;
	private TextView overlayText;
	private CountryCodeAdapter countryAdapter;

	private View searchLayout;
	private View searchCancelView;
	private EditText searchEdit;
	private ListView searchList;
	private CountryCodeAdapter2 searchAdapter;

	private LayoutInflater inflater;

	private PopupWindow popupWindow = null;

	private final Context context;
	private View anchorView;

	private List<String> searchResults;
	/**
	 * One reusable runnable, so removeCallbacks can cancel a pending hide before a new one is
	 * posted.
	 */
	private HideOverlayTask hideOverlayTask = new HideOverlayTask();
	private Handler handler = new Handler();

	private CountryCodeSelectListener listener;

	private CountryCodePopup instance;

	/****************************************/
	/* public function */

	public CountryCodePopup(Context context, View anchorView) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.anchorView = anchorView;
		this.searchResults = new ArrayList<String>();
		// initView reads inflater and context, so both are assigned before it runs.
		this.initView();
	}

	public boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Both show methods do nothing once release has cleared the window; showAtLocation uses
	 * anchorView only to reach its window, then centers the popup.
	 */
	public void showAtCenter() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			popupWindow.update();
		}
	}

	public void showAsDropDown(View anchor) {
		if (popupWindow != null) {
			popupWindow.showAsDropDown(anchor);
			popupWindow.update();
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Drops the adapter and window references without dismissing; afterwards isPopupShowing
	 * returns false and the show and dismiss methods do nothing.
	 */
	public void release() {
		if (popupWindow != null) {
			if (countryAdapter != null) {
				countryAdapter = null;
			}
			if (searchAdapter != null) {
				searchAdapter = null;
			}
			popupWindow = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		dismiss();
		String prefix = null, code = null;
		if (parent.getAdapter() instanceof CountryCodeAdapter) {
			prefix = countryAdapter.getCountryName(position);
			code = countryAdapter.getCountryCode(position);
		} else if (parent.getAdapter() instanceof CountryCodeAdapter2) {
			prefix = searchAdapter.getCountryPrefix(position);
			code = searchAdapter.getCountryCode(position);
			resetSearch();
		}
		if (listener != null && !StringUtil.isEmpty(prefix)
				&& !StringUtil.isEmpty(code)) {
			listener.onCountryCodeSelected(prefix, code);
		}
	}

	public void setListener(CountryCodeSelectListener listener) {
		this.listener = listener;
	}

	/****************************************/
	/* private function */

	private void initView() {
		this.countryAdapter = new CountryCodeAdapter(context);
		this.searchAdapter = new CountryCodeAdapter2(context);
		this.popupView = inflater.inflate(R.layout.popup_country_code, null);
		this.barLeftView = popupView
				.findViewById(R.id.popup_country_code_bar_left);
		this.goSearchView = popupView
				.findViewById(R.id.popup_country_code_go_search);
		this.outAlphaText = (TextView) popupView
				.findViewById(R.id.popup_country_code_out_alpha);
		this.countryList = (ListView) popupView
				.findViewById(R.id.popup_country_code_country_list);
		this.guidePop = (ListViewGuidePop) popupView
				.findViewById(R.id.popup_country_code_country_guide);
		this.overlayText = (TextView) popupView
				.findViewById(R.id.popup_country_code_overlay);
		this.countryList.setAdapter(countryAdapter);
		this.countryList.setOnItemClickListener(this);

		this.searchLayout = popupView
				.findViewById(R.id.popup_country_code_search_layout);
		this.searchCancelView = popupView
				.findViewById(R.id.popup_country_code_input_search_cancel);
		this.searchEdit = (EditText) popupView
				.findViewById(R.id.popup_country_code_input_search_edit);
		this.searchList = (ListView) popupView
				.findViewById(R.id.popup_country_code_input_search_list);
		this.searchList.setAdapter(searchAdapter);
		this.searchList.setOnItemClickListener(this);

		this.barLeftView.setOnClickListener(this);
		this.goSearchView.setOnClickListener(this);
		this.searchCancelView.setOnClickListener(this);
		this.searchLayout.setOnClickListener(this);

		// codes and count are read once here, so the search filters this fixed array, which holds
		// at least count entries.
		final String[] codes = countryAdapter.getCountryCodes();
		final int count = countryAdapter.getCount();
		this.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each code is tested with a case-sensitive substring match, so typing "86" keeps
				// every code containing "86". An empty query leaves the search list as it was.
				String content = s.toString();
				if (content != null && content.length() > 0) {
					searchResults.clear();
					for (int i = 0; i < count; i++) {
						String code = codes[i];
						if (code.contains(content)) {
							searchResults.add(code);
						}
					}
					searchAdapter.setCountries(searchResults);
				}
			}
		});

		this.countryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The header letter follows the first visible row, so it changes as soon as a new
				// section's first row reaches the top.
				int cIndex = firstVisibleItem;
				outAlphaText.setText(countryAdapter.getSortLetter(countryAdapter
						.getRawItem(cIndex)));
			}
		});
		this.guidePop.setOnTouchingLetterChangedListener(new GuideLetterListener());

		// A new adapter replaces the one built above for the main list; clicks and letter jumps
		// use this one, while the text watcher keeps the codes read earlier.
		this.countryAdapter = new CountryCodeAdapter(context);
		this.countryList.setAdapter(countryAdapter);
		this.countryAdapter.notifyDataSetChanged();

		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		// Focusable lets the search EditText take input inside the popup, and ADJUST_RESIZE
		// shrinks the content above the soft keyboard.
		this.popupWindow = new PopupWindow(this.popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		this.popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// An empty but non-null background drawable gives the window a background, which
		// PopupWindow relies on for back-key and outside-touch dismissal on older platforms.
		this.popupWindow
				.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
						(Bitmap) null));
		this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
	}

	@Override
	public void onClick(View view) {
		// Clicks are matched by view identity; a tap on the search layout's own background closes
		// search just like the cancel view.
		if (view == this.barLeftView) {
			dismiss();
		} else if (view == this.goSearchView) {
			// The layout is made visible before the fade so the animation can be seen; focus and
			// keyboard wait for searchAnimListener.
			this.searchLayout.setVisibility(View.VISIBLE);
			ViewAnimations.fadeIn(this.searchLayout, searchAnimListener);
		} else if (view == this.searchCancelView) {
			resetSearch();
		} else if (view == this.searchLayout) {
			resetSearch();
		}
	}

	/**
	 * Clearing the text fires afterTextChanged with an empty string, which skips filtering, so the
	 * list emptied just before stays empty.
	 */
	private void resetSearch() {
		this.searchLayout.setVisibility(View.GONE);
		this.searchResults.clear();
		this.searchAdapter.setCountries(this.searchResults);
		this.searchEdit.setText("");
		KeyBoardManager.getInstance(context).hideSoftInputFromView(
				this.searchEdit);
	}

	private AnimatorListener searchAnimListener = new AnimatorListener() {

		@Override
		public void onAnimationStart(Animator arg0) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// Focus and keyboard are requested only after the fade-in ends, when the field is
			// fully shown.
			searchEdit.requestFocus();
			KeyBoardManager.getInstance(context).showSoftInput(searchEdit);
		}

		@Override
		public void onAnimationCancel(Animator arg0) {

		}
	};

	/****************************************/
	/* interface function */

	public static interface CountryCodeSelectListener {
		/**
		 * prefix is the country name from the main list or the search adapter's prefix; code is
		 * the code at the tapped row.
		 */
		void onCountryCodeSelected(String prefix, String code);
	}

	/****************************************/
	/* inner class */

	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}

	private class GuideLetterListener implements ListViewGuidePop.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String str) {
			// Letters missing from the adapter's alpha index are ignored. Otherwise the list jumps
			// to that letter's first position, shows the letter in the overlay and restarts the
			// 2000 ms hide timer. Rapid letter changes therefore keep the overlay up until two
			// seconds after the last one.
			if (countryAdapter.getAlphaIndex().get(str) != null) {
				int position = countryAdapter.getAlphaIndex().get(str);
				countryList.setSelection(position);
				overlayText.setText(str);
				overlayText.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 2000L);
			}
		}

	}

}
