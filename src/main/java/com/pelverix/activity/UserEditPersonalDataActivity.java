/*
 * Lets the signed-in user edit their nickname, gender, signature and avatar, shows whether a phone
 * number is bound, and offers account switching. onCreate fills the fields from the user stored in
 * AppPreferences and starts the avatar download. Tapping the avatar opens a popup offering camera
 * or gallery; each choice is gated by runtime permissions. Both paths pass through a crop step
 * whose output lands in photoPath and is decoded into pickedBitmap. The save action sends the form
 * (plus the photoPath file only when pickedBitmap is set) through UserProfileUpdateTask,
 * broadcasts a user-info-changed event and finishes. The phone row is refreshed on resume and on
 * tel-bound events, and both held bitmaps are recycled in onDestroy.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindStatusTask;
import com.pelverix.task.UserProfileUpdateTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.permission.PermissionCallback;
import com.pelverix.util.permission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * One onClick handles every clickable view here, including the two popup buttons wired up in
 * showIconPopup.
 */
public class UserEditPersonalDataActivity extends SupperActivity implements View.OnClickListener {

    /**
     * 请求码,ActivityForResult
     */
    private final static int REQUEST_CAMERA = 1111, REQUEST_PICK_PHOTO = 1112, REQUEST_CROP_PHOTO = 1113;


    /**
     * 用户头像
     */
    @InjectView(R.id.act_edit_personal_user_icon)
    CircleImageView iconView;

    /**
     * 昵称
     */
    @InjectView(R.id.act_edit_personal_nickname)
    EditText nicknameEdit;

    /**
     * 签名
     */
    @InjectView(R.id.act_edit_personal_signature)
    EditText signatureEdit;

    /**
     * 性别
     */
    @InjectView(R.id.act_tv_personal_sex)
    TextView sexText;

    /**
     * 手机
     */
    @InjectView(R.id.act_tv_personal_tel)
    TextView telText;

    /**
     * Shown only when the stored user has no phone number; it and telText are always toggled
     * together so exactly one is visible.
     */
    @InjectView(R.id.act_tc_personal_bind_tel)
    TextView bindTelHintText;

    /**
     * 切换账号
     */
    @InjectView(R.id.act_edit_personal_data_change_account)
    TextView changeAccountText;


    /**
     * One fixed file shared by the whole avatar flow: the camera writes here, every crop writes
     * its output here, onActivityResult decodes it, and saveProfile uploads it. Each new pick
     * overwrites the previous image.
     */
    private String photoPath = Environment.getExternalStorageDirectory() + "/outputUri.jpg";

