/*
 * Binds one selectable search tag: its name, a text color showing whether it is checked, and a
 * click listener. The listener forwards taps to the item's listener along with this row's
 * position. Data of any other type leaves the view unchanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookSearchArtifactTag;

public class SearchArtifactTagViewHolder extends AbstractBookItemHolder {

    private TextView tagView;

    public SearchArtifactTagViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
        tagView = (TextView) findView(R.id.item_search_artifact_tag_tv);
    }

    @Override
    protected void bindItem() {
        Object data = getItem().getData();
        if(data instanceof BookSearchArtifactTag){
            // On each matching bind the text, the color (red when checked, black otherwise) and a
            // new click listener are set.
            BookSearchArtifactTag artifact=(BookSearchArtifactTag) data;
            // 设置标签文本
            tagView.setText(artifact.tagName);
            // 设置选中结果
            tagView.setTextColor(artifact.isChecked()?Color.RED:Color.BLACK);
            // 设置点击事件
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item listener is read at click time, not at bind time, so one set after
                    // binding is still used; a null listener makes the tap do nothing.
                    if(getItem().getOnItemClickListener()!=null){
                        getItem().getOnItemClickListener().onItemClick(getItem(),v,getItemPosition());
                    }
                }
            });
        }
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void destroy() {

    }
}
