package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.TaskCenterItem.TCItem_Type;
import com.pelverix.model.User;
import com.pelverix.model.resp.RespSignInfo;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.BookSeriesApi;

/**
 * Loads one page of the sign page (C1:api/Sign/GetSignDetail). Page 1 goes to handleSignData with
 * the fixed, today's-activity and more cards and the tasks the user has still to do (the task
 * centre's tasks with its reading-time exchange as a row, without following the WeChat account
 * once done and without binding a phone once bound); later pages hand their more cards to
 * handleCardPage.
 */
public class SignInfoTask extends BaseTask {

    @Inject
    BookSeriesApi service;

    /**
     * The page asked for; fixed at construction, and it also decides which handler gets the
     * result.
     */
    private final int page;

    /**
     * Filled in run() only for page 1, so later pages leave it null.
     */
    private List<TaskCenterItem> taskItems;

    public SignInfoTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        // Runs in run(), off the main thread; the response goes to onSuccess.
        RespSignInfo signInfo = service.getSignDetail(page);
        // Only page 1 shows the task rows, so later pages skip the gold config lookup.
        if (page == 1) {
            taskItems = buildTaskItems(new GoldNumConfigTask(getContext()).loadGoldNumConfig());
        }
        return signInfo;
    }

    private static List<TaskCenterItem> buildTaskItems(Map<String, Integer> golds) {
        // When loadGoldNumConfig gives nothing, the defaults are used.
        if (golds == null) {
            golds = GoldNumConfigTask.getDefaultGoldNums();
        }
        User user = AppPreferences.getUser();
        List<TaskCenterItem> items = new ArrayList<TaskCenterItem>();
        items.add(new TaskCenterItem(R.drawable.icon_tc_share, "每日分享",
                "分享+" + golds.get("share_new") + "代金券/次", TCItem_Type.share, false));
        items.add(new TaskCenterItem(R.drawable.p8_img_placeholder, "时长兑换",
                "阅读时长兑换代金券", TCItem_Type.read_time_exchange, false));
        // No logged-in user counts as not followed, so the row is shown.
        if (user == null || !AppPreferences.isFollowWechat(user.getUserID())) {
            items.add(new TaskCenterItem(R.drawable.icon_tc_wexin, "关注微信公众号",
                    "关注即送+" + golds.get("follow_wexin") + "代金券", TCItem_Type.follow_wexin, false));
        }
        // A user without a phone number, or no user at all, gets the bind row.
        if (user == null || StringUtil.isEmpty(user.getTel())) {
            items.add(new TaskCenterItem(R.drawable.icon_tc_save, "绑定手机",
                    "绑定手机+" + golds.get("bind_cel") + "代金券", TCItem_Type.bind, false));
        }
        items.add(new TaskCenterItem(R.drawable.icon_tc_invite, "邀请好友",
                "邀请成功，即送代金券", TCItem_Type.invitation, false));
        // the reward in each description ("+5代金券", else "代金券") is the row's encouraging part (SignTaskHolder)
        for (TaskCenterItem item : items) {
            String desc = item.getItemDesscription();
            int from = desc.indexOf('+');
            // "分享+5代金券/次" gives "+5代金券" ('+' at 2, "代金券" ends at 7); "阅读时长兑换代金券" gives "代金券".
            // Every description must contain "代金券", or the end index is 2 and substring throws.
            item.setEncouraging(desc.substring(from < 0 ? desc.indexOf("代金券") : from, desc.indexOf("代金券") + 3));
        }
        return items;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        handleSignInfo((RespSignInfo) o);
    }

    protected void handleSignInfo(RespSignInfo signInfo) throws Exception {
        // An empty response calls neither handler.
        if (signInfo == null) {
            return;
        }
        // Page 1 fills the whole sign page; later pages only add more cards.
        if (page == 1) {
            handleSignData(signInfo.getFixedCards(), signInfo.getTodayActivityCards(),
                    signInfo.getMoreWonderfulCards(), taskItems);
        } else {
            handleCardPage(signInfo.getMoreWonderfulCards());
        }
    }

    /**
     * Does nothing here; subclasses override it to show page 1.
     */
    protected void handleSignData(List<RespSignCard> cards, List<RespSignCard> activeCards,
                                  List<RespSignCard> dynamicCards, List<TaskCenterItem> taskItems) {
    }

    /**
     * Does nothing here; subclasses override it to append a later page.
     */
    protected void handleCardPage(List<RespSignCard> cards) {
    }

    public int getPage() {
        return page;
    }
}
