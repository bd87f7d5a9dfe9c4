/*
 * Shows a list of reading options for a ReaderStyle and Book passed in through the Intent, and
 * applies each change to that ReaderStyle. A clone of the style is taken at start, and onDestroy
 * sends a reader-style-changed event when the style no longer matches that clone, when the theme
 * was edited, or when the stored eye-care value moved. Toggle rows are handled at once by
 * toggleListener. Other rows open a choice screen with their own request code, and
 * onActivityResult writes the returned value into readerStyle and refreshes that row's right-hand
 * text. Eye-care mode shows GlobalBgWindow and first checks overlay permission, sending the user
 * to system settings when it is missing.
 */
package com.pelverix.activity;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;


import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ReadSettingAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.FontThemeManager;
import com.pelverix.model.Book;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.GlobalBgWindow;
import com.pelverix.util.PlatformUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

import yuku.ambilwarna.AmbilWarnaDialog;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;
import app.resource.ThemeManager;


public class BookReadSetting extends SupperActivity implements AdapterView.OnItemClickListener {

    ReaderStyle readerStyle;

    ReaderStyle originalStyle;

    Book book;

    /**
     * Source of row ids starting at 100; the static fields below take ids in textual order, so
     * nightModeItemId is 100, autoBuyItemId 101, and so on up to langItemId at 110.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(100);

    private static final int nightModeItemId = idCounter.getAndIncrement();

    private static final int autoBuyItemId = idCounter.getAndIncrement();

    private static final int volumeKeyItemId = idCounter.getAndIncrement();

    private static final int flipEffectItemId = idCounter.getAndIncrement();

    private static final int pageMarginItemId = idCounter.getAndIncrement();

    private static final int lineSpaceItemId = idCounter.getAndIncrement();

    private static final int fontItemId = idCounter.getAndIncrement();

    private static final int textColorItemId = idCounter.getAndIncrement();

    private static final int bgImageItemId = idCounter.getAndIncrement();

    private static final int screenTimeItemId = idCounter.getAndIncrement();

    private static final int langItemId = idCounter.getAndIncrement();

    /**
     * True when the current font label is "默认"; the language row opens its chooser only while this
     * is true.
     */
    private boolean defaultFont;

    @InjectView(R.id.act_reader_setting_list)
    ListView settingList;

    @InjectView(R.id.act_reader_setting_root)
    LinearLayout rootLayout;

    /**
     * Eye-care value read at the end of onCreate; onDestroy compares it with the value stored then
     * to decide whether to send the style event.
     */
    int initialEyeCare = 0;

    /**
     * Request code for both overlay-permission screens; onActivityResult checks it before looking
     * at resultCode.
     */
    private final int overlayRequestCode = 2002;

    private ReadSettingAdapter settingAdapter;

