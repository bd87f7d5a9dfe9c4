/*
 * Shows a share panel of social platforms, with a footer image holding a QR code of the invitation
 * text passed in the launching intent. onCreate builds the list and footer and fills in the
 * platform items. It then starts a background task that renders the text to a QR image file and
 * decodes that file into qrBitmap. Tapping a platform hands the text and that bitmap to
 * ShareHelper and starts the share. qrBitmap stays null when the text is empty or the task fails,
 * and onDestroy releases the adapter, the bitmap and the helper.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.TcSharePanelAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ShareItem;
import com.pelverix.task.QrCodeImageTask;
import com.pelverix.util.PathUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import roboguice.inject.InjectView;

public class TaskCenterInvitationShareActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    /**
     * The extra key must match the one read in generateQrCode; a null or empty value leaves the
     * panel without a QR code.
     */
    public static Intent createIntent(Context context, String shareContent){
        Intent it=new Intent(context,TaskCenterInvitationShareActivity.class);
        it.putExtra("shareContent",shareContent);
        return it;
    }

    @InjectView(R.id.act_tc_share_list)
    ListView shareList;
    private TcSharePanelAdapter shareAdapter;

    private ShareHelper shareHelper;

    private ImageView qrCodeImage;

    private Bitmap qrBitmap;
    private String shareContent;

    @Override
    protected int getContentView() {
        return R.layout.act_tc_share;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("分享");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareAdapter= new TcSharePanelAdapter(this);
        // The footer is added before setAdapter, which older ListView versions require; creating
        // it also sets qrCodeImage, which the QR task's callback writes to later.
        shareList.addFooterView(createFooterView());
        shareList.setAdapter(shareAdapter);
        shareList.setOnItemClickListener(this);
        shareHelper=new ShareHelper(this);
        addShareItems();
        generateQrCode();
    }


    private void generateQrCode(){

        shareContent=getIntent().getStringExtra("shareContent");

        if(StringUtil.isEmpty(shareContent)){
            return;
        }
        // The QR image is square and half the display width, e.g. 540 by 540 pixels on a
        // 1080-pixel-wide screen.
        int dSize= ScreenUtil.getDisplay(this).getWidth()/2;
        new QrCodeImageTask(this,shareContent,dSize,dSize,null, Color.WHITE,2){
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The bitmap is decoded only after a successful run with a non-empty output path;
                // decodeFile returns null for an unreadable file, and the footer image is then
                // left unchanged.
                if(isSuccess()&&StringUtil.isNotEmpty(this.getFilePath())){
                    qrBitmap=BitmapFactory.decodeFile(this.getFilePath());
                    if(qrBitmap!=null){
                        qrCodeImage.setImageBitmap(qrBitmap);
                    }
                }
            }
        }.execute();
    }

    private View createFooterView(){
        View view= LayoutInflater.from(this).inflate(R.layout.act_tc_share_footview,null);
        qrCodeImage=(ImageView)view.findViewById(R.id.act_tc_share_qr_code_img);
        return view;
    }

    /**
     * 添加第三方SNS平台
     */
    private void addShareItems(){
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_qq,"QQ",SHARE_MEDIA.QQ),null);
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_qzone,"QQ空间",SHARE_MEDIA.QZONE),null);
        shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_sina,"新浪微博",SHARE_MEDIA.SINA),null);
        // The two WeChat entries are left out when the app type is collect_all, so the panel then
        // shows three platforms.
        if(PathUtil.getAppType()!= PathUtil.AppType.collect_all) {
            shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_wechat, "微信", SHARE_MEDIA.WEIXIN), null);
            shareAdapter.addItem(new ShareItem(R.drawable.umeng_socialize_wxcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE), null);
        }
    }

    /**
     * 回收位图
     */
    private void recycleBitmap(){
        if(qrBitmap!=null&&!qrBitmap.isRecycled()){
            // The image view is cleared first so it never tries to draw a bitmap that has been
            // recycled.
            qrCodeImage.setImageBitmap(null);
            qrBitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        if(shareAdapter!=null){
            shareAdapter.destory();
        }
        recycleBitmap();
        shareHelper.releaseAndReset();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position getCount(), one past the last platform item, so a tap on
        // the QR image does nothing; items without data are ignored as well.
        if(shareAdapter!=null&&position!=shareAdapter.getCount()&&shareAdapter.getItem(position).getData()!=null){
            SHARE_MEDIA sm=((ShareItem)shareAdapter.getItem(position).getData()).getShareType();
            if(sm==SHARE_MEDIA.WEIXIN||sm==SHARE_MEDIA.WEIXIN_CIRCLE){
                shareHelper.setShareContent("邀请好友加代金券", shareContent, qrBitmap);
            }else if(sm==SHARE_MEDIA.SINA){
                // Sina receives the invitation text as the first argument with an empty second
                // one, while the other platforms get the fixed invitation title first and the text
                // second; all of them get the QR bitmap.
                shareHelper.setShareContent(shareContent,"", qrBitmap);
            }else{
                shareHelper.setShareContent("邀请好友加代金券", shareContent,qrBitmap);
            }
            shareHelper.doShare(sm);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the share SDK finish the callback of a share that switched
        // to another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
