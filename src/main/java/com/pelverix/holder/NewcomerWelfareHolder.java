/*
 * Binds one newcomer-welfare task row: name, reward text, icon, and either a blue action button or
 * a colored status label. bindText resets both views, then gets a pair of label text and hex color
 * from checkWelfareIsOpenByWelfareId; empty text means open, and the item's status then picks the
 * button text or a claimed label. The date rules parse times as yyyy-MM-dd HH:mm:ss and count from
 * midnight of the registration day. dataChanged always returns true, so every bind redraws the
 * row.
 */
package com.pelverix.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;

public class NewcomerWelfareHolder extends HotHolderBase<NewWelfareItem> {


    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvRewardDetail;
    private TextView tvNotOpen;

    /**
     * gqColor marks expired or unavailable states; ngqColor marks open ones and fills the button.
     */
    private String gqColor="#919191";
    private String ngqColor="#529bff";

    @Override
    public void initView(View view) {
        this.ivIcon=(ImageView) view.findViewById(R.id.item_new_welfare_icon);
        this.tvName=(TextView) view.findViewById(R.id.item_new_welfare_name_tv);
        this.tvStatus=(TextView) view.findViewById(R.id.item_new_welfare_status_tv);
        this.tvNotOpen=(TextView) view.findViewById(R.id.item_new_welfare_status_no_open_tv);
        this.tvRewardDetail=(TextView) view.findViewById(R.id.item_new_welfare_reward_detail_tv);
    }

    @Override
    public void bindText() {
        NewWelfareItem data=this.getData();
        this.tvName.setText(data.getName());

        this.tvRewardDetail.setText(data.getRewardDetails());

        // Each bind first restores the default of a visible blue button and a hidden grey label,
        // because views are reused between items.
        this.tvStatus.setBackgroundDrawable(getWelfareDrawable(false));
        this.tvStatus.setVisibility(View.VISIBLE);
        tvNotOpen.setVisibility(View.GONE);
        tvNotOpen.setTextColor(Color.parseColor("#919191"));
        String stauls[] = checkWelfareIsOpenByWelfareId(data.getWelfare(),data.getUserCreateDate(),data.getNowTime(),data.getStatus());
        // Empty first element means open: status 2 maps to 已领取 and swaps the button for a label in
        // the returned color; other statuses put their action text on the button.
        if(StringUtil.isEmpty(stauls[0])){
            String txt = getTxtByStatus(data.getStatus());
            if(txt.equals("已领取")){
                this.tvStatus.setVisibility(View.GONE);
                tvNotOpen.setVisibility(View.VISIBLE);
                tvNotOpen.setTextColor(Color.parseColor(stauls[1]));
                // For welfare 6 the label shows the remaining privilege time, or the other-device
                // text when expireTime is 0.
                if(data.getWelfare() == 6){
                    if(data.getExpireTime() == 0){
                        tvNotOpen.setText("已在其他设备领取");
                    }else {
                        String newUserDesc = getNewUserDescByExpireTime(data.getExpireTime(), data.getNowTime());
                        tvNotOpen.setText(newUserDesc);
                    }
                }else {
                    tvNotOpen.setText("已领取");
                }
            }else {
                this.tvStatus.setText(txt);
            }
        }else{
            // Any non-empty first element, such as the login prompt, 已过期 or an opening date, is
            // shown as a label in the returned color instead of the button.
            this.tvStatus.setVisibility(View.GONE);
            tvNotOpen.setVisibility(View.VISIBLE);
            tvNotOpen.setText(stauls[0]);
            tvNotOpen.setTextColor(Color.parseColor(stauls[1]));
        }

    }


    private String getNewUserDescByExpireTime(long exipreTime,String nowTime){
        // Remaining time is split into whole days, hours and minutes, dropping seconds; zero or
        // less gives the used-up text. Example: 90,061,000 ms gives 剩1天1时1分, and 3,000,000 ms
        // gives 剩50分钟.
        long nowDate = DateUtil.getMillonsByDateStr(nowTime, "yyyy-MM-dd HH:mm:ss");
        long update = exipreTime - nowDate;
        if(update <= 0){
            return "特权时间已用完";
        }else {
            int day = (int) (update / (24 * 60 * 60 * 1000));
            update = update - day * 24L * 60 * 60 * 1000;
            int hour = (int) (update / (60 * 60 * 1000));
            update = update - hour * 60 * 60 * 1000;
            int minutes = (int) (update / (60 * 1000));
            String txt = "";
            if (day == 0 && hour == 0) {
                txt = "剩" + minutes + "分钟";
            } else if (day == 0) {
                txt = "剩" + hour + "时" + minutes + "分";
            } else {
                txt = "剩" + day + "天" + hour + "时" + minutes + "分";
            }
            return  txt;
        }
    }
    @Override
    public boolean dataChanged(NewWelfareItem newData) {
        return true;
    }

