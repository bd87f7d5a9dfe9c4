/*
 * Lets the user pick a font from a list, previews it in previewText, downloads online fonts and
 * imports font files uploaded over WiFi or through a data-line screen. The list is built in a
 * fixed order: onCreate adds a synchronous "默认" row, then ReadFontListTask adds the online fonts,
 * and only after that task finishes does FontListTask add the built-in FontStyle entries whose
 * label no online font already uses. Each row pairs a ReadFontItem with a ReadFontStatus whose
 * stateUI is 0 for a usable unselected font, 1 for the selected one, 2 for not downloaded and 3
 * for downloading. Download tasks are keyed by the MD5 of a font's URL, and every task callback
 * finds its row by hashing each row's current URL again. On back, the selected item goes to the
 * caller as the "data" extra with RESULT_OK.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ReadFontAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.nanohttpd.UploadFileHandler;
import com.pelverix.service.SettingService;
import com.pelverix.task.CopyFileTask;
import com.pelverix.task.FontListTask;
import com.pelverix.task.ReadFontListTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;
import app.resource.ThemeManager;

/**
 * The activity fills four roles: click handler for the popup buttons, row click handler for the
 * list, download watcher registered with TaskService in onCreate, and the UploadFileHandler handed
 * to WifiUploadService.start.
 */
public class BookReadChoiceFontActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IWatcherCallback<Object>, UploadFileHandler {

    @InjectView(R.id.act_book_read_choice_font_pre_view)
    TextView previewText;
    @InjectView(R.id.act_book_read_choice_font_list)
    ListView fontListView;
    /**
     * Rows keep insertion order; because onCreate creates the adapter right before loadOnlineFonts
     * adds the default row, row 0 is the "默认" entry, which FontListTask's onFinally relies on.
     */
    ReadFontAdapter fontAdapter;
    /**
     * Found in inflateActionBarView; the null checks in onCreate cover a layout without that id.
     */
    private LinearLayout mActionBarLLayoutLeft;
    /**
     * Keys are the Chinese names of online fonts and the values are empty placeholders;
     * loadFontStyles skips any built-in style whose label is a key, so an online font wins over a
     * built-in one with the same name.
     */
    private Map<String, String> fontNameMap = new HashMap<>();

