/*
 * Lists uploaded Book and BookItem entries in one row layout and keeps a map from each entry's id
 * to its adapter item. This lets callers find an item, its data or its ListDisplayConfig state by
 * id. Adds go through addKeyedItem, and both delete overloads drop the id, which keeps the map in
 * step with the base list. The upload type given at construction is passed to each
 * UserUploadHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.ListDisplayConfig;
import com.pelverix.holder.UserUploadHolder;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadAdapter extends MyBaseAdapter {

    /**
     * Set by the constructor and handed to every holder this adapter creates.
     */
    int uploadType = 0;

    /**
     * Maps id to item. A second item with an existing id replaces the earlier entry, and deleting
     * either item removes that id.
     */
    private Map<String, com.core.sdk.ui.adapter.AdapterItem<AdapterEntity, ListDisplayConfig>> itemsById = new HashMap<>();


    @Override
    public AdapterItem addItem(int tHisItemType, AdapterEntity data, Object state) {
        return addKeyedItem(tHisItemType, data, (ListDisplayConfig) state);
    }

    public UploadAdapter(Context context, int type) {
        super(context);
        uploadType = type;
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_user_upload_list);
        addViewType(BookItem.class, R.layout.item_user_upload_list);
    }

    @Override
    protected BaseViewHolder<AdapterEntity, ListDisplayConfig> onCreateViewHolder(View view, Context ctx) {
        return new UserUploadHolder(view, ctx, uploadType);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    public ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> getItems() {
        // Returns the base list typed with entity and state, so callers need no cast.
        return super.getItems();
    }

    public AdapterItem<AdapterEntity, ListDisplayConfig> addKeyedItem(int itype, AdapterEntity data, ListDisplayConfig state) {
        AdapterItem<AdapterEntity, ListDisplayConfig> resultItem = super.addItem(itype, data, state);

        // When the base add returns null, nothing is indexed.
        if (null != resultItem) {
            AdapterEntity currData = resultItem.getData();
            // Book entries are keyed by book id; any other data is cast to BookItem and keyed by
            // its id.
            String key = (currData instanceof Book) ? ((Book) currData).getBookID() : ((BookItem) currData).getId();

            itemsById.put(key, resultItem);
        }

        return resultItem;
    }


    @Override
    public void delItem(AdapterItem currItem) {
        super.delItem(currItem);
        AdapterEntity currData = (AdapterEntity) currItem.getData();
        // The key is derived the same way as in addKeyedItem, so the matching map entry is the one
        // removed.
        String key = (currData instanceof Book) ? ((Book) currData).getBookID() : ((BookItem) currData).getId();

        itemsById.remove(key);
    }

    @Override
    public AdapterItem<AdapterEntity, ListDisplayConfig> delItem(int position) {
        AdapterItem<AdapterEntity, ListDisplayConfig> resultItem = super.delItem(position);
        AdapterEntity currData = resultItem.getData();
        String key = (currData instanceof Book) ? ((Book) currData).getBookID() : ((BookItem) currData).getId();

        itemsById.remove(key);

        return resultItem;
    }


    public ListDisplayConfig getStateById(String id) {
        AdapterItem<AdapterEntity, ListDisplayConfig> item = getItemById(id);
        return item == null ? null : item.getState();
    }

    public AdapterEntity getDataById(String id) {
        AdapterItem<AdapterEntity, ListDisplayConfig> item = getItemById(id);
        return item == null ? null : item.getData();
    }

    public AdapterItem<AdapterEntity, ListDisplayConfig> getItemById(String id) {
        // Returns null while either the list or the map is empty, or when the id is not in the
        // map.
        return getCount() > 0 && itemsById.size() != 0 && itemsById.containsKey(id) ? itemsById.get(id) : null;
    }

    /**
     * Checks only the map, without the list-count test that getItemById applies.
     */
    public boolean containsId(String id) {
        return itemsById.containsKey(id);
    }

}