    /**
     * Request code for the account switch; a RESULT_OK answer closes this screen after a toast.
     */
    private final int REQUEST_LOGIN=1110;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserEditPersonalDataActivity.class);
    }

    /**
     * Set only after a crop returns RESULT_OK. A non-null value is what tells saveProfile to
     * upload the file at photoPath.
     */
    Bitmap pickedBitmap = null;

    /**
     * Stops loadUserIcon from starting a second download; set in onPreExecute and cleared in
     * onFinally, whether the load succeeded or failed.
     */
    private boolean iconLoading=false;

    @Override
    protected int getContentView() {
        return R.layout.act_edit_personal_data;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The bar holds a single "保存" (save) text item, so it is child 0, which onActionBarClick
        // relies on.
        ActionBarMenu v=new ActionBarMenu("个人设置");
        List<ActionBarMenu.ItemView> views=new ArrayList<>();
        ActionBarMenu.ItemView saveButton=new ActionBarMenu.ItemView(getTopTextView("保存",16));
        saveButton.setClickable(true);
        views.add(saveButton);
        v.setItems(views);
        return v;
    }

    @Override
    public void onActionBarClick(View view){
        super.onActionBarClick(view);
        // Matched by view identity against child 0; any item added before the save button would
        // shift this index.
        if(view==getActionBarMenu().getChildItemView(0)){
            saveProfile();
        }
    }

    private void saveProfile(){
        String nickname=nicknameEdit.getText().toString();
        // An empty nickname stops the save with a toast before any task starts.
        if(StringUtil.isEmpty(nickname)){
            ToastUtil.show(this,"请输入昵称!");
            return;
        }

        File photoFile=null;

        // Without a newly cropped picture the task receives a null file, so only text fields are
        // sent.
        if(pickedBitmap!=null){
            photoFile=new File(photoPath);
        }

        String gender="";

        // Maps the label back to a code: "女" sends "2", anything else "1". This mirrors
        // loadUserData, where an empty or "2" gender shows "女". For example, a user with no gender
        // stored will save as "2" unless they change it.
        if(sexText.getText().toString().equals("女")){
            gender="2";
        }else{
            gender="1";
        }

        String signature=signatureEdit.getText().toString();

        // The result object is cast to Boolean; handleSaveSuccess calls the task's own base
        // onSuccess before closing the dialog.
        new UserProfileUpdateTask(this,nickname,gender,signature,photoFile){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleSaveSuccess((Boolean)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在修改...");
            }

            protected void handleSaveSuccess(Boolean o)throws Exception{
                super.onSuccess(o);
                closeProgressDialog();
                // The change is broadcast with Location.any through the application's message
                // sender before this screen closes.
                BaseEvent successEvent = new BaseEvent(Location.any, SettingService.EVENT_USER_INFO_CHANGED);
                SupperApplication.getDefaultMessageSender().sendEvent(successEvent);

                // The caller receives RESULT_OK only on success; on failure the screen stays open
                // with the user's edits intact.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // After the base handling, only the progress dialog is closed; the form is left as
                // it was.
                super.onException(e);
                closeProgressDialog();
            }
        }.execute();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup's camera and gallery buttons are not registered here because that popup view
        // is created anew in showIconPopup.
        iconView.setOnClickListener(this);
        sexText.setOnClickListener(this);
        bindTelHintText.setOnClickListener(this);
        telText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        // Called after the listeners are set, so the fields start from the stored user.
        loadUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user each time the screen comes back to the foreground, so a number
        // bound while the screen was hidden appears.
        refreshTelState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view first so it never draws a bitmap that is about to be recycled.
        this.iconView.setImageBitmap(null);

        if(pickedBitmap!=null&& !pickedBitmap.isRecycled()){
            pickedBitmap.recycle();
        }

        recycleLoadedIcon();
    }

    private void loadUserData() {
        User user = AppPreferences.getUser();
        if (user == null) return;
        nicknameEdit.setText(user.getTempNickNameBy());
        String sex = user.getGender();
        // An empty gender is treated as "2" and shown as "女".
        if (StringUtil.isEmpty(sex) || "2".equals(sex)) {
            sexText.setText("女");
        } else {
            sexText.setText("男");
        }
        String userIntro = user.getUserIntro();
        // With no stored intro, the field gets a hint rather than text, so an untouched signature
        // saves as an empty string.
        if (StringUtil.isEmpty(userIntro)) {
            signatureEdit.setHint("这里还缺一个精致的签名");
        } else {
            signatureEdit.setText(userIntro);
        }
        refreshTelState();

        // 加载用户图标图
        String userIconURL = user.getUserIconURL();

        // Only a non-blank URL is expanded with ApiClient.generateUrl; null or blank values go to
        // loadUserIcon unchanged.
        if ((userIconURL != null) && userIconURL.trim().length() > 0) {
            userIconURL = ApiClient.generateUrl(userIconURL);
        }
        loadUserIcon(user, userIconURL);
    }

    /**
     * Reads the stored user again rather than using loadUserData's copy, so onResume sees the
     * latest number.
     */
    private void refreshTelState() {
        User user = AppPreferences.getUser();
        if(user==null) return;
        String tel = user.getTel();
        if (StringUtil.isEmpty(tel)) {
            bindTelHintText.setVisibility(View.VISIBLE);
            telText.setVisibility(View.GONE);
        } else {
            bindTelHintText.setVisibility(View.GONE);
            telText.setVisibility(View.VISIBLE);
            telText.setText(tel);
        }
    }

    @Override
    public void onClick(View v) {
        // The form fields are matched by identity; popup buttons are matched by id because each
        // popup inflates new view instances.
        if (v == iconView) {
            KeyBoardManager.getInstance(this)
                    .hideSoftInputFromWindow(signatureEdit.getWindowToken());
            showIconPopup();
        } else if (v.getId() == R.id.popup_user_icon_photo) {

            // The camera needs storage write access as well because the capture is written to
            // photoPath on external storage.
            final String[] permissions={Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

            boolean checkPermission= PermissionManager.getInstance().hasPermissions(this,permissions);

            if(checkPermission){
                startActivityForResult(IntentUtil.createPhotoTakeIntent(photoPath), REQUEST_CAMERA);
            }else{

                PermissionCallback callback=new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        startActivityForResult(IntentUtil.createPhotoTakeIntent(photoPath), REQUEST_CAMERA);
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        ToastUtil.show(UserEditPersonalDataActivity.this,"请允许授权相机使用能力");
                    }
                };

                // If permission is granted later, the callback starts the same capture; a denial
                // only shows a toast.
                PermissionManager.getInstance().requestPermissions(this,permissions,callback);
            }

        } else if (v.getId() == R.id.popup_user_icon_local) {
            boolean checkPermission=PermissionManager.getInstance().hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(checkPermission){
                startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_PICK_PHOTO);
            }else{
                PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onAllPermissionsGranted() {
                        startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_PICK_PHOTO);
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        ToastUtil.show(UserEditPersonalDataActivity.this,"请允许授权相册使用能力");
                    }
                });
            }

        } else if (v == sexText) {
            KeyBoardManager.getInstance(this)
                    .hideSoftInputFromWindow(signatureEdit.getWindowToken());
            showGenderDialog(this);
        }
        else if(v == bindTelHintText){
            // Bind flow (false): BindStatusTask runs first, and BindMobileActivity opens only if
            // the user still has no number.
            User user = AppPreferences.getUser();
            if(user==null) return;
            goBindMobile(user,false);
        }
        else if(v==telText){
            // Tapping a bound number first asks for confirmation through showChangeTelDialog.
            showChangeTelDialog(this);
        }
        else if(v== changeAccountText){
            startActivityForResult(LoginActivityNew.createLoginIntent(this),REQUEST_LOGIN);
        }
    }

    /**
     * The layout is inflated as view and later installed with setContentView after show(), so the
     * buttons looked up in view are the ones on screen.
     */
    private void showChangeTelDialog(Context context){
        final AlertDialog dialog = LightAlertDialog.create(context);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_user_edit_data_change_tel,getPopupParent());
        dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.dialog_user_edit_data_change_tel, getPopupParent()));
        dialog.show();
        dialog.getWindow().setContentView(view);

        Button ok=(Button)view.findViewById(R.id.btn_dialog_change_tel_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                User user = AppPreferences.getUser();
                if(user==null) return;
                // True selects the change-number branch in goBindMobile.
                goBindMobile(user,true);
            }
        });

        Button esc=(Button)view.findViewById(R.id.btn_dialog_change_tel_esc);
        esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Runs BindStatusTask and then picks the screen from the user captured at call time. If
     * bindMobile is true and the user has a number, it opens the change-number intent. If the user
     * has no number, it opens the bind intent. If bindMobile is false and a number exists, nothing
     * opens.
     */
    private void goBindMobile(final User user,final boolean bindMobile){
        new BindStatusTask(this,false) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleBindStatus((String)o);
            }

            protected void handleBindStatus(String o ) throws Exception {
                super.onSuccess(o);

                if(bindMobile&&(user!=null&&StringUtil.isNotEmpty(user.getTel()))){
                    startActivity(BindMobileActivity.newIntent(UserEditPersonalDataActivity.this,true));
                }else{
                    if(user!=null&& StringUtil.isEmpty(user.getTel())){
                        Intent intent = BindMobileActivity.newBindIntent(UserEditPersonalDataActivity.this);
                        startActivity(intent);
                    }
                }


            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera and gallery requests go through PermissionManager, whose callbacks hear the answer from here.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling the camera, gallery or crop leaves
     * any earlier pickedBitmap in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CROP_PHOTO) {
                // The avatar popup stays open through camera, gallery and crop, and closes only
                // here once a crop succeeds.
                closePopupWindow();
                pickedBitmap = BitmapFactory.decodeFile(photoPath);
                iconView.setImageBitmap(pickedBitmap);
            } else if (requestCode == REQUEST_CAMERA) {
                // The crop reads the capture from photoPath and writes back to the same file, with
                // a 45dp output size.
                startActivityForResult(IntentUtil.createPhotoCropIntent(photoPath, photoPath,
                        ScreenUtil.dip2px(UserEditPersonalDataActivity.this, 45),
                        ScreenUtil.dip2px(UserEditPersonalDataActivity.this, 45)), REQUEST_CROP_PHOTO);
            } else if (requestCode == REQUEST_PICK_PHOTO) {
                cropPickedPhoto(data);
            } else if(requestCode==REQUEST_LOGIN){
                ToastUtil.show(SupperApplication.getInstance(),"登录成功");
                finish();
            }
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // The event's data is converted to a string and passed into a UITask, and the UI changes
        // run through postRunOnUi.
        if(event.getWhat()==SettingService.EVENT_TEL_BOUND){
            final String tel=event.getData().toString();
            this.postRunOnUi(new UITask(this,tel) {
                @Override
                public void run() {

                    String telName=getData().toString();


                    // An empty number restores the bind hint. A non-empty one shows a toast about
                    // claiming the binding reward in the task center, then displays the number.
                    if(StringUtil.isEmpty(telName)){
                        bindTelHintText.setVisibility(View.VISIBLE);
                        telText.setVisibility(View.GONE);
                    }else{
                        ToastUtil.show(getContext(),"请到任务中心领取绑定奖励!");
                        bindTelHintText.setVisibility(View.GONE);
                        telText.setVisibility(View.VISIBLE);
                        telText.setText(telName);
                    }
                }
            });

        }
    }

    /**
     * 裁剪从相册选取的图片
     */
    private void cropPickedPhoto(Intent data) {
        // A result without a content Uri stops here with a toast, and no crop starts.
        if (data.getData() == null) {
            ToastUtil.show(this, "获取资源图片路径失败!");
            return;
        }
        // The gallery Uri is resolved to a file path that becomes the crop source. The output goes
        // to photoPath at 65dp.
        String pickedPhotoPath = ImageUtil.getLocalPathFromUri(data.getData(), this);
        startActivityForResult(IntentUtil.createPhotoCropIntent(pickedPhotoPath, photoPath,
                ScreenUtil.dip2px(UserEditPersonalDataActivity.this, 65),
                ScreenUtil.dip2px(UserEditPersonalDataActivity.this, 65)), REQUEST_CROP_PHOTO);
    }


    /**
     * 点击头像时弹出的选择窗口（拍照或相册）
     */
    private void showIconPopup() {
        // With a null parent from getPopupParent, the inflated root receives no layout params from
        // a container.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_edit_user_icon,getPopupParent());

        popupView.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
        popupView.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);

        // Any earlier popup is dismissed and dropped first, so repeated avatar taps never stack
        // windows.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // The window fills the screen and is focusable. Its root view covers the area around the
        // content, which is how the click handler below detects taps outside.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 点击外部关闭窗口
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        // The popup is shown centred with no offset.
        mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Choosing an option only changes the sexText label; the value is sent only when the user
     * saves.
     */
    private void showGenderDialog(Context context) {
        final AlertDialog dialog = LightAlertDialog.create(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_user_update_gender, getPopupParent());
        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_user_update_gender, getPopupParent()));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(popupView);
        popupView.findViewById(R.id.dialog_user_update_gender_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("男");
                dialog.dismiss();
            }
        });
        popupView.findViewById(R.id.dialog_user_update_gender_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("女");
                dialog.dismiss();
            }
        });


    }

    /**
     * Always null, so every inflate call here creates a detached view.
     */
    private ViewGroup getPopupParent() {
        return null;
    }


    /**
     * Holds the downloaded avatar so it can be recycled when it is replaced, when a load fails, or
     * in onDestroy.
     */
    private volatile Bitmap loadedIcon = null;

    /**
     * Skips the request while another load is running. Otherwise it passes the URL and the local
     * path from PathUtil for this user to ImageLoadTask.
     */
    private void loadUserIcon(User bindUser, String url) {
        if (!iconLoading) {
            String path = PathUtil.getUserIconPath(bindUser);
            new ImageLoadTask(this, url, path) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    iconLoading = true;
                }

                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    // The new bitmap is shown before the old one is recycled, so the view never
                    // holds a recycled bitmap.
                    iconView.setImageBitmap(bitmap);
                    recycleLoadedIcon();
                    loadedIcon = bitmap;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // On failure the default drawable is shown and any earlier downloaded bitmap
                    // is released.
                    iconView.setImageBitmap(null);
                    iconView.setImageResource(R.drawable.ic_user_default);
                    recycleLoadedIcon();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    iconLoading = false;
                }
            }.execute();
        }
    }

    /**
     * Recycles only a live bitmap, then always clears the reference, so repeated calls do nothing
     * further.
     */
    private void recycleLoadedIcon() {
        if (loadedIcon != null && (!loadedIcon.isRecycled())) {
            loadedIcon.recycle();
        }
        loadedIcon = null;
    }




}
