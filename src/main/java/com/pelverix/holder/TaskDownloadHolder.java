/*
 * Shows a download task row: the name, a state or size-progress line, a progress bar and a speed
 * line, plus a cancel view whose tap goes to the item's state-change listener. updateView builds
 * the text from the task's Status and Progress. It measures speed against the bytes and time saved
 * at the previous update, so the holder keeps state between calls. isChangedForCurrentEntity
 * returns false when neither the progress scale nor the status differs between the held task and
 * the incoming one. A bind and a refresh both run updateView, and any exception is only printed.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.task.Task;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;

public class TaskDownloadHolder extends BaseViewHolder<Task, Void> implements View.OnClickListener {

    TextView nameView;

    View cancelView;

    TextView stateView;

    ProgressBar progressBar;

    TextView speedView;

    /**
     * Time of the last progress update in milliseconds. Together with lastCurrent, zero means
     * there is no earlier sample, and then the default speed is shown.
     */
    private long lastTimeMillis = 0;

    private long lastCurrent = 0L;

    public TaskDownloadHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.nameView = find(R.id.item_act_task_list_book_name);
        this.cancelView = find(R.id.item_act_task_list_cancel);
        this.stateView = find(R.id.item_act_task_list_state);
        this.progressBar = find(R.id.item_act_task_list_progressBar);
        this.cancelView.setOnClickListener(this);
        this.speedView = find(R.id.item_act_task_list_download_speed);
    }

    @Override
    protected boolean isChangedForCurrentEntity(AdapterItem<Task, Void> item) {
        // Returns true when no item is held yet, and false when the incoming item is null.
        // Otherwise it returns true only if both progress objects exist and their scales differ,
        // or both statuses exist and differ.
        boolean rs = true;
        if (this.item != null) {
            if (item == null) {
                rs = false;
            } else {
                Task newTask = this.item.getData();
                Task.Progress progress1 = newTask.getProgress();
                Task.Status status1 = newTask.getStatus();
                Task oldTask = item.getData();
                if (progress1 != null && oldTask.getProgress() != null && progress1.getScale() != oldTask.getProgress().getScale()) {
                    rs = true;
                } else if (status1 != null && oldTask.getStatus() != null && status1 != oldTask.getStatus()) {
                    rs = true;
                } else {
                    rs = false;
                }
            }
        }
        return rs;
    }

    private void updateView() {
        Task t = getItem().getData();
        this.nameView.setText(t.getName());
        // A null status leaves the enum name PENDING as the text. Any status other than the four
        // named below gets the retry message.
        String state = Task.Status.PENDING.name();
        if (t.getStatus() != null) {
            state = t.getStatus() == Task.Status.PENDING ? "等待中..." : (t.getStatus() == Task.Status.RUNNING ? "执行中..." : (t.getStatus() == Task.Status.CANCELED ? "已取消" : t.getStatus() == Task.Status.FINISHED ? "已完成" : "任务失败，请重试！"));
        }
        Task.Progress progress = t.getProgress();
        if (progress != null) {
            String current = "K";
            String total = "K";
            // Bytes are shown in K, switching to M once the K value reaches 1024. For example,
            // 3145728 bytes is 3072K and becomes 3.00M. The total follows the same rule on its
            // own, so current may be in K while total is in M.
            float c = NumberUtil.formatNumber(progress.getCurrent() * 1.0f / 1024);
            if (c >= 1024) {
                c = NumberUtil.formatNumber(c / 1024);
                current = "M";
            }
            float t1 = NumberUtil.formatNumber(progress.getTotal() * 1.0f / 1024);
            if (t1 >= 1024) {
                t1 = NumberUtil.formatNumber(t1 / 1024);
                total = "M";
            }
            // The size text replaces the status label only when the status is null, pending,
            // running or finished; canceled and failed tasks keep their label. Once current
            // reaches total, the text becomes the finished label.
            if (t.getStatus() == null || t.getStatus() == Task.Status.PENDING || t.getStatus() == Task.Status.RUNNING || t.getStatus() == Task.Status.FINISHED) {
                state = String.format("%.2f", c) + current + "/" + String.format("%.2f", t1) + total;
                if (progress.getCurrent() >= progress.getTotal()) {
                    state = "已完成";
                }
            }
            // 1.5 is shown as the speed on the first update, before there is an earlier sample to
            // compare with.
            float s = 1.5f;
            if (lastCurrent != 0L && lastTimeMillis != 0L) {
                // Elapsed time is in fractional seconds and falls back to 1 when none has passed, so
                // there is no division by zero. For example, 512000 bytes over 2 s gives 250KB/S.
                float d = (System.currentTimeMillis() - lastTimeMillis) / 1000f;
                if (d <= 0) d = 1;
                s = NumberUtil.formatNumber((progress.getCurrent() - lastCurrent) * 1.0F / d / 1024);
            }
            // A zero or negative speed, for example when current did not grow, leaves the previous
            // speed text in place.
            if (s > 0) speedView.setText(String.format("%.2fKB/S", s));
            lastCurrent = progress.getCurrent();
            lastTimeMillis = System.currentTimeMillis();
        }
        // Without progress the bar goes back to 0.
        int scale = progress != null ? progress.getScale() : 0;
        this.stateView.setText(state);
        this.progressBar.setProgress(scale);
    }

    @Override
    protected void onBindItem() {
        try {
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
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
        try {
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            // Cancel does not stop the task here. It passes the item and the tapped view to the
            // listener, and nothing happens when no listener is set.
            OnAdapterItemStateChangeListener<Task, Void> listener = getItem().getOnAdapterItemStateChangeListener();
            if (listener != null) {
                listener.onStateChanged(getItem(), v);
            }
        }
    }
}
