/*
 * Drives a weekly check-in flow: it loads this Monday-to-Sunday sign record, derives the counts
 * and the next button action, and runs signing, paid repair of missed days and a prize draw as
 * asynchronous tasks. Each task's success handler updates the shared fields (signedToday,
 * signedDays, repairDays, couponId, prizeName, endDate) and then calls refreshState. refreshState
 * recomputes nextAction and rebinds the three views to this instance. Failures go to the listener
 * through reportError. Construction already starts the sign-info and book-list loads. The host
 * activity forwards onResume and onActivityResult, and release() drops the views and the activity.
 */
package com.pelverix.activity.sign;

import api.UmengConfigService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Coupon;
import com.pelverix.model.Punch;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookListTask2;
import com.pelverix.task.LoadPunchPrizeTask;
import com.pelverix.task.LoadPunchWeekTask;
import com.pelverix.task.UserCouponTask;
import com.pelverix.task.CurrentUserCouponTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.LoginTask2;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.io.InvalidObjectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** 签到管理器 */
public class Signer {

    /**
     * Button state held in nextAction: refreshState picks SIGNING, SIGNED, REPAIR or DRAWER, while
     * SHARE is set only by the sign-info load or by a won prize.
     */
    public enum NextAction {

        /** 当前状态可签到 */
        SIGNING(0),
        /** 当前状态已签到 */
        SIGNED(1),
        /** 当前状态可补签 */
        REPAIR(2),
        /** 当前状态可开启签到抽奖 */
        DRAWER(3),
        /** 当前状态可开启分享流程 */
        SHARE(4);
        final int value;

        NextAction(int value) {
            this.value = value;
        }
    }

    /** 签到埋点地址 {@link BuriedPoint} */
    public enum BuriedPoint {
        BOOK_SHELF(0), /* 书架 */
        TASK_CENTER(1), /* 任务中心 */
        WELFARE_CENTER(2); /* 福利中心 */

        public final int value;
        public final String valueDesc;

        /**
         * Maps the code to the Chinese label used as the prefix of the Sign_Click analytics value;
         * a code outside 0 to 2 gets noDesc.
         */
        BuriedPoint(int value) {
            this.value = value;
            String desc;
            switch (value) {
                case 0:
                    desc = "书架";
                    break;
                case 1:
                    desc = "任务中心";
                    break;
                case 2:
                    desc = "福利中心";
                    break;
                default:
                    desc = "noDesc";
            }
            this.valueDesc = desc;
        }

    }

    /**
     * Entry point used in analytics labels; it stays BOOK_SHELF unless setBuriedPoint is called.
     */
    protected BuriedPoint buriedPoint = BuriedPoint.BOOK_SHELF;
    /**
     * Request codes the host activity hands back to onActivityResult: 999 reloads the prize, 998
     * and 997 refresh the coin balance, and 996 reloads the sign data.
     */
    public static final int REQUEST_PRIZE = 999;
    public static final int REQUEST_RECHARGE = 998;
    public static final int REQUEST_BUY = 997;
    public static final int REQUEST_LOGIN = 996;
    /**
     * Calendar DAY_OF_WEEK of today, where 1 is Sunday and 2 is Monday; being static, every Signer
     * shares the value last set by a sign-info load.
     */
    public static int todayWeekIndex = 2;
    private NextAction nextAction = NextAction.SIGNING;
    private boolean vipFree = false;
    private boolean signedToday = false;
    /**
     * True when a repair must pay for every missed day; false means one day is free, which
     * getRepairTotalGold subtracts.
     */
    private boolean noFreeRepair = false;
    /**
     * Price per repaired day; it is replaced by the remote config value when that value is
     * positive.
     */
    private int repairGoldPerDay = 25;
    private int signedDays;
    private int repairDays;
    /**
     * Coupon number from the last successful sign or repair; reset sets it back to 0.
     */
    private int couponId;
    private String today;
    private String prizeName;
    /**
     * Coupon end date shown as yyyy.MM.dd, filled by formatEndDate.
     */
    private String endDate;
    private SignInfoView infoView;
    private SignAwardView awardView;
    private SignRepairView repairView;
    private Activity activity;
    private SignActionListener listener;
    /**
     * Both formats are pinned to GMT+8, so today and endDate are dates in that zone whatever the
     * device zone is.
     */
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat monthDayFormat;

