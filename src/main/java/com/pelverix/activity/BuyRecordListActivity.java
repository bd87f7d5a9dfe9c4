/*
 * Lists the user's purchase records. onCreate attaches a BuyRecordAdapter and starts a
 * LoadBuyRecordsTask. On success every record is appended and the list is refreshed once, while a
 * null or empty result is only logged and leaves the list blank. An OperationCanceledException
 * closes the screen, and any other error goes to the base task handler.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.adapter.BuyRecordAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BuyRecord;
import com.pelverix.task.LoadBuyRecordsTask;

import java.util.List;

import roboguice.inject.InjectView;

public class BuyRecordListActivity extends SupperActivity {

    @InjectView(R.id.act_goldcoin_rechargerecord_listview)
    ListView listView;
    BuyRecordAdapter adapter = null;


    @Override
    protected int getContentView() {
        return R.layout.act_goldcoin_rechargerecord;
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BuyRecordListActivity.class);
        return intent;
    }
    
	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("消费记录");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BuyRecordAdapter(this);
        listView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        new LoadBuyRecordsTask(this) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                // Unchecked cast; a result of any other type throws ClassCastException inside the
                // callback.
                List<BuyRecord> list = (List<BuyRecord>) data;
                bindRecords(list);
            }

            protected void bindRecords(List<BuyRecord> list) throws Exception {
                // No placeholder is shown here, so an empty result leaves an empty list on screen.
                if (list == null || list.size() == 0) {
                    LogUtil.d(tag, "size == 0");
                    return;
                }

                for (BuyRecord record : list) {
                    adapter.addItem(record, null);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation finishes the activity and returns before
                // super.onException, so the base error handling is skipped for it.
                if (e instanceof OperationCanceledException) {
                    finish();
                    return;
                }
                super.onException(e);
            }
        }.execute();
    }

}
