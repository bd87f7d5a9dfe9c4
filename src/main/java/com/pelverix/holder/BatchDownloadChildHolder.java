/*
 * Renders one chapter row of a batch-download list and keeps its selection in the item's
 * ToggleFlags state. onInitViews wires the check box so that each tap writes the checked flag back
 * to the state and passes the change, with group and child positions, to the item's listener.
 * bindData runs on both bind and refresh. It fills the title, the price and a words or duration
 * line. The state's enabled, hidden and expanded flags then decide whether the check box or the
 * download status is shown, and which background the row gets.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.OnLineChapterInfo;

public class BatchDownloadChildHolder extends
BaseViewHolder<OnLineChapterInfo, ToggleFlags>
{

    TextView titleView, priceView, downloadStatusView;
    CheckBox selectCheckBox;
    TextView wordsView;

    /**
     * Set once per holder and read on every bind to choose what the line under the title shows.
     */
    private final int displayMode;

    public BatchDownloadChildHolder(View rootView, Context context, int type,
            int displayMode)
    {
        super(rootView, context);
        // type is only logged and does not change how the row is built.
        LogUtil.d("BatchDownloadChildHolder", "type=" + type);
        this.displayMode = displayMode;
    }

    @Override
    protected void onInitViews(View itemView)
    {
        titleView = find(R.id.item_batch_down_child_title_tv);
        priceView = find(R.id.item_batch_down_child_price_tv);
        downloadStatusView = find(R.id.item_batch_down_child_status_download_tv);
        selectCheckBox = find(R.id.item_batch_down_child_status_select_cb);
        selectCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The state is updated before the listener runs, so the listener reads the new
                // checked value.
                getItem().getState().setChecked(selectCheckBox.isChecked());
                OnAdapterItemStateChangeListener<OnLineChapterInfo, ToggleFlags> l = getItem()
                        .getOnAdapterItemStateChangeListener();
                if (null != l)
                    l.onStateChanged(getItem(), selectCheckBox,
                            getPosGroupIndex(), getPosIndex());
            }
        });
        wordsView = find(R.id.item_batch_down_child_words_tv);

    }

    @Override
    protected void onBindItem()
    {
        bindData();
    }

    private void bindData()
    {
        OnLineChapterInfo chapterInfo = this.getItem().getData();
        this.titleView.setText(chapterInfo.getName());
        String price;
        ToggleFlags batchDownloadState = this.getItem().getState();
        // A paid chapter (coin above zero) shows the bought label only when it is already bought
        // and its state is not enabled; otherwise it shows the coin price, so 30 coins gives
        // "30金币". Zero or negative coin shows the free label.
        if (chapterInfo.getCoin() > 0)
        {
            if (BookReadingActivityNew.isChapterBought(chapterInfo.getId())
                    && !batchDownloadState.isEnabled())
            {
                price = "已购买";
                priceView.setTextColor(getMyContext().getResources()
                        .getColor(R.color.holo_green_dark));
            }
            else
            {
                price = chapterInfo.getCoin() + "金币";
                priceView.setTextColor(getMyContext().getResources()
                        .getColor(R.color.holo_orange_dark));
            }
        }
        else
        {
            price = "免费";
            priceView.setTextColor(getMyContext().getResources()
                    .getColor(R.color.batch_download_for_free));
        }
        this.priceView.setText(price);
        // 2：显示时长，1：隐藏，其他：显示字数
        if (displayMode == 2)
        {
            // getWords is treated as seconds here: multiplying by 1000 gives milliseconds for
            // formatDuration, so 125 becomes 125000 and shows "2'5''". The cast to long comes
            // before the multiply, so the product is computed in long.
            wordsView.setText(formatDuration((long) chapterInfo.getWords() * 1000));
            wordsView.setVisibility(View.VISIBLE);
        }
        else if (displayMode == 1)
        {
            wordsView.setVisibility(View.GONE);
        }
        else
        {
            wordsView.setText("共" + chapterInfo.getWords() + "字");
            wordsView.setVisibility(View.VISIBLE);
        }

        // An enabled state shows the download status instead of the check box and clears the
        // checked flag, so such a chapter never stays selected.
        if (batchDownloadState.isEnabled())
        {
            selectCheckBox.setChecked(false);
            selectCheckBox.setVisibility(View.GONE);
            downloadStatusView.setVisibility(View.VISIBLE);
            batchDownloadState.setChecked(false);
        }
        else
        {
            downloadStatusView.setVisibility(View.GONE);
            selectCheckBox.setChecked(batchDownloadState.isChecked());
            selectCheckBox.setVisibility(View.VISIBLE);
            // A hidden state overrides the lines above: the check box is removed and the flag is
            // cleared, as for enabled items.
            if (batchDownloadState.isHidden())
            {
                selectCheckBox.setChecked(false);
                selectCheckBox.setVisibility(View.GONE);
                batchDownloadState.setChecked(false);
            }
        }

        // The background is set on every bind, so a recycled row never keeps the previous item's
        // shade.
        if (batchDownloadState.isExpanded())
            this.getRootView().setBackgroundResource(R.color.col_EEEEEE);
        else
            this.getRootView().setBackgroundResource(R.color.global_bg);

    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        bindData();
    }

    @Override
    protected void onDestroy()
    {
    }

    // 格式化时长
    public static String formatDuration(long value)
    {
        // Turns milliseconds into minutes and seconds, dropping any part that is zero and any
        // leftover milliseconds. For example, 60000 gives "1'". Zero, negative values and values
        // under 1000 give an empty string.
        String str = "";
        if (value > 0)
        {
            StringBuilder sbTemp = new StringBuilder();
            int minute = (int) (value / (60 * 1000)); // 分单位
            if (minute != 0)
                sbTemp.append(minute + "'");
            // Seconds are the truncated remainder after whole minutes, e.g. 125000 - 120000 = 5000
            // gives 5.
            int sema = (int) ((value - (minute * 60 * 1000)) / (1000)); // 秒单位
            if (sema != 0)
                sbTemp.append(sema + "''");
            str = sbTemp.toString();
        }
        return str;
    }
}
