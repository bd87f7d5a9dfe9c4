/*
 * Shows a text passage held in a PageInfoPositionRecord passed through the intent and lets the
 * user write or edit a remark on it. Once the edit box is laid out, it is stretched down to near
 * the bottom of the screen. Completing the note stamps the record's times and flags, saves it
 * through the injected DAO and returns it. Going back finishes without setting a result.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener {

    @Inject
    PageInfoPositionRecordDao pageInfoDao;

    @InjectView(R.id.act_book_add_note_original_tv)
    TextView originalView;

    @InjectView(R.id.act_book_add_note_mark_tv)
    EditText remarksEdit;

    @InjectView(R.id.act_book_add_note_complete_tv)
    TextView completeView;

    @InjectView(R.id.act_book_add_note_back_iv)
    RelativeLayout backView;

    /**
     * Overlay made visible only when the current theme is named "night".
     */
    @InjectView(R.id.act_book_add_note_night_view)
    TextView nightView;


    /**
     * 当前进行的页面
     */
    PageInfoPositionRecord positionRecord = null;

    public static Intent newIntent(Context context, PageInfoPositionRecord positionRecord) {
        Intent intent = new Intent(context, BookNoteAddActivity.class);
        // The record travels as a serializable extra and is read back in onCreate with
        // getSerializableData.
        setSerializableData(intent, positionRecord);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        positionRecord=(PageInfoPositionRecord)this.getSerializableData();

        completeView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // "##p#" markers in the stored passage become line breaks for display.
        originalView.setText(positionRecord.getOriginalText().replace("##p#","\n"));

        String originalRemarks=positionRecord.getRemarksText();


        // Existing remarks are filled in only when they contain non-whitespace, and the cursor is
        // placed at their end.
        if(originalRemarks!=null&&originalRemarks.trim().length()>0){
            remarksEdit.setText(originalRemarks);
            remarksEdit.setSelection(originalRemarks.length());
        }

        if(ThemeManager.getInstance().getCurrentThemeName().equals("night")){
            nightView.setVisibility(View.VISIBLE);
        }

        // Runs once the edit box has a size, so its on-screen position is known.
        calcViewSize(remarksEdit, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View v, int w, int h) {
                int[] locations=new int[2];
                remarksEdit.getLocationOnScreen(locations);

                int top=locations[1];
                // A negative top is clamped so the height never exceeds the screen height minus
                // the margin.
                if(top<0) top=0;

                int bottomPx= ScreenUtil.dip2px(v.getContext(),40.0F);

                // Example: a screen height of 1920, a top of 300 and 40dp at density 3 (120px)
                // give a height of 1500.
                int newHeight=SupperApplication.getScreenHeight()-top-bottomPx;

                ViewGroup.LayoutParams lp=remarksEdit.getLayoutParams();

                if(lp==null){
                    lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,newHeight);
                }else{
                    lp.height=newHeight;
                }

                remarksEdit.setLayoutParams(lp);

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==completeView){
           this.saveNote(v);
        }else if(v==backView){
            // No setResult call here, so the caller receives the default cancelled result.
            this.finish();
        }
    }

    private void saveNote(View v){
        String remarkString=this.remarksEdit.getText().toString();

        if(StringUtil.isEmpty(remarkString)){
            ToastUtil.show(this,"请输入备注!");
            return;
        }
        long nowTime=System.currentTimeMillis();

        positionRecord.setRemarksText(remarkString);
        positionRecord.setActionType(1);

        // An already stored record keeps its create time and gets op state 1, while a new one gets
        // the current time.
        if(pageInfoDao.exists(positionRecord)){
            positionRecord.setOpState(1);
        }else{
            positionRecord.setCreateTime(nowTime);
        }

        // Also stamps an existing record that was stored without a create time.
        if(positionRecord.getCreateTime()<=0){
            positionRecord.setCreateTime(nowTime);
        }

        positionRecord.setLastModifyTime(nowTime);
        pageInfoDao.save(positionRecord);

        Intent backData=new Intent();
        // The updated record is returned to the caller under "data".
        backData.putExtra("data",positionRecord);

        this.setResult(Activity.RESULT_OK,backData);
        this.finish();
    }
}
