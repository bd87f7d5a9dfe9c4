// Stand-in for the fork's cn.iwgang.familiarrecyclerview.RecyclerViewAdapter (not served): a RecyclerView adapter
// over a list of the app's AdapterItem rows; subclasses create and bind the holders.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T, S> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context ctx;
    protected final LayoutInflater inflater;
    private final List<AdapterItem<T, S>> items = new ArrayList<>();

    public RecyclerViewAdapter(Context context) {
        ctx = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getCtx() {
        return ctx;
    }

    public AdapterItem<T, S> addItem(T data, S state, OnAdapterItemStateChangeListener<T, S> listener) {
        AdapterItem<T, S> item = new AdapterItem<>(data, state);
        item.setOnAdapterItemStateChangeListener(listener);
        items.add(item);
        return item;
    }

    public AdapterItem<T, S> getItem(int position) {
        return items.get(position);
    }

    public List<AdapterItem<T, S>> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewHolder) ((RecyclerViewHolder<?, ?>) holder).onRecycleItem();
    }
}