    private List<BookItem> bookItems;
    /* 点击事件分类 */
    private final int clickSign = 0; /* 签到 */
    private final int clickRepair = 1; /* 补签 */
    private final int clickPrize = 2; /* 抽奖 */

    private Signer(Activity activity) {
        super();
        this.activity = activity;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        monthDayFormat = new SimpleDateFormat("yyyy.MM.dd",
                Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        monthDayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The default of 25 is kept when the config gives zero or a negative number.
        int repair = AppPreferences.getUmengConfig().getRepairGold();
        this.repairGoldPerDay = repair > 0 ? repair : repairGoldPerDay;
        // Device-clock date as a placeholder; a sign-info load replaces it with the server time.
        this.today = dateFormat.format(new Date(System.currentTimeMillis()));
        VipInfo vipInfo = AppPreferences.getVipInfo();
        // Active VIP free time grants one free repair day; otherwise every missed day is charged.
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            this.noFreeRepair = false;
            this.vipFree = true;
        } else {
            this.noFreeRepair = true;
            this.vipFree = false;
        }
        this.infoView = SignInfoView.create(activity);
        this.awardView = SignAwardView.create(activity);
        this.repairView = SignRepairView.create(activity);
        // Both loads start asynchronously; this first sign-info load shows the loading state.
        loadSignData(false);
        loadBooks(activity);
    }

    public void setBuriedPoint(BuriedPoint buriedPoint) {
        this.buriedPoint = buriedPoint;
    }

    /**
     * Only way to build a Signer, and building it starts network loads at once.
     */
    public static Signer create(Activity activity) {
        return new Signer(activity);
    }

