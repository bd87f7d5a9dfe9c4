/*
 * Runs the library tab: a left menu lists channels, and a vertical sticky pager shows one
 * two-column category grid per channel. loadCategories fetches the channels, and
 * sortCategoriesByHobby moves the preferred hobby's channel to the front. populateChannels then
 * rebuilds the pager pages and menu rows in that order. Menu clicks and page changes keep each
 * other's selection in sync. When the stored hobby preference changes, on resume or on return from
 * the preference screen, the channels are reordered and eventHobbyChanged is sent to
 * BookHotFragment. Channel page views are reported once each for the first ten positions.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.adapter.BigCategoryAdapter2;
import com.pelverix.adapter.LibraryCategoryAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.DividerState;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BookStackCategories;
import com.pelverix.model.PictureCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookStackCategoryLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.pelverix.widget.stickyVerticalViewPager.StickyRecyclerView;
import com.pelverix.widget.stickyVerticalViewPager.StickyVerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;
import app.resource.ThemeManager;


public class BookLibraryFragment extends SuperFragment implements MainActivity.TabSelectListener {

    /**
     * Request code for the preference choice screen opened by preferenceClickListener;
     * onActivityResult only reacts to this code with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;

    @InjectView(R.id.fg_book_library_err_layout)
    ViewGroup errorLayout;

    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightIcon;

    @InjectView(R.id.fg_book_library_bar_line)
    View barLine;

    @InjectView(R.id.fg_book_library_leftmenu_list)
    ListView leftMenuList;

    @InjectView(R.id.fg_book_library_rightcontent_view)
    StickyVerticalViewPager contentPager;

    @InjectView(R.id.main_tab_bar_rlayout)
    View tabBarLayout;

    private BigCategoryAdapter2 leftMenuAdapter;
    /**
     * Positions, stored as strings, whose channel page view has not been reported yet.
     * reportChannelPv removes each one after its first report.
     */
    private List<String> pendingPvPositions;
    private List<BookStackCategories> categories;
    /**
     * Hobby id that decides which channel goes first. It falls back to 2 and is overwritten by the
     * task's getChannelType() once categories load.
     */
    private int selectedHobbyId = 2;
    /**
     * Menu row marked selected after populateChannels rebuilds the menu. With 0 that is the first
     * channel, which is the one sortCategoriesByHobby puts in front.
     */
    private int selectedChannelIndex = 0;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_library;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() == SettingService.eventSkinChanged) {
            // The colour change touches a view, so it is posted with postRunOnUi.
            postRunOnUi(new UITask() {

                @Override
                public void run() {
                    tabBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int prefTagId = AppPreferences.getHobbyLastSendTagId();
        // A stored id that is not positive, or that equals 3, falls back to 2. For example, a
        // stored 3 gives 2.
        if (prefTagId > 0 && prefTagId != 3) {
            selectedHobbyId = prefTagId;
        } else {
            selectedHobbyId = 2;
        }
        pendingPvPositions = new ArrayList<>();
        // Seeds the positions "0" through "9", so only the first ten channels ever have a page
        // view reported.
        for (int i = 0; i < 10; i++) {
            pendingPvPositions.add("" + i);
        }
        initInflater();
        initMenuAndPager();
        loadCategories(true);
        tabBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
        int actionBarTitleColor = SkinColors.getActionBarTitleColor();
        titleView.setTextColor(actionBarTitleColor);
        this.rightIcon.setColorFilter(actionBarTitleColor);
        titleView.setText("书库");
        rightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(BookSearchActivity.newIntent(getActivity()));
                HashMap<String, String> kvs = new HashMap<>();
                kvs.put("Search_PV", "Library");
                PlatformUtil.onEventWithMap(getActivity(), "Search_PV", kvs);
            }
        });
        // Registration is paired with the removal in onDestroyView.
        MainActivity.addTabSelectListener(this);
        updateBarLine();
        // Records a view of the library page itself, with no parent page, in the local stat store.
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.shu_ku.name());
        statRecord.setParentPage(null);
        statRecord.setAction(StatActionType.view.name());
        statRecord.setTarget(StatPageType.page_self.name());
        SFHelper.addToDB(statRecord);
    }

    @Override
    protected void onRetry() {
        // The error layout is hidden before reloading; on failure, onException shows it again.
        errorLayout.setVisibility(View.GONE);
        loadCategories(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference is re-read on every resume, so a hobby change made in another screen
        // reorders the channels here.
        refreshHobbyType();
        updateBarLine();
    }

    private void updateBarLine() {
        // The divider under the tab bar is shown only under the theme named "wb".
        if ("wb".equals(ThemeManager.getInstance().getThemeName())) {
            this.barLine.setVisibility(View.VISIBLE);
        } else {
            this.barLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshHobbyType();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshHobbyType() {
        // Unlike onViewCreated, only negative values fall back to 2 here, so a stored 0 or 3 is
        // used as it is.
        int prefTagId = AppPreferences.getHobbyLastSendTagId();
        if (prefTagId < 0) {
            prefTagId = 2;
        }
        // Nothing happens unless the id differs from the current one. Before categories load,
        // sortCategoriesByHobby does nothing but the id is still updated and the event still sent.
        if (selectedHobbyId != prefTagId) {
            sortCategoriesByHobby(prefTagId);
            selectedHobbyId = prefTagId;
            // The event is addressed to BookHotFragment's tag and carries the new hobby id as its
            // data.
            Location location = new Location(BookHotFragment.FRAGMENT_TAG);
            BaseEvent event = new BaseEvent(location, SettingService.eventHobbyChanged);
            event.setData(selectedHobbyId);
            sendEvent(event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.removeTabSelectListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initMenuAndPager() {
        leftMenuAdapter = new BigCategoryAdapter2(getActivity());
        leftMenuList.setAdapter(leftMenuAdapter);
        // Only the tapped row is marked selected; each row's ToggleState is rewritten on every
        // tap.
        leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < leftMenuAdapter.getItems().size(); i++) {
                    ToggleState dhs = (ToggleState) leftMenuAdapter.getItem(i).getState();
                    dhs.setSelected(i == position);
                }
                // The bounds check keeps the analytics call from indexing categories outside its
                // range.
                if (position < categories.size() && position >= 0) {
                    PlatformUtil.onEventWithParam("Category_Menu_Click", categories.get(position).getName());
                }
                contentPager.setCurrentPosition(position);
                leftMenuAdapter.notifyDataSetChanged();
            }
        });
        contentPager.setOnPageChangeListener(new StickyVerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageChanged(int position) {
                // A swipe updates the menu in the other direction, marking only the row that
                // matches the new page.
                for (int i = 0; i < leftMenuAdapter.getItems().size(); i++) {
                    ToggleState dhs = (ToggleState) leftMenuAdapter.getItem(i).getState();
                    dhs.setSelected(i == position);
                }
                if (position < categories.size() && position >= 0) {
                    PlatformUtil.onEventWithParam("Category_Channel_Slip", categories.get(position).getName());
                }
                // Reports the channel's page view the first time it is reached by swiping.
                reportChannelPv(position);
                leftMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadCategories(boolean showLoadDialog) {
        if (showLoadDialog) {
            showProgressDialog("");
        }
        new BookStackCategoryLoadTask(getActivity()) {

            @Override
            protected void onSuccess(Object result) throws Exception {
                handleCategories((List<BookStackCategories>) result);
            }

            // onSuccess forwards here. An empty or null list shows the empty view and returns
            // early, so the previous categories and pages stay as they were.
            protected void handleCategories(List<BookStackCategories> tList) throws Exception {
                super.onSuccess(tList);
                removeErrorView();
                if (tList == null || tList.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    addEmptyView(errorLayout);
                    return;
                }
                // The task's channel type replaces the id chosen in onViewCreated before the list
                // is sorted and the pages are built.
                selectedHobbyId = getChannelType();
                categories = tList;
                sortCategoriesByHobby(selectedHobbyId);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                errorLayout.setVisibility(View.VISIBLE);
                showErrorView(errorLayout, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The dialog is closed after both success and failure.
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Rebuilds every pager page and menu row from scratch. Each page's height is estimated in
     * itemHeight so that a footer text view can fill whatever height is left.
     */
    private void populateChannels(List<BookStackCategories> categories) {
        contentPager.clear();
        leftMenuAdapter.clearItems();
        if (categories.size() > 0) {
            PlatformUtil.onEventWithParam("Category_Default_Channel", categories.get(0).getName());
        }
        // Height of the pager's parent; each page's footer gets this height minus that page's
        // estimated content height.
        int contentHeight = contentPager.getParentHeight();
        List<String> pageHintNames = new ArrayList<>();
        for (int index = 0; index < categories.size(); index++) {
            BookStackCategories channelBean = categories.get(index);
            StickyRecyclerView recyclerView = new StickyRecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LibraryCategoryAdapter liaca = new LibraryCategoryAdapter(getContext());
            int itemHeight = 0;
            int itemHeight1;
            // Stays true unless the banner has exactly 1 or 4 items. While true, the first two
            // small categories get a top divider and extra height instead.
            boolean h4 = true;
            if (channelBean.getBanner() != null && channelBean.getBanner().getItems() != null) {
                if (channelBean.getBanner().getItems().size() == 1) {
                    h4 = false;
                    // A single banner image is sized as (screen width − 110dp) / 2, plus 39dp for
                    // the space below it.
                    itemHeight1 = ((SupperApplication.getScreenWidth() - ScreenUtil.dip2px(getActivity(), 110)) / 2) + 0;
                    itemHeight = itemHeight1 + ScreenUtil.dip2px(getContext(), 19 + 20);
                    for (PictureCategory category : channelBean.getBanner().getItems()) {
                        category.setSinglePic(true);
                        category.setChannelName(channelBean.getName());
                        liaca.bindItem(category, new DividerState(false, false));
                    }
                } else if (channelBean.getBanner().getItems().size() == 4) {
                    h4 = false;
                    // Four banner images form two rows in the grid. The estimate is (screen width
                    // − 118dp) / 2 plus 48dp, and the divider flags mark the first two as the top
                    // row and the last two as the bottom row.
                    itemHeight = (SupperApplication.getScreenWidth() - ScreenUtil.dip2px(getContext(), 118)) / 2 + 0 + ScreenUtil.dip2px(getContext(), 48);
                    for (int i = 0; i < channelBean.getBanner().getItems().size(); i++) {
                        PictureCategory category = channelBean.getBanner().getItems().get(i);
                        category.setChannelName(channelBean.getName());
                        category.setSinglePic(false);
                        liaca.bindItem(category, new DividerState(i == 0 || i == 1, i == 2 || i == 3));
                    }
                }
            }
            if (channelBean.getCats() != null) {
                int h3 = 0;
                for (SmallCategory category : channelBean.getCats()) {
                    category.setChannelName(channelBean.getName());
                    // Every even index starts a new two-column row, which adds 80dp. For example,
                    // 5 categories with no 1- or 4-item banner give rows at 0, 2 and 4, so 240dp,
                    // plus 7dp each for indexes 0 and 1, for 254dp in total.
                    if (h3 % 2 == 0) {
                        itemHeight += ScreenUtil.dip2px(getContext(), 40 + 20 + 20);
                    }
                    if (h4 && (h3 == 0 || h3 == 1)) {
                        itemHeight += ScreenUtil.dip2px(getContext(), 5 + 2);
                        liaca.bindItem(category, new DividerState(true, false));
                    } else {
                        liaca.bindItem(category, new DividerState(false, false));
                    }
                    h3++;
                }
            }
            recyclerView.setAdapter(liaca);
            // The remaining height goes to the footer, which is added both to the grid and to the
            // pager.
            TextView tv = createHeaderTextView(contentHeight - itemHeight);
            recyclerView.addFooterView(tv);
            contentPager.addView(recyclerView);
            contentPager.addFootView(tv);
            // A text hint is added between pages only, never after the last one.
            if (index < categories.size() - 1) {
                contentPager.addTextHint();
            }
            pageHintNames.add(channelBean.getName());
            ToggleState toggleState = new ToggleState(index == 0);
            leftMenuAdapter.addItem(categories.get(index), toggleState);
        }
        contentPager.setPageTextHint(pageHintNames);

        for (int i = 0; i < leftMenuAdapter.getItems().size(); i++) {
            ToggleState dhs = (ToggleState) leftMenuAdapter.getItem(i).getState();
            dhs.setSelected(i == selectedChannelIndex);
        }
        leftMenuAdapter.notifyDataSetChanged();
        // Only the first page's view is reported here; later pages are reported as they are
        // reached.
        reportChannelPv(0);
    }

    private void reportChannelPv(int position) {
        // Positions 10 and above, and positions already reported, are skipped.
        if (pendingPvPositions != null && pendingPvPositions.contains("" + position)) {
            PlatformUtil.onEventWithParam("Category_Channel_PV", categories.get(position).getName());
            BookStackCategories.BannerBean bannerBean = categories.get(position).getBanner();
            if (bannerBean != null && bannerBean.getItems() != null) {
                for (PictureCategory category : bannerBean.getItems()) {
                    // Each banner image is reported as its channel name and title joined by a
                    // dash.
                    PlatformUtil.onEventWithParam("Category_Image_PV", category.getChannelName() + "-" + category.getTitle());
                }
            }
            // The argument is a String, so this is remove(Object) and deletes the element rather
            // than an index.
            pendingPvPositions.remove("" + position);
        }
    }

    private TextView createHeaderTextView(int contentHeight) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xff929292);
        // The view is made at least as tall as the tab widget. Its top padding places the text
        // 14dp below the line that sits one tab-widget height above its bottom. For example, a
        // remaining 500px with a 100px tab widget and 14dp equal to 42px gives a height of 500px
        // and a top padding of 442px.
        if (contentHeight <= MainActivity.getTabWidgetHeight()) {
            contentHeight = MainActivity.getTabWidgetHeight();
            textView.setPadding(0, ScreenUtil.dip2px(getContext(), 14), 0, 0);
        } else {
            textView.setPadding(0, contentHeight - MainActivity.getTabWidgetHeight() + ScreenUtil.dip2px(getContext(), 14), 0, 0);
        }

        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        return textView;
    }

    private ItemClickListener preferenceClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(AdapterItem2 paramT, View paramView, int... argPos) {
            // The choice screen is opened for a result, so onActivityResult can refresh the hobby
            // order when it returns OK.
            startActivityForResult(PreferenceChoiceActivity.createIntent(getActivity(), SupperActivity.findLocation(SettingActivity.class)), REQUEST_CODE);
        }
    };

    private void sortCategoriesByHobby(int hobbyId) {
        // With no categories, nothing is sorted and populateChannels is never called, so the
        // pages are not built.
        if (categories != null && categories.size() > 0) {
            BookStackCategories boyCat = null;
            BookStackCategories girlCat = null;
            BookStackCategories qiangCat = null;
            BookStackCategories audioCat = null;
            // Finds the category for each hobby id 1, 2, 22 and 66; if several share an id, the
            // last one found wins.
            for (BookStackCategories category : categories) {
                int hid = category.getHobbyIdByTypename();
                if (hid == 1) {
                    boyCat = category;
                }
                if (hid == 2) {
                    girlCat = category;
                }
                if (hid == 22) {
                    qiangCat = category;
                }
                if (hid == 66) {
                    audioCat = category;
                }
            }
            // The four special channels are taken out, and the switch below puts them back at the
            // front in an order led by the chosen hobby. The default order is the same as for 2.
            removeCategory(qiangCat);
            removeCategory(boyCat);
            removeCategory(girlCat);
            removeCategory(audioCat);
            switch (hobbyId) {
                case 1:
                    insertCategory(0, boyCat);
                    insertCategory(1, girlCat);
                    insertCategory(2, qiangCat);
                    insertCategory(3, audioCat);
                    break;

                case 2:
                    insertCategory(0, girlCat);
                    insertCategory(1, boyCat);
                    insertCategory(2, qiangCat);
                    insertCategory(3, audioCat);
                    break;
                case 22:

                    insertCategory(0, qiangCat);
                    insertCategory(1, girlCat);
                    insertCategory(2, boyCat);
                    insertCategory(3, audioCat);
                    break;

                case 66:
                    insertCategory(0, audioCat);
                    insertCategory(1, girlCat);
                    insertCategory(2, boyCat);
                    insertCategory(3, qiangCat);
                    break;
                default:
                    insertCategory(0, girlCat);
                    insertCategory(1, boyCat);
                    insertCategory(2, qiangCat);
                    insertCategory(3, audioCat);
                    break;
            }
            // The whole pager and menu are rebuilt in the new order.
            populateChannels(categories);
        }
    }

    private void insertCategory(int pos, BookStackCategories category) {
        if (category != null) {
            // The index is clamped to the list size so that absent channels do not cause an
            // out-of-range insert. For example, with an empty list, an insert at position 1 goes
            // to position 0.
            int safePos = categories.size();
            categories.add(pos > safePos ? safePos : pos, category);
        }
    }

    private void removeCategory(BookStackCategories category) {
        if (category != null) {
            // Removal is by List.remove(Object), so the match uses equals.
            categories.remove(category);
        }
    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public int getTabIndex() {
        // Asks MainActivity for this fragment's tab index, and falls back to 2 when it is hosted
        // by any other activity.
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getTabIndexOf(BookLibraryFragment.class);
        }
        return 2;
    }

    @Override
    public String getTabTag() {
        return null;
    }

}
