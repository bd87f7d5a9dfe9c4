/*
 * Shows one import-source row from a DataLineImportItem, with a title, a description and a local
 * image resource. The other lifecycle hooks do nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DataLineImportItem;

public class DataLineImportHolder extends BaseItemViewHolder {

    public DataLineImportHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private TextView title;

    private TextView titleDesc;

    private ImageView img;

    @Override
    protected void onInitViews(View itemView) {
        title=findViewById(R.id.item_data_line_title);
        titleDesc=findViewById(R.id.item_data_line_title_desc);
        img=findViewById(R.id.item_data_line_img);
    }

    @Override
    protected void onBindItem() {
        // The data is cast without a type check, so this holder must receive only
        // DataLineImportItem data. Any other type throws ClassCastException on bind.
        DataLineImportItem dataLineResult= (DataLineImportItem) getItem().getData();
        title.setText(dataLineResult.getTitle());
        titleDesc.setText(dataLineResult.getTitleDesc());
        // getImgId is used as a drawable resource id, so it must name a resource in the app.
        img.setImageResource(dataLineResult.getImgId());
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }


}
