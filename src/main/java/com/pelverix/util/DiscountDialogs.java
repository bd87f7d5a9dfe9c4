package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;

/**
 * The dialog that tells the user of a recharge discount and until when it holds.
 */
public class DiscountDialogs {

    /**
     * discount is in tenths ("8" = 8折); expireMillis 0 or less leaves the end date out; desc, when
     * given, is added below. The dialog is returned not shown.
     */
    public static Dialog createDiscountDialog(Activity activity, int discount, long expireMillis, String desc) {
        // The number is shown as given: 8 gives "现在充值可享 8 折优惠".
        StringBuilder msg = new StringBuilder("现在充值可享 ").append(discount).append(" 折优惠");
        if (expireMillis > 0) {
            msg.append("\n有效期至 ").append(DateUtil.formatDate(expireMillis, "yyyy-MM-dd HH:mm"));
        }
        if (StringUtil.isNotEmpty(desc)) {
            msg.append("\n").append(desc);
        }
        // The caller shows it; the null listener means the button only dismisses.
        return new AlertDialog.Builder(activity)
                .setTitle("充值优惠")
                .setMessage(msg.toString())
                .setPositiveButton("知道了", null)
                .create();
    }
}
