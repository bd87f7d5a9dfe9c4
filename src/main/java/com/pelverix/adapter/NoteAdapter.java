/*
 * Note list adapter for PageInfoPositionRecord entries with three layouts, chosen by the record's
 * getItemType. NoteViewHolder binds all three. getView themes each newly inflated row through
 * ThemeManager.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.NoteViewHolder;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;
import app.resource.ThemeManager;

public class NoteAdapter extends ItemBaseAdapter {

    public NoteAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // The same class is registered three times, giving three view types whose layout
        // getItemLayoutId selects.
        super.addViewType(PageInfoPositionRecord.class, R.layout.item_note);
        super.addViewType(PageInfoPositionRecord.class, R.layout.item_note_b);
        super.addViewType(PageInfoPositionRecord.class,R.layout.item_note_l);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View root, Context context, int itemType, Object item) {
        return new NoteViewHolder(root, context);
    }

    /**
     * For example, item type 1 gives item_note_b and 2 gives item_note_l. Type 0, any other type
     * value and any non-PageInfoPositionRecord item all get item_note.
     */
    @Override
    protected int getItemLayoutId(Object item, Set<Integer> layouts) {
        int temp = R.layout.item_note;
        if (item instanceof PageInfoPositionRecord) {
            PageInfoPositionRecord temp_a = (PageInfoPositionRecord) item;
            if (temp_a.getItemType() == 0) {
                return temp;
            } else if (temp_a.getItemType() == 1) {
                return R.layout.item_note_b;
            } else if(temp_a.getItemType() == 2){
                return R.layout.item_note_l;
            }
        }
        return temp;
    }

    /**
     * Themes only freshly inflated rows; recycled rows were themed when they were first created.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This must be read before calling super, because afterwards the row is always non-null
        // and new rows could not be told apart.
        boolean newView=convertView==null;
        View retView=super.getView(position, convertView, parent);
        // 新建的item视图应用当前主题
        if(newView){
            ThemeManager.getInstance().applyTheme(retView);
        }

        return retView;
    }

    @Override
    protected void onDestory() {

    }
}