    /**
     * Attached only to online rows in applyOnlineFonts, so built-in, default and uploaded rows get
     * no download action.
     */
    private ItemClickListener itemListener = new ItemClickListener() {

        @Override
        public void onItemViewClick(AdapterItem2 item, View view, int... position) {
            final ReadFontItem fontItem = (ReadFontItem) item.getData();
            final ReadFontStatus fontStatus = (ReadFontStatus) item.getStatus();
            // Off WiFi, the download waits for the user to confirm in a dialog; cancelling does
            // nothing and leaves the row as it was.
            if (!NetworkUtil.isWifi(BookReadChoiceFontActivity.this)) {
                showChoiceDialog(BookReadChoiceFontActivity.this, "提示", "系统检测到您并非WIFI网络情况，是否继续下载?", null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle extra) {
                        startFontDownload(fontItem, fontStatus);
                    }

                    @Override
                    public void onCancel(Bundle extra) {

                    }
                }, "取消", "继续");
            } else {
                startFontDownload(fontItem, fontStatus);
            }
        }

    };
    /**
     * Filled by onCreated and handed back through getTaskIdList.
     */
    List<String> taskIdList = new ArrayList<>();

    /**
     * The caller must pass a non-null choiceLabel: loadOnlineFonts calls contains on it without a
     * check. A null context falls back to the application instance.
     */
    public static Intent createIntent(Context context, String choiceLabel) {
        if (context == null) context = SupperApplication.getInstance();
        Intent intent;
        intent = new Intent(context, BookReadChoiceFontActivity.class);
        intent.putExtra("choiceLabel", choiceLabel);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The single right-hand item is the import button; its clicks arrive in onActionBarClick.
        ActionBarMenu ab = new ActionBarMenu("阅读字体");
        ImageView iconView = createIconView(this, R.drawable.ic_add_cross_read);
        // This filter replaces the white one that createIconView sets.
        iconView.setColorFilter(getResources().getColor(R.color.col_353C46));
        ActionBarMenu.ItemView rightButton = new ActionBarMenu.ItemView(iconView);
        rightButton.setClickable(true);
        List<ActionBarMenu.ItemView> itemViewList = new ArrayList<ActionBarMenu.ItemView>();
        itemViewList.add(rightButton);
        ab.setItems(itemViewList);
        return ab;
    }

    /**
     * Builds a 40dp square icon padded 16dp at top and bottom and 13dp at the sides, tinted white.
     */
    private ImageView createIconView(Activity act, int iconResID) {
        ImageView iv = new ImageView(act);

        int width = ScreenUtil.dip2px(act, 40);
        int padding = ScreenUtil.dip2px(act, 16);
        int right = ScreenUtil.dip2px(act, 13);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
        iv.setPadding(right, padding, right, padding);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(iconResID);
        iv.setColorFilter(Color.WHITE);
        return iv;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        PlatformUtil.onEventWithParam("Read_Setting_Used", "导入字体");


        // On WiFi the upload service is started with this activity as the file handler; the
        // address popup appears only later, when executeEvent gets EVENT_UPLOAD_SERVICE_STARTED.
        // Other networks get the data-line popup right away.
        if (NetworkUtil.isWifi(this)) {
            if (mPopupWindow != null) {
                // The dismiss listener is removed first so that closing the current popup here
                // does not run its alpha-restoring callback.
                mPopupWindow.setOnDismissListener(null);
            }
            WifiUploadService.start(this, this);
            closePopupWindow();
        } else {
            showDataLineUploadPopup();
        }
    }

    @Override
    protected void onGoBack() {
        // Picks the first row in state 1; if no row is selected, fontItem stays null and the
        // caller still gets RESULT_OK with a null "data" extra.
        ReadFontItem fontItem = null;
        for (AdapterItem2 item : fontAdapter.getItems()) {
            ReadFontStatus s = (ReadFontStatus) item.getStatus();
            if (s.getStateUI() == 1) {
                fontItem = (ReadFontItem) item.getData();
                break;
            }
        }
        Intent it = new Intent();
        it.putExtra("data", fontItem);
        setResult(RESULT_OK, it);
        finish();
    }


    @Override
    protected View inflateActionBarView() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night, null);
        ThemeManager.getInstance().register(v);
        mActionBarLLayoutLeft = (LinearLayout) v.findViewById(R.id.action_bar_left_linear_layout);
        // In full-screen mode the bar would sit under the status bar, so it is padded down by the
        // status bar height.
        if (PlatformUtil.isAtLeastJellyBean() && isFullScreen()) {
            int topPadding = getStatusBarHeight();
            v.setPadding(0, topPadding, 0, 0);
        }
        return v;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_choice_font;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.getInstance().register(getGlobalView());
        // The adapter must exist before loadOnlineFonts, which adds rows to it at once.
        detailIconViewByRead();
        fontAdapter = new ReadFontAdapter(this);
        fontListView.setAdapter(fontAdapter);
        fontListView.setOnItemClickListener(this);
        loadOnlineFonts();
        // Registers for download callbacks; onDestroy removes the watcher again.
        TaskService.addWatcher(this, this);
        if (PlatformUtil.isAtLeastJellyBean()) {
            // Status bar colour and back-button ripple follow the current theme, with "night" as
            // the only special case.
            if (ThemeManager.getInstance().getCurrentTheme().equals("night")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if (mActionBarLLayoutLeft != null)
                    setBackClickRipple(mActionBarLLayoutLeft, R.drawable.back_ripple_xdf_night);
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
                if (mActionBarLLayoutLeft != null)
                    setBackClickRipple(mActionBarLLayoutLeft, R.drawable.back_ripple_day_def);
            }
        }
    }

    /**
     * Runs only from the online task's onFinally, so fontNameMap is already complete when the
     * labels are checked. Built-in rows store fs.getValue() as their URL and get no download
     * listener.
     */
    private void loadFontStyles() {

        new FontListTask(this) {

            @Override
            protected void onSuccess(Object obj) throws Exception {
                applyFontStyles((List<FontStyle>) obj);
            }

            protected void applyFontStyles(List<FontStyle> fsList) throws Exception {
                if (fsList == null || fsList.size() == 0) return;
                String choiceLabel = getIntent().getStringExtra("choiceLabel");

                for (int i = 0; i < fsList.size(); i++) {
                    FontStyle fs = fsList.get(i);
                    String fontName = fs.getLabel();
                    if (fontNameMap.containsKey(fontName)) continue;
                    // An exact label match selects the row and sets the preview typeface from the
                    // style value.
                    int fontState = choiceLabel.equals(fontName) ? 1 : 0;
                    fontAdapter.addItem(new ReadFontItem(fontName, 0, "", fs.getValue()), new ReadFontStatus(fontState));
                    if (fontState == 1) {
                        //修改预览文字的样式
                        previewText.setTypeface(FontStyle.getTypeface(fs.getValue(), BookReadChoiceFontActivity.this));
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Hides the divider of row 0, the default row added synchronously in
                // loadOnlineFonts.
                ReadFontItem rfi = (ReadFontItem) fontAdapter.getItem(0).getData();
                rfi.setShowDivider(false);
                fontAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadOnlineFonts() {
        String choiceLabel = getIntent().getStringExtra("choiceLabel");
        // Any label containing "默认" selects the default row; the other rows match choiceLabel by
        // exact equality.
        boolean needSelectDefault = choiceLabel.contains("默认");
        fontAdapter.addItem(new ReadFontItem("默认", 0, "", ""), new ReadFontStatus(needSelectDefault ? 1 : 0));
        new ReadFontListTask(this) {

            @Override
            protected void onSuccess(Object obj) throws Exception {
                applyOnlineFonts((List<ReadFontItem>) obj);
            }

            protected void applyOnlineFonts(List<ReadFontItem> rfList) throws Exception {
                // Lets the base task handle the list first; an empty or null list adds no online
                // rows, but onFinally still runs and loads the built-in styles.
                super.onSuccess(rfList);
                if (rfList == null || rfList.size() == 0) return;
                // The key used for each font is the MD5 of its URL, the same id the download
                // callbacks later report.
                ConcurrentHashMap<String, Task> taskMap = TaskService.getPollTaskMap(TaskType.download);
                for (ReadFontItem item : rfList) {
                    String fontName = item.getNameCN();
                    fontNameMap.put(fontName, "");
                    String fontUrl = item.getUrl();
                    String fontPath = buildFontSavePath(fontUrl, fontName);
                    String key = MD5Util.toMd5(fontUrl);
                    // Status is derived in order: 3 if a download with this key is still in the
                    // poll map, otherwise 0 if the file already exists at the save path (1 if its
                    // name equals choiceLabel), otherwise 2.
                    int status = 2;
                    if (taskMap.containsKey(key)) {
                        status = 3;
                    } else {
                        boolean isExist = IOUtil.fileExist(fontPath);
                        if (isExist) {
                            // The "[custom]" prefix marks the URL as a local path; a later
                            // buildFontSavePath on this value takes its suffix from that path.
                            item.setUrl("[custom]" + fontPath);
                            status = 0;
                            if (choiceLabel.equals(item.getNameCN())) {
                                status = 1;
                                //修改预览文字的样式
                                previewText.setTypeface(FontStyle.getTypeface(item.getUrl(), BookReadChoiceFontActivity.this));
                            }
                        }
                    }
                    ReadFontStatus rfs = new ReadFontStatus(status);
                    fontAdapter.addItem(item, rfs, itemListener);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                fontAdapter.notifyDataSetChanged();
                // Chaining here rather than in onCreate guarantees the online names are in
                // fontNameMap before built-in styles are filtered.
                loadFontStyles();
            }
        }.execute();
    }

    /**
     * Strips the "[custom]" marker, then falls back to the default typeface (null) for an empty or
     * missing path or a file Typeface.createFromFile cannot read.
     */
    private void applyCustomFont(String fontPath) {
        if (fontPath.startsWith("[custom]")) fontPath = fontPath.replace("[custom]", "");
        if (!IOUtil.fileExist(fontPath) || StringUtil.isEmpty(fontPath)) {
            previewText.setTypeface(null);
            return;
        }
        try {

            if (IOUtil.fileExist(fontPath)) {
                Typeface typeface = Typeface.createFromFile(fontPath);
                previewText.setTypeface(typeface);
            } else {
                ToastUtil.show(this, "file:" + fontPath + "不存在！", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            previewText.setTypeface(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Either popup's cancel closes it, restores full window alpha and stops the WiFi upload
        // service.
        if (v.getId() == R.id.popup_upload_wifi_btn_cancel || v.getId() == R.id.popup_upload_data_line_btn_cancel) {
            closePopupWindow();
            setWindowAlpha(this, 1);
            WifiUploadService.stop(this);
        } else if (v.getId() == R.id.popup_upload_data_line) {
            closePopupWindow();
            setWindowAlpha(this, 1);
            // The data-line entry opens a separate import screen instead of using the upload
            // service.
            startActivity(DataLineUploadActivity.createFontImportIntent(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so they are shifted to adapter indices; a null item
        // is ignored.
        AdapterItem2 item = fontAdapter.getItem(position - fontListView.getHeaderViewsCount());
        if (null == item) return;
        ReadFontItem rfi = (ReadFontItem) item.getData();
        ReadFontStatus rfs = (ReadFontStatus) item.getStatus();
        if (rfs.getStateUI() == 1) {//如果已经选中，就不需要再重复选中
            return;
        }
        // Only state 0 previews and selects here; rows in state 2 or 3 ignore row clicks and are
        // handled by the download listener. The "默认" row has an empty URL, so its path normally
        // names no existing file and the preview falls back to the default typeface.
        if (rfs.getStateUI() == 0) {
            String fontUrl = rfi.getUrl();
            String fontPath = buildFontSavePath(fontUrl, rfi.getNameCN());
            applyCustomFont(fontPath);
            selectFontStatus(rfs);
        }


    }

    /**
     * The task is created with the same URL and save path that buildFontSavePath gives for
     * lookups, and the row shows state 3 at once, before any progress arrives.
     */
    private void startFontDownload(final ReadFontItem rfi, final ReadFontStatus rfs) {
        String fontUrl = rfi.getUrl();
        int totalSize=rfi.getSize();
        String fontPath = buildFontSavePath(fontUrl, rfi.getNameCN());
        DownloadFileTask.createTask(BaseApplication.getDefaultMessageSender(),BookReadChoiceFontActivity.this,fontUrl,fontPath,totalSize);
        rfs.setStateUI(3);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the first selected row and then selects rfs, keeping at most one row in state 1 as
     * long as only this method selects.
     */
    private void selectFontStatus(ReadFontStatus rfs) {
        for (AdapterItem2 item : fontAdapter.getItems()) {
            ReadFontStatus s = (ReadFontStatus) item.getStatus();
            if (s.getStateUI() == 1) {
                s.setStateUI(0);
                break;
            }
        }
        rfs.setStateUI(1);//设置为已下载，并且选中
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Used both to check for an existing font and as the download destination, so both agree on
     * the file: fontName followed by whatever IOUtil.getFileSuffix returns for the URL, inside
     * PathUtil.FONTS_DIR.
     */
    public static String buildFontSavePath(String fontUrl, String fontName) {
        String format = IOUtil.getFileSuffix(fontUrl);
        String fn = fontName + format;
        LogUtil.e("getFontSavePathByNameCN", "fileName:" + fn);
        return PathUtil.FONTS_DIR + fn;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // The event extras carry "started" as a string, compared case-insensitively with "true",
        // and "url" as the address shown to the user; any exception while reading them is only
        // printed.
        if (event.getWhat() == SettingService.EVENT_UPLOAD_SERVICE_STARTED) {
            final Map resultStartUploadService = event.getExtra();
            this.postRunOnUi(new UITask<Map>(this, resultStartUploadService) {
                @Override
                public void run() {
                    try {
                        Map data = getData();
                        String started = (String) data.get("started");
                        if ("true".equalsIgnoreCase(started)) {
                            String address = (String) data.get("url");
                            showWifiUploadPopup(address);
                        } else {
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showWifiUploadPopup(String address) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_upload_wifi_new, null);
        view.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.popup_upload_wifi_tv_name)).setText(String.format("已连接WiFi:%s", getWifiSsid()));
        ((TextView) view.findViewById(R.id.popup_upload_wifi_type_tv_name)).setText("请确保手机与电脑在同一局域网下\n上传字体过程中请勿关闭此页面");
        ((TextView) view.findViewById(R.id.popup_upload_wifi_tv_address)).setText(address);

        // Only one popup exists at a time; an open one is dismissed and replaced.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // Full width, wrapped height and focusable; the zero-colour drawable set below gives it a
        // transparent background.
        mPopupWindow = new PopupWindow(view, -1, -2, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1);
            }
        });

        ColorDrawable localColorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(localColorDrawable);
        // The activity is dimmed to half alpha while the popup is up, and every close path (cancel
        // button, tap on the popup, dismiss listener) sets it back to 1.
        setWindowAlpha(this, 0.5f);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void showDataLineUploadPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_upload_data_line, null);
        view.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // Same construction as the WiFi popup, but with two buttons: cancel and the data-line
        // import entry.
        mPopupWindow = new PopupWindow(view, -1, -2, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1);
            }
        });
        ColorDrawable localColorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(localColorDrawable);
        setWindowAlpha(this, 0.5f);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                closePopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1);
            }
        });
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 改变背景的透明度
     */
    public void setWindowAlpha(Activity activity, float float_num) {
        // Alpha applies to the whole activity window; FLAG_BLUR_BEHIND is added on every call and
        // never cleared here.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = float_num;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onFileUploaded(String filename, String localFileName) {
        LogUtil.i(tag, "onuploaded====fn:" + filename + ",path:" + localFileName);
        // Ignores uploads whose temporary file is gone or that have no name.
        if (!IOUtil.fileExist(localFileName)) return;
        if (StringUtil.isEmpty(filename)) return;
        // Only the last path segment is kept, so "dir/My.TTF" becomes "My.TTF"; that file passes
        // the suffix check because the test lowercases it, and it is copied into FONTS_DIR as
        // FONTS_DIR + "My.TTF".
        String target = new File(filename).getName();
        if (StringUtil.isEmpty(target)) return;
        if (!(target.toLowerCase().endsWith(".ttf") ||
                target.toLowerCase().endsWith(".otf") ||
                target.toLowerCase().endsWith(".ttc"))) {
            return;
        }
        target = PathUtil.FONTS_DIR + target;
        // A final copy for the anonymous task below, since target is reassigned above.
        final String savedPath = target;
        new CopyFileTask(this, localFileName, target) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                onFontCopied((Boolean) obj);
            }

            protected void onFontCopied(Boolean success) throws Exception {
                super.onSuccess(success);
                // A null or false result counts as a failed copy and only shows a toast.
                if (success != null && success) {
                    String p = savedPath;
                    p = "[custom]" + p;
                    // The new row is named from the copied font file without its suffix and starts
                    // unselected in state 0.
                    fontAdapter.addItem(new ReadFontItem(IOUtil.getFileNameNoSuffix(savedPath), 0, "", p), new ReadFontStatus(0));
                    fontAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(BookReadChoiceFontActivity.this, "字体文件copy失败");
                }
            }
        }.execute();
    }

    @Override
    public String getBookListJson() {
        return null;
    }

    @Override
    public boolean deleteFile(String filename) {
        LogUtil.i(tag, "deletefile====fn:" + filename);
        return super.deleteFile(filename);
    }

    @Override
    public String getFilePath(String fn) {
        return null;
    }

    @Override
    public void onSuccess(String id, Object result) {
        Context context = SupperApplication.getInstance();
        this.postRunOnUi(new UITask<String>(context, id) {
            @Override
            public void run() {
                String taskId = getData();
                for (AdapterItem2 item : fontAdapter.getItems()) {
                    ReadFontItem rfi = (ReadFontItem) item.getData();
                    String md5 = MD5Util.toMd5(rfi.getUrl());
                    if (!md5.equalsIgnoreCase(taskId)) continue;
                    String fontPath = buildFontSavePath(rfi.getUrl(), rfi.getNameCN());
                    applyCustomFont(fontPath);
                    rfi.setUrl("[custom]" + fontPath);
                    ReadFontStatus rfs = (ReadFontStatus) item.getStatus();
                    // A finished download becomes the selected font at once, and its preview has
                    // just been applied.
                    selectFontStatus(rfs);
                    break;
                }
            }
        });
    }

    @Override
    public void onError(String id, Throwable e) {
        Context context = SupperApplication.getInstance();
        Bundle bd = new Bundle();
        bd.putString("taskId", id);
        this.postRunOnUi(new UITask<Object>(context, bd) {
            @Override
            public void run() {
                Bundle bd = this.getExtra();
                String taskId = bd.getString("taskId");
                markDownloadFailed(taskId, "\n下载失败,请稍后再试!");
            }
        });
    }

    /**
     * Finds the row whose URL hash equals id, prefixes the message with the font name and shows it
     * if non-empty, then resets the row to state 2 so it reads as not downloaded again.
     */
    private void markDownloadFailed(String id, String message) {
        for (AdapterItem2 item : fontAdapter.getItems()) {
            ReadFontItem rfi = (ReadFontItem) item.getData();
            String md5 = MD5Util.toMd5(rfi.getUrl());
            if (!md5.equalsIgnoreCase(id)) continue;
            if (StringUtil.isNotEmpty(message)) {
                message = rfi.getNameCN() + message;
                ToastUtil.show(this, message);
            }
            ReadFontStatus rfs = (ReadFontStatus) item.getStatus();
            rfs.setStateUI(2);
            fontAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onProgressUpdate(String id, Task.Progress progress) {
        Context context = SupperApplication.getInstance();
        Bundle bd = new Bundle();
        bd.putString("taskId", id);
        bd.putInt("scale", progress.getScale());
        this.postRunOnUi(new UITask<Object>(context, bd) {
            @Override
            public void run() {
                Bundle bd = this.getExtra();
                String taskId = bd.getString("taskId");
                int scale = bd.getInt("scale");
                for (AdapterItem2 item : fontAdapter.getItems()) {
                    ReadFontItem rfi = (ReadFontItem) item.getData();
                    String md5 = MD5Util.toMd5(rfi.getUrl());
                    if (!md5.equalsIgnoreCase(taskId)) continue;
                    ReadFontStatus rfs = (ReadFontStatus) item.getStatus();
                    rfs.setProgress(scale);
                    fontAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    @Override
    public void onCanceled(String id) {
        Context context = SupperApplication.getInstance();
        this.postRunOnUi(new UITask<String>(context, id) {
            @Override
            public void run() {
                String taskId = getData();
                markDownloadFailed(taskId, "");
            }
        });
    }

    @Override
    public void onCreated(Task t) {
        if (t != null) {
            taskIdList.add(t.getId());
        }
    }

    @Override
    public void onStatusChanged(String id, Task task, Task.Status before, Task.Status after) {

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        return destoryed;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return this.taskIdList;
    }

    /**
     * Gives "" when the WiFi service call throws; the result is only shown in the upload popup
     * text.
     */
    private String getWifiSsid() {

        Context context = getApplicationContext();
        String ssid = "";
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    @Override
    protected void onDestroy() {
        // Reverses onCreate's registrations: the task watcher, then the adapter and the theme
        // registration.
        super.onDestroy();
        TaskService.removeWatcher(this);
        fontAdapter.destroy();
        ThemeManager.getInstance().unregister(getGlobalView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A first back press returns the selection through onGoBack and is consumed; repeated back
        // events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onGoBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
