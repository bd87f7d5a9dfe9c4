/*
 * Builds the user-centre screen: a ListView whose header shows the stored user's name, avatar over
 * a blurred background, gold, coupon and VIP counts, and whose rows are a fixed menu that opens
 * other activities. onViewCreated creates one shared click listener, inflates the header, fills
 * the menu and starts loadUser. The UserLoadTask's onFinally redraws the header from
 * AppPreferences and then chains refreshUserById and loadGoldBeans. onResume and executeEvent run
 * the load again, and checkUnreadMessages turns the red dot on the message-centre row on or off.
 * The flags loading, refreshing and unreadChecking stop overlapping requests.
 */
package com.pelverix.fragment;

import api.ApiClient;
import api.UmengConfigService;

import app.message.MessageListTask;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubMyCommentActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.activity.MyAccountActivity;
import com.pelverix.activity.MyGoldBeansActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.UserExperienceActivityNew;
import com.pelverix.activity.UserNotesListActivity;
import com.pelverix.activity.UserOwnBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.UserCenterAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.MsgItem;
import com.pelverix.model.TaskItemExtraInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.model.UserCenterItem.Item_Type;
import com.pelverix.model.UserFrom;
import com.pelverix.model.VipInfo;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.GoldBeanInfoTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.ReadProgressSyncTask;
import com.pelverix.task.UserLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BitmapBlur;
import com.pelverix.util.PlatformUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class UserCenterFragment extends SuperFragment implements View.OnClickListener
{
    /**
     * Hands out the menu item ids starting at 100. The constants below take them in declaration
     * order when the class initialises, so itemIdMsgCenter is 100, itemIdBookList 101, itemIdVip
     * 102 and so on. Reordering the declarations changes the numbers but not the routing, because
     * buildMenuItems and onItemClick both refer to the constants and never to the raw values.
     */
    private static final AtomicInteger itemIdSeq = new AtomicInteger(100);

    private static final int itemIdMsgCenter = itemIdSeq.getAndIncrement();

    private static final int itemIdBookList = itemIdSeq.getAndIncrement();

    /**
     * Public, unlike the other ids, so that other classes can compare against the VIP row's id.
     */
    public static final int itemIdVip = itemIdSeq.getAndIncrement();

    private static final int itemIdSetting = itemIdSeq.getAndIncrement();

    private static final int itemIdHelp = itemIdSeq.getAndIncrement();

    private static final int itemIdCloudShelf = itemIdSeq.getAndIncrement();

    private static final int itemIdComment = itemIdSeq.getAndIncrement();

    private static final int itemIdNotes = itemIdSeq.getAndIncrement();

    private static final int itemIdCollect = itemIdSeq.getAndIncrement();

    private static final int itemIdExperience = itemIdSeq.getAndIncrement();

    private static final int itemIdWishList = itemIdSeq.getAndIncrement();

    /**
     * Injected from the fragment layout before onViewCreated runs; both the header and the menu
     * adapter are attached to it.
     */
    @InjectView(R.id.fg_user_center_list_view)
    ListView listView;

    /**
     * 用戶頭像視圖
     */
    CircleImageView headImageView;

    /**
     * 用戶名稱
     */
    TextView userNameView;

    /**
     * 存放用戶數據的布局
     */
    View headerView;

    /**
     * 用戶金幣數量
     */
    TextView goldNumView;

    /**
     * 優惠券數量
     */
    TextView couponNumView;

    /**
     * VIP天數
     */
    TextView vipNumView;

    /**
     * 提示語顯示視圖
     */
    TextView tipsView;

    /**
     * 充值視圖
     */
    View rechargeView;

    /**
     * 我的賬戶視圖
     */
    View accountView, accountCoinView, accountCouponView, accountVipView;

    /**
     * Back arrow in the header; clicking it closes the host MainActivity's menu.
     */
    View backView;

    /**
     * 臨時用戶的布局
     */
    View tempUserLayout, tempUserLoginView;

    /**
     * 頭部背景布局
     */
    View headLayout;

    /**
     * 用戶VIP標記
     */
    ImageView headFlagView;

    /**
     * Header area registered with the click listener; the listener's branch for it does nothing.
     */
    View pupilLayout;

    /**
     * 金豆
     */
    TextView goldBeanView;

    /**
     * 提现
     */
    View withdrawalsView;

    /**
     * Static, so one flag is shared by every instance of this fragment: while a coin sync is
     * running, refreshUserById returns at once in any instance. The sync task's onFinally clears
     * it.
     */
    private static volatile boolean refreshing = false;

    /**
     * The two login request codes decide what onActivityResult records. requestCodeLoginDone comes
     * from the banner's login button and also logs "Person_Login_Done". requestCodeLogin comes
     * from tapping the name or avatar when no user is stored.
     */
    private final int requestCodeLogin = 0x01;

    private final int requestCodeLoginDone = 0x02;

    UserCenterAdapter adapter = null;

    /**
     * One listener instance serves both the header views and the list rows; it reaches the
     * fragment only through a weak reference.
     */
    UserCenterClickListener clickListener = null;


    public UserCenterFragment()
    {

    }

    /**
     * Layout that the base fragment inflates; it must contain fg_user_center_list_view for the
     * injected listView.
     */
    @Override
    protected int getContentView()
    {
        return R.layout.fg_user_center;
    }

    @Override
    public String getTabTag()
    {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The listener must exist before initHeaderView, which registers it on every header view;
        // built later, those views would be given null. The header is also added before
        // setAdapter, because adding a list header after setAdapter is not allowed on older
        // Android releases.
        clickListener = new UserCenterClickListener(UserCenterFragment.this);
        listView.setOnItemClickListener(clickListener);
        adapter = new UserCenterAdapter(getActivity());
        initHeaderView();
        listView.setAdapter(adapter);
        buildMenuItems();
        loadUser(false, true);
        // headHeight is the pixel height that setHeadBitmap crops the blurred background to. For
        // example, 145dp on a density-3.0 screen gives about 435 px. It is computed only while
        // still 0, so a recreated view keeps the earlier value.
        if (headHeight == 0)
        {
            headHeight = ScreenUtil.dip2px(getActivity(), 145.0F);
        }
    }

    // 状态栏高度，取不到时返回0
    protected int getStatusBarHeight()
    {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, which is why the method falls back to 0.
        int resId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resId != 0)
        {
            return getResources().getDimensionPixelOffset(resId);
        }
        return 0;
    }

    private void initHeaderView()
    {
        // Inflated with a null parent, so the root has no layout params yet; the code further down
        // supplies them.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_center_header, null);
        headLayout = headerView.findViewById(R.id.fg_user_center_user_head_layout);
        // Pads the inner header layout by the status-bar height, so that its content starts below
        // the status bar.
        headerView.findViewById(R.id.fg_user_center_user_head_layout_child)
                .setPadding(0, getStatusBarHeight(), 0, 0);
        headFlagView = (ImageView) headerView.findViewById(R.id.fg_usre_center_head_flag_iv);
        tempUserLayout = headerView
                .findViewById(R.id.layout_user_center_header_tmp_user);
        tempUserLoginView = headerView
                .findViewById(R.id.layout_user_center_header_tmp_user_login);
        tempUserLoginView.setOnClickListener(clickListener);
        // Sets the banner's first visibility from the last stored user, before any network load;
        // updateUserViews applies the same rule again after each load.
        User lastLogin = AppPreferences.getUser();
        if (lastLogin == null || lastLogin.isTempUser())
        {
            tempUserLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tempUserLayout.setVisibility(View.GONE);
        }
        headerView.setOnClickListener(clickListener);
        // Tip text comes from the stored remote config. When it is empty, the text from the layout
        // stays. executeEvent updates it again on EVENT_CONFIG_UPDATED.
        String tipsText = AppPreferences.getUmengConfig().getA9();
        tipsView = (TextView) headerView.findViewById(R.id.fg_usre_center_head_view_tips_view);
        if (StringUtil.isNotEmpty(tipsText))
        {
            tipsView.setText(tipsText);
        }
        pupilLayout = headerView.findViewById(R.id.fg_user_center_head_view_pupil_layout);
        pupilLayout.setOnClickListener(clickListener);

        goldBeanView = (TextView) headerView.findViewById(R.id.fg_usre_center_my_gold_bean_head_view);
        goldBeanView.setOnClickListener(clickListener);

        withdrawalsView = headerView.findViewById(R.id.fg_usre_center_head_view_withdrawals);
        withdrawalsView.setOnClickListener(clickListener);

        rechargeView = headerView.findViewById(R.id.fg_usre_center_head_view_recharge);
        rechargeView.setOnClickListener(clickListener);
        backView = headerView.findViewById(R.id.fg_user_center_user_back_iv);
        backView.setOnClickListener(clickListener);
        accountView = headerView.findViewById(R.id.fg_usre_center_head_view_account_layout);
        accountView.setOnClickListener(clickListener);
        accountCoinView = headerView.findViewById(R.id.fg_usre_center_head_view_account_coin_layout);
        accountCoinView.setOnClickListener(clickListener);
        accountCouponView = headerView.findViewById(R.id.fg_usre_center_head_view_account_coupon_layout);
        accountCouponView.setOnClickListener(clickListener);
        accountVipView = headerView.findViewById(R.id.fg_usre_center_head_view_account_vip_layout);
        accountVipView.setOnClickListener(clickListener);
        goldNumView = (TextView) headerView.findViewById(R.id.item_user_center_gold_num_tv);
        couponNumView = (TextView) headerView.findViewById(R.id.item_user_center_coupon_tv);
        vipNumView = (TextView) headerView.findViewById(R.id.item_user_center_vip_tv);
        // A ListView header needs AbsListView.LayoutParams. Forcing WRAP_CONTENT height lets the
        // header grow to fit its content.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (lp == null)
        {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        headerView.setLayoutParams(lp);
        headImageView = (CircleImageView) headerView.findViewById(R.id.fg_usre_center_head_view);
        userNameView = (TextView) headerView.findViewById(R.id.fg_usre_center_user_name);
        headImageView.setOnClickListener(clickListener);
        userNameView.setOnClickListener(clickListener);
        // The header takes list position 0, which is why onItemClick subtracts getHeaderViewsCount
        // before it indexes the adapter.
        listView.addHeaderView(headerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from one of the two login requests reloads the user; a
        // cancelled login leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK && (requestCode == requestCodeLogin || requestCode == requestCodeLoginDone))
        {
            if (requestCode == requestCodeLoginDone)
            {
                PlatformUtil.onEvent("Person_Login_Done");
            }
            // Passes isLoggedIn as true, as onViewCreated does. onResume and the refresh events
            // pass false, which skips the read-progress sync in onUserLoaded.
            loadUser(false, true);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the bitmaps from the views before recycling cachedBitmap, so that no view draws
        // a recycled bitmap. Clearing loadedIconUrl makes loadUserIcon fetch the avatar again when
        // the view is rebuilt.
        headImageView.setImageBitmap(null);
        headLayout.setBackgroundDrawable(null);
        loadedIconUrl = null;
        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * True while a UserLoadTask is in flight; the task's onFinally resets it.
     */
    private final AtomicBoolean loading = new AtomicBoolean();

    /**
     * Returns when the fragment is detached. A non-forced call also returns while a load is
     * running. For example, onResume calling loadUser(false, false) during the first load from
     * onViewCreated is dropped, while EVENT_FORCE_REFRESH_USER passes true and starts a second
     * task anyway. isForce is also handed to UserLoadTask, and isLoggedIn goes to it through
     * setLoggedIn.
     */
    private void loadUser(final boolean isForce, boolean isLoggedIn)
    {
        if (getActivity() == null)
        {
            return;
        }
        if (!isForce && loading.get())
        {
            return;
        }
        loading.set(true);
        UserLoadTask userLoadTask = new UserLoadTask(getActivity(), isForce)
        {
            @Override
            protected void onSuccess(User t) throws Exception
            {
                onUserLoaded(t);
            }

            // Runs the base success handling first. A user that came from the server
            // (UserFrom.Server) is recorded as a login stat for this page. The read-progress sync
            // runs only for a non-null, non-temporary user on a load flagged as logged in.
            protected void onUserLoaded(User user) throws Exception
            {
                super.onSuccess(user);
                if (getUserFrom() != null && getUserFrom() == UserFrom.Server)
                {
                    recordLoginStat(user, StatPageType.ge_ren_zhong_xin, null, getLoginTypeText(getLoadingUserId(), user));
                }
                if (user != null && isLoggedIn() && !user.isTempUser())
                {//对于临时用户不进行同步
                    syncUserData(false);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // onFinally runs whether the load succeeded or failed. It reads the user back from
                // AppPreferences instead of using the task result. When a stored user exists, it
                // chains the coin sync and the gold-bean fetch; with no stored user, the header
                // shows the signed-out state.
                loading.set(false);
                UserCenterFragment.this.closeProgressDialog();
                User user = AppPreferences.getUser();
                updateUserViews(user);
                if (user != null)
                {
                    refreshUserById(user.getUserID());
                    loadGoldBeans();
                }
            }

        };
        userLoadTask.setLoggedIn(isLoggedIn);
        userLoadTask.execute();
    }

    /**
     * Start time in milliseconds of the last coin sync; together with refreshing it throttles
     * refreshUserById.
     */
    private volatile long lastRefreshTime = 0L;

    private void refreshUserById(String userId)
    {
        if (getActivity() == null)
            return;

        if (refreshing)
        {
            return;
        }
        // Drops any call made within 2000 ms of the last start. For example, with the last start
        // at 10000, a call at 11500 gives 1500 < 2000 and returns, while a call at 12100 gives
        // 2100, proceeds and records 12100. Because loadUser's onFinally calls this after every
        // load, a burst of resumes or events inside two seconds causes only one sync.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime < 2000)
        {
            return;
        }

        // Both guards are set before execute, so a repeated call made while the task starts finds
        // them already in place.
        refreshing = true;
        lastRefreshTime = currentTime;

        new UserCoinSyncTask(getActivity(), userId)
        {
            @Override
            protected void onSuccess(User t) throws Exception
            {
                onUserLoaded(t);
            }

            protected void onUserLoaded(User user) throws Exception
            {
                // Refreshes the counts from the synced user. A null result makes updateUserViews
                // fall back to the stored user.
                updateUserViews(user);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                refreshing = false;
            }
        }.execute();
    }

    /**
     * Fetches the gold-bean balance and writes it into the header button's label; a null result
     * leaves the previous label. The %d format needs getBean to return an integral value,
     * otherwise String.format throws.
     */
    private void loadGoldBeans()
    {
        new GoldBeanInfoTask(getActivity())
        {
            @Override
            protected void onSuccess(GoldBeanInfo t) throws Exception
            {
                showGoldBeanInfo(t);
            }

            protected void showGoldBeanInfo(GoldBeanInfo goldBeanInfo) throws Exception
            {
                super.onSuccess(goldBeanInfo);
                if (goldBeanInfo != null)
                {
                    goldBeanView.setText(String.format("我的金豆（%d）", goldBeanInfo.getBean()));
                }
            }
        }.execute();
    }

    /**
     * Id of the user shown last, kept to detect a switch of account.
     */
    private String lastUserId = null;

    /**
     * A null argument falls back to the stored user. There are three outcomes: with no user, a
     * "tap to log in" label, zero counts and the default avatar; with a user who has no icon URL,
     * the default avatar; otherwise loadUserIcon.
     */
    private void updateUserViews(User user)
    {
        if (user == null)
        {
            user = AppPreferences.getUser();
        }

        if (user == null || user.isTempUser())
        {
            tempUserLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tempUserLayout.setVisibility(View.GONE);
        }

        if (user == null)
        {
            userNameView.setText("点击登录");
            goldNumView.setText("0");
            couponNumView.setText("0");
            vipNumView.setText("0");
            loadedIconUrl = null;

            // With a null user, applyDefaultIcon always sets the default drawable and returns
            // true, so the header background becomes a blur of the default image.
            if (applyDefaultIcon(null, headImageView))
            {
                setHeadBitmap(null);
            }
            return;
        }
        {
            // Tints the VIP flag with one of two colours, depending on whether the stored VIP free
            // time is positive.
            VipInfo vipInfo = AppPreferences.getVipInfo();
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0)
            {
                headFlagView.setColorFilter(-682183);
            }
            else
            {
                headFlagView.setColorFilter(-3026479);
            }
        }

        // The cast drops any fraction, so a gold amount of 12.9 is shown as "12".
        String goldString = "" + (int) user.getAndroidGoldNum();

        goldNumView.setText(goldString);
        couponNumView.setText(user.getCoupon() + "");
        // VIP days come from the stored VipInfo, not from the user object, and are 0 when none is
        // stored.
        vipNumView.setText(getVipFreeTime() + "");

        String tempNickName = user.getTempNickNameBy();

        // getTempNickNameBy must return non-null here; trim removes the spaces around the name.
        userNameView.setText(tempNickName.trim());
        boolean changedUser = false;
        // Counts as a switch only when an earlier id exists and differs ignoring case. The first
        // display, with lastUserId null, does not count, and "abc" followed by "ABC" is treated as
        // the same user. On a switch the menu rows are redrawn.
        if (StringUtil.isNotEmpty(lastUserId) && !lastUserId.equalsIgnoreCase(user.getUserID()))
        {
            changedUser = true;
        }

        if (changedUser)
        {
            adapter.notifyDataSetChanged();
        }

        lastUserId = user.getUserID();

        if (StringUtil.isEmpty(user.getUserIconURL()))
        {
            // Clears the avatar and loadedIconUrl, so that a later user who has an icon is fetched
            // again.
            headImageView.setImageBitmap(null);
            loadedIconUrl = null;
            // 加载默认头像

            if (applyDefaultIcon(user, headImageView))
            {
                setHeadBitmap(null);
            }
            return;
        }

        loadUserIcon(user);
    }

    private long getVipFreeTime()
    {
        VipInfo vipInfo = AppPreferences.getVipInfo();
        return vipInfo != null ? vipInfo.getVipFreeTime() : 0;
    }

    /**
     * URL of the avatar now shown, taken from the task's getUrl(). It is set only when a non-null
     * bitmap arrives, so a failed load is tried again on the next update.
     */
    private String loadedIconUrl;

    /**
     * Tag buffer handed to MainActivity.loadUserIcon on every call.
     */
    private final StringBuffer iconLoadTag = new StringBuffer("");

    /**
     * Returns after applying the default avatar when the user has no icon URL. Otherwise the URL
     * is rewritten for the CDN, and its MD5 names the cache file, so each distinct URL gets its
     * own "user_…jpgx" entry in the image cache directory.
     */
    private void loadUserIcon(User user)
    {
        if (user == null)
            return;
        // 加载默认头像
        if (applyDefaultIcon(user, headImageView))
        {
            setHeadBitmap(null);
            return;
        }

        String iconUrl = user.getUserIconURL();

        if (!StringUtil.isNotEmpty(iconUrl))
        {
            return;
        }

        iconUrl = ApiClient.appendUrlForCDN(iconUrl);
        final String fileName = "user_" + MD5Util.toMd5(iconUrl) + ".jpgx";
        final String filePath = PathUtil.getImageCacheDir() + fileName;

        // loadedIconUrl holds the URL handed to the task, which is the rewritten form built here,
        // so an avatar already shown is not loaded again.
        if (iconUrl.equals(loadedIconUrl))
        {
            return;
        }

        new ImageLoadTask(getActivity(), iconUrl, filePath)
        {
            @Override
            protected void onSuccess(Bitmap t) throws Exception
            {
                super.onSuccess(t);
                // Passes the result even when it is null; null makes setHeadBitmap blur the
                // default image.
                setHeadBitmap(t);
                if (t != null)
                {
                    loadedIconUrl = getUrl();
                }
            }


            @Override
            protected void onException(Exception ex) throws RuntimeException
            {
                // On failure the header background falls back to the blurred default image.
                setHeadBitmap(null);
            }

        }.execute();
        // When the host is MainActivity, the same avatar view is also passed to the activity's own
        // loader.
        if (getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).loadUserIcon(headImageView, iconLoadTag);
        }
    }

    /**
     * 同步用戶數據
     *
     * @param isOpened true 时显示同步进度框
     */
    private void syncUserData(final boolean isOpened)
    {
        if (isOpened)
        {
            showProgressDialog("同步中...");
        }
        new ReadProgressSyncTask(getActivity())
        {
            @Override
            protected void onSuccess(List<UpdateProgressParam> t) throws Exception
            {
                onSyncDone(t);
            }

            @Override
            protected boolean isOpened()
            {
                return false;
            }

            protected void onSyncDone(List<UpdateProgressParam> progressParams) throws Exception
            {

            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                UserCenterFragment.this.closeProgressDialog();
            }

        }.execute();
    }

    /**
     * Runs CheckLoginTask and starts the intent only from its success callback, so when the check
     * fails nothing is started here.
     */
    private void startActivityAfterSync(final Intent intent)
    {
        new CheckLoginTask(getActivity())
        {
            @Override
            protected void onSuccess(Void t) throws Exception
            {
                onCheckPassed(t);
            }

            protected void onCheckPassed(Void n) throws Exception
            {
                super.onSuccess(n);
                UserCenterFragment.this.startActivity(intent);
            }
        }.execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // firstLoad stays true until checkUnreadMessages first finds an unhandled message, so the
        // server check repeats on every resume until then.
        if (firstLoad)
        {
            checkUnreadMessages();
        }
        // When the stored flag says there is no message, the dot on the message-centre row is
        // cleared at once, without waiting for the server. The cast assumes each adapter item
        // carries a UserCenterItem whose extra is the TaskItemExtraInfo set in buildMenuItems.
        if (!AppPreferences.hasMessageForUserCenter())
        {
            List<AdapterItem2> adapterItem2List = adapter.getItems();
            for (AdapterItem2 adapterItem2 : adapterItem2List)
            {
                UserCenterItem userCenterItem = (UserCenterItem) adapterItem2.getData();
                if (userCenterItem.getItemId() == itemIdMsgCenter)
                {
                    TaskItemExtraInfo taskItemExtraInfo = (TaskItemExtraInfo) userCenterItem.getExtra();
                    taskItemExtraInfo.setShowReadPoint(false);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // A non-forced reload on every resume; it is dropped while another load is running.
        loadUser(false, false);
    }

    /**
     * Cleared the first time unread messages are found, which also limits the avatar-shake flag to
     * once per fragment instance.
     */
    private boolean firstLoad = true;

    /**
     * Stops parallel unread checks; the task's onFinally clears it.
     */
    private volatile boolean unreadChecking = false;

    private void checkUnreadMessages()
    {
        if (unreadChecking)
            return;
        unreadChecking = true;
        new MessageListTask(getActivity())
        {
            @Override
            protected void onSuccess(List<MsgItem> t) throws Exception
            {
                onMessagesLoaded(t);
            }

            protected void onMessagesLoaded(List<MsgItem> messages) throws Exception
            {
                super.onSuccess(messages);
                // A null or empty list returns early, so the dot, the stored flag and the
                // broadcast are all left unchanged.
                if (messages == null || messages.size() == 0)
                {
                    return;
                }
                // Counts the unhandled messages as the total minus those MessageListTask marks
                // handled. For example, 5 messages with 2 handled give 3, so the dot is shown and
                // the event carries 3.
                int undone = messages.size();
                for (MsgItem item : messages)
                {
                    if (MessageListTask.isHanded(item.getId()))
                    {
                        undone--;
                    }
                }
                List<AdapterItem2> adapterItem2List = adapter.getItems();
                for (AdapterItem2 adapterItem2 : adapterItem2List)
                {
                    UserCenterItem userCenterItem = (UserCenterItem) adapterItem2.getData();
                    if (userCenterItem.getItemId() == itemIdMsgCenter)
                    {
                        TaskItemExtraInfo taskItemExtraInfo = (TaskItemExtraInfo) userCenterItem.getExtra();
                        if (undone == 0)
                        {
                            taskItemExtraInfo.setShowReadPoint(false);
                        }
                        else
                        {
                            taskItemExtraInfo.setShowReadPoint(true);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // 广播未读消息数
                BaseEvent event = new BaseEvent(Location.any, SettingService.EVENT_UNREAD_MESSAGE_COUNT);
                event.setData(undone);
                if (undone > 0)
                {
                    // The avatar-shake flag is set only on the first unread result; the
                    // user-centre message flag follows every result.
                    if (firstLoad)
                    {
                        AppPreferences.setShakeUserIcon(true);
                        firstLoad = false;
                    }
                    AppPreferences.setHasMessageForUserCenter(true);
                }
                else
                {
                    AppPreferences.setHasMessageForUserCenter(false);
                }
                UserCenterFragment.this.sendEvent(event);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                unreadChecking = false;
            }

        }.execute();
    }

    /**
     * Sets the default drawable and returns true when there is no user or the icon URL is empty.
     * Otherwise it returns false and leaves the image untouched. Callers use true to rebuild the
     * blurred background from the default image.
     */
    public static boolean applyDefaultIcon(User user, ImageView imageView)
    {
        boolean isDefaultIcon = true;
        if (user == null || StringUtil.isEmpty(user.getUserIconURL()))
        {
            imageView.setImageResource(R.drawable.ic_user_default);
        }
        else
        {
            isDefaultIcon = false;
        }
        return isDefaultIcon;
    }

    /**
     * Static, with a WeakReference to the fragment, so the listener does not keep the fragment
     * alive. getHostActivity dereferences the reference directly, so callers check for a null
     * fragment first.
     */
    private static class UserCenterClickListener implements View.OnClickListener, AdapterView.OnItemClickListener
    {
        WeakReference<UserCenterFragment> fragmentRef = null;

        private Activity getHostActivity()
        {
            return fragmentRef.get().getActivity();
        }

        public UserCenterClickListener(UserCenterFragment fragment)
        {
            fragmentRef = new WeakReference<UserCenterFragment>(fragment);
        }

        @Override
        public void onClick(View v)
        {
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment == null)
            {
                return;
            }
            // The first group handles the login banner, the back arrow and the pupil area.
            // Independent checks follow for gold beans and withdrawals, then an else-if group from
            // recharge down to the name and avatar. Each handler compares against a different
            // header view field.
            if (v == fragment.tempUserLoginView)
            {// 登录按钮
                fragment.startActivityForResult(
                        LoginActivityNew.createIntent(
                                fragment.getActivity()), fragment.requestCodeLoginDone);
                PlatformUtil.onEvent("Person_Login");
            }
            else if (v == fragment.backView)
            {
                if (fragment.getActivity() instanceof MainActivity)
                {
                    ((MainActivity) fragment.getActivity()).closeMenu();
                }

            }
            else if (fragment.pupilLayout == v)
            {
            }
            if (fragment.goldBeanView == v)
            {
                // 金豆
                fragment.startActivity(MyGoldBeansActivity.createIntentFrom(getHostActivity(), "个人中心"));
            }
            if (fragment.withdrawalsView == v)
            {
                // 金豆提现
            }
            if (fragment.rechargeView == v)
            {
                PlatformUtil.onEvent(getHostActivity(), "Person_Recharge");
                // When startPayActivity returns false, the fallback opens R1Activity with "个人中心"
                // as the source.
                if (!PlatformUtil.startPayActivity(getHostActivity()))
                    fragment.startActivity(R1Activity.createIntent(getHostActivity(), "个人中心"));
            }
            else if (v == fragment.accountCoinView)
            {// 我的金币或金币数量
                PlatformUtil.onEventWithParam("Person_Balance", "金币");
                if (!PlatformUtil.startPayActivity(getHostActivity()))
                    fragment.startActivity(R1Activity.createIntent(getHostActivity(), "个人中心"));
            }
            else if (v == fragment.accountCouponView)
            {// 我的代金券或代金券数量
                PlatformUtil.onEventWithParam("Person_Balance", "代金券");
                fragment.startActivity(MyVouchersActivity.createIntent(getHostActivity()));
            }
            else if (v == fragment.accountVipView)
            {// vip天数
                PlatformUtil.onEventWithParam("Person_Balance", "VIP天数");
                fragment.startActivity(OpenVipActivity.createIntent(getHostActivity(), "个人中心-1"));
            }
            else if (v == fragment.headerView)
            {
            }
            else if (v == fragment.accountView)
            {// 我的账户
                fragment.startActivity(MyAccountActivity.createIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_Account");
            }
            else
            {
                // With no stored user, the name or avatar starts login with requestCodeLogin, and
                // a successful result reloads the user. Otherwise it opens the user's home page.
                if (v == fragment.userNameView || v == fragment.headImageView)
                {
                    if (AppPreferences.getUser() == null)
                    {
                        fragment.startActivityForResult(
                                LoginActivityNew.createIntent(
                                        getHostActivity()), fragment.requestCodeLogin);
                    }
                    else
                    {
                        User user = AppPreferences.getUser();
                        String userID = user == null ? "" : user.getUserID();
                        fragment.startActivity(PersonHomePageActivityNew.createIntent(getHostActivity(), userID));
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            // Converts the list position to an adapter index. With one header, the first menu row
            // arrives as 1 and becomes 0, and a tap on the header becomes -1 and returns. The
            // upper bound also rejects any row past the adapter's items.
            position -= fragment.listView.getHeaderViewsCount();
            if (position < 0 || position >= fragment.adapter.getCount())
            {
                return;
            }
            AdapterItem2 item = fragment.adapter.getAdapterItem(position);
            UserCenterItem userCenterItem = (UserCenterItem) item.getData();

            // The comment row is matched by id before the separator check.
            if (userCenterItem.getItemId() == itemIdComment)
            {// 我的书评
                PlatformUtil.onEvent("Person_Comment");
                fragment.startActivity(BookClubMyCommentActivity.newIntent(getHostActivity()));
                return;
            }

            // Separator rows ignore taps.
            if (userCenterItem.getItemType() == UserCenterItem.Item_Type.empty_line
                    || userCenterItem.getItemType() == UserCenterItem.Item_Type.empty_line_max)
            {
                return;
            }
            else if (userCenterItem.getItemId() == itemIdBookList)
            {// 书单
                fragment.startActivityAfterSync(UserOwnBookListActivity.newIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_Booklist");
                return;
            }
            else if (userCenterItem.getItemId() == itemIdCloudShelf)
            {// 我的云书架
                // The cloud shelf opens, and its stat is logged, only after CheckLoginTask
                // succeeds.
                new CheckLoginTask(getHostActivity())
                {
                    @Override
                    protected void onSuccess(Void t) throws Exception
                    {
                        onCheckPassed(t);
                    }

                    protected void onCheckPassed(Void n) throws Exception
                    {
                        super.onSuccess(n);
                        fragmentRef.get().startActivity(UserCloudBookShelfCategoryActivity.newIntent(getHostActivity()));
                        PlatformUtil.onEvent(getHostActivity(), "Person_Cloud");
                    }
                }.execute();
            }
            else if (userCenterItem.getItemId() == itemIdSetting)
            {// 设置
                fragment.startActivity(SettingActivity.createIntent(getHostActivity()));
                PlatformUtil.onEvent("Setting_PV");
            }
            else if (userCenterItem.getItemId() == itemIdHelp)
            {// 帮助与反馈
                // Starts from a fixed help URL. For any client type other than 25, it is replaced
                // by the help URL from the remote config when that is available.
                PlatformUtil.onEvent("Person_Help");
                String url = "https://act.bookapp.example/qa?hostsdk=unshareable";
                if (SettingService.getClientType() != 25)
                {
                    RespURLInfo info = UmengConfigService.getUrlInfo();
                    if (info != null)
                    {
                        url = info.getHelpUrl();
                    }
                }
                fragment.startActivity(WebViewActivity.newIntent(
                        getHostActivity(), "帮助与反馈", url, false));
            }
            else if (userCenterItem.getItemId() == itemIdVip)
            {// VIP专区
                fragment.startActivity(VIPZoneActivity.createIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_VIP");
            }
            else if (userCenterItem.getItemId() == itemIdWishList)
            {// 心愿书单
                // The row's title picks the target: "心愿书单" opens a book detail page for a fixed
                // book id, and "活动测试" opens a web page. Any other title does nothing.
                String title = userCenterItem.getTitle();
                if ("心愿书单".equals(title))
                {
                    Book book = new Book();
                    book.setBookID("01dd97f3b3154e37a7cdec978ba1a6ea");
                    fragment.startActivity(
                            BookDetailsActivity.newIntentFromSource(getHostActivity(), book,
                                    UserCenterFragment.class.getSimpleName()));
                }
                else if ("活动测试".equals(title))
                {
                    fragment.startActivity(BarHasSharedWebActivity.newIntent2(
                            getHostActivity(), title,
                            "https://m.bookreader.example/webapp/page/test.html",
                            false));
                }
            }
            else if (userCenterItem.getItemId() == itemIdNotes)
            {// 我的笔记
                fragment.startActivity(UserNotesListActivity.newIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_Note");
            }
            else if (userCenterItem.getItemId() == itemIdCollect)
            {// 收藏
                fragment.startActivityAfterSync(BookListActivity.createFavoritesIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_Collect");
            }
            else if (userCenterItem.getItemId() == itemIdExperience)
            {// 体验
                // The experience page opens, and its stat is logged, only after CheckLoginTask
                // succeeds.
                new CheckLoginTask(getHostActivity())
                {
                    @Override
                    protected void onSuccess(Void t) throws Exception
                    {
                        onCheckPassed(t);
                    }

                    protected void onCheckPassed(Void n) throws Exception
                    {
                        super.onSuccess(n);
                        fragmentRef.get().startActivity(UserExperienceActivityNew.newIntent(getHostActivity()));
                        PlatformUtil.onEvent(getHostActivity(), "Person_Exp");
                    }

                }.execute();
            }
            else if (userCenterItem.getItemId() == itemIdMsgCenter)
            {// 消息中心
                fragment.startActivity(MessageCenterActivity.createIntent(getHostActivity()));
                PlatformUtil.onEvent(getHostActivity(), "Person_Msg");
            }
        }
    }

    /**
     * Events map to loads as follows. EVENT_REFRESH_USER_AND_MESSAGES reloads the user and also
     * checks messages. EVENT_REFRESH_USER does a non-forced reload. EVENT_FORCE_REFRESH_USER
     * reloads even while a load is running. A config update re-reads the tip text on the UI thread
     * and skips it while tipsView is still null.
     */
    @Override
    public void executeEvent(BaseEvent event)
    {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_REFRESH_USER_AND_MESSAGES)
        {
            loadUser(false, false);
            checkUnreadMessages();
            return;
        }
        if (event.getWhat() == SettingService.EVENT_REFRESH_USER)
        {
            loadUser(false, false);
            return;
        }
        if (event.getWhat() == SettingService.EVENT_FORCE_REFRESH_USER)
        {
            loadUser(true, false);
            return;
        }
        if (event.getWhat() == SettingService.EVENT_CONFIG_UPDATED)
        {
            postRunOnUi(new UITask()
            {

                @Override
                public void run()
                {
                    String tipsText = AppPreferences.getUmengConfig().getA9();
                    if (StringUtil.isNotEmpty(tipsText))
                    {
                        if (tipsView != null)
                            tipsView.setText(tipsText);
                    }
                }
            });
            return;
        }
    }

    /**
     * Left empty; every header view is registered with clickListener instead.
     */
    @Override
    public void onClick(View v)
    {
    }

    /**
     * Clears the adapter and rebuilds the menu, with separators around the VIP, message-centre,
     * cloud-shelf, help and settings rows. onItemClick routes by item id, not by position, so rows
     * can be reordered safely. The message-centre row carries a TaskItemExtraInfo with the dot
     * off, which onResume and checkUnreadMessages change later.
     */
    private void buildMenuItems()
    {
        adapter.clearItems();

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        adapter.addItem(new UserCenterItem(Item_Type.vip, R.drawable.ic_user_center_vip, "我的VIP", itemIdVip), null);

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        UserCenterItem item = new UserCenterItem(Item_Type.task_center, R.drawable.ic_user_center_msg, "消息中心", itemIdMsgCenter);
        TaskItemExtraInfo extraInfo = new TaskItemExtraInfo();
        extraInfo.setShowReadPoint(false);
        item.setExtra(extraInfo);
        adapter.addItem(item, null);

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        adapter.addItem(new UserCenterItem(Item_Type.normal, R.drawable.ic_user_cloud_bf, "我的云书架", itemIdCloudShelf), null);

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        adapter.addItem(new UserCenterItem(Item_Type.normal, R.drawable.ic_user_center_help, "帮助与反馈", itemIdHelp), null);

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        adapter.addItem(new UserCenterItem(Item_Type.normal, R.drawable.ic_user_center_setting, "设置", itemIdSetting), null);

        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        // On devices with a navigation bar, adds a spacer item whose extra is the bar's height, so
        // the last row is not hidden behind the bar.
        if (SupperActivity.hasNavigationBar(getActivity()))
        {
            item = new UserCenterItem(Item_Type.empty_item);
            item.setExtra(SupperApplication.getNavigationBarHeight());
            adapter.addItem(item, null);
        }

        if (AppContast.isDebugModel())
        {
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cropped, blurred header background now in use; it is recycled when replaced and in
     * onDestroyView.
     */
    Bitmap cachedBitmap = null;

    /**
     * A null bitmap decodes the default avatar and blurs it with radius 1; a loaded avatar uses
     * radius 20. The source bitmap, whether decoded here or passed in, is recycled at the end, so
     * callers must not use it afterwards.
     */
    private void setHeadBitmap(final Bitmap bitmap)
    {
        try
        {
            Bitmap bm = bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int degrees = 20;
            if (bm == null)
            {
                degrees = 1;
                bm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_user_default, options);
            }
            Bitmap blurBitmap = BitmapBlur.blur(getActivity(), degrees, bm);
            if (blurBitmap != null)
            {
                int bitmapWidth = blurBitmap.getWidth();
                int bitmapHeight = blurBitmap.getHeight();
                // realHeight is the height the blurred image would have when scaled to screen
                // width, and avalibleHeight maps headHeight back into bitmap pixels. For a 200x200
                // blur, a 1080 px screen and headHeight 435: realHeight = 1080*200/200 = 1080, and
                // avalibleHeight = 200*435/1080 = 80, so the crop is 200x80.
                int realHeight = SupperApplication.getScreenWidth() * bitmapHeight
                        / bitmapWidth;
                int avalibleHeight = bitmapHeight * headHeight / realHeight;
                // When avalibleHeight is 0 or larger than the bitmap, createBitmap throws. For
                // example, a 400x100 blur gives 161 > 100. The catch below then leaves the
                // background unchanged.
                Bitmap finalBitmap = Bitmap.createBitmap(blurBitmap, 0, 0,
                        blurBitmap.getWidth(), avalibleHeight);
                @SuppressWarnings("deprecation")
                BitmapDrawable drawable = new BitmapDrawable(
                        finalBitmap);
                // Sets the new drawable before recycling the old cachedBitmap, so the layout never
                // holds a recycled bitmap.
                headLayout.setBackgroundDrawable(drawable);
                if (cachedBitmap != null)
                {
                    cachedBitmap.recycle();
                    cachedBitmap = null;
                }
                cachedBitmap = finalBitmap;
                // createBitmap can return its source when the crop covers the whole image, so the
                // blurred bitmap is recycled only when it differs from the one now in use.
                if (blurBitmap != finalBitmap)
                {
                    blurBitmap.recycle();
                }
            }
            if (bm != null)
            {
                bm.recycle();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Pixel height of the header background used for cropping; it stays 0 until onViewCreated sets
     * it.
     */
    int headHeight = 0;

}
