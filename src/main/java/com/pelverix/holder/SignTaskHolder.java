/*
 * Renders one sign-in task row: an icon, a title, a description with its encouraging part colored,
 * and an action label with an arrow that tells whether the task is done. Whether a task is done is
 * read again from AppPreferences for the current user on every bind and refresh. A refresh updates
 * only the label, the arrow and the label color, not the text above them. Each task type has its
 * own check: the share record, or the bound, recharged or followed flag stored under the user ID.
 */
package com.pelverix.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.TextSpanUtil;

public class SignTaskHolder extends BaseItemHolder{

    private CircleImageView iconView;

    private TextView nameView;

    private TextView descView;

    private TextView optView;

    private ImageView arrowView;

    public SignTaskHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onInitViews(View itemView) {
        iconView=findView(R.id.layout_sign_detail_task_item_icon);
        nameView=findView(R.id.layout_sign_detail_task_item_name);
        descView=findView(R.id.layout_sign_detail_task_item_desc);
        optView=findView(R.id.layout_sign_detail_task_item_opt);
        arrowView=findView(R.id.layout_sign_detail_task_item_arrow);
    }

    @Override
    protected void onBindItem() {
        Object data=getItem().getData();
        if(data instanceof TaskCenterItem){
            TaskCenterItem taskCenterItem=(TaskCenterItem)data;
            iconView.setImageResource(taskCenterItem.getLeftImgId());
            nameView.setText(taskCenterItem.getItemTitle());
            // The encouraging text is passed as the only span target, so only that part of the
            // description takes the given color.
            descView.setText(TextSpanUtil.buildColorSpans(taskCenterItem.getItemDesscription(),new String[]{taskCenterItem.getEncouraging()},
                    0xFFFF7A00));
            updateTaskState(AppPreferences.getUser(),taskCenterItem.getItemType());
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // Icon, title and description are not rebound here; only the action state is.
        Object data=getItem().getData();
        if(data instanceof TaskCenterItem){
            TaskCenterItem taskCenterItem=(TaskCenterItem)data;
            updateTaskState(AppPreferences.getUser(),taskCenterItem.getItemType());
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    private void updateTaskState(User user, TaskCenterItem.TCItem_Type type){
        // With no logged-in user, every task shows the pending look.
        if(user==null){
            showDoneState();
        }else{
            int taskColor= 0xFF529BFF;
            // taskColor starts as the pending color, each done branch switches it to the done
            // color, and the single setTextColor at the end applies it. For a type outside the
            // four handled, the label and arrow are left as they were and only the color is set.
            boolean isTaskUnFinish=true;
            if(type== TaskCenterItem.TCItem_Type.share){
                ShareInfo shareInfo=AppPreferences.getShareCountRecord();
                // A missing share record counts as unfinished.
                isTaskUnFinish=(shareInfo==null||!shareInfo.isFinishedByTask());
                if(isTaskUnFinish){
                    optView.setText("去完成");
                    arrowView.setVisibility(View.VISIBLE);
                    taskColor=0xFF529BFF;
                }else{
                    optView.setText("已完成");
                    taskColor=0xFF919191;
                    arrowView.setVisibility(View.INVISIBLE);
                }
            }else if(type== TaskCenterItem.TCItem_Type.bind){
                // A user without a phone number shows as pending whatever the stored bound flag
                // says; this branch sets the color itself and returns before the shared color
                // line.
                if(TextUtils.isEmpty(user.getTel())){
                    optView.setText("去完成");
                    arrowView.setVisibility(View.VISIBLE);
                    optView.setTextColor(0xFF529BFF);
                    return;
                }else{
                    boolean isBind=AppPreferences.isBound(user.getUserID());
                    if(isBind){
                        optView.setText("已绑定");
                        arrowView.setVisibility(View.INVISIBLE);
                        taskColor=0xFF919191;
                    }else{
                        optView.setText("去完成");
                        arrowView.setVisibility(View.VISIBLE);
                    }
                }
            }else if(type== TaskCenterItem.TCItem_Type.recharge){
                boolean isRecharged=AppPreferences.isRecharged(user.getUserID());
                if(isRecharged){
                    optView.setText("已领取");
                    arrowView.setVisibility(View.INVISIBLE);
                    taskColor=0xFF919191;
                }else{
                    optView.setText("去完成");
                    arrowView.setVisibility(View.VISIBLE);
                }
            }else if(type== TaskCenterItem.TCItem_Type.follow_wexin){
                boolean isFollowed=AppPreferences.isFollowWechat(user.getUserID());
                if(isFollowed){
                    optView.setText("已关注");
                    arrowView.setVisibility(View.INVISIBLE);
                    taskColor=0xFF919191;
                }else{
                    optView.setText("去完成");
                    arrowView.setVisibility(View.VISIBLE);
                }
            }
            optView.setTextColor(taskColor);
        }
    }

    /**
     * Sets the same label, color and arrow as an unfinished task.
     */
    private void showDoneState(){
        optView.setText("去完成");
        optView.setTextColor(0xFF529BFF);
        arrowView.setVisibility(View.VISIBLE);
    }
}
