/*
 * Shows one single-choice list of reader settings: page-flip animation, margins, line spacing,
 * screen timeout, or simplified/traditional script. The static factory method used to launch it
 * sets the intent action that chooses the list. populateItems reads that action and the
 * current-choice extra to build check items separated by line items, and onActionBarCreate picks
 * the title from the same action. For flip, timeout and script, a tap returns the SettingCheckItem
 * under "data" at once. For margins and line spacing, taps only move the check mark and update the
 * LineSpacePreView; the checked item is returned when the user goes back.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;



import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.ReadSettingAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.LineSpacePreView;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import app.resource.ThemeManager;

/**
 * 阅读器设置界面，采用选项卡的方式选择
 */
public class BookReadSettingForChoiceActivity extends SupperActivity implements AdapterView.OnItemClickListener
{

    /**
     * Each factory stores the current value under its own extra key and sets the matching action.
     * The margin and line-spacing variants also carry the ReaderStyle under "mReaderStyle" for the
     * preview.
     */
    public static Intent newFlipEffectIntent(Context context,int choice){
        Intent i = new Intent(context,BookReadSettingForChoiceActivity.class);
        i.putExtra("choiceFlipEffect",choice);
        i.setAction(ACTION_ANIMATION);
        return i;
    }

    public static Intent newSpaceIntent(Context context,int choice,ReaderStyle readerStyle){
        Intent i = new Intent(context,BookReadSettingForChoiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mReaderStyle", readerStyle);
        i.putExtras(bundle);
        i.putExtra("choiceSpace",choice);
        i.setAction(ACTION_SPACE);
        return i;
    }

    public static Intent newLineSpaceIntent(Context context,int choice,ReaderStyle mReaderStyle){
        Intent i = new Intent(context,BookReadSettingForChoiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mReaderStyle", mReaderStyle);
        i.putExtras(bundle);
        i.putExtra("choiceLineSpace",choice);
        i.setAction(ACTION_LINE_SPACE);
        return i;
    }

    public static Intent newScreenProtectIntent(Context context,int choice){
        Intent i = new Intent(context,BookReadSettingForChoiceActivity.class);
        i.putExtra("choiceMinute",choice);
        i.setAction(ACTION_SCREEN_PROTECT);
        return i;
    }

    public static Intent newLanguageIntent(Context context,boolean isSimple){
        Intent i = new Intent(context,BookReadSettingForChoiceActivity.class);
        i.putExtra("choiceLanguage",isSimple);
        i.setAction(ACTION_LANGUAGE_SIMPLE);
        return i;
    }

    /**
     * Compared by equals with the intent action to choose the title, the list contents and the tap
     * behaviour.
     */
    private static final String ACTION_ANIMATION="ACTION_ANIMATION";
    private static final String ACTION_SPACE="ACTION_SPACE";
    private static final String ACTION_LINE_SPACE="ACTION_LINE_SPACE";
    private static final String ACTION_SCREEN_PROTECT="ACTION_SCREEN_PROTECT";
    private static final String ACTION_LANGUAGE_SIMPLE="ACTION_LANGUAGE_SIMPLE";

    @InjectView(R.id.act_reader_setting_list)
    ListView settingList;

    @InjectView(R.id.act_reader_setting_root)
    LinearLayout rootLayout;

    /**
     * Holds both check items and separator items; the tap handler and onGoBack use the item's data
     * type to tell them apart.
     */
    ReadSettingAdapter adapter;
    private LinearLayout backLayout;
    /**
     * Set only by the margin and line-spacing builders from the "mReaderStyle" extra. Line-spacing
     * taps change its rate and push it to the preview.
     */
    ReaderStyle readerStyle=null;


    /**
     * Live sample of text; only the margin and line-spacing lists make it visible.
     */
    @InjectView(R.id.act_book_read_choice_pre_view)
    LineSpacePreView previewView;

    @Override
    protected int getContentView() {
        return R.layout.act_book_setting;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title="";
        if(ACTION_ANIMATION.equals(getIntent().getAction())){
            title="翻页动画设置";
        }else if(ACTION_SPACE.equals(getIntent().getAction())){
            title="页边距设置";
        }else if(ACTION_LINE_SPACE.equals(getIntent().getAction())){
            title="行间距设置";
        }else if(ACTION_SCREEN_PROTECT.equals(getIntent().getAction())){
            title="屏幕保护时间设置";
        }else if(ACTION_LANGUAGE_SIMPLE.equals(getIntent().getAction())){
            title="简繁切换";
        }
        return new ActionBarMenu(title);
    }

    @Override
    protected View inflateActionBarView() {
        // Inflates and skins the night action bar. In full screen on Lollipop or later it is
        // padded down by the status bar height so it does not sit under the status bar.
        LinearLayout actionBar= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night, null);
        ThemeManager.getInstance().applySkin(actionBar);
        backLayout = (LinearLayout) actionBar.findViewById(R.id.action_bar_left_linear_layout);
        if(PlatformUtil.isAtLeastLollipop()&&isFullScreen()){
            actionBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        return actionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailIconViewByRead();

        ThemeManager.getInstance().applySkin(rootLayout);
        populateItems();
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);

        // On Lollipop and later the night skin darkens the status bar, and the back ripple
        // drawable matches the skin.
        if(PlatformUtil.isAtLeastLollipop()){
            if(ThemeManager.getInstance().getCurrentSkin().equals("night")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if(backLayout!=null)
                {
                    setBackClickRipple(backLayout,R.drawable.back_ripple_xdf_night);
                }
            }else{
                if(backLayout!=null)
                {
                    setBackClickRipple(backLayout,R.drawable.back_ripple_day_def);
                }
            }
        }

        // Lets the preview text scroll within its own bounds.
        previewView.setMovementMethod((ScrollingMovementMethod.getInstance()));

    }

    /**
     * A missing or unknown action leaves the adapter empty, apart from the notify call.
     */
    private void populateItems(){
        adapter = new ReadSettingAdapter(this);
        if(ACTION_ANIMATION.equals(getIntent().getAction())){
            addFlipEffectItems();
        }else if(ACTION_SPACE.equals(getIntent().getAction())){
            addSpaceItems();
        }else if(ACTION_LINE_SPACE.equals(getIntent().getAction())){
            addLineSpaceItems();
        }else if(ACTION_SCREEN_PROTECT.equals(getIntent().getAction())){
            addScreenProtectItems();
        }else if(ACTION_LANGUAGE_SIMPLE.equals(getIntent().getAction())){
            addLanguageItems();
        }
        adapter.notifyDataSetChanged();
    }

    private void addLineSpaceItems(){
        initPreview();
        int choice = getIntent().getIntExtra("choiceLineSpace", 0);
        // Offsets run from +5 down to -5, and the choice extra defaults to 0. Titles: 0 gets the
        // default label, 3 gives "+3", -2 gives "-2". A separator follows every item except the
        // last.
        int[] ds = new int[]{5,4,3,2,1,0,-1,-2,-3,-4,-5};

        for(int i=0;i<ds.length;i++){
            int n = ds[i];
            String title= n==0?"默认":n<0?(n+""):("+"+n);
            boolean isCheck= n==choice;
            adapter.addItem(new SettingCheckItem(title,n,isCheck),null);
            if(i!=ds.length-1){
                adapter.addItem( ReadSettingItem.getLineSItem(),null);
            }
        }
    }

    /**
     * 初始化预览文字
     */
    private void initPreview(){
        // Keeps the style's left and right padding on the preview while leaving the preview's own
        // top and bottom padding unchanged.
        Bundle bundle = getIntent().getExtras();
        readerStyle  = (ReaderStyle)bundle.get("mReaderStyle");
        int left = readerStyle.getPaddingLeft();
        int right = readerStyle.getPaddingRight();
        previewView.setVisibility(View.VISIBLE);
        previewView.setReaderStyle(readerStyle);
        previewView.setPadding(left,previewView.getPaddingTop(),right,previewView.getPaddingBottom());
    }

    private void addSpaceItems(){
        // Item ids are the padding values themselves, 110 down to 10 in steps of 10, with 60 under
        // the default label. The choice extra (default -1, which matches no item) becomes the
        // preview's left and right padding, with top and bottom set to 0. A separator follows
        // every item, including the last.
        int choice = getIntent().getIntExtra("choiceSpace", -1);

        Bundle bundle = getIntent().getExtras();
        readerStyle  = (ReaderStyle)bundle.get("mReaderStyle");
        previewView.setVisibility(View.VISIBLE);
        previewView.setReaderStyle(readerStyle);
        previewView.setPadding(choice,0,choice,0);
        int[] ds = new int[]{110,100,90,80,70,60,50,40,30,20,10};
        String[] dStr={"+5","+4","+3","+2","+1","默认","-1","-2","-3","-4","-5"};
        for(int i=0;i<dStr.length;i++){
            String n =dStr[i];
            int curorId =ds[i] ;
            boolean isCheck= curorId==choice;
            adapter.addItem(new SettingCheckItem(n,curorId,isCheck),null);
            adapter.addItem( ReadSettingItem.getLineSItem(),null);
        }
    }


    /**
     * Ids 2, 4, 3 and 10 are the values handed back to the caller. A missing extra gives -1, which
     * leaves every item unchecked.
     */
    private void addFlipEffectItems(){
        int choice = getIntent().getIntExtra("choiceFlipEffect", -1);

        adapter.addItem(ReadSettingItem.getLineBItem(),null);
        adapter.addItem(new SettingCheckItem("3D", 2, choice == 2),null);
        adapter.addItem( ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("左右平移",4,choice==4),null);
        adapter.addItem( ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("左右滑动",3,choice==3),null);
        adapter.addItem( ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("无动画",10,choice==10),null);
    }

    /**
     * Ids equal the minutes shown: 2, 5 or 10. A missing extra (-1) checks none.
     */
    private void addScreenProtectItems(){
        int choice = getIntent().getIntExtra("choiceMinute",-1);

        adapter.addItem(ReadSettingItem.getLineBItem(),null);
        adapter.addItem(new SettingCheckItem("2分钟",2,choice==2),null);
        adapter.addItem(ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("5分钟",5,choice==5),null);
        adapter.addItem(ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("10分钟", 10, choice == 10), null);
    }

    /**
     * Id 0 is simplified and 1 is traditional. The boolean extra defaults to true, so simplified
     * is checked when it is absent.
     */
    private void addLanguageItems(){
        boolean choice= getIntent().getBooleanExtra("choiceLanguage",true);

        adapter.addItem(ReadSettingItem.getLineBItem(),null);
        adapter.addItem(new SettingCheckItem("简体",0,choice),null);
        adapter.addItem(ReadSettingItem.getLineSItem(),null);

        adapter.addItem(new SettingCheckItem("繁体",1,!choice),null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes header views from the position before indexing the adapter. Taps on big or small
        // separator items do nothing.
        position-=settingList.getHeaderViewsCount();
        Object oData=adapter.getItem(position).getData();
        if(oData instanceof SettingLineItemB){

        }else if(oData instanceof SettingLineItemS){

        }else{
            SettingCheckItem item = (SettingCheckItem) adapter.getItem(position).getData();
            if(getIntent().getAction().equals(ACTION_LINE_SPACE)){
                if(!item.isCheck()){
                    checkItem(item);
                    float lineSpaceRate = 0;
                    int itemId = item.getItemId();
                    // Maps the offset to a rate. For example, +5 gives 0.5 + 10.6 = 11.1, 0 gives
                    // 10.6 and -5 gives 10.1.
                    lineSpaceRate = itemId/10f+10.6f;
                    readerStyle.setLineSpaceRate(lineSpaceRate);
                    previewView.setReaderStyle(readerStyle);
                }
            }else if(getIntent().getAction().equals(ACTION_SPACE)){
                if(!item.isCheck()){
                    checkItem(item);
                    int lineSpaceRate = 0;
                    // The id is a padding value, for example 80 for "+2"; it is applied to both
                    // sides of the preview.
                    lineSpaceRate = item.getItemId();
                    previewView.setPadding(lineSpaceRate,previewView.getPaddingTop(),lineSpaceRate,previewView.getPaddingBottom());
                }
            } else {
                // Actions without a preview return the tapped item and close immediately, even if
                // it was already checked.
                Intent intent=new Intent();
                intent.putExtra("data",item);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * Unchecks the first checked item found and stops, then checks the tapped item and redraws.
     * This keeps exactly one mark as long as the list started with at most one.
     */
    private void checkItem(SettingCheckItem item){
        for(AdapterItem2 adapterItem2: adapter.getItems()){
            if(!(adapterItem2.getData() instanceof SettingCheckItem)){
                continue;
            }
            SettingCheckItem other = (SettingCheckItem) adapterItem2.getData();
            if(other.isCheck()){
                other.setCheck(false);
                break;
            }
        }
        item.setCheck(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onCreate built the adapter; this also releases the ThemeManager singleton.
        adapter.destroy();
        ThemeManager.getInstance().release();
    }

    @Override
    protected void onGoBack() {
        // Margin and line-spacing taps never finish, so the result is set here. If nothing is
        // checked, "data" carries null. The other actions finish without setting a result.
        if (getIntent().getAction().equals(ACTION_LINE_SPACE)||getIntent().getAction().equals(ACTION_SPACE)) {
            ArrayList<AdapterItem2> adapterItems=adapter.getItems();
            // the last checked item is returned as the result
            SettingCheckItem checkItem = null;
            for(AdapterItem2 adapterItem2:adapterItems){
                if(adapterItem2.getData() instanceof SettingCheckItem){
                    SettingCheckItem settingCheckItem = (SettingCheckItem) adapterItem2.getData();
                    if(settingCheckItem.isCheck()){
                        checkItem = settingCheckItem;
                    }
                }
            }
            Intent intent=new Intent();
            intent.putExtra("data",checkItem);
            setResult(RESULT_OK,intent);

        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back key event, so holding the key does not run onGoBack
        // repeatedly.
        if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
