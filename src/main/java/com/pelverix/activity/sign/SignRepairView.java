/*
 * Shows the make-up sign-in panel: how many days can be repaired this week, the gold cost on the
 * submit button, and a VIP option whenever the signer does not report VIP-free repair. bindSigner
 * fills the texts from the Signer and the stored user's gold balance, and show runs it again so
 * the texts follow the latest state. Submitting checks the balance and either notifies the signer
 * of a repair click or opens a recharge dialog. Tapping outside the content hands control back to
 * the signer through onResume.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

public class SignRepairView implements View.OnClickListener,SignInfoViewContract{

    private Signer signer;

    private View root;
    private TextView tip01, tip02, openVipTip, submitBtn;
    private View openVipLayout,content;

    private Animator showAnimator, hideAnimator;

    public static SignRepairView create(Context context) {
        return new SignRepairView(context);
    }

    private SignRepairView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        root = View.inflate(context, R.layout.sign_repair_layout, null);
        content=root.findViewById(R.id.sign_repair_content);
        tip01 = (TextView) root.findViewById(R.id.sign_repair_tip01);
        tip02 = (TextView) root.findViewById(R.id.sign_repair_tip02);
        submitBtn = (TextView) root.findViewById(R.id.sign_repair_submit);
        openVipTip = (TextView) root.findViewById(R.id.sign_repair_open_vip_tip);

        openVipLayout = root.findViewById(R.id.sign_repair_open_vip_layout);
        // content gets a listener too, so taps inside the panel are consumed there and never reach
        // root's click, which hands back to the signer.
        content.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        openVipTip.setOnClickListener(this);
        root.setOnClickListener(this);
    }

    /**
     * Rebuilds the views after release has cleared root, using the bound signer's activity.
     */
    public View getView(){
        if(root==null){
            initView(signer.getActivity());
        }
        return root;
    }

    /**
     * Showing here means visible, whereas isAttached checks for a parent.
     */
    public boolean isShowing(){
        return root!=null&&root.getVisibility()==View.VISIBLE;
    }

    /**
     * Replaces the submit label and disables the button; the next bindSigner, including the one
     * run by show, re-enables it and overwrites the label.
     */
    public void setSubmitText(String text) {
        submitBtn.setText(text);
        submitBtn.setEnabled(false);
    }

    @Override
    public void bindSigner(Signer signer) {
        if (signer != null) {
            if (root == null) {
                initView(signer.getActivity());
            }
            submitBtn.setEnabled(true);
            this.signer = signer;
            if (signer.isVipFree()) {
                openVipLayout.setVisibility(View.GONE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
            }
            tip01.setText("本周可补签" + signer.getRepairDays() + "天");
            int totalGold = signer.getRepairTotalGold();
            String text = totalGold + " 金币补签";
            if (hasEnoughGold(totalGold)) {
                if (signer.isNoFreeRepair()) {
                    tip02.setText("签满7天赢大奖，补签可获代金券奖励");
                } else {
                    tip02.setText("本次补签已减免1天费用");
                }

                // The free label needs both enough gold and a cost of 0; with a cost of 0 but no
                // stored user, hasEnoughGold returns false and the button shows the gold label
                // with 0.
                if (totalGold == 0) {
                    submitBtn.setText("免费补签");
                } else {
                    submitBtn.setText(text);
                }
            } else {
                submitBtn.setText(text);
            }
        }
    }

    /**
     * Compares the stored user's gold with the cost: a balance of 30 against a cost of 30 passes,
     * 29 fails. No stored user means false, even for a cost of 0.
     */
    private boolean hasEnoughGold(float gold) {
        boolean hasEnoughGold = false;
        User user = AppPreferences.getUser();
        if (user != null) {
            float allGold = user.getAndroidGoldNum();
            if (allGold >= gold) {
                hasEnoughGold = true;
            }
        }
        return hasEnoughGold;
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        if (root != null) {
            if (root.getVisibility() != View.VISIBLE) {
                root.setVisibility(View.VISIBLE);
            }
            if (showAnimator != null) {
                showAnimator.setTarget(content);
                showAnimator.start();
            }
            if (signer != null) {
                bindSigner(signer);
            }
        }
    }

    @Override
    public void hide() {
        SignInfoViewContract.hide(root, content, hideAnimator);
    }

    @Override
    public void release() {
        // Same detach rule as the award view: AdapterView and RecyclerView parents are left alone.
        // content stays set while root and the other views are cleared.
        if (root != null && root.getParent() != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            boolean isAdapterView = (parent instanceof AdapterView)
                    || (parent instanceof RecyclerView);
            if (!isAdapterView) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        root = null;
        tip01 = null;
        tip02 = null;
        openVipTip = null;
        submitBtn = null;
        openVipLayout = null;
        showAnimator = null;
        hideAnimator = null;
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer != null) {
            if (v == submitBtn) {
                // The balance is read again at tap time rather than relying on the text set at
                // bind.
                if (hasEnoughGold(signer.getRepairTotalGold())) {
                    signer.notifyClick(ClickEvent.EVENT_REPAIR);
                } else {
                    showRechargeDialog();
                }
            } else if (v == openVipTip) {
                signer.notifyClick(ClickEvent.EVENT_OPEN_VIP);
            } else if(v==root){
                signer.onResume();
            }
        }
    }

    public boolean isAttached() {
        return root != null && root.getParent() != null;
    }

    /**
     * Removes root from its parent but, unlike release, keeps all references, so it can be
     * attached again.
     */
    public void detach() {
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }


    /**
     * Confirming the dialog notifies the signer of a recharge click; cancel does nothing. Skipped
     * once release has cleared the signer.
     */
    private void showRechargeDialog() {
        if (signer != null) {
            SupperActivity.showChoiceDialog(signer.getActivity(), "提示", "余额不足，去充值", null, new ProxyOnClickListener.DialogCallBack() {
                @Override
                public void onOK(Bundle activityOpenParams) {
                    signer.notifyClick(ClickEvent.EVENT_RECHARGE);
                }

                @Override
                public void onCancel(Bundle activityOpenParams) {

                }
            }, "取消", "确定");
        }
    }
}
