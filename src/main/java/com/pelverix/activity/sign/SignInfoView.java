/*
 * Builds and drives the daily sign-in panel. create inflates the layout at once. bindSigner paints
 * the button, tip text and seven-step progress image from a Signer's state, while showLoading and
 * showError paint the waiting and failure states. Each painting step stores an int in the submit
 * button's tag, and onClick reads that tag back to pick the ClickEvent to send to the stored
 * signer and the button title to log as a click record. show and hide run optional animators on
 * the root. release detaches the root and clears the held views, animators and signer, after which
 * bindSigner inflates a fresh layout.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.util.TextSpanUtil;

public class SignInfoView implements View.OnClickListener, SignInfoViewContract {

    private View rootView;

    private TextView submitButton;

    private ImageView progressView;

    private TextView tipsView;

    private Animator showAnimator;

    private Animator hideAnimator;

    /**
     * Set by bindSigner or showError and cleared by release; onClick does nothing while it is
     * null.
     */
    private Signer signer;

    /**
     * Private, so instances come only from create; the views exist as soon as the object does, so
     * showLoading and showError can run before any signer is bound.
     */
    private SignInfoView(Context context) {
        initViews(context);
    }

    public static SignInfoView create(Context context) {
        return new SignInfoView(context);
    }

    /**
     * Both the button and the root use this class as click listener; onClick ignores any view
     * whose tag is null, so the root reacts only if an int tag is put on it.
     */
    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.sign_info_layout, null);
        submitButton = (TextView) rootView.findViewById(R.id.sign_submit);
        tipsView = (TextView) rootView.findViewById(R.id.sign_tips);
        progressView = (ImageView) rootView.findViewById(R.id.sign_progress);
        dividerView = rootView.findViewById(R.id.sign_divider);
        submitButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    private View dividerView;

    public View getView() {
        if (rootView == null)
            initViews(this.signer.getActivity());
        return rootView;
    }

    public void showLoading() {
        // A null tag makes onClick return at once, so taps on the button are ignored while
        // loading.
        submitButton.setTag(null);
        submitButton.setText("请稍候...");
        submitButton.setTextColor(0xFF246FD9);
        submitButton.setBackgroundResource(R.drawable.sign_btn_pale_blue);
        progressView.setBackgroundResource(R.drawable.sign_progress_00);
        tipsView.setText("签到信息获取中...");
    }

    protected void showError(Signer signer, Exception e) {
        this.signer = signer;
        String btnText = "重新获取";
        String tips = "签到信息获取失败π_π";
        // 5 and 6 are the tags onClick maps to EVENT_RELOAD_INFO and EVENT_JUMP_LOGIN; a
        // never-logged-in user gets the login prompt instead of the retry.
        int clickEventType = 5;
        if (e instanceof UserNeverLoginedException) {
            btnText = "请登录";
            tips = "亲，你还没有登录哟～";
            clickEventType = 6;
        }
        submitButton.setTag(clickEventType);
        submitButton.setText(btnText);
        submitButton.setTextColor(0xFFFFFFFF);
        submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
        progressView.setBackgroundResource(R.drawable.sign_progress_00);
        tipsView.setText(tips);
    }

    @Override
    public void bindSigner(Signer signer) {
        // A null signer leaves the view and the previously bound signer untouched.
        if (signer == null) return;
        this.signer = signer;
        // Re-inflates when release has cleared the root, so a released panel can be bound again.
        if (rootView == null)
            initViews(signer.getActivity());
        Signer.NextAction nextAction = signer.getNextAction();
        String btnText = "今日签到";
        // SIGNED gets the pale button with blue text, DRAWER the orange button, and every other
        // action the blue button with white text.
        switch (nextAction) {
            case SIGNING:
                btnText = "今日签到";
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
                break;
            case SIGNED:
                btnText = "今日已签";
                submitButton.setTextColor(0xFF246FD9);
                submitButton.setBackgroundResource(R.drawable.sign_btn_pale_blue);
                break;
            case REPAIR:
                btnText = "补签" + signer.getRepairDays() + "天";
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
                break;
            case DRAWER:
                btnText = "立即抽奖";
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.drawable.sign_btn_orange_sl);
                break;
            case SHARE:
                btnText = "分享好运";
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
                break;
            default:
                btnText = "今日签到";
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackgroundResource(R.drawable.sign_btn_blue_sl);
                break;
        }

        // The tag carries nextAction.value, which onClick switches on to pick the event for this
        // state.
        submitButton.setTag(nextAction.value);
        submitButton.setText(btnText);

        int signDays = signer.getSignedDays();
        // Days left to a full week: exactly 7 signed days gives 0, and a count above 7 gives a
        // negative value and takes the else branch.
        int leftDays = 7 - signDays;
        if (leftDays == 0) {
            // With a full week, DRAWER shows the full-week text with the 7 highlighted; any other
            // action shows the prize text built from getPrizeName.
            if (nextAction == Signer.NextAction.DRAWER) {
                tipsView.setText(TextSpanUtil.buildColorSpans("本周已签满 7 天", new String[]{"7"}, 0xFF529BFF));
            } else {
                String prizeName = signer.getPrizeName();
                tipsView.setText("恭喜您本周抽得" + prizeName);
            }
        } else {
            // E.g. 3 signed days gives "已签到 3 天,签满 7 天抽大奖", with "3" and "7" coloured 0xFF529BFF.
            String txt = "已签到 " + signDays + " 天,签满 7 天抽大奖";
            tipsView.setText(TextSpanUtil.buildColorSpans(txt, new String[]{String.valueOf(signDays), "7"}, 0xFF529BFF));
        }
        // Counts outside 0 to 7 keep this default empty-progress image.
        int resId = R.drawable.sign_progress_00;
        switch (signDays) {
            case 0:
                resId = R.drawable.sign_progress_00;
                break;
            case 1:
                resId = R.drawable.sign_progress_01;
                break;
            case 2:
                resId = R.drawable.sign_progress_02;
                break;
            case 3:
                resId = R.drawable.sign_progress_03;
                break;
            case 4:
                resId = R.drawable.sign_progress_04;
                break;
            case 5:
                resId = R.drawable.sign_progress_05;
                break;
            case 6:
                resId = R.drawable.sign_progress_06;
                break;
            case 7:
                resId = R.drawable.sign_progress_07;
                break;
        }
        progressView.setBackgroundResource(resId);
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        // Does nothing once release has cleared the root.
        if (rootView == null) return;
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        // The root is made visible before the animator starts so the animation can be seen; the
        // animator is retargeted on every call.
        if (this.showAnimator != null) {
            this.showAnimator.setTarget(rootView);
            this.showAnimator.start();
        }
    }

    @Override
    public void hide() {
        if (rootView == null) return;

        // With a hide animator, the root's visibility is left to whatever the animator does; it is
        // set to GONE here only when there is no animator.
        if (this.hideAnimator != null) {
            this.hideAnimator.setTarget(rootView);
            this.hideAnimator.start();
        } else {
            if (rootView.getVisibility() == View.VISIBLE) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void release() {
        // Detaches the root unless its parent is an AdapterView or a RecyclerView. AdapterView's
        // removeView throws UnsupportedOperationException, and a RecyclerView's children are
        // managed through its adapter and layout manager.
        if (this.rootView != null && this.rootView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
            boolean isListView = viewGroup instanceof AdapterView;
            if (!isListView) {
                isListView = viewGroup instanceof RecyclerView;
            }
            if (!isListView) {
                ((ViewGroup) this.rootView.getParent()).removeView(rootView);
            }
        }
        // Clearing these fields makes show, hide and removeFromParent no-ops, makes isAttached
        // false and makes onClick return, until bindSigner inflates again; dividerView stays set.
        this.rootView = null;
        this.tipsView = null;
        this.submitButton = null;
        this.progressView = null;
        this.showAnimator = null;
        this.hideAnimator = null;
        this.signer = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) return;
        if (this.signer == null) return;
        // The tag must be an Integer, since it is unboxed here.
        int clickEventType = (int) v.getTag();
        String buttonTitle = null;
        // Case 1 neither notifies nor logs, case 5 notifies without logging, and the other
        // numbered cases do both.
        switch (clickEventType) {
            case 0: {
                signer.notifyClick(ClickEvent.EVENT_SIGNING);
                buttonTitle = "今日签到";
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                signer.notifyClick(ClickEvent.EVENT_OPEN_REPAIR);
                // Reads the repair day count again at click time, so the logged title uses the
                // signer's current value.
                buttonTitle = "补签" + signer.getRepairDays() + "天";
                break;
            }
            case 3: {
                signer.notifyClick(ClickEvent.EVENT_DRAWER);
                buttonTitle = "立即抽奖";
                break;
            }
            case 4: {
                signer.notifyClick(ClickEvent.EVENT_SHARE);
                buttonTitle = "分享";
                break;
            }
            case 5: {
                signer.notifyClick(ClickEvent.EVENT_RELOAD_INFO);
                break;
            }
            case 6: {
                signer.notifyClick(ClickEvent.EVENT_JUMP_LOGIN);
                buttonTitle = "登录";
                break;
            }
            default:
                break;
        }

        // The title is wrapped as "{title:...}" and passed to buildStatRecord with action type
        // click and label 签到_button; the record is then stored through SFHelper.addToDB.
        if (StringUtil.isNotEmpty(buttonTitle)) {
            buttonTitle = "{title:" + buttonTitle + "}";
            SFHelper.addToDB(this.signer.buildStatRecord(StatActionType.click, "签到_button", null, buttonTitle));
        }

    }

    public boolean isAttached() {
        // True only while the root exists and sits in a parent.
        return rootView != null && rootView.getParent() != null;
    }

    public void removeFromParent() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public View getDividerView() {
        return dividerView;
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }
}