    @Override
    public void bindImage() {
        NewWelfareItem data=this.getData();
        if(StringUtil.isNotEmpty(data.getIcon())){
            ImageLoaderUtil.displayPubImage(data.getIcon(), ivIcon, R.drawable.ic_advert_default);
        }
    }

    private Drawable getWelfareDrawable(boolean isGQ){
        GradientDrawable dr=new GradientDrawable();
        dr.setCornerRadius(ScreenUtil.dip2px(tvName.getContext(), 13));
        dr.setColor(isGQ?Color.parseColor(gqColor):Color.parseColor(ngqColor));
        return dr;
    }

    // 注册日零点起超过7天即过期
    private boolean isGQ(String createTime,String nowTime) {
        // A 15:30 registration becomes 00:00 that day; 7 × 86,400,000 = 604,800,000 ms is added,
        // and only a now strictly later than that counts as expired.
        createTime = createTime.replace(createTime.substring(createTime.indexOf(" ")), " 00:00:00");
        long time = DateUtil.getMillonsByDateStr(createTime, "yyyy-MM-dd HH:mm:ss");
        boolean isQT = false;
        if (DateUtil.getMillonsByDateStr(nowTime, "yyyy-MM-dd HH:mm:ss") > (time + 24 * 60 * 60 * 1000 * 7)) {
            isQT = true;
        }
        return isQT;
    }

    /**
     * 根据福利ID返回能否能点击
     */
    private String[] checkWelfareIsOpenByWelfareId(int welfareID,String createTime, String nowTime,int status) {
        // A missing or temporary user gets the login prompt in grey before any dates are checked;
        // an empty registration time gives the literal NULL text in grey.
        User u = AppPreferences.getUser();
        if(u == null || u.isTempUser()){
            return new String[]{"登录后开启",gqColor};
        }
        if(StringUtil.isEmpty(createTime)){
            return  new String[]{"NULL",gqColor};
        }
        createTime = createTime.replace(createTime.substring(createTime.indexOf(" ")), " 00:00:00");
        long time = DateUtil.getMillonsByDateStr(createTime, "yyyy-MM-dd HH:mm:ss");
        long nowDate = DateUtil.getMillonsByDateStr(nowTime, "yyyy-MM-dd HH:mm:ss");
        // Once expired, a claimed item (status 2) returns empty text so bindText shows its claimed
        // label; any other status gets 已过期.
        if (isGQ(createTime,nowTime)) {
            String txt = getTxtByStatus(status);
            if(txt.equals("已领取")){
                return new String[]{"",gqColor};
            }
            return new String[]{"已过期",gqColor};
        } else {
            // Welfare 1, 2 and 6 open once now is past registration midnight; 3, 4 and 5 open 2, 4
            // and 6 days after it, and before that return the opening day as MM月dd号 plus 开启. E.g.
            // registering on day D makes welfare 3 open at 00:00 on D+2.
            if(welfareID == 1 || welfareID == 2 || welfareID == 6){
                if (nowDate > time) {
                    return new String[]{"",ngqColor};
                } else {
                    return new String[]{"NULL",ngqColor};
                }
            }else if(welfareID == 3){
                if (nowDate >= (time + 1 * 24 * 60 * 60 * 1000 * 2)) {
                    return new String[]{"",ngqColor};
                } else {
                    return new String[]{String.format("%s开启", DateUtil.formatDate(time + 1 * 24 * 60 * 60 * 1000 * 2, "MM月dd号")),ngqColor};
                }
            }else if(welfareID == 4){
                if (nowDate >= (time + 1 * 24 * 60 * 60 * 1000 * 4)) {
                    return new String[]{"",ngqColor};
                } else {
                    return new String[]{String.format("%s开启", DateUtil.formatDate(time + 1 * 24 * 60 * 60 * 1000 * 4, "MM月dd号")),ngqColor};
                }
            }else if(welfareID == 5){
                if (nowDate >= (time + 1 * 24 * 60 * 60 * 1000 * 6)) {
                    return new String[]{"",ngqColor};
                } else {
                    return new String[]{String.format("%s开启", DateUtil.formatDate(time + 1 * 24 * 60 * 60 * 1000 * 6, "MM月dd号")),ngqColor};
                }
            }else {
                // Unknown welfare ids return the NULL text in grey.
                return new String[]{"NULL",gqColor};
            }

        }
    }

    private String getTxtByStatus(int status){
        // Status 0, 3 and any unlisted value map to 去完成, 1 to 领取, and 2 to 已领取.
        switch (status){
            case 0:
            case 3:
                return "去完成";
            case 1:
                return "领取";
            case 2:
                return "已领取";
                default:
                    return "去完成";
        }
    }


}
