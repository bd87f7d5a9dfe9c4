/*
 * Renders one batch-download group row with a selection checkbox, an arrow that shows whether the
 * group is expanded, a range title and an all-downloaded marker. Clicks on the checkbox or on the
 * right-side layout write the checked value into the item's BatchDownloadGroupState. They then
 * notify the item's state-change listener, if one is set, passing the item, the clicked view and
 * the group index. Binding and refreshing both run bindData, which reads that shared state back
 * into the views.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BatchDownloadGroup;

public class BatchDownloadGroupViewHolder extends BaseViewHolder<BatchDownloadGroup, BatchDownloadGroupState>{

    /**
     * 标题末尾追加的单位
     */
    String unit;

    ImageView coverView;

    CheckBox checkBox;

    TextView downloadStatusView;

    TextView titleView;

    View rightLayout;

    public BatchDownloadGroupViewHolder(View rootView, Context context,String unit) {
        super(rootView, context);
        this.unit=unit;
    }

    @Override
    protected void onInitViews(View rootView) {
        coverView=find(R.id.item_batch_down_group_iv);
        checkBox=find(R.id.item_batch_down_group_status_select_cb);
        downloadStatusView=find(R.id.item_batch_down_group_status_download_tv);
        titleView=find(R.id.item_batch_down_group_title_tv);
        rightLayout=find(R.id.item_batch_down_group_right_layout);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by the time onClick runs, so its current
                // value is copied into the state before the listener is told.
                getItem().getState().setSelected(checkBox.isChecked());
                OnAdapterItemStateChangeListener<BatchDownloadGroup, BatchDownloadGroupState> onAdapterItemStateChangeListener=getItem().getOnAdapterItemStateChangeListener();
                if(onAdapterItemStateChangeListener!=null){
                    onAdapterItemStateChangeListener.onStateChanged(getItem(),v,getPosGroupIndex());
                }
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right layout flips the checkbox by hand, so tapping anywhere in it acts like
                // tapping the box; the state then takes the new checked value.
                checkBox.setChecked(!checkBox.isChecked());
                getItem().getState().setSelected(checkBox.isChecked());
                OnAdapterItemStateChangeListener<BatchDownloadGroup, BatchDownloadGroupState> onAdapterItemStateChangeListener=getItem().getOnAdapterItemStateChangeListener();
                if(onAdapterItemStateChangeListener!=null){
                    onAdapterItemStateChangeListener.onStateChanged(getItem(),v,getPosGroupIndex());
                }
            }
        });
    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    private void bindData(){
       // The state is read before the data because the all-downloaded branch below may overwrite
       // the selection that was just applied.
       BatchDownloadGroupState groupState=getItem().getState();
        checkBox.setChecked(groupState.getSelected());
        // Expanded groups show the down arrow and collapsed groups the up arrow.
        if(groupState.getExpanded()){
            coverView.setImageResource(R.drawable.ic_arrow_new_down);
        }else{
            coverView.setImageResource(R.drawable.ic_arrow_new_up);
        }
        BatchDownloadGroup group=getItem().getData();
        // For example, start title 1, end title 50 and a unit passed to the constructor as 章 give
        // the title 第1-50章.
        titleView.setText("第"+group.getStartTitle()+"-"+group.getEndTitle()+unit);
        // A fully downloaded group can't be chosen: the box is hidden and unchecked, and the
        // stored selection is cleared, so a group selected earlier drops out once everything in it
        // is downloaded.
        if(group.isAllDownloaded()){
            downloadStatusView.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            groupState.setSelected(false);
        }else{
            downloadStatusView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
       bindData();
    }

    @Override
    protected void onDestroy() {

    }
}
