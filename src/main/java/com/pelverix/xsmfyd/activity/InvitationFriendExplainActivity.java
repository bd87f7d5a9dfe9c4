/*
 * Shows the invite-friends screen. On creation it logs a view statistic and loads a config whose
 * share URL, share text, reward text and rule text fill the page; if the load fails, a retry view
 * appears. Each of the six share icons sets a pending mode (copy, social share or QR code) and a
 * label. A second request then fetches an invitation code, appends it to the config's share URL
 * and carries out the mode before logging a click statistic. Until the config load sets shareUrl,
 * a click only shows a toast.
 */
package com.pelverix.xsmfyd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ClipboardUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.Gson;
import com.pelverix.activity.ShareHelper;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.xsmfyd.R;
import com.pelverix.xsmfyd.model.InvitationCodeInfo;
import com.pelverix.xsmfyd.model.InvitationFriendConfigInfo;
import com.pelverix.xsmfyd.task.CreateInvitationCodeShareUrlTask;
import com.pelverix.xsmfyd.task.InvitationFriendConfigTask;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 邀请好友界面
 */
public class InvitationFriendExplainActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_invitation_friend_rule)
    TextView tvRule;

    @InjectView(R.id.act_invitation_friend_rule_desc)
    TextView tvRuleDesc;

    @InjectView(R.id.act_invitation_friend_reward)
    TextView tvReward;

    @InjectView(R.id.act_invitation_friend_reward_desc)
    TextView tvRewardDesc;

    @InjectView(R.id.act_invitation_friend_title)
    TextView tvUserRuleDesc;

    /**
     * Filled by updateUIByConfigInfo with a string and two ints in that order; e.g. book "X", 3
     * chapters and 5 coupons give "…《X》的3章付费章节…获得5代金券。".
     */
    private static final String rewardDetailFormat="通过以下方式邀请好友且好友下载并启动APP后，你可以解锁《%s》的%d章付费章节，你的好友可以获得%d代金券。";

    @InjectView(R.id.act_invitation_share_qq)
    ImageView ivQQ;

    @InjectView(R.id.act_invitation_share_zone)
    ImageView ivQQZone;

    @InjectView(R.id.act_invitation_share_wchat)
    ImageView ivWechat;

    @InjectView(R.id.act_invitation_share_wcircle)
    ImageView ivWeCircle;

    @InjectView(R.id.act_invitation_share_scan)
    ImageView ivScan;

    @InjectView(R.id.act_invitation_share_copy_link)
    ImageView ivCopyLink;

    // 0:复制到剪切板, 1:分享, 2:二维码模式
    private int handType=-1;

    /**
     * Base link from the config; it stays null until a load succeeds, and while null every share
     * action stops at a toast.
     */
    private String shareUrl;

    /**
     * Text handed to ShareHelper in the social-share mode only.
     */
    private String shareContent;

    /**
     * Set only by the four social icons; copy and scan leave the previous value in place.
     */
    private SHARE_MEDIA share_media;

    private ShareHelper shareUtil;

    /**
     * Every branch that logs assigns "unknown" first, so the logged result is always "unknown".
     */
    private String result="unknown";

    /**
     * Label for the clicked icon, written as "type" in the click statistic.
     */
    private String uploadServerName;

    private String bookId;


    /**
     * bookName is only read into the reward sentence; bookId goes with the invitation-code request
     * and the statistics page params.
     */
    public static Intent createIntent(Context context,String bookName,String bookId){
        Intent intent=new Intent(context,InvitationFriendExplainActivity.class);
        intent.putExtra("bookName",bookName);
        intent.putExtra("bookId",bookId);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("邀请好友");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_invitation_friend_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobalView.setBackgroundColor(Color.WHITE);
        bookId=getIntent().getStringExtra("bookId");

        // Released in onDestroy.
        this.shareUtil = new ShareHelper(this, false);


        this.ivQQ.setOnClickListener(this);
        this.ivQQZone.setOnClickListener(this);
        this.ivWechat.setOnClickListener(this);
        this.ivWeCircle.setOnClickListener(this);
        this.ivScan.setOnClickListener(this);
        this.ivCopyLink.setOnClickListener(this);

        // Logged before the config request, so the view is recorded even when loading fails.
        StatRecord sr = getMySR(StatActionType.view.name(), StatPageType.page_self.name(), null);
        SFHelper.addToDB(sr);

        loadInvitationFriendConfigData();
    }

    /*** 加载邀请好友配置数据*/
    private void loadInvitationFriendConfigData(){
        // The progress dialog opens in onPreExecute and closes in onFinally on both outcomes; a
        // failure adds a retry view whose button leads back here through onRetryButtonClick.
        new InvitationFriendConfigTask(this){

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(InvitationFriendConfigInfo invitationFriendConfigInfo) throws Exception {
                super.onSuccess(invitationFriendConfigInfo);
                updateUIByConfigInfo(invitationFriendConfigInfo);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addRetryView(getGlobalView(),e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

        }.execute();
    }

    @Override
    protected void onRetryButtonClick() {
        super.onRetryButtonClick();
        // Clears the old retry view before reloading; a new failure adds a fresh one.
        removeRetryView();
        loadInvitationFriendConfigData();
    }

    private void updateUIByConfigInfo(InvitationFriendConfigInfo invitationFriendConfigInfo){
        // A null config leaves the page and shareUrl unchanged.
        if(invitationFriendConfigInfo==null){
            return;
        }
        removeRetryView();
        // Stored before the text updates, so sharing still works if the formatting below throws.
        this.shareUrl=invitationFriendConfigInfo.getShareUrl();
        this.shareContent=invitationFriendConfigInfo.getShareContent();

        // Any exception from here on is printed and swallowed, leaving the views set so far as
        // they are.
        try {
            // Empty reward text hides both the heading and its body; the rule block below follows
            // the same rule.
            if(StringUtil.isEmpty(invitationFriendConfigInfo.getRewardDesc())){
                tvReward.setVisibility(View.GONE);
                tvRewardDesc.setVisibility(View.GONE);
            }else {
                tvReward.setVisibility(View.VISIBLE);
                tvRewardDesc.setVisibility(View.VISIBLE);
                tvRewardDesc.setText(invitationFriendConfigInfo.getRewardDesc());
            }

            if(StringUtil.isEmpty(invitationFriendConfigInfo.getRuleDesc())){
                tvRule.setVisibility(View.GONE);
                tvRuleDesc.setVisibility(View.GONE);
            }else {
                tvRule.setVisibility(View.VISIBLE);
                tvRuleDesc.setVisibility(View.VISIBLE);
                tvRuleDesc.setText(invitationFriendConfigInfo.getRuleDesc());
            }

            int chapterCount=invitationFriendConfigInfo.getChapterCount();
            int freeCpupon=invitationFriendConfigInfo.getFreeCoupon();
            // A missing extra formats as "null" in the sentence.
            String bookName=getIntent().getStringExtra("bookName");
            tvUserRuleDesc.setText(String.format(rewardDetailFormat,bookName,chapterCount,freeCpupon));
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        // The task callback reads handType and share_media when it finishes, not at click time, so
        // the latest click decides what a pending request does.
        if (v == ivCopyLink) {
            handType = 0;
            uploadServerName="复制链接";
        } else if (v == ivScan) {
            handType = 2;
            uploadServerName="扫一扫";
        } else if (v == ivQQ) {
            share_media = SHARE_MEDIA.QQ;
            handType = 1;
            uploadServerName="QQ";
        } else if (v == ivQQZone) {
            share_media = SHARE_MEDIA.QZONE;
            handType = 1;
            uploadServerName="QQ空间";
        } else if (v == ivWechat) {
            share_media = SHARE_MEDIA.WEIXIN;
            handType = 1;
            uploadServerName="微信";
        } else if (v == ivWeCircle) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
            handType = 1;
            uploadServerName="朋友圈";
        }
        handClickByHandType();

    }

    private void handClickByHandType() {

        // Still -1 only before any icon has been clicked.
        if (handType == -1) {
            return;
        }
        if (StringUtil.isEmpty(shareUrl)) {
            ToastUtil.show(this, "暂时无法分享：shareUrl is null");
            return;
        }
        // Fetches a fresh code for bookId on every click; a null result or an empty code ends in a
        // toast, with no action and no statistic.
        new CreateInvitationCodeShareUrlTask(this,bookId){
            @Override
            protected void onSuccess(InvitationCodeInfo invitationCodeInfo) throws Exception {
                super.onSuccess(invitationCodeInfo);
                if(invitationCodeInfo==null|| StringUtil.isEmpty(invitationCodeInfo.getCode())){
                    ToastUtil.show(InvitationFriendExplainActivity.this,"邀请码错误:server result is null!");
                    return;
                }
                // E.g. with code AB, the base share URL gets invitationCode=AB appended by
                // OKHttpUtil.appendParams.
                String newShareUrl=createShareUrlByInvitationCodeInfo(invitationCodeInfo);
                // Each branch logs the click only after its action has run.
                switch (handType){
                    case 0:
                        ClipboardUtil.copy(newShareUrl,InvitationFriendExplainActivity.this);
                        ToastUtil.show(InvitationFriendExplainActivity.this, "已复制到剪切板!");
                        result="unknown";
                        handClickUpload();
                        break;
                    case 1:
                        shareUtil.setShareContent(shareContent, newShareUrl,
                                null);
                        shareUtil.doShare(share_media);
                        result="unknown";
                        handClickUpload();
                        break;
                    case 2:
                        startActivity(QRCodeInvitationActivity.createIntent(InvitationFriendExplainActivity.this,newShareUrl));
                        result="unknown";
                        handClickUpload();
                        break;
                }
            }
        }.execute();

    }

    private String createShareUrlByInvitationCodeInfo(InvitationCodeInfo invitationCodeInfo){
        Map<String,String> params=new HashMap<>();
        params.put("invitationCode",invitationCodeInfo.getCode());
        return OKHttpUtil.appendParams(shareUrl,params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share helper created in onCreate.
        this.shareUtil.releaseAndReset();
    }

    /**
     * Records the click under target "分享_button", with the icon label and result as JSON action
     * params.
     */
    private void handClickUpload() {

        Map<String, String> apv = new HashMap<String, String>();
        apv.put("type", uploadServerName);
        apv.put("result", result);
        StatRecord sr = getMySR(StatActionType.click.name(), "分享_button", apv);
        SFHelper.addToDB(sr);
    }

    /**
     * Returns {"book_id": …} as JSON, or null when there is no bookId; getMySR attaches it to
     * every record.
     */
    @Override
    public String getCurPageParams() {
        Map<String, String> mv = null;
        if(StringUtil.isNotEmpty(bookId)) {
            Gson gson = GsonUtil.getGson();
            mv = new HashMap<String, String>();
            mv.put("book_id", bookId);
            return gson.toJson(mv);
        }else{
            return null;
        }
    }

    /**
     * Common builder for both statistics. The page is fixed and the page params come from
     * getCurPageParams. Action params are serialized to JSON only when non-null, so the view
     * record carries none.
     */
    private StatRecord getMySR(String action, String target, Object actionParmas) {
        StatRecord sr = StatRecord.getNewInstance();
        sr.setAction(action);
        sr.setPage(StatPageType.ke_hu_duan_yao_qing_ye.name());
        sr.setTarget(target);
        sr.setPageParams(getCurPageParams());
        if (actionParmas != null) {
            Gson gson = GsonUtil.getGson();
            sr.setActionParams(gson.toJson(actionParmas));
        }
        sr.setParentPage(getParentPage());
        return sr;
    }

}
