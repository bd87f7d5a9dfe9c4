package com.pelverix.adapter;

import android.content.Context;

/**
 * Recharge tiers of the Huawei pay page; each RecItem row carries a RecItemHolder as its selected
 * state and is drawn like the other recharge pages' rows.
 */
public class RechargeItemAdapter extends RechargeAdapter {

    /**
     * Only passes the context on. All drawing and selection are RechargeAdapter's.
     */
    public RechargeItemAdapter(Context context) {
        super(context);
    }
}
