/*
 * Runs the VIP zone screen: a FamiliarRecyclerView of VIP cards topped by one header that depends
 * on the user's VIP state. onCreate attaches VipZoneCardAdapter and starts loadVipCards. That
 * task's onFinally starts loadMoreVipCards, and the second task's onFinally notifies the adapter
 * and closes the progress dialog the first one opened, so the two requests share one dialog.
 * onResume calls refreshHeader, which picks the open or not-open header from the stored VipInfo,
 * inflates each header at most once, and swaps it in only when the state changed. Header clicks go
 * through onClick to the category, privilege and purchase screens; queued card page views are
 * reported as events in onDestroy.
 */
package com.pelverix.activity;

import api.UmengConfigService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adapter.VipZoneCardAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipCard;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.VipCardListTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

public class VIPZoneActivity extends SupperActivity implements View.OnClickListener {
    /**
     * Static, so every instance and every addPageView caller share it; onDestroy reports its
     * entries and then sets it to null, and addPageView creates a new list when it finds null.
     */
    private static ArrayList<String> pageViewQueue = new ArrayList<>();

    @InjectView(R.id.act_vip_zone_list)
    private FamiliarRecyclerView zoneList;

    private VipZoneCardAdapter adapter;

    /**
     * avatarView, nameView and dateView are reassigned whenever one of the two headers is inflated
     * for the first time; refreshHeader writes the name, avatar and date text through them.
     */
    private CircleImageView avatarView;

    private TextView nameView;

    private TextView dateView;

    private View openHeader;

    private View privilegeView;

    private View bookLibView;

    private TextView goZoneView;

    /**
     * Set once the open header exists, so later refreshHeader calls reuse the same view and
     * listeners instead of inflating again.
     */
    private boolean openHeaderReady = false;


    private View noOpenHeader;

    private View noOpenButton;

    private View noOpenLookView;

    /**
     * Same guard for the not-open header; it also keeps benefitAdapter from being created and
     * filled more than once.
     */
    private boolean noOpenHeaderReady = false;

    private FamiliarRecyclerView benefitRecycler;

    private OpenVipActivity.OpenVipFooterAdapter benefitAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_zone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new VipZoneCardAdapter(this);
        zoneList.setAdapter(adapter);
        loadVipCards();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("VIP专区");
        ArrayList<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        // The action bar gets one clickable item built from getTopSearchView; its clicks arrive at
        // onActionBarClick.
        ActionBarMenu.ItemView searchView = new ActionBarMenu.ItemView(getTopSearchView());
        searchView.setClickable(true);
        itemViews.add(searchView);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    @Override
    protected void onGoBack() {
        finish();
    }

    @Override
    public void onActionBarClick(View v) {
        // After the base handling, an action bar click opens VIPZoneSearchActivity and logs
        // "VIP_Search"; the clicked view is not checked.
        super.onActionBarClick(v);
        startActivity(VIPZoneSearchActivity.createIntent(this));
        trackPage("VIP_Search");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a change to the stored VipInfo made while this screen was in
        // the background shows up when it returns.
        refreshHeader();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        if (benefitAdapter != null) {
            benefitAdapter.destroy();
        }

        // Each queued string becomes one "VIP_Card_PV" event carrying that string under the same
        // key; addPageView has already dropped duplicates.
        if (pageViewQueue != null && pageViewQueue.size() > 0) {
            for (String pv : pageViewQueue) {
                HashMap<String, String> map = new HashMap<>();
                map.put("VIP_Card_PV", pv);
                PlatformUtil.onEventWithMap(this, "VIP_Card_PV", map);
            }
        }
        pageViewQueue = null;
    }

    private void refreshHeader() {
        // vipFlag is 1 only when VipInfo exists and its free time is above zero; a null VipInfo
        // counts as not VIP.
        int vipFlag = 0;
        int headerCount = zoneList.getHeaderViewsCount();
        VipInfo vipInfo = AppPreferences.getVipInfo();
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            vipFlag = 1;
        }
        // When the header already on screen matches the current state, nothing is rebuilt, so
        // repeated resumes do not reset it.
        if (headerCount > 0) {
            View lastHeader = zoneList.getLastHeaderView();
            if ((lastHeader == openHeader && vipFlag == 1)
                    || (lastHeader == noOpenHeader && vipFlag == 0)) {
                return;
            }
        }

        View currHeader = null;

        if (vipFlag == 1) {
            inflateOpenHeader();
            // vipInfo is non-null here because vipFlag 1 requires it; the end time is read as
            // epoch milliseconds, formatted as year-month-day in the China locale, and followed by
            // the expiry suffix.
            String dateTip = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .format(new Date(vipInfo.getVipEndTime())) + " 到期";
            dateView.setText(dateTip);
            currHeader = openHeader;
        } else {
            inflateNoOpenHeader();
            dateView.setText("你还不是VIP哦");
            currHeader = noOpenHeader;
        }

