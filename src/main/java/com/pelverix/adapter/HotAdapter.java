/*
 * ListView adapter for a feed of HotModel entries, each declaring its own view type from 0 to 19.
 * On first use of a type, getView inflates a layout through createItemView and builds a matching
 * HotHolderBase through createHolder. It stores the holder as the view's tag and records it in
 * holders; recycled views reuse the tagged holder. Column count, item space and the tag callback
 * are read only when a holder is created, so they should be set before the list first renders. The
 * model-editing methods change the list without notifying the view, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.R;
import com.pelverix.holder.HotHolder0;
import com.pelverix.holder.HotHolder1;
import com.pelverix.holder.HotHolder10;
import com.pelverix.holder.HotHolder11;
import com.pelverix.holder.HotHolder12;
import com.pelverix.holder.HotHolder13;
import com.pelverix.holder.HotHolder15;
import com.pelverix.holder.HotHolder16;
import com.pelverix.holder.HotHolder17;
import com.pelverix.holder.HotHolder18;
import com.pelverix.holder.HotHolder19;
import com.pelverix.holder.HotHolder2;
import com.pelverix.holder.HotHolder3;
import com.pelverix.holder.HotHolder4;
import com.pelverix.holder.HotHolder5;
import com.pelverix.holder.HotHolder6;
import com.pelverix.holder.HotHolder7;
import com.pelverix.holder.HotHolder8;
import com.pelverix.holder.HotHolder9;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.holder.ItemViewBinder;
import com.pelverix.model.HotModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示item 的adapter
 */
public class HotAdapter extends BaseAdapter {


    /**
     * The inflater is built once from the given context and reused for every createItemView call.
     */
    public HotAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Backing list, indexed directly by list position. NewcomerHotAdapter also edits it directly.
     */
    List<HotModel> models = new ArrayList<HotModel>();

    /**
     * The null initializer runs before the constructor body, so the constructor's inflater is
     * kept.
     */
    LayoutInflater inflater = null;

    /**
     * 列数，默认为2列
     */
    private int columnCount = 2;

    /**
     * item间的间距，默认为4
     */
    private int itemSpace = 4;

    /**
     * Handed only to type-10 holders, at the moment they are created.
     */
    private com.pelverix.holder.HotModelClickListener tagClickCallback;

    public void setColumnCount(int columnCount){
        this.columnCount=columnCount;
    }

    public void setItemSpace(int itemSpace){
        this.itemSpace=itemSpace;
    }

    /**
     * Every holder ever created by getView, created lazily. destroyHolders walks this list.
     * Entries are only added, never removed here.
     */
    List<ItemViewBinder> holders = null;

    @Override
    public int getCount() {
        return models.size();
    }

