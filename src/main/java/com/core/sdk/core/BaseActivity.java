/*
 * Base screen that builds the root view, registers itself with the BaseApplication as a listener
 * for events and messages, and tracks whether it is in the foreground or destroyed. onCreate must
 * run first, because it sets app, and every send, post, remove and check call forwards to app;
 * onDestroy unregisters the listener. Events reach executeEvent and are handed to the UI thread as
 * UITask objects. Network events go on to onNetworkStateChanged, and the exit event finishes the
 * activity and ends the process. Progress and network dialogs are kept in fields, so showing a new
 * one dismisses the previous one first.
 */
package com.core.sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.R;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.ui.dialog.LightNetWorkSetDialog;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ScreenUtil;
import com.google.inject.Inject;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends RoboFragmentActivity implements
    MessageHandListener, MessageSendListener,
        OnActionBarItemSelectedListener,OnViewSizeConfirmed {

  /**
   * Injected through RoboGuice; only onNetworkStateChanged uses it, to read the top running task.
   */
  @Inject
  ActivityManager activityManager;  //注入实例 获取正在运行的工作

  protected String tag = getClass().getSimpleName();
  protected abstract int getContentView();//获取展示的内容的布局的id

  /**
   * Event code that sendExitEvent addresses to Location.any; on receipt, executeEvent finishes
   * this activity and then kills the process.
   */
  public static final int exit_what = -1988;//退出的事件id
  /**
   * Read before super.onCreate, because requestWindowFeature must run before any content is set; a
   * subclass returns true to hide the title bar and the status bar.
   */
  protected boolean validFullScreen(){
    return false;
  }
  /**
   * Assigned in onCreate and null before it, so the send, post, remove and check methods have
   * onCreate as a precondition.
   */
  private volatile BaseApplication app = null;
  /**
   * Sender attached to every message built by the send*Message methods; sendEvent instead builds a
   * fresh Location through getLocation, with the same class name.
   */
  private final Location from = new Location(getClass().getName());
  public final String DATA_SERIALIZABLE = "DATA_SERIALIZABLE"; //bundled 的 参数

  /**
   * Set asynchronously by onViewSizeConfirmed after the first layout pass, so both stay 0
   * throughout onCreate.
   */
  protected int activityWidth = 0;
  protected int activityHeight = 0;

  /**
   * True from onCreate or onResume until onPause; the dialog helpers refuse to show anything while
   * it is false.
   */
  private volatile boolean running = false;//当前Activity是否处于前台运行状态
  private volatile boolean isSelfDestoryed = false;//当前Activity是否已经销毁

  /**
   * Either the subclass layout on its own, or a vertical LinearLayout holding the action bar above
   * that layout.
   */
  protected ViewGroup mGlobalView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if(validFullScreen())
      enableFullScreen();
    super.onCreate(savedInstanceState);
    running = true;
    isSelfDestoryed = false;
    // initGlobalView must run before setContentView because it chooses the root view, and before
    // initGoBack because getGoBackView reads the mActionBar it assigns.
    initGlobalView();
    setContentView(mGlobalView);
    app = (BaseApplication)getApplication();
    // Registration is paired with unRegisterTtListener in onDestroy.
    app.registerTtListener(this);
    initGoBack();//初始化返回按钮的事件
    calcViewSize(mGlobalView,this);//计算activity的宽和高
    if(actionBarView != null){
      // The height read inside initGlobalView is 0 because the view has not been laid out yet;
      // this callback replaces it with the measured height.
      calcViewSize(actionBarView, new OnViewSizeConfirmed() {
        @Override
        public void onViewSizeConfirmed(View view, int width, int height) {
          actionBarHeight = height;
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    running = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    running = false;
  }

  protected final boolean isRunning(){
    return this.running;
  }

  public final boolean isSelfDestoryed() {
    return isSelfDestoryed;
  }

  protected final ViewGroup getGlobalView(){
    return mGlobalView;
  }

  /**
   * 计算控件的宽高,待计算完成后会通知实现了OnViewSizeConfirmed事件回调来获取计算结果
   * @param view 控件
   * @param listener 计算完成事件回调
   */
  protected final void calcViewSize(final View view, final OnViewSizeConfirmed listener) {
    // A global layout callback fires only after a layout pass, when getWidth and getHeight hold
    // real sizes.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener is removed before the callback runs, so it reports once rather than on
        // every later layout.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        listener.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
      }
    });
  }

  @Override
  public void onViewSizeConfirmed(View view, int width, int height) {
    // Reads the size from the view rather than from the parameters; for the root view passed in
    // onCreate, both give the same values.
    this.activityWidth = view.getWidth();
    this.activityHeight = view.getHeight();
  }

  private void initGoBack(){
    View goBackView = getGoBackView();
    if(goBackView != null){
      goBackView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onGoBack();
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set after super.onDestroy; the progress dialogs check this flag and refuse to show once it
    // is true.
    isSelfDestoryed = true;
    app.unRegisterTtListener(this);
  }

  @Override
  public final void sendEvent(BaseEvent event) {
    // An event that already names a sender keeps it; only an event with no sender gets this class
    // as its source.
    if(event.getFrom() == null)
      event.setFrom(getLocation());
    app.sendEvent(event);
  }

  @Override
  public final void sendMessage(Message msg) {
    // Wraps the platform Message together with this activity's Location, so the application can
    // tell where it came from.
    BaseMessage message = new BaseMessage(from,msg);
    app.sendMessage(message);
  }

  @Override
  public final void sendEmptyMessage(int what) {
    // Takes the Message from the platform's shared pool instead of allocating a new one.
    Message msg = Message.obtain();
    msg.what = what;
    BaseMessage message = new BaseMessage(from,msg);
    app.sendMessage(message);
  }

  @Override
  public final void sendMessageDelayed(Message msg, long delayMillis) {
    BaseMessage message = new BaseMessage(from,msg);
    app.sendMessageDelayed(message,delayMillis);
  }

  @Override
  public final void sendEmptyMessageDelayed(int what, long delayMillis) {
    Message msg = Message.obtain();
    msg.what = what;
    BaseMessage message = new BaseMessage(from,msg);
    app.sendMessageDelayed(message,delayMillis);
  }

  public final void removeMessage(int what){
    app.removeMessage(what);
  }

  protected final void checkRunOnUI(){
    app.checkRunOnUI();
  }

  protected final void checkRunOnMain(){
    app.checkRunOnMain();
  }

  /**
   * 创建一个当前类的Location实例
   * @return
   */
  protected final Location getLocation(){
    // Builds a new instance on each call, named after the runtime subclass rather than
    // BaseActivity.
    return new Location(getClass().getName());
  }

  /**
   * 创建一个Class指定的Location实例
   * @param className
   * @return
   */
  public final static Location findLocation(Class<?> className){
    return new Location(className.getName());
  }

  public final void postRunOnUi(UITask uiTask){
    app.postRunOnUi(uiTask);
  }

  protected void sendExitEvent(){
    sendEvent(new BaseEvent(Location.any, exit_what));
  }

  @Override
  public void executeEvent(BaseEvent event) {
    // The event is put into a Bundle and read back inside the UITask, so the handler runs through
    // app.postRunOnUi instead of on the calling thread.
    if(event instanceof NetWorkEvent){
      Bundle bundle = new Bundle();
      bundle.putSerializable("obj",event);
      postRunOnUi(new UITask(this,bundle) {
        @Override
        public void run() {
          NetWorkEvent event = (NetWorkEvent)getExtra().getSerializable("obj");
          BaseActivity.this.onNetworkStateChanged(event);
        }
      });
    }else if(event != null && event.getWhat() == exit_what){
      // finish is requested first, and then exit kills the whole process, not only this screen.
      postRunOnUi(new UITask(this) {
        @Override
        public void run() {
          BaseActivity.this.finish();
          BaseActivity.exit();
        }
      });
    }
  }

  @Override
  public void executeMessage(Message msg) {

  }

  /**
   * 当网络状态改变时调用该方法
   * @param event
   */
  protected void onNetworkStateChanged(NetWorkEvent event) {

    // When the network is available, logs the network type; otherwise compares the top task's
    // activity with this class.
    if(event.isAvailable()){
      LogUtil.d(tag,"当前网络可用,类型:" + event.getNetWorkType().name());
    }else{
      // With a limit of 1, getRunningTasks returns at most the topmost task.
      List<ActivityManager.RunningTaskInfo> appTsk = activityManager.getRunningTasks(1);
      if(appTsk != null && appTsk.size() != 0){
        String topActivity = appTsk.get(0).topActivity.getClassName();
        if(getClass().getName().equals(topActivity)){

        }
      }
    }
  }

  /**
   * helper method for inherited classes. Simply returns a view found from its id
   *
   * @param id
   * @return the view with the given id
   */
  protected <V extends View> V find(final int id) {
    // Unchecked cast: if V is the wrong type, the ClassCastException appears where the caller
    // assigns the result.
    return (V) findViewById(id);
  }

  public BaseApplication getBaseApplication(){
    return this.app;
  }

  protected View getGoBackView(){
    // The default back control is the action bar's left layout; with no action bar this returns
    // null and initGoBack attaches nothing.
    return getActionBarMenu() != null ? getActionBarMenu().getLeftLayout() : null;
  }

  protected void onGoBack(){
    finish();
  }

  private void enableFullScreen() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  View actionBarView = null;//actionBar
  private int actionBarHeight = 0;
  /**
   * Subclasses return a menu to get an action bar above their layout; the default null makes the
   * inflated layout the root view on its own.
   */
  protected ActionBarMenu onActionBarCreate(){
    return null;
  }

  /**
   * 初始化ActionBar界面
   */
  protected void initGlobalView() {
    // Inflated with a null parent, so the XML root's layout params are ignored; when the layout is
    // wrapped, MATCH_PARENT is supplied explicitly below.
    ViewGroup mContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(getContentView(),null);

    mActionBar = onActionBarCreate();
    if (mActionBar != null) {
      LinearLayout mContentLayout = getLinearLayout();

      actionBarView = inflateActionBarView();
      // Still 0 here, since nothing has been laid out; onCreate corrects it later through
      // calcViewSize.
      actionBarHeight = actionBarView.getHeight();
      // Passes this activity as the listener, so action bar clicks reach onActionBarClick.
      mActionBar.setViewAndListener(actionBarView, this);

      mContentLayout.addView(actionBarView);
      mContentLayout.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      mGlobalView = mContentLayout;

    } else {
      mGlobalView = mContentView;
    }

  }

  /**
   * 获取LinearLayout
   * @return
   */
  private LinearLayout getLinearLayout(){
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return linearLayout;
  }

  private RelativeLayout getRelativeLayout(){
    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return relativeLayout;
  }

  /**
   * 获取ActionBar 的布局
   * @return 返回标题
   */
  protected View inflateActionBarView() {
    return LayoutInflater.from(getActivity()).inflate(R.layout.layout_actionbar, null);
  }

  private final Activity getActivity(){
    return this;
  }

  @Override
  public void onActionBarClick(View view) {
  }

  /**
   * 获取ActionBar高度
   * @return
   */
  protected final int getActionBarHeight() {
    return actionBarHeight;
  }

  ActionBarMenu mActionBar = null;

  /**
   * 获取Action Bar 工具栏
   * @return
   */
  protected final ActionBarMenu getActionBarMenu() {
    return mActionBar;
  }

  protected View getProgressBarView(){
    return LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog,null);
  }

  protected View getProgressBarView(boolean nightTheme){
    View view;
    if(nightTheme){
      view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog_night,null);
    }else{
      view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog,null);
    }
    return view;
  }

  /**
   * 是否占满全屏
   * @return
   */
  protected boolean isFullProDialog() {
    return false;
  }

  protected AlertDialog progressDialog = null;
  /**
   * Dismisses any previous dialog first, then returns null if the activity is paused or destroyed.
   * The dialog is shown before setContentView, because an AlertDialog sets up its own layout when
   * it is shown and would otherwise replace this view.
   */
  protected AlertDialog showProgressDialog(String message){
    if(progressDialog != null){
      closeProgressDialog();
    }
    if(!isRunning()){
      return null;
    }
    if (isSelfDestoryed()) {
      return null;
    }
    progressDialog = LightProgressDialog.create(this,message);
    progressDialog.show();
    View view = getProgressBarView();
    // In full-screen mode the window takes the display's pixel size; otherwise setAttrForDialog
    // makes it a small fixed square.
    if(isFullProDialog()){
      WindowManager.LayoutParams wp = progressDialog.getWindow().getAttributes();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      ScreenUtil.getDisplay(this).getMetrics(displayMetrics);
      wp.width = displayMetrics.widthPixels;
      wp.height = displayMetrics.heightPixels;
      progressDialog.getWindow().setAttributes(wp);
    }else{
      setAttrForDialog(progressDialog,this);
    }
    // The layout must contain the loading TextView and an ImageView whose drawable is an
    // AnimationDrawable, or the casts that follow throw.
    progressDialog.setContentView(view);
    ((TextView)view.findViewById(R.id.layout_progress_bar_tv_loading)).setText(message);
    ((AnimationDrawable)((ImageView)view.findViewById(R.id.layout_progress_bar_iv_loading)).getDrawable()).start();
    return progressDialog;
  }

  /**
   * 创建进度条
   * @param message 进度文本
   * @param nightTheme 是否是夜间模式
   * @return 进度对话框
   */
  protected AlertDialog showProgressDialog(String message,boolean nightTheme){
    // Same flow as the single-argument version, except that the dialog style and the inflated
    // layout follow nightTheme.
    if(progressDialog != null){
      closeProgressDialog();
    }
    if(!isRunning()){
      return null;
    }
    if (isSelfDestoryed()) {
      return null;
    }
    progressDialog = LightProgressDialog.create(this,nightTheme);
    progressDialog.show();
    View view = getProgressBarView(nightTheme);
    if(isFullProDialog()){
      WindowManager.LayoutParams wp = progressDialog.getWindow().getAttributes();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      ScreenUtil.getDisplay(this).getMetrics(displayMetrics);
      wp.width = displayMetrics.widthPixels;
      wp.height = displayMetrics.heightPixels;
      progressDialog.getWindow().setAttributes(wp);
    }else{
      setAttrForDialog(progressDialog,this);
    }

    progressDialog.setContentView(view);
    ((TextView)view.findViewById(R.id.layout_progress_bar_tv_loading)).setText(message);
    ((AnimationDrawable)((ImageView)view.findViewById(R.id.layout_progress_bar_iv_loading)).getDrawable()).start();
    return progressDialog;
  }

  /**
   * Static variant for any Activity; it does not store the dialog in progressDialog, so the caller
   * has to dismiss it. isDestroyed exists only from API 17 (JELLY_BEAN_MR1), hence the version
   * check.
   */
  public static AlertDialog showProgressDialog(Activity context, String message){
    if(context == null){
      return null;
    }
    if (context.isFinishing()) {
      return null;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) {
      return null;
    }
    AlertDialog progressDialog = LightProgressDialog.create(context,message);
    progressDialog.show();
    View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_dialog,null);
    progressDialog.setContentView(view);
    setAttrForDialog(progressDialog,context);
    ((TextView)view.findViewById(R.id.layout_progress_bar_tv_loading)).setText(message);
    ((AnimationDrawable)((ImageView)view.findViewById(R.id.layout_progress_bar_iv_loading)).getDrawable()).start();
    return progressDialog;
  }

  protected void closeProgressDialog(){
    if(progressDialog != null){
      progressDialog.dismiss();
      // Cleared so that a later show or close does not dismiss the same dialog a second time.
      progressDialog = null;
    }
  }

  AlertDialog networkDialog = null;
  /**
   * 网络处理
   * @param title
   * @param msg
   */
  protected final AlertDialog showNetWorkDialog(String title,String msg){
    if(networkDialog != null){
      closeNetWorkDialog();
    }
    if(!isRunning()){
      return null;
    }
    // create may return null, so show is guarded and the caller can receive null.
    networkDialog = LightNetWorkSetDialog.create(this,title,msg);
    if(networkDialog != null)
      networkDialog.show();
    return networkDialog;
  }

  protected final void closeNetWorkDialog(){
    if(networkDialog != null){
      networkDialog.dismiss();
      networkDialog = null;
    }
  }

  public static void exit(){
    try{
      // Kills this process by its own pid; System.exit runs afterwards in case killProcess returns
      // or throws.
      android.os.Process.killProcess(android.os.Process.myPid());
    }catch(Exception e){
      e.printStackTrace();
    }
    System.exit(0);
  }

  /**
   * 通过自定义动画启动一个Activity
   * @param intent
   * @param enter_anim
   * @param exit_anim
   */
  public void startActivityForAnimation(Intent intent,int enter_anim,int exit_anim){
    startActivity(intent);
    // overridePendingTransition takes effect only when called right after startActivity.
    overridePendingTransition(enter_anim, exit_anim);
  }


  public void finishActivityForAnimation(int animIn){
    // Calls super.finish, so any subclass override of finish is bypassed; an enter animation of 0
    // means the screen being revealed does not animate.
    super.finish();
    overridePendingTransition(0, animIn);
  }

  /**
   * 设置Dialog的宽和高
   * @param dialog 需要设置的dialog
   * @param context
   */
  public static void setAttrForDialog(AlertDialog dialog,Context context){
    // 20 dp of padding is added to the side length. For example, if the dimension is 100 px and
    // dip2px returns 40, the window becomes 140 by 140 px.
    int padding = ScreenUtil.dip2px(context,20);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setBackgroundDrawableResource(R.color.transparent);
    int dialogWidth;
    try {
      dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.progress_dialog_width) + padding;
    } catch (Exception e) {
      e.printStackTrace();
      // If the dimension resource cannot be read, the side length falls back to 50 dp plus the
      // padding.
      dialogWidth = ScreenUtil.dip2px(context,50) + padding;
    }
    lp.width = dialogWidth;
    lp.height = dialogWidth;
    // A dimAmount of 0 leaves the screen behind the dialog undimmed.
    lp.dimAmount = 0.0f;
    dialog.getWindow().setAttributes(lp);
  }

}
