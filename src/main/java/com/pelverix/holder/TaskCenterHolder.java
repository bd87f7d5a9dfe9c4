/*
 * Renders one row of a task list whose data takes one of three forms: a TaskCenterItem task, an
 * InstallAppItem app-install offer, or otherwise a StringItem section header. Task and install
 * rows show the task layout with a title, a description and a rounded status badge; header rows
 * show only the title layout. For tasks, the badge text and background depend on the task type,
 * the logged-in user and records read from AppPreferences, worked out in updateStatusForUser and,
 * when there is no user, in updateStatusText. A refresh reruns bindData only.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * 任务中心条目
 */
public class TaskCenterHolder extends BaseViewHolder<AdapterEntity, Void> {

    TextView titleView;

    TextView taskTitleView;

    ImageView arrowView;

    TextView descriptionView;

    TextView statusView;

    LinearLayout taskLayout;

    LinearLayout titleLayout;

    LinearLayout bottomLineLayout;

    private final String className = TaskCenterHolder.class.getSimpleName();

    public TaskCenterHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        titleView = find(R.id.tv_item_tc_list_title);
        taskTitleView = find(R.id.tv_item_tc_list_task_title);
        arrowView = find(R.id.tv_item_tc_list_arrow);
        descriptionView = find(R.id.tv_item_tc_list_description);
        statusView = find(R.id.tv_item_tc_list_status);
        taskLayout = find(R.id.layout_item_tc_list_task);
        titleLayout = find(R.id.tv_item_tc_list_title_layout);
        bottomLineLayout = find(R.id.layout_bottom_line);
    }

    @Override
    protected void onBindItem() {
        bindData();
        bindExtra();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    /**
     * 条目数据绑定到UI
     */
    private void bindData() {

        // The bottom line is hidden first on every bind, so a reused row shows it only when the
        // current task asks for it. Install and header rows never show it.
        bottomLineLayout.setVisibility(View.GONE);

        if (getItem().getData() instanceof TaskCenterItem) {

            titleLayout.setVisibility(View.GONE);
            taskLayout.setVisibility(View.VISIBLE);
            // The badge gets the not-completed background before the status is worked out; the
            // completed branches below replace it.
            statusView.setBackgroundDrawable(createBackground(false));

            TaskCenterItem taskCenterItem = (TaskCenterItem) getItem().getData();
            if (taskCenterItem.isShowBottomLine()) {
                bottomLineLayout.setVisibility(View.VISIBLE);
            }
            taskTitleView.setText(taskCenterItem.getItemTitle());
            // The description must not be null, because contains is called on it directly.
            String desc = taskCenterItem.getItemDesscription();
            // Only the span from the first "+" up to the first "代" is colored. Without a "代" after
            // the "+", the description is shown uncolored.
            if (desc.contains("+") && desc.indexOf("代") > desc.indexOf("+")) {
                // Example: for "abc+20代x", "+" is at index 3 and "代" at index 6, so "+20" is
                // colored.
                SpannableString spannableString = new SpannableString(desc);
                spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.col_529bff)), desc.indexOf("+"), desc.indexOf("代"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                descriptionView.setText(spannableString);
            } else {
                descriptionView.setText(taskCenterItem.getItemDesscription());
            }

            TaskCenterItem.TCItem_Type type = taskCenterItem.getItemType();
            // Invitation tasks always show the badge with a fixed label and no arrow, whatever the
            // user state.
            if (type == TaskCenterItem.TCItem_Type.invitation) {
                statusView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                statusView.setText("去邀请");
            } else {
                // The user is read from AppPreferences on each bind, so a login or logout shows up
                // the next time the row is bound or refreshed.
                updateStatusForUser(AppPreferences.getUser(), type);
            }
        } else if (getItem().getData() instanceof InstallAppItem) {
            titleLayout.setVisibility(View.GONE);
            taskLayout.setVisibility(View.VISIBLE);
            InstallAppItem app = (InstallAppItem) getItem().getData();
            taskTitleView.setText(app.getApp_name());
            // Example: play_desc "read", integral 30 and surplus 5 give "read+30金币,剩余(5份)". %d
            // needs an integer from getIntegral; the surplus goes in through %s, so any type
            // prints.
            descriptionView.setText(String.format("%s+%d金币,剩余(%s份)", app.getPlay_desc(), app.getIntegral(), app.getSurplus_number()));
            statusView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            statusView.setBackgroundDrawable(createBackground(false));
            statusView.setText("下载");
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            taskLayout.setVisibility(View.GONE);
            // Any data that is neither a task nor an install item is cast to StringItem, so any
            // other type throws ClassCastException here.
            StringItem str = (StringItem) getItem().getData();
            titleView.setText(str.getStr());
        }
    }

    private int getColor(int id) {
        // Uses the single-argument Resources.getColor, which resolves the color without a theme.
        return getMyContext().getResources().getColor(id);
    }

    private void bindExtra() {

    }

    /**
     * 未登录时更新状态显示
     */
    private void updateStatusText(TaskCenterItem.TCItem_Type type) {

        if (type == TaskCenterItem.TCItem_Type.sign) {
            statusView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        } else if (type == TaskCenterItem.TCItem_Type.bind) {
            statusView.setText("未绑定");
        } else if (type == TaskCenterItem.TCItem_Type.share) {
            statusView.setText("未完成");
        } else if (type == TaskCenterItem.TCItem_Type.recharge) {
            statusView.setText("未完成");
        } else if (type == TaskCenterItem.TCItem_Type.follow_wexin) {
            statusView.setText("去关注");
        }
    }

    /**
     * 更新状态显示
     */
    private void updateStatusForUser(User user, TaskCenterItem.TCItem_Type type) {

        // By default the badge is shown and the arrow hidden; only sign tasks reverse this.
        statusView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.GONE);

        if (user == null) {
            updateStatusText(type);
        } else if (type == TaskCenterItem.TCItem_Type.sign) {
            statusView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        } else if (type == TaskCenterItem.TCItem_Type.share) {
            // Share status comes from a stored share record; a missing record counts as not
            // finished.
            ShareInfo shareInfo = AppPreferences.getShareCountRecord();
            boolean isNotCompleted = shareInfo == null || !shareInfo.isFinishedByTask();
            if (isNotCompleted) {
                statusView.setText("未完成");
            } else {
                statusView.setText("已完成");
                statusView.setBackgroundDrawable(createBackground(true));
            }
        } else if (type == TaskCenterItem.TCItem_Type.bind) {
            // Bind tasks check the phone number first. With no number the task shows as unbound;
            // with a number, the stored per-user flag decides between received and not received.
            if (TextUtils.isEmpty(user.getTel())) {
                statusView.setText("未绑定");
            } else {
                boolean isReceived = AppPreferences.isBound(user.getUserID());
                if (isReceived) {
                    statusView.setText("已领取");
                    statusView.setBackgroundDrawable(createBackground(true));
                } else {
                    statusView.setText("未领取");
                    statusView.setBackgroundDrawable(createBackground(false));
                }
            }
        } else if (type == TaskCenterItem.TCItem_Type.recharge) {
            // Recharge and follow states are stored per user id in AppPreferences, so switching
            // accounts changes the badge.
            boolean isRecharge = AppPreferences.isRecharged(user.getUserID());
            if (isRecharge) {
                statusView.setText("已领取");
                statusView.setBackgroundDrawable(createBackground(true));
            } else {
                statusView.setText("去领取");
            }
        } else if (type == TaskCenterItem.TCItem_Type.follow_wexin) {
            boolean isFollowWechat = AppPreferences.isFollowWechat(user.getUserID());
            if (isFollowWechat) {
                statusView.setText("已完成");
                statusView.setBackgroundDrawable(createBackground(true));
            } else {
                statusView.setText("去关注");
            }
        }
    }

    /**
     * Builds a new rounded badge background on each call, with a 10dp corner radius. It uses the
     * fixed #cbe1ff color for completed tasks and the col_529bff resource color otherwise.
     */
    private Drawable createBackground(boolean isCompleted) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(ScreenUtil.dip2px(getMyContext(), 10));
        gd.setColor(isCompleted ? Color.parseColor("#cbe1ff") : getMyContext().getResources().getColor(R.color.col_529bff));
        return gd;
    }

}