        // With no stored user, the name and avatar keep whatever the header layout shows.
        User user = AppPreferences.getUser();
        if (user != null) {
            nameView.setText(user.getTempNickNameBy());
            ImageLoaderUtil.displayUserAvatar(user.getUserIconURL(), user, avatarView);
        }
        nameView.setTextColor(0xff353c46);
        dateView.setTextColor(0xff353c46);

        // The old header is removed only after the new one is filled in, and only when a header
        // was present; then the chosen header is added.
        if (headerCount > 0) {
            zoneList.removeHeaderViews();
        }

        zoneList.addHeaderView(currHeader);
    }


    private void inflateOpenHeader() {
        if (!openHeaderReady) {
            loadInflater();
            // Inflated with zoneList as the parent for layout parameters but not attached;
            // refreshHeader attaches it with addHeaderView.
            openHeader = inflater.inflate(R.layout.header_vip_zone_open, zoneList, false);
            avatarView = (CircleImageView) openHeader.findViewById(R.id.header_open_vip_icon);
            nameView = (TextView) openHeader.findViewById(R.id.header_open_vip_name);
            dateView = (TextView) openHeader.findViewById(R.id.header_open_vip_date);
            bookLibView = openHeader.findViewById(R.id.header_vip_zone_open_book_lib);
            privilegeView = openHeader.findViewById(R.id.header_vip_zone_open_privilege);
            goZoneView = (TextView) openHeader.findViewById(R.id.header_open_vip_go_zone);
            // In the open header the go-zone view becomes a visible renewal button; the not-open
            // header hides it and uses noOpenButton instead.
            goZoneView.setText("续订VIP");
            goZoneView.setVisibility(View.VISIBLE);
            goZoneView.setBackgroundResource(R.drawable.sl_vip_zone_open_btn);
            bookLibView.setOnClickListener(this);
            privilegeView.setOnClickListener(this);
            goZoneView.setOnClickListener(this);
            openHeaderReady = true;
        }
    }

    private void inflateNoOpenHeader() {
        if (!noOpenHeaderReady) {
            loadInflater();
            noOpenHeader = inflater.inflate(R.layout.header_vip_zone_no_open, zoneList, false);
            avatarView = (CircleImageView) noOpenHeader.findViewById(R.id.header_open_vip_icon);
            nameView = (TextView) noOpenHeader.findViewById(R.id.header_open_vip_name);
            dateView = (TextView) noOpenHeader.findViewById(R.id.header_open_vip_date);
            noOpenHeader.findViewById(R.id.header_open_vip_go_zone).setVisibility(View.GONE);
            noOpenButton = noOpenHeader.findViewById(R.id.header_vip_zone_no_open_btn);
            noOpenLookView = noOpenHeader.findViewById(R.id.header_vip_zone_no_open_look);
            benefitRecycler = (FamiliarRecyclerView) noOpenHeader.findViewById(R.id.header_vip_zone_no_open_recycler);
            // The benefits list is fixed: four items, each with an icon, title and description,
            // built once together with the header.
            benefitAdapter = new OpenVipActivity.OpenVipFooterAdapter(this);
            benefitAdapter.addItem(new OpenVipActivity.OpenVipFooterItem(R.drawable.footer_open_vip_free, "免费畅读", "VIP专区上万好书 在线免费阅读"), null);
            benefitAdapter.addItem(new OpenVipActivity.OpenVipFooterItem(R.drawable.footer_open_vip_identity, "尊贵身份", "点亮VIP身份标识 彰显尊贵身份"), null);
            benefitAdapter.addItem(new OpenVipActivity.OpenVipFooterItem(R.drawable.footer_open_vip_sale, "全场八折", "购买书籍享八折优惠 （除特价书）"), null);
            benefitAdapter.addItem(new OpenVipActivity.OpenVipFooterItem(R.drawable.footer_open_vip_repair, "免费补签", "每周可免费补签1天 周末抽奖不掉队"), null);
            benefitRecycler.setAdapter(benefitAdapter);
            // A tap on any benefit opens the same privilege detail page that onClick uses for
            // privilegeView, with a built-in address when UmengConfigService returns no URL info.
            benefitRecycler.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                    RespURLInfo respURLInfo = UmengConfigService.getUrlInfo();
                    String vipUrl = respURLInfo == null ? "https://d.bookzone.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable"
                            : respURLInfo.getVipDesc();
                    startActivity(BarHasSharedWebActivity.newIntent2(VIPZoneActivity.this, "VIP特权详情", vipUrl, false));
                    PlatformUtil.onEvent("VIP_Buy_Privilege_Clicked");
                }
            });
            noOpenButton.setOnClickListener((this));
            noOpenLookView.setOnClickListener(this);
            noOpenHeaderReady = true;
        }
    }

    /**
     * 加载VIP卡片
     */
    private void loadVipCards() {
        // First of two card requests; its onPreExecute opens the progress dialog, which stays up
        // until loadMoreVipCards finishes.
        new VipCardListTask(this, 0) {
            @Override
            protected void onSuccess(Object objects) throws Exception {
                List<VipCard> vipCards = (List<VipCard>) objects;
                handleCards(vipCards);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }


            protected void handleCards(List<VipCard> vipCards) throws Exception {
                super.onSuccess(vipCards);
                // Cards are appended in the order received, and a card with a null or empty book
                // list is skipped. The adapter is not notified here; loadMoreVipCards does that
                // once both batches are in.
                if (vipCards == null || vipCards.size() == 0) {
                } else {
                    for (VipCard vipCard : vipCards) {
                        if (vipCard.getBooks() == null || vipCard.getBooks().size() <= 0) {
                            continue;
                        }
                        adapter.addItem(vipCard, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Called from onFinally, so the second request starts whether the first succeeded
                // or failed; the view statistic built by buildStatRecord with page_self as target
                // is stored afterwards.
                loadMoreVipCards();
                // 记录页面访问统计
                SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name()));
            }

        }.execute();
    }

    /**
     * 加载其余VIP卡片
     */
    private void loadMoreVipCards() {

        new VipCardListTask(this, 2) {
            @Override
            protected void onSuccess(Object objects) throws Exception {
                List<VipCard> vipCards = (List<VipCard>) objects;
                handleCards(vipCards);
            }

            protected void handleCards(List<VipCard> vipCards) throws Exception {
                super.onSuccess(vipCards);

                if (vipCards == null || vipCards.size() == 0) {
                } else {
                    for (VipCard vipCard : vipCards) {
                        if (vipCard.getBooks() == null || vipCard.getBooks().size() <= 0) {
                            continue;
                        }
                        adapter.addItem(vipCard, null);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // One notification covers both batches, and the dialog closed here is the one the
                // first task opened.
                adapter.notifyDataSetChanged();
                closeProgressDialog();
            }

        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity; the not-open header's look link and the open header's
        // book library lead to the same category screen.
        if (view == bookLibView || view == noOpenLookView) {
            startActivity(VipClassifyDetailActivity.newIntent(this));
            trackPage("VIP_Category");
        } else if (view == privilegeView) {
            // Falls back to a built-in page address when no URL info is configured.
            RespURLInfo respURLInfo = UmengConfigService.getUrlInfo();
            String vipUrl = respURLInfo == null ? "https://d.bookzone.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable"
                    : respURLInfo.getVipDesc();

            startActivity(BarHasSharedWebActivity.newIntent2(this, "VIP特权详情", vipUrl, false));
            trackPage("VIP_Privilege");
        } else if (view == goZoneView || view == noOpenButton) {
            startActivity(OpenVipActivity.createIntent(this, "VIP专区"));
            // The same event name is logged with a renewal label for goZoneView and an opening
            // label for noOpenButton.
            if (view == goZoneView) {
                umengClickTj("VIP_Buy_Clicked", "续期VIP");
            } else {
                umengClickTj("VIP_Buy_Clicked", "开通VIP");
            }
        }
    }

    /**
     * Moves the last card whose hobby id matches the stored tag to the front, changing the list in
     * place. Example: cards with hobby ids [1, 2, 22] and stored tag 22 become [22, 1, 2]. A null
     * list, a one-card list or no match returns the list as given.
     */
    private List<VipCard> moveHobbyCardFirst(List<VipCard> vipCards) {
        if (vipCards == null || vipCards.size() == 1) {
            return vipCards;
        }

        int hobbyId = AppPreferences.getHobbyLastSendTagId();

        VipCard hobbyCard = null;
        for (VipCard vipCard : vipCards) {
            if (vipCard.getHobbyIdByName() == hobbyId) {
                hobbyCard = vipCard;
            }
        }

        if (hobbyCard == null) {
            return vipCards;
        }

        vipCards.remove(hobbyCard);
        vipCards.add(0, hobbyCard);

        return vipCards;
    }

    private void trackPage(String key) {
        PlatformUtil.onEvent(this, key);
    }

    /**
     * Static so callers can record a card view without an instance; each string is kept at most
     * once until onDestroy reports the queue.
     */
    public static void addPageView(String pv) {
        if (pageViewQueue == null) {
            pageViewQueue = new ArrayList<>();
        }
        if (!pageViewQueue.contains(pv)) {
            pageViewQueue.add(pv);
        }
    }

    /**
     * Every record uses vip_zhu_ye as its page and this screen's parent page; the caller supplies
     * the action and the target module name.
     */
    public StatRecord buildStatRecord(StatActionType statActionType, String modulesName) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.vip_zhu_ye.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(statActionType.name());
        statRecord.setTarget(modulesName);
        return statRecord;
    }
}
