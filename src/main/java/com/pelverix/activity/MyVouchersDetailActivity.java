/*
 * Shows the voucher records for one date string in a list. createIntent stores a millisecond
 * timestamp under "addTime", and onCreate turns it into a date string with DateUtil.getDateStr
 * before passing it to a VouchersDetailTask. The task shows a progress dialog before the request
 * and closes it in onFinally, so the dialog goes away whether the request succeeds or fails. On
 * success, every returned record is added to the adapter, which is created in onCreate and
 * released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.adapter.VouchersDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.task.VouchersDetailTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的代金券页面
 */
public class MyVouchersDetailActivity  extends SupperActivity {

	@InjectView(R.id.act_my_detail_vouchers_list)
	ListView listView;

	private VouchersDetailAdapter adapter;

	public static Intent createIntent(Context context,long addTime) {
		Intent intent=new Intent(context, MyVouchersDetailActivity.class);
		intent.putExtra("addTime", addTime);
		return intent;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("我的代金券");
	}
	@Override
	protected int getContentView() {
		return R.layout.act_my_vouchers_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter=new VouchersDetailAdapter(this);
		listView.setAdapter(adapter);
		// If the intent has no "addTime" extra, the current time is used, so the request falls
		// back to today's date string.
		loadVouchers(DateUtil.getDateStr(getIntent().getLongExtra("addTime", System.currentTimeMillis())));
	}
	private void loadVouchers(String month){
		new VouchersDetailTask(this, month) {

			@Override
			protected void onSuccess(List<VouchersDetailInfo> t) throws Exception {
				showVouchers(t);
			};

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				MyVouchersDetailActivity.this.showProgressDialog("正在获取数据...");
			}

			// Records are appended without clearing the adapter first. A null or empty result
			// returns early and skips the refresh, so the list stays as it was.
			protected void showVouchers(List<VouchersDetailInfo> data) throws Exception {
				super.onSuccess(data);
				if(data==null||data.size()==0){
					return;
				}
				for(VouchersDetailInfo obj:data){
					MyVouchersDetailActivity.this.adapter.addItem(obj, null);
				}
				MyVouchersDetailActivity.this.adapter.notifyDataSetChanged();
			};

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				MyVouchersDetailActivity.this.closeProgressDialog();
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			adapter.destory();
		}
	}
}