    public void setListener(SignActionListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SignInfoView getInfoView() {
        // After release() this returns a fresh view that is not stored, so each call gives a new
        // object.
        return infoView == null ? SignInfoView.create(activity)
                : infoView;
    }

    public SignAwardView getAwardView() {
        return awardView == null ? SignAwardView.create(activity)
                : awardView;
    }

    /**
     * Show and hide do nothing once the view has been released.
     */
    public void showAwardView() {
        if(awardView != null) {
            awardView.show();
        }
    }

    public void hideAwardView() {
        if(awardView != null) {
            awardView.hide();
        }
    }

    public SignRepairView getRepairView() {
        return repairView == null ? SignRepairView.create(activity)
                : repairView;
    }

    public void showRepairView() {
        if(repairView != null) {
            repairView.show();
        }
    }

    public void hideRepairView() {
        if(repairView != null) {
            repairView.hide();
        }
    }

    public void refreshView() {
        if (infoView != null)
            infoView.hideDivider();
    }

    public NextAction getNextAction() {
        return nextAction;
    }

    public int getCouponId() {
        return couponId;
    }

    public String getToday() {
        return today;
    }

    public boolean isVipFree() {
        return vipFree;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public boolean isNoFreeRepair() {
        return noFreeRepair;
    }

    public int getRepairGoldPerDay() {
        return repairGoldPerDay;
    }

    public int getSignedDays() {
        return signedDays;
    }

    public int getRepairDays() {
        return repairDays;
    }

    public int getRepairTotalGold() {
        int totalGold = repairDays * repairGoldPerDay;
        // Guards against a negative count or price; the shown loads clamp repairDays at zero and
        // keep the price positive.
        if (totalGold < 0) {
            throw new IllegalStateException(
                    "Repair total gold number of less than 0.");
        }
        // Example: 3 missed days at 25 gold is 75, or 50 when one day is free (noFreeRepair
        // false).
        return noFreeRepair ? totalGold : (totalGold - repairGoldPerDay);
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * The error is dropped when no listener is set.
     */
    private void reportError(ESource source, Exception ex) {
        if (listener != null) {
            listener.onSignError(source, ex);
        }
    }

    /** 重置回初始化状态，并且加载签到信息，自动判断是否登录 */
    public void reset() {
        // Recomputes the free-repair rule from the stored VIP info, the same way the constructor
        // does.
        VipInfo vipInfo = AppPreferences.getVipInfo();
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            this.noFreeRepair = false;
            this.vipFree = true;
        } else {
            this.noFreeRepair = true;
            this.vipFree = false;
        }
        this.nextAction = NextAction.SIGNING;
        this.signedToday = false;
        this.signedDays = 0;
        this.repairDays = 0;
        this.couponId = 0;
        this.prizeName = "";
        this.endDate = "";
        // Reloads without showing the loading state.
        loadSignData(true);
    }

    /** 重新加载签到信息 */
    public void loadSignData(boolean ignoreLoadingWhenReload) {
        // With no stored user id a login task runs first and the fetch happens in its onFinally
        // hook; otherwise the fetch starts directly.
        User user = AppPreferences.getUser();
        String userId = user != null ? user.getUserID() : "";
        if (StringUtil.isEmpty(userId)) {
            new LoginTask2(activity, "", "", "loadSignData") {
                @Override
                protected boolean isOpened() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    fetchSignInfo(ignoreLoadingWhenReload);
                }
            }.execute();
        } else {
            fetchSignInfo(ignoreLoadingWhenReload);
        }
    }

    /** 获取签到信息 */
    public void fetchSignInfo(boolean ignoreLoadingWhenReload) {
        // Silent reloads skip the loading state.
        if (!ignoreLoadingWhenReload) {
            infoView.showLoading();
        }
        new LoadPunchWeekTask(activity) {

                    @Override
                    protected void onSuccess(Object t) throws Exception {
                        // Unchecked cast; the task is expected to deliver a Result wrapping a
                        // PunchWeek.
                        handleResult((Result<PunchWeek>) t);
                    }

                    @Override
                    protected void onException(Exception e)
                            throws RuntimeException {
                        reportError(ESource.ERROR_FOR_SIGN_INFO, e);
                        if (infoView != null)
                            infoView.showError(getSelf(), e);
                    }

                    // Rebuilds the week from the server record: it takes today from server time,
                    // counts the signed days, derives the missed days, then refreshes the state
                    // and notifies the listener.
                    protected void handleResult(Result<PunchWeek> result)
                            throws Exception {
                        // Hands the result to the task's own success handling before this
                        // processing.
                        super.onSuccess(result);
                        if (result == null) {
                            reportError(ESource.ERROR_FOR_SIGN_INFO,
                                    new InvalidObjectException(
                                            "Result<PunchWeek> is invalid."));
                            if (infoView != null)
                                infoView.showError(getSelf(), null);
                            return;
                        }
                        PunchWeek punchWeek = result.getReturnJSON();
                        try {
                            // Server time is used so that today and the week do not rest on the
                            // device clock; any failure falls back to the device time.
                            today = dateFormat.format(new Date(result
                                    .getSystemTime()));
                        } catch (Exception e) {
                            today = dateFormat.format(new Date(System
                                    .currentTimeMillis()));
                        }
                        // Example: a Thursday gives DAY_OF_WEEK 5, which toWeekIndex turns into 4.
                        todayWeekIndex = getWeekdayOf(today);
                        List<Punch> signInfo = punchWeek.getSignDetails();
                        List<Date> weekList = getWeekDates(today);
                        // Indexes the returned punches by their yyyy-MM-dd date; a later duplicate
                        // date replaces an earlier one.
                        Map<String, Punch> signData = new HashMap<String, Punch>(
                                signInfo.size());
                        Punch tmp;
                        for (Punch punch : signInfo) {
                            tmp = punch;
                            signData.put(tmp.getSignDate(), tmp);
                        }
                        String userId = getUserId();
                        String dateString;
                        int weekIndex = toWeekIndex(todayWeekIndex);
                        // Walks Monday to Sunday. Days after today are marked future, and days up
                        // to today use the server punch or an empty one.
                        for (int i = 1; i <= 7; i++) {
                            dateString = dateFormat.format(weekList
                                    .get(i - 1));
                            if (i > weekIndex) {
                                tmp = new Punch(userId, dateString, 0);
                                tmp.setFuture(true);
                                continue;
                            }
                            if (signData.containsKey(dateString)) {
                                tmp = signData.get(dateString);
                                // Once any signed day this week is a VIP sign, the free repair
                                // counts as used and noFreeRepair stays true for the rest of the
                                // loop.
                                if (!noFreeRepair) {
                                    noFreeRepair = tmp.isVipSign();
                                }
                                // signedToday is only ever set here, never cleared; only reset
                                // clears it.
                                if (today.equals(tmp.getSignDate())) {
                                    signedToday = true;
                                }
                            } else {
                                tmp = new Punch(userId, dateString, 0);
                            }
                            tmp.setFuture(false);
                        }
                        // Counts every punch the server returned, not only those matched in the
                        // loop.
                        signedDays = signInfo.size();
                        // Missed days are the days before today minus the signed days other than
                        // today. Example: on Thursday (index 4) with 2 signs including today, 3 -
                        // 1 = 2; with no sign today and 1 sign, 3 - 1 = 2.
                        if (signedToday) {
                            repairDays = (weekIndex - 1)
                                    - (signedDays - 1);
                        } else {
                            repairDays = (weekIndex - 1) - signedDays;
                        }
                        // Clamped so that extra punches never give a negative count.
                        if (repairDays < 0) {
                            repairDays = 0;
                        }
                        // A draw already taken this week locks the state at SHARE with the
                        // server's prize name.
                        if (punchWeek.isHasSignLuckDraw()) {
                            nextAction = NextAction.SHARE;
                            prizeName = punchWeek.getPrizeName();
                        }
                        // Writes the derived values back onto the PunchWeek handed to the
                        // listener.
                        punchWeek.setSignToday(signedToday);
                        punchWeek.setTodayDate(today);
                        refreshState();

                        if (listener != null) {
                            listener.onPunchWeek(punchWeek, ignoreLoadingWhenReload);
                        }
                    }
                }.execute();
    }

    public void signToday() {
        // reportClick's network check only skips analytics and shows a toast; the coupon task
        // below runs either way.
        reportClick(clickSign);
        new CurrentUserCouponTask(activity) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleCoupon((Coupon) t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                reportError(ESource.ERROR_FOR_SIGNING, e);
            }

            protected void handleCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    reportError(
                            ESource.ERROR_FOR_SIGNING,
                            new InvalidObjectException("Coupon is invalid."));
                } else {
                    // On success the counts are updated locally, without reloading the week.
                    formatEndDate(coupon.getEndDate());
                    signedDays++;
                    signedToday = true;
                    couponId = coupon.getCoupon();
                    refreshState();
                    if (listener != null) {
                        listener.onCoupon(coupon);
                    }
                    showAwardView();
                    // Stores the last sign date per user id in preferences.
                    AppPreferences.setSignLastSignDate(getUserId(), today);
                }
            }
        }.execute();
    }

    /**
     * Repairs every missed day at once through UserCouponTask, with the same click, error and
     * coupon handling as signToday.
     */
    public void repairSign() {
        reportClick(clickRepair);
        new UserCouponTask(activity, null) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleCoupon((Coupon) t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                reportError(ESource.ERROR_FOR_SIGNING, e);
            }

            protected void handleCoupon(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                if (coupon == null) {
                    reportError(
                            ESource.ERROR_FOR_SIGNING,
                            new InvalidObjectException("Coupon is invalid."));
                } else {
                    formatEndDate(coupon.getEndDate());
                    // The free repair day is consumed, so later totals charge for every day.
                    if (!noFreeRepair) {
                        noFreeRepair = true;
                    }
                    // After a repair, every day up to today counts as signed. Example: on Thursday
                    // (4) already signed today this gives 4 signed days; if today is not yet
                    // signed it gives 3.
                    int weekIndex = toWeekIndex(todayWeekIndex);
                    couponId = coupon.getCoupon();
                    repairDays = 0;
                    if (signedToday) {
                        signedDays = weekIndex;
                    } else {
                        signedDays = weekIndex - 1;
                    }
                    refreshState();
                    if (listener != null) {
                        listener.onCoupon(coupon);
                    }
                    // The repair dialog closes before the award view opens.
                    if(repairView != null && repairView.isShowing()) {
                        hideRepairView();
                    }
                    showAwardView();
                }
            }
        }.execute();
    }

    public void loadPrize() {
        // No new draw is made once the week is in SHARE.
        if (nextAction == NextAction.SHARE) {
            return;
        }
        reportClick(clickPrize);
        new LoadPunchPrizeTask(activity) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handlePrize((PunchPrize) t);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                reportError(ESource.ERROR_FOR_PRIZE, e);
            }

            protected void handlePrize(PunchPrize prize) throws Exception {
                super.onSuccess(prize);
                if (prize == null) {
                    reportError(ESource.ERROR_FOR_PRIZE,
                            new InvalidObjectException(
                                    "PunchPrize is invalid."));
                } else {
                    prizeName = prize.getPrizeName();
                    // An empty prize name leaves the state unchanged, but the prize is still
                    // passed to the listener.
                    if (StringUtil.isNotEmpty(prizeName)) {
                        /*
                         * 抽奖成功后进入分享流程
						 */
                        nextAction = NextAction.SHARE;
                        refreshState();
                    }
                    if (listener != null) {
                        listener.onPunchPrize(prize);
                    }
                }
            }
        }.execute();
    }

    /**
     * SHARE is final and never overwritten. Otherwise seven signed days open the draw, and signed
     * days with gaps open repair. Each view still held is bound; after release() none is bound.
     */
    private void refreshState() {
        if (nextAction != NextAction.SHARE) {
            if (signedToday) {
                // Example: signed today with 5 signed days and 1 missed day gives REPAIR; with no
                // missed day it gives SIGNED.
                if (signedDays == 7) {
                    nextAction = NextAction.DRAWER;
                } else if (repairDays == 0) {
                    nextAction = NextAction.SIGNED;
                } else {
                    nextAction = NextAction.REPAIR;
                }
            } else {
                nextAction = NextAction.SIGNING;
            }
        }
        if (infoView != null)
            infoView.bindSigner(this);
        if (awardView != null)
            awardView.bindSigner(this);
        if (repairView != null)
            repairView.bindSigner(this);
    }

    /**
     * Lets the views forward clicks; the event is dropped when no listener is set.
     */
    public void notifyClick(ClickEvent evt) {
        if (listener != null) {
            listener.onClickEvent(evt);
        }
    }

    /**
     * Falls back to today's date with its hyphens turned into dots, which gives the same
     * yyyy.MM.dd shape.
     */
    private void formatEndDate(long endDateMillon) {
        try {
            this.endDate = monthDayFormat.format(new Date(endDateMillon));
        } catch (Exception e) {
            this.endDate = today.replaceAll("-", ".");
        }
    }

    /**
     * The helpers and activity are nulled, so later calls to fetchSignInfo that show loading would
     * throw.
     */
    public void release() {
        if (infoView != null) {
            infoView.release();
            infoView = null;
        }
        if (awardView != null) {
            awardView.release();
            awardView = null;
        }
        if (repairView != null) {
            repairView.release();
            repairView = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Closes the award view and detaches the repair view when the host activity resumes.
     */
    public void onResume() {
        if (awardView != null) {
            awardView.dismiss();
        }
        if(repairView != null) {
            repairView.detach();
        }
    }

    /**
     * Routes by request code only; resultCode and data are ignored, so a cancelled screen still
     * triggers the refresh.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_RECHARGE:
            case REQUEST_BUY:
                refreshUserData(); // 刷新用户书币
                break;
            case REQUEST_PRIZE:
                loadPrize();
                break;
            case REQUEST_LOGIN:
                loadSignData(false);
                break;
            default:
                break;
        }
    }

    /**
     * 通用点击事件报告
     *
     * @param clickType {@link Signer #clickSign} / {@link Signer #clickRepair} / {@link Signer #clickPrize }
     */
    private void reportClick(int clickType) {
        // Without a network only a toast is shown and no event is sent; the caller carries on
        // regardless.
        if (!NetworkUtil.isAvailable(activity)) {
            ToastUtil.show(activity, "网络未链接，请检测");
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        switch (clickType) {
            case clickSign:
                paramsMap.put("Sign_Click", buriedPoint.valueDesc + "-今日签到");
                break;
            case clickRepair:
                // Example: from the welfare center with 3 missed days the value is 福利中心-补签3天.
                paramsMap.put("Sign_Click", buriedPoint.valueDesc + "-补签" + repairDays + "天");
                break;
            case clickPrize:
                paramsMap.put("Sign_Click", buriedPoint.valueDesc + "-立即抽奖");
                break;
            default:
                break;
        }
        if (activity != null)
            PlatformUtil.onEventWithMap(activity, "Sign_Click", paramsMap);
    }

    /**
     * 获取某周一到周日的日期对象
     *
     * @param dateString 格式 yyyy-MM-dd
     */
    private List<Date> getWeekDates(String dateString) {
        String weekDate = dateString;
        Date sDate = null;
        try {
            sDate = new Date(DateUtil.getMillonsByDateStr(weekDate));
        } catch (Exception e) {
            sDate = new Date(System.currentTimeMillis());
        }
        // getDay counts 0 for Sunday through 6 for Saturday.
        int whatDay = sDate.getDay();
        List<Date> dates = new ArrayList<Date>();
        // On a Sunday the week is the six days before it plus the Sunday itself.
        if (whatDay == 0) {
            long millon = sDate.getTime();
            for (int i = 6; i >= 0; i--) {
                Date date = new Date();
                date.setTime(millon - 1000 * 60 * 60 * 24 * i);
                dates.add(date);
            }
        } else {
            // Otherwise it steps back to the previous Sunday and adds 1 to 7 days. Example: a
            // Wednesday (3) goes back 3 days, giving Monday to Sunday. The int products stay
            // small; 7 days is 604800000 ms.
            long millon = sDate.getTime() - whatDay * 1000 * 60 * 60 * 24;
            for (int i = 1; i <= 7; i++) {
                Date date = new Date();
                date.setTime(millon + 1000 * 60 * 60 * 24 * i);
                dates.add(date);
            }
        }
        return dates;
    }

    /**
     * 获取某日期为星期几
     *
     * @param dateString 格式 yyyy-MM-dd
     * @return <ul>
     * <li>{@link Calendar #SUNDAY}</li>
     * <li>{@link Calendar #MONDAY}</li>
     * <li>{@link Calendar #TUESDAY}</li>
     * <li>{@link Calendar #WEDNESDAY}</li>
     * <li>{@link Calendar #THURSDAY}</li>
     * <li>{@link Calendar #FRIDAY}</li>
     * <li>{@link Calendar #SATURDAY}</li>
     * </ul>
     */
    private int getWeekdayOf(String dateString) {
        // Starts at 1, Calendar's Sunday, which is also the result for an empty or unparsable
        // string.
        int weekOfDay = 1;
        if (StringUtil.isNotEmpty(dateString)) {
            String date = dateString;
            long millons = 0L;
            try {
                millons = DateUtil
                        .getMillonsByDateStr(date);
            } catch (Exception e) {
                return weekOfDay;
            }
            // Reads the weekday in the default Calendar zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millons);
            weekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
        }
        return weekOfDay;
    }

    /**
     * 将Calendar的星期转换为1-7，1为周一，7为周日
     */
    private int toWeekIndex(int caleWeekIndex) {
        // Any value outside 1 to 7 maps to 0, which makes every day future in the week loop.
        int index = 0;
        switch (caleWeekIndex) {
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 6:
                index = 5;
                break;
            case 7:
                index = 6;
                break;
            case 1:
                index = 7;
                break;
        }
        return index;
    }

    private Signer getSelf() {
        return this;
    }

    /**
     * Only with a logged-in user: it shows a refreshing label on the repair button, syncs the
     * coins, then rebinds the repair view so its text is rebuilt from this Signer.
     */
    private void refreshUserData() {
        User user = AppPreferences.getUser();
        String userId = user != null ? user.getUserID() : "";
        if (!StringUtil.isEmpty(userId)) {
	        if (repairView != null) {
		        repairView.setSubmitText("正在刷新...");
	        }
	        //刷新用户信息
	        UserCoinSyncTask ucst = new UserCoinSyncTask(activity, userId) {
		        @Override
		        protected void onFinally() throws RuntimeException {
			        super.onFinally();
			        //回来后绑定刷新样式
			        if (repairView != null) {
				        repairView.bindSigner(getSelf());
			        }
		        }
	        };
	        ucst.execute();
        }
    }

    public String buildPrizeUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        // Uses the remote URL info when it is present, else a built-in page.
        RespURLInfo info = UmengConfigService.getUrlInfo();
        String commendUrl = "";
        if (info == null) {
            commendUrl = "https://d.bookportal.example/WebResource/page/weekendPrize/weekendPrize.html?hostsdk=fullscreen";
        } else {
            commendUrl = info.getWeekendLucky();
        }
        // Joins the query with & when the URL already has one, else with ?; e.g. a URL ending in
        // ?hostsdk=fullscreen gets &idfa=... appended.
        boolean isAppendUri = commendUrl.contains("?");
        urlBuilder.append(commendUrl).append(
                isAppendUri ? "&" : "?").append("idfa=")
                .append(SettingService.getClientDeviceId())
                .append("&deviceType=").append("Android")
                .append("&channelID=").append(SupperApplication.getChannel())
                .append("&requestTime=").append(today);
        return urlBuilder.toString();
    }

    public String getShareText() {
        return "每天看书签到就能抽大奖，赶快来试试吧";
    }

    /**
     * Requires the activity to be held, so call it before release().
     */
    public int[] getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ScreenUtil.getDisplay(activity).getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public List<BookItem> getBookItems() {
        return bookItems;
    }

    /**
     * bookItems stays null until the list arrives, so getBookItems may return null.
     */
    private void loadBooks(Context context) {
        new BookListTask2(context) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                List<BookItem> bookItems = (List<BookItem>) t;
                handleBooks(bookItems);
            }

            protected void handleBooks(List<BookItem> bookItems) throws Exception {
                super.onSuccess(bookItems);
                Signer.this.bookItems = bookItems;
            }
        }.execute();
    }

    public StatRecord buildStatRecord(StatActionType actionType, String target, String parentPage) {
        return buildStatRecord(actionType, target, parentPage, null);
    }

    /**
     * String params are stored as given, any other object is serialized to JSON with Gson, and
     * null leaves the action params unset.
     */
    public StatRecord buildStatRecord(StatActionType actionType, String target, String parentPage, Object actionParams) {
        StatRecord record = StatRecord.getNewInstance();
        // The page is always the sign page; only the parent page, action and target vary.
        record.setPage(StatPageType.qian_dao.name());
        record.setParentPage(parentPage);
        if (actionParams != null) {
            if(actionParams instanceof String) {
                record.setActionParams((String) actionParams);
            } else {
                record.setActionParams(GsonUtil.getGson().toJson(actionParams));
            }
        }
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }
}
