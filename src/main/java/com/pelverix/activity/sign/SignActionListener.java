/*
 * Callbacks a sign-in flow reports to: click events, errors tagged with their source, and received
 * coupon, prize and week results.
 */
package com.pelverix.activity.sign;

import com.pelverix.model.Coupon;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;

public interface SignActionListener {
    void onClickEvent(ClickEvent event);
    void onSignError(ESource source, Exception e);
    void onCoupon(Coupon coupon);
    void onPunchPrize(PunchPrize policy);
    void onPunchWeek(PunchWeek punchWeek,boolean normalSign);
}
