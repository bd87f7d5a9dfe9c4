/*
 * Lets the user pick the storage location for downloaded books and moves the existing books there.
 * onCreate sends an eventSlotO event from this activity's own location. executeEvent answers it by
 * reading the storage list and, when there are at least two locations, posting message 1, and
 * executeMessage then rebuilds the rows and marks the current root directory as selected. A row
 * tap checks the free space, asks for confirmation in a dialog, and then runs MoveAppRootTask. A
 * successful move sends the event again so the list is rebuilt.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserCenterLineAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.service.SettingService;
import com.pelverix.task.MoveAppRootTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.AdapterFactory;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 更改RootDir的Activity
 */
public class ChoiceDevInfoActivity extends SupperActivity implements
		AdapterView.OnItemClickListener {

	@InjectView(R.id.act_font_style_list_lv)
	PullToRefreshListView listView;

	UserCenterLineAdapter adapter = null;

	/**
	 * Shared between the two steps: executeEvent writes it and executeMessage reads it.
	 */
	List<AdapterFactory.StorageInfo> storageItems = null;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, ChoiceDevInfoActivity.class);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_font_style;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("设置书籍下载目录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new UserCenterLineAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Sent from this activity's location; executeEvent acts only on events whose sender URI
		// matches that location, so an eventSlotO from elsewhere is ignored.
		sendEvent(new BaseEvent(this.getLocation(), SettingService.eventSlotO));
	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		int what = event.getWhat();
		if (what == SettingService.eventSlotO
				&& event.getFrom().getUri()
						.equalsIgnoreCase(this.getLocation().getUri())) {
			storageItems = AdapterFactory.getInstance().getStorageList(this);
			// With fewer than two locations no message is posted and the list stays empty.
			if(storageItems != null && storageItems.size() >= 2)
				sendEmptyMessage(1);
		}
	}
	
	@Override
	public void executeMessage(Message message) {
		super.executeMessage(message);
		
		// Message 1 is posted only by executeEvent.
		if(message.what == 1){
			if (storageItems == null || storageItems.size() == 0) {
				return;
			}
	
			// Clearing first means a rebuild after a move replaces the rows instead of duplicating
			// them.
			adapter.clearItems();
			
			String appRootDir = AppPreferences.getAppRootDir();
			
			// Numbering starts at 1: the first location gets 1, the second gets 2, and so on.
			int itemIndex= 1;

			for (AdapterFactory.StorageInfo storageInfo : storageItems) {
				UserCenterItemLine line = new UserCenterItemLine(storageInfo.getPath(), itemIndex);
				line.setExtra1(storageInfo.getPath());
				line.setShowArraw(false);

				// The size is shown exactly as returned. A size of 2048 gives the path, two
				// full-width spaces, then "(2048MB)".
				String totalSizeStr = storageInfo.getSize() + "";

				String title = storageInfo.getPath() + "　　(" + totalSizeStr + "MB)";

				//选中的路径
				if (appRootDir != null && appRootDir.equalsIgnoreCase(storageInfo.getPath())) {
					line.setSelected(true);
				} else {
					line.setSelected(false);
				}
				line.setText(title);
				adapter.addItem(line, null);
				itemIndex++;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int i,
			long l) {
		// List positions count the pull-to-refresh header views; with one header, a tap at
		// position 1 maps to adapter index 0.
		int index = i - listView.getHeaderViewsCount();

		UserCenterItemLine line = (UserCenterItemLine) adapter.getItem(index).getData();
		
		String oldPath = AppPreferences.getAppRootDir();
		
		String newPath = line.getExtra1();
		
		// Tapping the current directory does nothing. A null old path still continues to the move.
		if (oldPath != null && oldPath.equalsIgnoreCase(newPath)) {
			return;
		}
		StatFs statFs = new StatFs(newPath);
        // Block size and block count are cast to long before multiplying, so the product cannot
        // overflow int. For example, 4096 × 30000 = 122,880,000 bytes, which is 117 MB after
        // integer division by 1,048,576, so the move is refused as below 128.
        long blockSize = (long)statFs.getBlockSize();
        long blocks = (long)(statFs.getAvailableBlocks());
        long available = blockSize * blocks;
		
		if(available/(1024*1024) < 128){
			ToastUtil.show(this, "新的目录可用空间小于128M,禁止移动", 1);
			return;
		}		
		
		// The paths travel in the Bundle so onOK reads them from its argument.
		Bundle bundle=new Bundle();        
        bundle.putString("old_path",oldPath);
        bundle.putString("new_path",newPath);        
        showChoiceDialog(this,"切换目录", "移动书籍对某些手机有一定的风险,请慎重！！！\n" +
				"切换目录时会把旧目录中的书籍移动至新的目录下。如果旧目录中的书籍较多，则会花费较长的时间。是否继续？\n注意:(1)在移动过程中请勿关闭此页面\n(2)请确保新的目录有足够的空间", bundle, new ProxyOnClickListener.DialogCallBack() {
			
			@Override
			public void onOK(Bundle b) {
				String old_path=b.getString("old_path");				
				String new_path=b.getString("new_path");
				moveBooks(old_path, new_path);
			}
			
			@Override
			public void onCancel(Bundle b) {
			}
		});
	}

	/**
	 * The progress dialog opens in onPreExecute and closes in onFinally. A true result re-sends
	 * the storage event to rebuild the list and shows a toast; a false result does nothing
	 * further.
	 */
	private void moveBooks(String old, String _new) {
		new MoveAppRootTask(this, old, _new) {
			@Override
			protected void onSuccess(Object data) throws Exception {
				onMoveResult((Boolean) data);
			}

			@Override
			protected void onPreExecute() throws Exception {
				showProgressDialog("正在移动书籍至新的目录");
			}

			protected void onMoveResult(Boolean ok) throws Exception {
				// Base success handling runs before the result is checked.
				super.onSuccess(ok);
				if (ok) {
					sendEvent(new BaseEvent(ChoiceDevInfoActivity.this
							.getLocation(), SettingService.eventSlotO));
					ToastUtil.show(getApplicationContext(), "移动成功");
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}
		}.execute();
	}

}
