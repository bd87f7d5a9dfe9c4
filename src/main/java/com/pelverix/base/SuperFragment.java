/*
 * Base fragment that ties each fragment view's lifetime to ThemeManager registration and styles
 * the shared action bar once the view exists. It tags outgoing intents aimed at this app's own
 * classes with the sending fragment and page parameters. It also owns two views that are inflated
 * lazily, cached and reused: a retry view shown on load errors and an empty-data view. Each is
 * detached from its old parent before being added to a new container. Tapping the retry button
 * removes the error view and then calls the onRetry hook that subclasses override.
 */
package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.service.SettingService;
import com.pelverix.util.SkinColors;
import app.resource.ThemeManager;


public abstract class SuperFragment extends BaseFragment {

    /**
     * Set in onViewCreated and onDestroyView; viewCreated is volatile so a read from another
     * thread sees the latest lifecycle state.
     */
    protected boolean viewDestroyed=false;
    protected volatile boolean viewCreated=false;
    protected LayoutInflater inflater=null;
    protected PopupWindow popupWindow=null;

    /**
     * Static, so it is shared by every instance; 0 means not yet computed, and it is filled once
     * from 10dp on the first styled action bar.
     */
    private static int iconPadding=0;
    /**
     * The retry view and its child views are created together in inflateErrorView and reused for
     * every later error display.
     */
    private volatile View retryView;
    private volatile TextView retryMessageView;
    private volatile View retryButton;
    private View emptyView=null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both flags are reset here because a fragment's view can be recreated after
        // onDestroyView; the theme registration made here is undone in onDestroyView.
        viewDestroyed=false;
        viewCreated=true;
        ThemeManager.getInstance().registerView(getGlobalView());
        applyActionBarStyle(getActionBarMenu());
    }

    public String getParentPage(){
        // Reads from the hosting activity's intent, so this needs an attached fragment;
        // getActivity() is null once the fragment is detached.
        return SupperActivity.getParentPage(getActivity().getIntent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeManager.getInstance().unregisterView(getGlobalView());
        viewDestroyed=true;
        viewCreated=false;
    }

    @Override
    protected View inflateActionBarView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_actionbar_new,null);
    }

    /**
     * Does nothing below API 23, where permissions are granted at install. Only permissions[0]
     * decides whether the rationale dialog is shown, so the array must not be empty. Confirming
     * the dialog requests all the permissions, and cancelling does nothing.
     */
    protected void requestPermissionsWithRationale(int requestCode, String explain, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                SupperActivity.showChoiceDialog(getActivity(), "提示", explain, null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        requestPermissions(permissions, requestCode);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                }, "取消", "去授权");

            } else {
                requestPermissions(permissions, requestCode);
            }
        }
    }

    protected boolean hasPermission(String perm) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(), perm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // Only explicit intents whose target class name starts with the cur_package_name string
        // are tagged. They get this fragment's class name as the source and page params from
        // getTabTag. Each extra is added only when absent, so values the caller already set win.
        // Implicit intents and other packages' classes pass through untouched.
        if(intent != null && intent.getComponent()!=null){
            String cls = intent.getComponent().getClassName();; //得到类名
            String pkg = getString(R.string.cur_package_name); //得到包名
            if(StringUtil.isNotEmpty(cls) && cls.startsWith(pkg)){
                if(!intent.hasExtra("_s_from_m_address_e_")){
                    intent.putExtra("_s_from_m_address_e_",this.getClass().getName());
                }
                if(!intent.hasExtra("KEY_FROM_URL_PARAMS")){
                    SupperActivity.putPageParamsToIntent(intent,getTabTag());
                }
            }
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Applies the same tagging rules as startActivity, so both launch paths carry identical
        // source information.
        if(intent != null && intent.getComponent()!=null){
            String cls = intent.getComponent().getClassName();; //得到类名
            String pkg = getString(R.string.cur_package_name); //得到包名
            if(StringUtil.isNotEmpty(cls) && cls.startsWith(pkg)){
                if(!intent.hasExtra("_s_from_m_address_e_")){
                    intent.putExtra("_s_from_m_address_e_",this.getClass().getName());
                }
                if(!intent.hasExtra("KEY_FROM_URL_PARAMS")){
                    SupperActivity.putPageParamsToIntent(intent,getTabTag());
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * When no icon is configured (<=0), the icon view is made INVISIBLE, which keeps its layout
     * space. Otherwise the configured icon is replaced by the white back arrow, tinted with the
     * skin colour.
     */
    private void applyActionBarStyle(ActionBarMenu actionBarMenu){
        if(actionBarMenu!=null){
            if(actionBarMenu.getIcon()<=0){
                actionBarMenu.getIconView().setVisibility(View.INVISIBLE);
            }else{
                ImageView imageView=actionBarMenu.getIconView();
                if(imageView != null){
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.back_arrow_ffffff);
                    if(iconPadding==0) {
                        // dip2px scales by screen density, so on a density-3.0 screen this is
                        // 30px; the value is cached in the static field for the whole process.
                        iconPadding=ScreenUtil.dip2px(getActivity(), 10.0F);
                    }
                    imageView.setPadding(0,iconPadding,0,iconPadding);
                    imageView.setColorFilter(SkinColors.getIconTintColor());
                }
            }

            actionBarMenu.getTitleView().setTextColor(getResources().getColor(R.color.col_565656));
            actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.0F);
            actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
        }
    }

    /**
     * Created only on first call; later calls keep the first inflater.
     */
    protected void initInflater(){
        if(this.inflater==null){
            this.inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * The reference is cleared even when the window was not showing, so the next popup is always
     * built fresh.
     */
    protected void dismissPopupWindow(){
        if(this.popupWindow!=null && this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
        }
        this.popupWindow=null;
    }



    /**
     * Returns true only when AccountUtils yields at least one account and the first one is
     * non-null; any exception is printed and yields false.
     */
    protected boolean hasAccount(){
        boolean r=false;
        try{
            AccountManager accountManager = AccountManager.get(getActivity().getApplicationContext());
            Account[] accounts = AccountUtils.getAccounts(accountManager);
            Account account = null;
            if (accounts != null && accounts.length > 0) {
                account = accounts[0];
            }
            if (account != null) {
                r = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Addresses the refresh event to the bookshelf fragment's location URI, so only that target
     * handles it.
     */
    protected final void notifyBookShelfRefresh() {
        String targetKey = findLocation(BookShelfFragment.class).getUri();
        sendEvent(new BaseEvent(targetKey, SettingService.eventBookShelfRefresh));
    }


    /**
     * Returns false and changes nothing when either view is null. With a handler, the handler adds
     * the view and its result is returned, but the container is still made visible even if it
     * returned false. Without a handler, a LinearLayout gets the view at index 0, so it sits
     * first; any other container appends it at full size.
     */
    public final boolean addCustomRetryView(ViewGroup container, View retryView, Exception exception,AddRetryViewHandler addRetryViewHandler){
        boolean isOK = retryView != null && container != null;
        if(isOK){
            if (addRetryViewHandler != null) {
                isOK = addRetryViewHandler.addRetryView(container,retryView,exception);
            } else {
                if(container instanceof LinearLayout){
                    container.addView(retryView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }else {
                    container.addView(retryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            if(container.getVisibility()!=View.VISIBLE){
                container.setVisibility(View.VISIBLE);
            }
        }
        return isOK;
    }
    /**
     * 加载错误，显示错误提示页面,并去重连，如果加入容器中不是LinearLayout、RelativeLayout或者FrameLayout，则抛出异常
     * @param exception
     */
    public final void showErrorOnGlobalView(Exception exception){
        // mGlobalView comes from the base class and must be one of the supported layout types, or
        // showErrorViewAt throws.
        showErrorView(mGlobalView, exception);
    }

    /**
     * 加载错误，显示错误提示页面,并去重连，如果加入容器中不是LinearLayout、RelativeLayout或者FrameLayout，则抛出异常
     * @param parent 加入容器
     */
    public final boolean showErrorView(ViewGroup parent,Exception exception){
        return showErrorViewAt(parent,exception,0);
    }

    /**
     * 加载错误，显示错误提示页面,并去重连，如果加入容器中不是LinearLayout、RelativeLayout或者FrameLayout，则抛出异常
     * @param parent 加入容器
     * @param index 最好为0
     */
    public final boolean showErrorViewAt(ViewGroup parent,Exception exception,int index){
        // A View can have only one parent, so an attached retry view is removed first; otherwise
        // addView would throw IllegalStateException. The index is used only for LinearLayout.
        // RelativeLayout and FrameLayout append it at full size over the existing children. Any
        // other parent throws after the view has already been detached and inflated. Every normal
        // return is true.
        boolean isOK=true;
        if(retryView!=null && (ViewGroup)retryView.getParent()!=null){
            removeErrorView();
        }
        if(this.retryView==null){
            inflateErrorView();
        }
        updateErrorMessage(exception);
        if(parent instanceof LinearLayout){
            parent.addView(retryView,index,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else if(parent instanceof RelativeLayout) {
            parent.addView(retryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else if(parent instanceof FrameLayout){
            parent.addView(retryView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            throw new RuntimeException("not support "+parent.getClass().getSimpleName());
        }
        if(parent.getVisibility()!=View.VISIBLE){
            parent.setVisibility(View.VISIBLE);
        }
        return isOK;
    }


    /**
     * 移除重连显示
     */
    public final void removeErrorView(){
        if(retryView!=null){
            ViewGroup viewGroup=(ViewGroup)retryView.getParent();
            if(viewGroup!=null){
                viewGroup.removeView(retryView);
                // Any container other than the global view is hidden when the retry view leaves
                // it. For example, showing the error in container A and then in B leaves A GONE
                // and B VISIBLE.
                if(viewGroup!=mGlobalView){
                    viewGroup.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * True both when the retry view was never inflated and when it is inflated but has no parent.
     */
    public final boolean isErrorViewDetached(){
        return this.retryView==null || this.retryView.getParent()==null;
    }

    /**
     * Null checks are needed because the button exists only after inflateErrorView has run.
     */
    private void hideRetryButton(){
        if(this.retryButton!=null){
            this.retryButton.setVisibility(View.GONE);
        }
    }

    private void showRetryButton(){
        if(this.retryButton!=null){
            this.retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 填充“重连”View
     */
    protected View inflateErrorView(){
        // Inflated with a null root, so the layout params come from the later addView call. The
        // click handler removes the view before calling onRetry, so onRetry may show the error
        // again; exceptions from onRetry are printed rather than thrown out of the click. The view
        // is forced VISIBLE on every call, even when it is reused.
        if(retryView==null){
            retryView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_on_retry_view,null);
            retryButton=retryView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        removeErrorView();
                        onRetry();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            retryMessageView= (TextView) retryView.findViewById(R.id.layout_error_on_retry_view_err_msg);
        }
        if(retryView.getVisibility()!=View.VISIBLE){
            retryView.setVisibility(View.VISIBLE);
        }
        return retryView;
    }

    /**
     * Inflates on demand, so the result is never null after this call.
     */
    public final View getErrorView(){
        if(retryView==null){
            inflateErrorView();
        }
        return retryView;
    }

    /**
     * 当点击"重连"按钮时触发
     */
    protected void onRetry(){

    }

    /**
     * Silently ignored until inflateErrorView has created the message view.
     */
    public final void setErrorMessage(String msg){
        if(this.retryMessageView!=null){
            this.retryMessageView.setText(msg);
        }
    }

    /**
     * The text is chosen by network availability at call time: offline gives the no-connection
     * message, otherwise the generic load-failure message is shown.
     */
    private void updateErrorMessage(Exception exception) {
        if (this.retryMessageView != null) {
            if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                setErrorMessage("网络无法连接");
            } else {
                setErrorMessage("加载失败，请稍后再试！");
            }
        }
    }

    public final void showEmptyViewOnGlobal(){
        addEmptyView(mGlobalView);
    }

    /**
     * Adds only when the empty view is not already attached and returns false otherwise. Only
     * LinearLayout (at index 0) and RelativeLayout are accepted. Any other parent, FrameLayout
     * included, leaves the view unattached and returns false instead of throwing as the error view
     * does.
     */
    public final boolean addEmptyView(ViewGroup parent){
        boolean r = false;
        if (emptyView == null || (ViewGroup) emptyView.getParent() == null) {
            if (emptyView == null) {
                inflateEmptyView();
            }
            if (parent instanceof LinearLayout) {
                parent.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                r = true;
            } else if (parent instanceof RelativeLayout) {
                parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                r = true;
            } 
        }
        return r;
    }

    /**
     * Unlike removeErrorView, the former parent keeps its visibility.
     */
    public final void removeEmptyView(){
        if (emptyView != null) {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            if (parent != null) {
                parent.removeView(emptyView);
            }
        }
    }
    
    /**
     * Changes only the two texts; the icon, text visibility and colours stay as the last
     * setupEmptyView call left them.
     */
    protected View fillEmptyView(String titleString,String subTitleString){
        if(emptyView==null){
            inflateEmptyView();
        }
        TextView titleView = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView subTitleView = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        titleView.setText(titleString);
        subTitleView.setText(subTitleString);
        return emptyView;
    }

    /**
     *
     * 设置空view的内容，黑夜白天不同主题
     * @param icon_id 图标ID
     * @param titleString 标题字符串
     * @param subTitleString 副标题字符串
     * @param handTheme 空view是否需要适应黑夜白天模式
     * @return view
     */
    protected View setupEmptyView(int icon_id, String titleString,String subTitleString,boolean handTheme){
        // An empty title or subtitle hides its TextView, and a non-empty one shows it again, so
        // the same cached view can be reused with different content.
        if(this.emptyView==null){
            inflateEmptyView();
        }
        LinearLayout layout = (LinearLayout) emptyView.findViewById(R.id.tv_without_root_layout);
        ImageView iconView = (ImageView) emptyView.findViewById(R.id.tv_without_data_img);
        TextView titleView = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView subTitleView = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        iconView.setImageResource(icon_id);
        if(StringUtil.isEmpty(titleString)){
            titleView.setVisibility(View.GONE);
        }
        else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleString);
        }
        if(StringUtil.isEmpty(subTitleString)){
            subTitleView.setVisibility(View.GONE);
        }
        else{
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitleString);
        }

        // Night colours apply only when the caller asks for theme handling and the current theme
        // name is exactly "night"; every other case uses the day colours.
        boolean nightStyle=ThemeManager.getInstance().getThemeName().equals("night");
        if(handTheme && nightStyle) {
            layout.setBackgroundColor(getResources().getColor(R.color.col_101418));
            int color=getResources().getColor(R.color.col_1c232c);
            titleView.setTextColor(color);
            subTitleView.setTextColor(color);
        }
        else{
            layout.setBackgroundColor(getResources().getColor(R.color.white));
            int color=getResources().getColor(R.color.col_a8cdff);
            titleView.setTextColor(color);
            subTitleView.setTextColor(color);
        }

        return emptyView;
    }

    /**
     * Idempotent: it returns the cached view and inflates only on the first call.
     */
    protected View inflateEmptyView(){
        if(emptyView!=null){
            return this.emptyView;
        }
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_with_out_data,null);
        return emptyView;
    }

    /**
     * Null by default; the value is handed to putPageParamsToIntent when tagging outgoing intents,
     * and subclasses override it to supply their tab's tag.
     */
    public String getTabTag(){
        return null;
    }
}
