/*
 * Hosts the book city tab: a strip of channel tabs over a ViewPager of child pages. When the view
 * is created it loads the primary channel titles for a channel derived from the stored hobby id.
 * On success it builds a ViewPagerAdapter, attaches the tab layout, selects the tab whose big tag
 * type matches that channel and starts listening for tab callbacks. Statistics records go to
 * SFHelper: a view record the first time each tab name is on screen, and a click record on every
 * selection or reselection. The fragment registers with MainActivity's tab listeners between
 * onViewCreated and onDestroyView.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.NewBaseTabPagerAdapter;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.JXEventData;
import com.pelverix.model.JXTitle;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadPrimaryTitlesTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.pelverix.widget.tl.SlidingTabLayout;
import com.pelverix.widget.tl.TabSelectCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class BookCityFragment extends SuperFragment implements View.OnClickListener, MainActivity.TabSelectListener, TabSelectCallback {

    /**
     * Static, so the value is shared by all instances and outlives a recreated fragment; it is set
     * when titles are bound and on every tab selection.
     */
    private static final AtomicInteger selectedTab = new AtomicInteger();

    @InjectView(R.id.fg_book_city_tab_layout)
    SlidingTabLayout tabLayout;

    @InjectView(R.id.fg_book_city_view_pager)
    ViewPager viewPager;

    @InjectView(R.id.fg_book_city_err_layout)
    ViewGroup errLayout;

    @InjectView(R.id.fg_book_city_search_iv)
    ImageView searchIcon;

    ViewPagerAdapter pagerAdapter;

    /**
     * The width is -1 until the posted runnable in bindTitles measures the tab layout;
     * onPageScrolled does nothing until then.
     */
    private int tabLayoutWidth = -1;

    /**
     * Used as a set of tab names already logged as viewed, keyed "i" plus the name, with empty
     * values; two tabs with the same name are logged once.
     */
    private Map<String, String> visitedTabs = new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.fg_book_city;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);

        if (event != null && event.getWhat() == SettingService.SKIN_CHANGED_EVENT) {
            // The skin change is applied through postRunOnUi, so the tab bar is recoloured on the
            // UI thread whatever thread delivered the event.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    tabLayout.setBackgroundColor(SkinColors.getActionBarBg());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchIcon.setOnClickListener(this);
        loadTitles(getDefaultChannel());
        MainActivity.addTabSelectListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.removeTabSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        if (searchIcon == v) {
            startActivity(BookSearchActivity.newIntent(getActivity()));
            HashMap<String, String> data = new HashMap<>();
            data.put("Search_PV", "Feature");
            PlatformUtil.onEventWithMap(getActivity(), "Search_PV", data);
        }
    }

    private void loadTitles(final String channel) {
        new LoadPrimaryTitlesTask(getActivity(), channel) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The task result is cast unchecked to a list of titles; a different type would
                // throw, and onException would then handle it.
                bindTitles((List<JXTitle>) o);
            }

            protected void bindTitles(List<JXTitle> jxTitles) throws Exception {
                // The base onSuccess is still called with the list, because overriding onSuccess
                // would otherwise skip it.
                super.onSuccess(jxTitles);
                removeErrorView();
                pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), jxTitles);
                viewPager.setAdapter(pagerAdapter);
                // Up to five pages on each side of the current one stay alive, so switching nearby
                // channels does not rebuild their fragments.
                viewPager.setOffscreenPageLimit(5);
                int defaultTabIndex = findDefaultTabIndex(jxTitles);
                // The tab layout is attached to the pager before the default tab is selected, so
                // the selection index refers to tabs built from the new adapter.
                tabLayout.setViewPager(viewPager);
                selectedTab.set(defaultTabIndex);
                tabLayout.setCurrentTab(defaultTabIndex);
                tabLayout.setOnTabSelectListener(BookCityFragment.this);
                // Posted so it runs after layout, when the tab widths and window positions are
                // real.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayoutWidth = tabLayout.getWidth();
                        try {
                            LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
                            // A tab counts as visible when its left edge in window coordinates is
                            // at most the layout width. With a width of 1080, a tab starting at x
                            // 1200 is skipped here and logged later by onPageScrolled once it
                            // scrolls into range.
                            for (int i = ll.getChildCount() - 1; i >= 0; i--) {
                                View v = ll.getChildAt(i);
                                int[] location = new int[2];
                                v.getLocationInWindow(location);
                                if (location[0] <= tabLayoutWidth) {
                                    JXTitle t = pagerAdapter.getTitles().get(i);
                                    String visitedKey = "i" + t.getName();
                                    if (!visitedTabs.containsKey(visitedKey)) {
                                        StatRecord r = buildStatRecord(StatActionType.view, t, "顶部频道_item", t.getName());
                                        SFHelper.addToDB(r);
                                        visitedTabs.put(visitedKey, "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Any load failure shows the shared error view; onRetry hides it and loads the
                // same default channel again.
                showErrorView(errLayout, new Exception("jxModel is null"));
            }
        }.execute();
    }

    private static String getDefaultChannel() {
        int hobbyId = AppPreferences.getHobbyLastSendTagId();
        // Hobby ids 1, 2, 22 and 3 map to Man, Woman, Publish and Free, and any other id, such as
        // 0 when nothing is stored, falls back to Woman.
        return hobbyId == 1 ? "Man" : (hobbyId == 2 ? "Woman" : (hobbyId == 22 ? "Publish" : (hobbyId == 3 ? "Free" : "Woman")));
    }

    /**
     * Returns the first title whose big tag type equals the default channel ignoring case; titles
     * without event data or a tag are skipped, and if none match, tab 0 is used.
     */
    private int findDefaultTabIndex(List<JXTitle> ttls) {
        String sex = getDefaultChannel();
        for (int i = 0; i < ttls.size(); i++) {
            JXTitle ttl = ttls.get(i);
            JXEventData adpData = ttl.getEventData();
            if (adpData != null && !StringUtil.isEmpty(adpData.getBigTagType())) {
                if (sex.equalsIgnoreCase(adpData.getBigTagType())) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onRetry() {
        errLayout.setVisibility(View.GONE);
        loadTitles(getDefaultChannel());
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public int getTabIndex() {
        if (getActivity() instanceof MainActivity) {
            MainActivity ac = (MainActivity) getActivity();
            return ac.getTabIndexOf(BookCityFragment.class);
        }
        // Outside MainActivity the tab index falls back to 1.
        return 1;
    }

    @Override
    public String getTabTag() {
        // Produces JSON such as {"channel":"Woman"} from the stored hobby.
        Map<String, String> tag = new HashMap<>();
        tag.put("channel", getDefaultChannel());
        return GsonUtil.getGson().toJson(tag);
    }

    /**
     * Selecting a new tab and reselecting the current one both record the same click record.
     */
    @Override
    public void onNewTabSelected(int index) {
        selectedTab.set(index);
        // pagerAdapter is set only after the titles load, so these callbacks rely on the tab
        // layout firing them only after bindTitles has wired it.
        JXTitle t = pagerAdapter.getTitles().get(index);
        StatRecord r = buildStatRecord(StatActionType.click, t, "顶部频道_item", t.getName());
        SFHelper.addToDB(r);
    }

    @Override
    public void onTabReselected(int index) {
        selectedTab.set(index);
        JXTitle t = pagerAdapter.getTitles().get(index);
        StatRecord r = buildStatRecord(StatActionType.click, t, "顶部频道_item", t.getName());
        SFHelper.addToDB(r);
    }

    private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target, String channel) {
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(StatPageType.jin_xuan.name());
        // Inside MainActivity the record has no parent page; when hosted elsewhere the inherited
        // parent page is used.
        if (getActivity() instanceof MainActivity) {
            r.setParentPage(null);
        } else {
            r.setParentPage(getParentPage());
        }
        r.setPageParams(buildChannelParams(channel));
        r.setAction(actionType.name());
        if (actionParams != null) {
            // The whole title object is serialised to JSON as the action parameters.
            r.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        r.setTarget(target);
        return r;
    }

    private String buildChannelParams(String channel) {
        Map<String, String> m = new HashMap<>();
        m.put("channel", channel);
        return GsonUtil.getGson().toJson(m);
    }

    @Override
    public void onPageScrolled(SlidingTabLayout tabLayout, int oldPosition, int currentPositionOffset, int speed, int currentPositionOffsetPixels) {
        // Stops scanning once as many names are logged as there are tabs, or while the width is
        // still unmeasured.
        if (tabLayoutWidth == -1 || visitedTabs.size() >= tabLayout.getTabCount()) {
            return;
        }
        try {
            LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
            // Same visibility test as the posted runnable in bindTitles, run on each scroll so
            // tabs revealed by scrolling get their one view record.
            for (int i = 0; i < ll.getChildCount(); i++) {
                View v = ll.getChildAt(i);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                if (location[0] <= tabLayoutWidth) {
                    JXTitle t = pagerAdapter.getTitles().get(i);
                    String visitedKey = "i" + t.getName();
                    if (!visitedTabs.containsKey(visitedKey)) {
                        StatRecord r = buildStatRecord(StatActionType.view, t, "顶部频道_item", t.getName());
                        SFHelper.addToDB(r);
                        visitedTabs.put(visitedKey, "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each loaded title to a tab label, a shared icon and a child fragment chosen by the
     * title's event type.
     */
    public static class ViewPagerAdapter extends NewBaseTabPagerAdapter {

        private final List<JXTitle> titles;

        /**
         * Held weakly so the adapter does not keep the Context alive; the icon builder uses
         * whatever get() returns at call time.
         */
        private WeakReference<Context> contextRef;

        public ViewPagerAdapter(FragmentManager fm, Context context, List<JXTitle> ttls) {
            super(fm);
            this.contextRef = new WeakReference<>(context);
            this.titles = ttls;
        }

        @Override
        public Drawable getPageImage(int position) {
            // Every tab gets the same normal and pressed icon pair, whatever its position.
            return createTabIcon(contextRef.get(), R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);
        }

        @Override
        public Drawable getPageBackground(int position) {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            JXTitle jxTitle = titles.get(position);
            return jxTitle.getName();
        }

        public List<JXTitle> getTitles() {
            return titles;
        }

        @Override
        public Fragment getItem(int position) {
            JXTitle jxTitle = titles.get(position);
            int typeId = jxTitle.getEventType();
            JXEventData adpData = jxTitle.getEventData();
            Bundle args = new Bundle();

            Fragment fragment;
            // Event type 0 with data gives a channel list page keyed by big tag type, and type 1
            // with data gives a web page for its URL. Anything else, including missing data, gives
            // an error page that holds the title as JSON.
            if (typeId == 0 && adpData != null) {
                fragment = new BookCityFragmentChild();
                args.putString("_big_tag_type_", adpData.getBigTagType());
            } else if (typeId == 1 && adpData != null) {
                fragment = new WebViewFragment();
                args.putString("_url_", adpData.getUrl());
            } else {
                fragment = new ErrorFragment();
                args.putString("_err_msg_", GsonUtil.getGson().toJson(jxTitle));
            }

            // Every page, error pages included, gets its position and the channel id and name.
            args.putInt("_pos_", position);
            args.putString("_channel_id_", jxTitle.getId());
            args.putString("_channel_name_", jxTitle.getName());

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        private static StateListDrawable createTabIcon(Context context, int resId, int pressedResId) {
            StateListDrawable drawable = new StateListDrawable();
            // A resource id of -1 means no drawable for that state.
            final Drawable normalDrawable = resId == -1 ? null : context.getResources().getDrawable(resId);
            final Drawable pressedDrawable = pressedResId == -1 ? null : context.getResources().getDrawable(pressedResId);
            // A StateListDrawable uses the first state that matches, so pressed and selected must
            // come before enabled, with the empty state set last as the catch-all.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            drawable.addState(new int[]{}, normalDrawable);
            return drawable;
        }
    }

}
