/*
 * Lists the user's vouchers in a ListView with a header (available count and a link to sign-in
 * tasks) and a footer. The list reloads on every onResume, and a progress dialog appears only for
 * the first load. Tapping a voucher opens MyVouchersDetailActivity with its end date. When the
 * screen was launched with result_ok set to true, finishing reports RESULT_OK.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.VouchersAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VouchersInfo;
import com.pelverix.task.VouchersTask;
import com.pelverix.util.PlatformUtil;

import java.util.List;

import roboguice.inject.InjectView;

public class MyVouchersActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_vouchers_list)
    ListView listView;

    private VouchersAdapter adapter;

    private TextView countView;

    private TextView goTaskView;

    /**
     * True until the first VouchersTask finishes. It limits the progress dialog to the initial
     * load.
     */
    private boolean firstLoad = true;

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    /**
     * isForResult is stored under "result_ok", which finish reads to decide whether to set
     * RESULT_OK.
     */
    public static Intent createIntent(Context context, boolean isForResult) {

        Intent intent = new Intent(context, MyVouchersActivity.class);
        intent.putExtra("result_ok", isForResult);

        return intent;

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的代金券");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The header and footer are added before setAdapter, which older ListView versions require
        // for addHeaderView to work.
        initHeaderFooter();
        adapter = new VouchersAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        PlatformUtil.onEvent(this, "Coupon_PV");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail or task
        // screens.
        loadVouchers();

    }

    private void loadVouchers() {
        new VouchersTask(this) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (firstLoad) {
                    showProgressDialog("正在加载代金券列表...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // firstLoad is cleared in onFinally, so even a failed first load never shows the
                // dialog again.
                if (firstLoad) {
                    closeProgressDialog();
                    firstLoad = false;
                }
            }

            @Override
            protected void onSuccess(List<VouchersInfo> vouchersInfos) throws Exception {
                super.onSuccess(vouchersInfos);
                // An empty or null result clears the list and refreshes the count, then returns.
                if (vouchersInfos == null || vouchersInfos.size() == 0) {
                    if (adapter != null) {
                        adapter.clearItems();
                        // The shown count comes from getCouponTotal, not from the size of the
                        // returned list.
                        countView.setText(String.format("可用代金券: %d", getCouponTotal()));
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                if (adapter != null) {
                    // Items are cleared before new ones are added, so each reload replaces the
                    // list instead of appending to it.
                    adapter.clearItems();
                    countView.setText(String.format("可用代金券: %d", getCouponTotal()));
                    for (int i = 0; i < vouchersInfos.size(); i++) {
                        VouchersInfo vouchersInfo = vouchersInfos.get(i);
                        adapter.addItem(vouchersInfo, null);
                    }
                    adapter.notifyDataSetChanged();

                }

            }
        }.execute();
    }

    private void initHeaderFooter() {
        View header = LayoutInflater.from(this).inflate(R.layout.layout_voucher_header, null);
        countView = (TextView) header.findViewById(R.id.tv_vouchers_list_header_num);
        goTaskView = (TextView) header.findViewById(R.id.tv_vouchers_list_header_go_task);
        goTaskView.setOnClickListener(this);
        listView.addHeaderView(header);

        View footer = LayoutInflater.from(this).inflate(R.layout.layout_voucher_footer, null);
        listView.addFooterView(footer);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
        // ListView positions include the header, so the header count is subtracted to get the
        // adapter index. Taps on the header and footer are ignored.
        if (adapter != null && idx >= listView.getHeaderViewsCount()
                && idx - listView.getHeaderViewsCount() < adapter.getCount()) {
            // getItem returns a wrapper whose getData holds the VouchersInfo. Example: with one
            // header, tapping position 1 opens adapter item 0.
            VouchersInfo vouchersInfo = (VouchersInfo) adapter.getItem(idx - listView.getHeaderViewsCount()).getData();
            if (vouchersInfo != null) {
                startActivity(MyVouchersDetailActivity.createIntent(this, vouchersInfo.getEndDate()));
                PlatformUtil.onEvent(this, "Coupon_Detail");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == goTaskView) {
            startActivity(SignDetailActivity.newIntent(this));
            PlatformUtil.onEvent(this, "Coupon_Get");
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when the screen was opened through createIntent with isForResult
        // true.
        if (getIntent().getBooleanExtra("result_ok", false)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter's destory method is called when the activity is destroyed.
            adapter.destory();
        }
    }
}