    public HotModel getModel(int index) {
        return models.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getModel(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates and builds a holder only when no recycled view is supplied; otherwise it reads the
     * holder back from the view tag. Position and model are refreshed on every call because
     * recycled views move between rows.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Created on the first getView rather than in the constructor. Until then, destroyHolders
        // sees null and returns early.
        if (holders == null) {
            holders = new ArrayList<ItemViewBinder>();
        }
        HotModel model = getModel(i);
        HotHolderBase holder;
        // initView runs after setTag so the holder is attached before it looks up its child views;
        // the holder is then recorded for destroyHolders.
        if (view == null) {
            int viewType = model.getItemViewType();
            view = createItemView(viewType);
            holder = createHolder(viewType, model, i);
            view.setTag(holder);
            holder.initView(view);
            holders.add(holder);
        } else {
            holder = (HotHolderBase) view.getTag();
        }
        // These run on every call, even when the data is unchanged, so click handling inside the
        // holder sees the current row.
        holder.setPosition(i);
        holder.setHotModel(model);
        // Text and image are rebound only when the holder's dataChanged reports a difference. A
        // recycled view showing the same data skips setData, bindText and bindImage.
        if (holder.dataChanged(model.getData())) {
            holder.setData(model.getData());
            holder.bindText();
            holder.bindImage();
        }
        return view;
    }

    /**
     * Calls destroy on each holder that getView created, and does nothing when none exist. The
     * list itself is kept.
     */
    public void destroyHolders() {
        if (holders == null || (holders != null && holders.size() == 0)) {
            return;
        }
        for (ItemViewBinder holder : holders) {
            holder.destroy();
        }
    }


    /**
     * ListView requires getItemViewType to stay within 0 to count minus 1, so 20 covers types 0 to
     * 19 handled below. Subclasses that add types must raise this.
     */
    @Override
    public int getViewTypeCount() {
        return 20;
    }

    /**
     * The view type comes straight from the model, so createItemView and createHolder must both
     * handle every value a HotModel can return.
     */
    @Override
    public int getItemViewType(int position) {
        return getModel(position).getItemViewType();
    }

    public void addModel(HotModel model) {
        models.add(model);
    }

    /**
     * Out-of-range positions are clamped rather than rejected. For example, with 3 models,
     * position 7 appends at index 3 and position -2 inserts at index 0.
     */
    public void insertModel(int position, HotModel model) {
        if (position > models.size()) {
            position = models.size();
        }
        if (position < 0) {
            position = 0;
        }
        models.add(position, model);
    }

    /**
     * An invalid position is silently ignored instead of throwing.
     */
    public void removeModel(int position) {
        if (position < 0 || position >= models.size()) {
            return;
        }
        models.remove(position);
    }

    public void clearModels() {
        models.clear();
    }


    /**
     * Maps each view type to its layout and throws for any unlisted type. This table, createHolder
     * and getViewTypeCount must be kept in step.
     */
    protected View createItemView(int itemType) {
        View view = null;
        if (itemType == 0) {
            view = inflater.inflate(R.layout.item_hot_0, null);
        } else if (itemType == 1) {
            view = inflater.inflate(R.layout.item_hot_1, null);
        } else if (itemType == 2) {
            view = inflater.inflate(R.layout.item_hot_2, null);
        } else if (itemType == 3) {
            view = inflater.inflate(R.layout.item_hot_3, null);
        } else if (itemType == 4) {
            view = inflater.inflate(R.layout.item_hot_4, null);
        } else if (itemType == 5) {
            view = inflater.inflate(R.layout.item_hot_5, null);
        } else if (itemType == 6) {
            view = inflater.inflate(R.layout.item_hot_6, null);
        } else if (itemType == 7) {
            view = inflater.inflate(R.layout.item_hot_7, null);
        } else if (itemType == 8) {
            view = inflater.inflate(R.layout.item_hot_8, null);
        } else if (itemType == 9) {
            view = inflater.inflate(R.layout.item_hot_9, null);
        } else if (itemType == 10) {
            view = inflater.inflate(R.layout.item_hot_10, null);
        } else if (itemType == 11) {
            view = inflater.inflate(R.layout.item_hot_11, null);
        } else if (itemType == 12) {
            view = inflater.inflate(R.layout.item_hot_12, null);
        } else if (itemType == 13) {
            view = inflater.inflate(R.layout.item_hot_13, null);
        } else if (itemType == 14) {
            // Type 14 uses the item_hot_14_1 layout but, in createHolder, the same HotHolder0 as
            // type 0.
            view = inflater.inflate(R.layout.item_hot_14_1, null);
        } else if (itemType == 15) {
            view = inflater.inflate(R.layout.item_hot_15, null);
        } else if (itemType == 16) {
            view = inflater.inflate(R.layout.item_hot_16, null);
        } else if (itemType == 17) {
            view = inflater.inflate(R.layout.item_hot_17, null);
        } else if (itemType == 18) {
            view = inflater.inflate(R.layout.item_free_limit_flag, null);
        } else if (itemType == 19) {
            view = inflater.inflate(R.layout.item_free_limit_list, null);
        } else {
            // Fails fast when a model reports a type outside 0 to 19.
            throw new RuntimeException("can't hand by itemViewType " + itemType);
        }
        return view;
    }

    /**
     * Builds the holder for a view type, passing layout settings where that holder takes them.
     * Types 0, 2 and 14 get columnCount and itemSpace, and type 12 gets columnCount only. The
     * values in effect at creation are kept by the holder, so later setter calls do not reach
     * existing holders.
     */
    protected HotHolderBase createHolder(int viewType, HotModel model, int position) {
        HotHolderBase holder=null;
        if (viewType == 0) {
            holder = new HotHolder0(columnCount, itemSpace);
        } else if (viewType == 1) {
            holder = new HotHolder1();
        } else if (viewType == 2) {
            holder = new HotHolder2(columnCount,itemSpace);
        } else if (viewType == 3) {
            holder = new HotHolder3();
        } else if (viewType == 4) {
            holder = new HotHolder4();
        } else if (viewType == 5) {
            holder = new HotHolder5();
        } else if (viewType == 6) {
            holder = new HotHolder6();
        } else if (viewType == 7) {
            holder = new HotHolder7();
        } else if (viewType == 8) {
            holder = new HotHolder8();
        } else if (viewType == 9) {
            holder = new HotHolder9();
        } else if (viewType == 10) {
            // The callback is copied in now; calling setTagClickCallback after this holder exists
            // does not update it.
            HotHolder10 hotHolder10 =new HotHolder10();
            hotHolder10.setTagClickCallback(tagClickCallback);
            holder = hotHolder10;
        } else if (viewType == 11) {
            holder = new HotHolder11();
        } else if (viewType == 12) {
            holder = new HotHolder12(columnCount);
        } else if (viewType == 13) {
            holder = new HotHolder13();
        } else if (viewType == 14) {
            // Shares the HotHolder0 class with type 0, but is paired with a different layout in
            // createItemView.
            holder = new HotHolder0(columnCount,itemSpace);
        } else if (viewType == 15) {
            holder = new HotHolder15();
        }  else if (viewType == 16) {
            holder = new HotHolder16();
        } else if (viewType == 17) {
            holder = new HotHolder17();
        } else if (viewType == 18) {
            holder = new HotHolder18();
        } else if (viewType == 19) {
            holder = new HotHolder19();
        }
        // The chain leaves holder null for any type outside 0 to 19, so this throws in that case.
        if (holder == null) {
            throw new RuntimeException("can't hand by itemViewType " + viewType);
        }
        // The initial model and position are set here, and getView sets them again right after.
        holder.setHotModel(model);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Takes effect only for type-10 holders created after this call.
     */
    public void setTagClickCallback(com.pelverix.holder.HotModelClickListener tagClickCallback) {
        this.tagClickCallback = tagClickCallback;
    }
}
