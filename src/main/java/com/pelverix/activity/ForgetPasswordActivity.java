/*
 * Opens the login screen in forgot-password mode: newIntent sets the login_type extra to 2.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class ForgetPasswordActivity extends LoginActivityNew{
     public static Intent newIntent(Context context){
         Intent intent = new Intent(context, ForgetPasswordActivity.class);
         //是忘记密码
         intent.putExtra("login_type",2);
         return  intent;
     }
}
