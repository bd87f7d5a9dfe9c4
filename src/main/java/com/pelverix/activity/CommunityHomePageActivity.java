/*
 * Opens a community home page screen that supplies only its layout, act_community_hp, and an
 * intent factory that takes no extras.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;

public class CommunityHomePageActivity extends SupperActivity {

    public static Intent createIntent(Context context)
    {
        Intent i=new Intent(context,CommunityHomePageActivity.class);
        return i;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_community_hp;
    }
}
