/*
 * Two-text row that shows a RecommodBean's title and description in the views found by initView,
 * which must run before bindText; there is no image, so bindImage does nothing.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.RecommodBean;

public class HotHolder9 extends HotHolderBase<RecommodBean>{
    TextView tvTitle,tvDesc;

    @Override
    public void initView(View view) {
        tvTitle= (TextView) view.findViewById(R.id.item_hot_09_tv);
        tvDesc= (TextView) view.findViewById(R.id.item_hot_09_tv_right);
    }

    @Override
    public void bindText() {
        RecommodBean recommodBean=this.getData();
        tvTitle.setText(recommodBean.getTitle());
        tvDesc.setText(recommodBean.getDesc());
    }

    @Override
    public void bindImage() {

    }
}
