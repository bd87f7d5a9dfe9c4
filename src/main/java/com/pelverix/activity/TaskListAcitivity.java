/*
 * Shows the download tasks known to TaskService and keeps the list in step as tasks are created,
 * make progress, change status and end. The activity registers itself as a watcher and seeds the
 * adapter from the current download poll map. After that, each watcher callback posts its adapter
 * change through postRunOnUi. Success, error and cancel all remove the matching row, and the empty
 * view appears whenever no rows remain; tapping a row sends a cancel event, and onDestroy releases
 * the adapter and unregisters the watcher.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.ExceptionUtil;
import com.pelverix.R;
import com.pelverix.adapter.MainTaskAdapter;
import com.pelverix.base.SupperActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class TaskListAcitivity extends SupperActivity implements IWatcherCallback<Object> {

    @InjectView(R.id.act_task_list_listView)
    private ListView listView;

    @InjectView(R.id.act_task_list_empty)
    private LinearLayout emptyView;

    private MainTaskAdapter adapter=null;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TaskListAcitivity.class);
        return intent;
    }

    private OnAdapterItemStateChangeListener<com.core.sdk.task.Task, Void> itemStateListener=new OnAdapterItemStateChangeListener<Task, Void>() {
        @Override
        public void onStateChanged(AdapterItem<Task, Void> item, View itemView, int... args) {
            // Tapping a task sends a TaskEvent with operator flag OP_CANCEL for that task id to
            // TaskService.
            sendTaskEvent(TaskListAcitivity.this, item.getData().getId());
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_task_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu m=new ActionBarMenu("下载列表");
        return m;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter=new MainTaskAdapter(this);
        listView.setAdapter(adapter);

        // Registering before reading the poll map means a task created after this point arrives
        // through onCreated instead of being missed.
        TaskService.addWatcher(this, this);

        for(Task task:TaskService.getPollTaskMap(TaskType.download).values()){
            adapter.addItem(task,null,itemStateListener);
        }

        adapter.notifyDataSetChanged();

        // The empty view is only made visible here; onCreated hides it again once a task arrives.
        if(adapter.getCount()==0){
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
        // Records one view event with the analytics library each time the list is closed.
        MobclickAgent.onEventValue(this,"VIEW_DOWNLOAD_TASK_ACTIVITY",new HashMap<String, String>(),1);
        TaskService.removeWatcher(this);
    }

    @Override
    public void executeEvent(BaseEvent evt) {
        // Runs the base event handling first, then logs the event code and the URI of its source.
        super.executeEvent(evt);
        LogUtil.d(tag,"evt.what="+evt.getWhat()+",from="+evt.getFrom().getUri());
    }

    @Override
    public void onCreated(Task task) {
        if(task!=null) {
            // Ids of tasks created while the activity watches are collected in taskIdList, and
            // getTaskIdList returns that same list object.
            taskIdList.add(task.getId());
            LogUtil.d(tag,"onCreated(),taskId="+task.getId());
        }
        postRunOnUi(new UITask<Task>(this,task) {
            @Override
            public void run() {
                Task task=this.getData();
                adapter.addItem(task, null, itemStateListener);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSuccess(String s, Object o) {
        LogUtil.d(tag,"onSuccess(),taskId="+s);
        removeTaskItem(s);
    }

    @Override
    public void onError(String s, Throwable t) {
        LogUtil.d(tag,"onError(),taskId="+s+",err="+ ExceptionUtil.getStackTrace(t));
        removeTaskItem(s);
    }

    /**
     * Time of the last list refresh in milliseconds; it is read and written only inside the posted
     * progress tasks.
     */
    private long lastRefreshTime=0l;

    @Override
    public void onProgressUpdate(String s, Task.Progress progress) {
        LogUtil.d(tag,"onProgressUpdate(),taskId="+s+",progress="+progress.getScale());
        postRunOnUi(new UITask<Task.Progress>(this) {
            @Override
            public void run() {
                long tNow=System.currentTimeMillis();
                // Refreshes are throttled to one per 200 ms: after a refresh at 1000 ms, an update
                // at 1150 ms is dropped and one at 1250 ms refreshes again.
                if(tNow-lastRefreshTime<200l){
                    return;
                }
                adapter.notifyDataSetChanged();
                lastRefreshTime=tNow;
            }
        });
    }

    @Override
    public void onCanceled(String s) {
        LogUtil.d(tag,"onCanceled(),taskId="+s);
        removeTaskItem(s);
    }

    @Override
    public void onStatusChanged(String s, Task task, Task.Status status, Task.Status status1) {
        // The first status argument is logged as the new status and the second as the old one; the
        // row itself only needs a redraw.
        LogUtil.d(tag,"onStatusChanged(),taskId="+s+",newStatus="+status.name()+",oldStatus="+status1.name());
        postRunOnUi(new UITask(this) {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    List<String> taskIdList=new ArrayList<>();

    @Override
    public int getType() {
        // Fixed type value returned for this watcher.
        return 2;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIdList;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public boolean isDisabled() {
        // The watcher counts as disabled once the base activity reports that it has destroyed
        // itself.
        return super.isSelfDestoryed();
    }

    /**
     * Removes the first row whose task id equals taskId; an unknown id leaves the list untouched,
     * and any exception during the search or removal is caught and printed so it does not escape
     * the posted task.
     */
    private void removeTaskItem(String taskId){
        LogUtil.i(tag,"deleteItem(),taskId="+taskId);
        postRunOnUi(new UITask<String>(this,taskId) {
            @Override
            public void run() {
                try{
                    String id=this.getData().toString();
                    AdapterItem item= null;
                    for(AdapterItem temp:adapter.getItems()){
                        // Every adapter item is cast to Task here, so the adapter must hold only
                        // task items.
                        if(((Task)temp.getData()).getId().equals(id)){
                            item=temp;
                            break;
                        }
                    }
                    if(item==null){
                        return ;
                    }
                    adapter.delItem(item);
                    adapter.notifyDataSetChanged();

                    if(adapter.getCount()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The event is addressed to TaskService.LOCATION, carries only the task id and the cancel
     * flag, and goes out through the given listener.
     */
    private void sendTaskEvent(MessageSendListener sendListener,String taskId){
        TaskEvent taskEvent=new TaskEvent(TaskService.LOCATION);
        taskEvent.setTaskId(taskId);
        taskEvent.setOperatorFlags(TaskEvent.OP_CANCEL);
        sendListener.sendEvent(taskEvent);
    }

}
