/*
 * Opens the LoginActivityNew flow with login_type 0 and an is_change flag; the one-argument form
 * passes false.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class BindMobileActivity extends LoginActivityNew {


    public static Intent newIntent(Context context) {
        return newIntent(context, false);
    }


    public static Intent newIntent(Context context, boolean isCahnge) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("login_type", 0);
        intent.putExtra("is_change", isCahnge);

        return intent;

    }

}
