/*
 * Shows FileItem entries with the item_file_browser layout through FileBrowserHolder, with
 * FileItemState as the per-row state type of MyBaseAdapter; the holder factory gets no position or
 * item, so every row uses the same holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FileBrowserHolder;
import com.pelverix.holder.FileItemState;
import com.pelverix.model.FileItem;

public class FileBrowserAdapter extends MyBaseAdapter<FileItem,FileItemState>{
    public FileBrowserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(FileItem.class, R.layout.item_file_browser);
    }

    @Override
    protected BaseViewHolder<FileItem, FileItemState> onCreateViewHolder(View view, Context context) {
        return new FileBrowserHolder(view,context);
    }
}
