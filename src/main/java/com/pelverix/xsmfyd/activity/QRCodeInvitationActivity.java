/*
 * Shows a QR code for the share URL passed in through createIntent. onCreate reads the extra and,
 * if it is non-empty, runs a QrCodeImageTask at a size converted from dp to pixels. It then
 * decodes the image file the task produced into the ImageView. The decoded bitmap is kept so
 * onDestroy can detach it and recycle it.
 */
package com.pelverix.xsmfyd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.QrCodeImageTask;
import com.pelverix.xsmfyd.R;

import roboguice.inject.InjectView;

/***
 * 二维码邀请页面
 */
public class QRCodeInvitationActivity extends SupperActivity {

    private Bitmap qrCodeBitmap;

    @InjectView(R.id.act_qr_code_invitation_iv)
    ImageView qrCodeIv;

    public static Intent createIntent(Context context,String shareUrl) {
        Intent intent = new Intent(context, QRCodeInvitationActivity.class);
        intent.putExtra("shareUrl",shareUrl);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("二维码邀请");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_qr_code_invitation_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlobalView.setBackgroundColor(Color.WHITE);

        initQRCodeImg();
    }

    private void initQRCodeImg(){
        String shareUrl=this.getIntent().getStringExtra("shareUrl");
        // An empty or missing URL leaves the image view blank.
        if(StringUtil.isEmpty(shareUrl)){
            return ;
        }
        // A 150 dp by 147 dp box converted to pixels, passed as height then width.
        int height= ScreenUtil.dip2px(this,150.0F);
        int width=ScreenUtil.dip2px(this,147.0F);
        new QrCodeImageTask(this,shareUrl,height,width,null,-1,2){
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // onFinally runs on both outcomes, so success is checked here; a decode that
                // returns null leaves the view empty.
                if(isSuccess()){
                    if (StringUtil.isNotEmpty(getFilePath())) {
                        qrCodeBitmap=BitmapFactory.decodeFile(getFilePath());
                        if(qrCodeBitmap!=null){
                            qrCodeIv.setImageBitmap(qrCodeBitmap);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached first so it never draws a recycled bitmap.
        qrCodeIv.setImageBitmap(null);
        if(qrCodeBitmap!=null){
            if(!qrCodeBitmap.isRecycled()) {
                qrCodeBitmap.recycle();
                qrCodeBitmap=null;
            }
        }
    }
}