    /**
     Toggle开关点击处理:
     1.护眼模式(itemId等于nightModeItemId)
     2.自动购买(itemId等于autoBuyItemId)
     3.音量键翻页(itemId等于volumeKeyItemId)
     **/
    private final ItemClickListener toggleListener = new ItemClickListener() {
        @Override
        public void onItemClick(AdapterItem2 item, View currentView, int... position) {
            // The row's checked state read here drives which branch runs and which event is
            // reported.
            SettingToggleItem settingItem = (SettingToggleItem) item.getData();
            if (settingItem.getItemId() == autoBuyItemId) {
                // Auto-buy is stored per book id through PathUtil, not in readerStyle, so it does
                // not count toward the change check in onDestroy.
                PathUtil.setAutoBuy(book.getBookID(), settingItem.isCheck());
                HashMap<String, String> eventMap = new HashMap<>();
                if (settingItem.isCheck()) {
                    PlatformUtil.reportEvent("Read_Setting_Used", "自动购买开启");
                } else {
                    eventMap.put("Read_Setting_Used", "自动购买关闭");
                    PlatformUtil.reportEvent("Read_Setting_Used", "自动购买关闭");
                }
            } else if (settingItem.getItemId() == volumeKeyItemId) {
                boolean useSound = settingItem.isCheck();
                // ReaderStyle keeps this flag as an int: 1 means on, 0 means off, which
                // buildSettingItems reads back as getUseSoundControl() == 1.
                readerStyle.setUseSoundControl(useSound ? 1 : 0);
                if (settingItem.isCheck()) {
                    PlatformUtil.reportEvent("Read_Setting_Used", "音量键翻页开启");
                } else {
                    PlatformUtil.reportEvent("Read_Setting_Used", "音量键翻页关闭");
                }
            } else if (settingItem.getItemId() == nightModeItemId) {
                if (settingItem.isCheck()) {
                    // The MIUI dialog below is chosen only when both values are true: the system
                    // is reported as MIUI and the float window has not yet been marked allowed.
                    boolean userClose = AppPreferences.isMiuiSystem();
                    boolean isMiUi = !AppPreferences.isFloatWindowAllowed();
                    // From API 23 a missing overlay permission takes priority; the user is offered
                    // the system overlay settings screen, and the result is handled under
                    // overlayRequestCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SupperApplication.getInstance())) {
                        showChoiceDialog(BookReadSetting.this, "提示",
                                "护眼功能必须要获取“允许在其它应用的上层显示”的权限才能正常使用，是否前往授权?", null, new ProxyOnClickListener.DialogCallBack() {
                                    @Override
                                    public void onOK(Bundle bundle) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, overlayRequestCode);
                                    }

                                    @Override
                                    public void onCancel(Bundle bundle) {

                                    }
                                }, "取消", "去授权");
                    } else if (isMiUi && userClose) {

                        // After the dialog closes, the app details screen is opened and the float
                        // window is marked allowed in preferences, so later taps skip this dialog.
                        showConfirmDialog(BookReadSetting.this, "MIUI用户提示",
                                "开启护眼模式需进入\"系统设置>应用>示例阅读\"中打开\"显示悬浮窗\"设置",
                                "去设置",
                                new ProxyOnDismissListener.DialogCloseCallBack() {
                                    @Override
                                    public void onDismiss(Context context, Bundle bundle) {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, overlayRequestCode);
                                        AppPreferences.setFloatWindowAllowed(true);
                                    }
                                }, null
                        );
                        ((SettingToggleItem) settingAdapter.getAdapterItem(1).getData()).setCheck(false);
                        GlobalBgWindow.hide();
                    } else {
                        GlobalBgWindow.show(BookReadSetting.this);
                        PlatformUtil.reportEvent("Read_Setting_Used", "护眼开启");
                    }
                } else {
                    GlobalBgWindow.hide();
                    PlatformUtil.reportEvent("Read_Setting_Used", "护眼关闭");
                }

            }
        }
    };

    /**
     创建打开阅读设置页的Intent
     @param context 上下文
     @param style 阅读的样式
     @param book 阅读的书籍
     */
    public static Intent createIntent(Context context, ReaderStyle style, Book book) {
        // The bundle keys "readerStyle" and "book" must match the keys onCreate reads with
        // getSerializableData.
        Intent intent = new Intent(context, BookReadSetting.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("readerStyle", style);
        bundle.putSerializable("book", book);

        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("更多设置");
    }

    @Override
    protected View inflateActionBarView() {
        LinearLayout actionBarView= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night,null);
        leftActionLayout= (LinearLayout) actionBarView.findViewById(R.id.action_bar_left_linear_layout);

        // In full-screen mode on Lollipop and later, the bar is pushed down by the status bar
        // height so its content is not drawn under the status bar.
        if (PlatformUtil.isLollipopOrAbove()&&isFullScreen()){
            actionBarView.setPadding(0,getStatusBarHeight(),0,0);
        }
        return actionBarView;
    }


    /**
     * Set in inflateActionBarView and used in onCreate for the back-button ripple, which is why
     * those uses check it for null.
     */
    private LinearLayout leftActionLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.getInstance().register(getGlobalView());
        detailIconViewByRead();
        this.readerStyle = (ReaderStyle) getSerializableData("readerStyle");
        this.book = (Book) getSerializableData("book");

        // The clone is taken before buildSettingItems, which may force simplified text, so that
        // forced change is measured against the unchanged copy when onDestroy compares styles.
        originalStyle = readerStyle.clone();

        this.settingAdapter = new ReadSettingAdapter(this);
        this.settingList.setAdapter(this.settingAdapter);
        this.settingList.setOnItemClickListener(this);

        buildSettingItems();

        //状态栏颜色和返回按钮水波纹随主题切换
        if (PlatformUtil.isLollipopOrAbove()){
            if (ThemeManager.getInstance().getCurrentThemeName().equals("night")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if (leftActionLayout!=null){
                    setBackClickRipple(leftActionLayout,R.drawable.back_ripple_xdf_night);
                }
            }else {
                if (leftActionLayout!=null){
                    setBackClickRipple(leftActionLayout,R.drawable.back_ripple_day_def);
                }
            }
        }

        initialEyeCare = AppPreferences.getEyeCareValue();
    }

    /**
     填充Item
     */
    private void buildSettingItems() {
        // Row order matters: the divider goes to index 0 and the eye-care toggle to index 1, which
        // other code reads by position.
        this.settingAdapter.addItem(ReadSettingItem.getLineBItem(), null,toggleListener);
        this.settingAdapter.addItem(new SettingToggleItem("护眼模式", nightModeItemId, GlobalBgWindow.isShown()), null,toggleListener);

        if (book != null) {
            if(book.getBookType() == com.pelverix.model.Book.BookType.ONLINE){
                // The auto-buy row and its divider are added only for online books with a score
                // above zero.
                if (book.getBookScore() > 0) {

                    this.settingAdapter.addItem(ReadSettingItem.getLineSItem(), null);

                    boolean autoBuy = PathUtil.isAutoBuy(book.getBookID());
                    this.settingAdapter.addItem(new SettingToggleItem("自动购买章节", autoBuyItemId, autoBuy),null,toggleListener);
                }
            }
        }

        this.settingAdapter.addItem(ReadSettingItem.getLineSItem(), null);
        boolean soundControl = readerStyle.getUseSoundControl() == 1;
        this.settingAdapter.addItem(new SettingToggleItem("音量键翻页", volumeKeyItemId, soundControl),null,toggleListener);
        this.settingAdapter.addItem(ReadSettingItem.getLineBItem(), null);

        String flipEffectName = flipEffectName(readerStyle);
        this.settingAdapter.addItem(new ReadSettingItem("翻页动画", flipEffectName, flipEffectItemId, 0), null);

        this.settingAdapter.addItem(ReadSettingItem.getLineSItem(), null);
        // lineSpaceText turns the rate into steps of 0.1 above 10.6, so a rate of 10.8 gives "2",
        // shown as "+2"; 10.6 gives "0", shown as "默认"; 10.4 gives "-2", shown unchanged.
        String metric = lineSpaceText(readerStyle);

        metric = metric.equals("0") ? "默认" : metric;

        // parseInt is reached only when metric is not "默认", and then it still holds the integer
        // text from lineSpaceText, so it always parses.
        metric = (!metric.equals("默认") && Integer.parseInt(metric) > 0) ? "+" + metric : metric;

        this.settingAdapter.addItem(new ReadSettingItem("行间距", metric, lineSpaceItemId, 0), null);
        this.settingAdapter.addItem(ReadSettingItem.getLineSItem(), null);

        // Padding is clamped to 0..110 and turned into 10-pixel steps around 60, giving levels -6
        // to +5; for example 80 gives +2, 60 gives "默认" and 40 gives -2.
        int paddingLevel = Math.round((paddingValue(readerStyle) - 60) / 10.0F);

        if (paddingLevel == 0) {
            metric = "默认";
        } else if(paddingLevel > 0) {
            metric = "+"+paddingLevel;
        }   else {
            metric="" + paddingLevel;
        }
        this.settingAdapter.addItem(new ReadSettingItem("页边距", metric, pageMarginItemId, 0), null);
        this.settingAdapter.addItem(ReadSettingItem.getLineBItem(), null);

        String fontStyle = fontName(readerStyle);
        this.settingAdapter.addItem(new ReadSettingItem("字体", fontStyle, fontItemId, 0), null);
        //非默认字体时强制使用简体
        String langTv;
        defaultFont=fontStyle.equalsIgnoreCase("默认");
        this.settingAdapter.addItem(ReadSettingItem.getLineSItem(), null);

        // Any font other than the default forces simplified text, so the language row never shows
        // traditional next to a custom font.
        if (!defaultFont&&!readerStyle.isLanguageSimple()){
            readerStyle.setLanguageSimple(true);
        }
         langTv=readerStyle.isLanguageSimple()?
                 "简体":
                 "繁体";
        this.settingAdapter.addItem(new ReadSettingItem("简繁切换", langTv, langItemId, 0), null);

        this.settingAdapter.addItem(ReadSettingItem.getLineBItem(), null);
        // The screen-protection time is stored in minutes and shown with the "分钟" suffix, the same
        // format setScreenTimeRightText uses.
        String screenTime=readerStyle.getScreenOpenTime()+"分钟";

        this.settingAdapter.addItem(new ReadSettingItem("屏幕保护时间", screenTime, screenTimeItemId, 0), null);

        this.settingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Divider and toggle rows return early here because toggles are handled by toggleListener
        // and dividers do nothing.
        if (settingAdapter == null || settingAdapter.getCount() < 1) {
            return;
        }
        Object tmpObj = settingAdapter.getAdapterItem(position).getData();
        if (tmpObj instanceof SettingLineItemB || tmpObj instanceof SettingLineItemS ||
                tmpObj instanceof SettingCheckItem || tmpObj instanceof SettingToggleItem) {
            return;
        }
        ReadSettingItem readSettingItem = (ReadSettingItem) tmpObj;
        int itemId = readSettingItem.getItemId();

        // Request codes used in onActivityResult: 1 margin, 2 line space, 3 font, 4 flip effect, 5
        // image pick, 6 crop, 7 screen time, 8 language.
        if (itemId == flipEffectItemId) {
            startActivityForResult(BookReadSettingForChoiceActivity.newFlipEffectIntent(this, readerStyle.getSimpleFlipEffect()), 4);

        } else if (itemId == pageMarginItemId) {
            startActivityForResult(BookReadSettingForChoiceActivity.newSpaceIntent(this, paddingValue(readerStyle), readerStyle), 1);

        } else if (itemId == lineSpaceItemId) {
            // The current line space is sent as the same integer step count shown in the row,
            // which request code 2 turns back into a rate.
            startActivityForResult(BookReadSettingForChoiceActivity.newLineSpaceIntent(this, Integer.parseInt(lineSpaceText(readerStyle)), readerStyle), 2);

        } else if (itemId == fontItemId) {
            startActivityForResult(BookReadChoiceFontActivity.createIntent(this, fontName(readerStyle)), 3);

        } else if (itemId == textColorItemId) {
            pickTextColor();

        } else if (itemId == bgImageItemId) {

            Intent intent = IntentUtil.createPhotoPickerIntent();
            try {
                startActivityForResult(intent, 5);
            } catch (Exception e) {
                e.printStackTrace();
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 5);
            }
        } else if (itemId == screenTimeItemId) {
            startActivityForResult(BookReadSettingForChoiceActivity.newScreenProtectIntent(this, readerStyle.getScreenOpenTime()), 7);

        } else if (itemId == langItemId) {
            // With a custom font only a toast is shown, matching the rule that custom fonts stay
            // simplified.
            if (!defaultFont){
                ToastUtil.show(BookReadSetting.this,"当前字体不支持简繁切换");
            }else {
                startActivityForResult(BookReadSettingForChoiceActivity.newLanguageIntent(this, readerStyle.isLanguageSimple()), 8);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Permission is checked again here instead of trusting resultCode, and the eye-care toggle
        // at index 1 is then set from whether GlobalBgWindow is actually shown.
        if (requestCode == overlayRequestCode) {
            boolean userClose = AppPreferences.isMiuiSystem();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(SupperApplication.getInstance())) {
                    AppPreferences.setFloatWindowAllowed(true);
                    GlobalBgWindow.show(BookReadSetting.this);
                    PlatformUtil.reportEvent("Read_Setting_Used", "护眼开启");
                } else {
                    ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                }
            } else {
                // Below API 23 the window is shown only on the MIUI path, when the app-op check
                // reports the overlay mode as allowed.
                if (userClose && canShowOverlay(this)) {
                    AppPreferences.setFloatWindowAllowed(true);
                    GlobalBgWindow.show(BookReadSetting.this);
                    PlatformUtil.reportEvent("Read_Setting_Used", "护眼开启");
                }
            }

            ((SettingToggleItem) settingAdapter.getAdapterItem(1).getData()).setCheck(GlobalBgWindow.isShown());
            settingAdapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // The picked image is turned into a local file path; an empty or null path stops
                // here, and otherwise it is cropped to screen size into the reading background
                // path under request code 6.
                String picturePath = ImageUtil.getLocalPathFromUri(intent.getData(), BookReadSetting.this);
                if (picturePath == null || picturePath.trim().length() == 0) {
                    ToastUtil.show(BookReadSetting.this, "图片路径获取失败");
                    return;
                }
                Intent tmpIntent = IntentUtil.createPhotoCropIntent(picturePath, PathUtil.getReadBgImagePath(), SupperApplication.getScreenWidth(), SupperApplication.getScreenHeight());
                startActivityForResult(tmpIntent, 6);

            } else if (requestCode == 6) {
                LogUtil.d(tag, "裁剪成功");

                FontTheme theme=FontThemeManager.getTheme(readerStyle.getThemeId());
                String bookReadBgLocalFilePath = PathUtil.getReadBgImagePath();

                // The background is applied only if the crop produced a file; themeChanged then
                // makes onDestroy send the style event even if readerStyle is otherwise equal to
                // its clone.
                if (IOUtil.fileExist(bookReadBgLocalFilePath)) {
                    theme.setBgLocalPath(bookReadBgLocalFilePath);
                    readerStyle.setThemeId(theme.getId());
                    themeChanged = true;
                    AppPreferences.saveReadBgPath(theme.getBgLocalPath());
                }
            }
            // Codes 5 and 6 have been handled above; every later code reads a serializable "data"
            // extra, so a result with no intent ends here.
            if (intent == null) {
                return;
            }

            if (requestCode == 3) {
                ReadFontItem fontItem = (ReadFontItem) intent.getSerializableExtra("data");

                if (fontItem != null) {
                    String fontPath = BookReadChoiceFontActivity.buildFontSavePath(fontItem.getUrl(), fontItem.getNameCN());

                    // A downloaded font file is stored as "[custom]" plus its path; if the file
                    // does not exist, the style falls back to the default font.
                    if (IOUtil.fileExist(fontPath)) {
                        readerStyle.setFontStyle("[custom]" + fontPath);
                    } else {
                        readerStyle.setFontStyle("默认");
                    }

                    String fontName = fontItem.getNameCN();
                    setFontRightText(fontName);
                    PlatformUtil.reportEvent("Read_Setting_Used", fontName);

                    // defaultFont is refreshed from the chosen name so later language-row taps
                    // follow the new font.
                    defaultFont=fontName.equals("默认");
                    //改换字体 默认简体
                    if (!defaultFont){
                        readerStyle.setLanguageSimple(true);
                        setLangRightText("简体");
                    }
                }

                return;
            }

            SettingCheckItem checkItem = (SettingCheckItem) intent.getSerializableExtra("data");
            if (checkItem == null) {
                return;
            }

            if (requestCode == 4) {
                // For the flip effect, the chosen item's id is the effect code that flipEffectName
                // maps back to a label.
                readerStyle.setSimpleFlipEffect(checkItem.getItemId());

                String itemTitle = checkItem.getItemTitle();
                setFlipRightText(itemTitle);
                PlatformUtil.reportEvent("Read_Setting_Used", itemTitle);

            } else if (requestCode == 1) {

                // The chosen item's id is the padding value itself and is applied to both left and
                // right padding.
                int padding = checkItem.getItemId();
                readerStyle.setPaddingLeft(padding);
                readerStyle.setPaddingRight(padding);

                String itemTitle = checkItem.getItemTitle();
                setPaddingRightText(itemTitle);
                PlatformUtil.reportEvent("Read_Setting_Used", "页边距:" + itemTitle);

            } else if (requestCode == 2) {

                // This inverts lineSpaceText: an item id of 2 gives 2 / 10 + 10.6 = 10.8, and 10.8
                // shows again as "+2".
                float lineSpaceRate = checkItem.getItemId() / 10.0f + 10.60F;
                readerStyle.setLineSpaceRate(lineSpaceRate);

                String itemTitle = checkItem.getItemTitle();
                setLineSpaceRightText(itemTitle);
                PlatformUtil.reportEvent("Read_Setting_Used", "行间距：" + itemTitle);
            }else if (requestCode==7){
                int itemId = checkItem.getItemId();
                readerStyle.setScreenOpenTime(itemId);
                setScreenTimeRightText(itemId);

                try {
                    // The system screen-off timeout is set in milliseconds, so 5 minutes becomes
                    // 300000; a failure such as a missing write-settings permission is only
                    // printed, and the style value stays set.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,itemId*60*1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
                PlatformUtil.reportEvent("Read_Setting_Used", "屏幕保护时间:" + itemId);
            }else if (requestCode==8){
                // Item id 0 means simplified and any other id means traditional; choosing
                // traditional while a custom font is set resets the font to the default.
                boolean languageSimple = checkItem.getItemId()==0;
                readerStyle.setLanguageSimple(languageSimple);
                //为繁体 且当前字体不是默认
                if (!languageSimple&&!fontName(readerStyle).equals("默认")){
                    readerStyle.setFontStyle("默认");
                    setFontRightText("默认");
                }
                String itemTitle = checkItem.getItemTitle();
                setLangRightText(itemTitle);
                PlatformUtil.reportEvent("Read_Setting_Used", itemTitle);
            }
        }
    }

    public static boolean canShowOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the answer comes from the overlay app-op check; older versions
            // always return true.
            return checkAppOp(context, 24 /* AppOpsManager.OP_SYSTEM_ALERT_WINDOW */);
        } else {
            return true;
        }
    }

    // 通过反射调用隐藏的AppOpsManager.checkOp
    private static boolean checkAppOp(Context context, int op) {
        // The hidden checkOp(int, int, String) is found by reflection; the result is true only
        // when the returned mode is 0, and any reflection failure gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                return (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == 0 /* AppOpsManager.MODE_ALLOWED */;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e("BookReadSetting checkOp", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * 设置字体
     */
    private void setFontRightText(String fontName) {
        // Each set...RightText helper finds the first row with the matching id, updates its right
        // text, and refreshes the list even when no row matched.
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (item.getData() instanceof ReadSettingItem) {
                if (((ReadSettingItem) item.getData()).getItemId() == fontItemId) {
                    ((ReadSettingItem) item.getData()).setRightTv(fontName);
                    break;
                }
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置翻页动画
     */
    private void setFlipRightText(String flipName) {
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (!(item.getData() instanceof ReadSettingItem)) {
                continue;
            }
            ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
            if (tmpItem.getItemId() == flipEffectItemId) {
                tmpItem.setRightTv(flipName);
                break;
            }
        }

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置页边距
     */
    private void setPaddingRightText(String paddingText) {
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (!(item.getData() instanceof ReadSettingItem)) {
                continue;
            }
            ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
            if (tmpItem.getItemId() == pageMarginItemId) {
                tmpItem.setRightTv(paddingText);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置行间距
     */
    private void setLineSpaceRightText(String lineSpaceText) {
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (!(item.getData() instanceof ReadSettingItem)) {
                continue;
            }
            ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
            if (tmpItem.getItemId() == lineSpaceItemId) {
                tmpItem.setRightTv(lineSpaceText);
                break;
            }
        }

        settingAdapter.notifyDataSetChanged();
    }
    private void setScreenTimeRightText(int minutes){
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (!(item.getData() instanceof ReadSettingItem)) {
                continue;
            }
            ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
            if (tmpItem.getItemId() == screenTimeItemId) {
                tmpItem.setRightTv(minutes+"分钟");
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void setLangRightText(String langTv){
        for (AdapterItem2 item : settingAdapter.getItems()) {
            if (!(item.getData() instanceof ReadSettingItem)) {
                continue;
            }
            ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
            if (tmpItem.getItemId() == langItemId) {
                tmpItem.setRightTv(langTv);
                break;
            }
        }
        settingAdapter.notifyDataSetChanged();
    }
    /**
     * 翻页动画的显示名称
     */
    private String flipEffectName(ReaderStyle style) {
        // Codes 4, 5 and 6 all show "左右平移"; 2 is "3D", 3 is "左右滑动", and 10 or any other code shows
        // "无动画".
        if (style.getSimpleFlipEffect() == 2) {
            return "3D";
        } else if (style.getSimpleFlipEffect() == 4) {
            return "左右平移";
        } else if (style.getSimpleFlipEffect() == 3) {
            return "左右滑动";
        } else if (style.getSimpleFlipEffect() == 6) {
            return "左右平移";
        } else if (style.getSimpleFlipEffect() == 5) {
            return "左右平移";
        } else if (style.getSimpleFlipEffect() == 10) {
            return "无动画";
        }
        return "无动画";
    }

    /**
     * Left padding is clamped to 0..110 so the margin level shown in buildSettingItems stays
     * between -6 and +5.
     */
    private int paddingValue(ReaderStyle style) {
        int paddingLeft = style.getPaddingLeft();
        if (paddingLeft > 110) {
            paddingLeft = 110;
        } else if (paddingLeft < 0) {
            paddingLeft = 0;
        }
        return paddingLeft;
    }

    private String lineSpaceText(ReaderStyle style) {
        // Rounding hides float error: a rate of 10.8 gives (10.8 - 10.6) * 10, about 2.0000, which
        // rounds to 2.
        return String.valueOf(Math.round((style.getLineSpaceRate() - 10.6f) * 10));
    }

    private String fontName(ReaderStyle style) {
        return FontStyle.getFontStyleLable(style);
    }

    @Override
    protected void onDestroy() {
        // The event goes to the reading screen before super.onDestroy and carries the edited
        // readerStyle itself as its data.
        if (readerStyle != null) {
            int eyeCare = AppPreferences.getEyeCareValue();
            if (themeChanged ||
                    !readerStyle.isEq(originalStyle) ||
                    initialEyeCare != eyeCare) {
                BaseEvent baseEvent = new BaseEvent(BookReadingActivityNew.LOCATION,
                        SettingService.EVENT_READER_STYLE_CHANGED);
                baseEvent.setData(readerStyle);
                sendEvent(baseEvent);
            }
        }
        super.onDestroy();
        // The adapter is destroyed and the theme view unregistered only after the event has been
        // sent.
        settingAdapter.destroy();
        ThemeManager.getInstance().unregister(getGlobalView());
    }

    /**
     * Set when the text color or background image is changed, since those edits go to the shared
     * FontTheme and may not show up in the readerStyle comparison.
     */
    private boolean themeChanged = false;

    private void pickTextColor() {
       final FontTheme theme=FontThemeManager.getTheme(readerStyle.getThemeId());
        // The picker opens on the current theme's text color; only OK applies a change, while
        // cancel and live color changes do nothing.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, theme.getTextColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The comparison must come before setTextColor below, or a changed color would
                // never mark themeChanged.
                if (theme.getTextColor() != color) {
                    themeChanged = true;
                }
                for (AdapterItem2 item : settingAdapter.getItems()) {
                    ReadSettingItem tmpItem = (ReadSettingItem) item.getData();
                    if (tmpItem.getItemId() == textColorItemId) {
                        tmpItem.setRightTvColor(color);
                        break;
                    }
                }
                settingAdapter.notifyDataSetChanged();

                // The color is written to the shared theme and saved in preferences, and the style
                // is pointed at that theme id.
                theme.setTextColor(color);
                readerStyle.setThemeId(theme.getId());
                AppPreferences.saveTextColor(theme.getTextColor());
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onColorChanged(AmbilWarnaDialog dialog, int color) {

            }
        });
        dialog.show();
    }

}
