// Stand-in for the fork's cn.iwgang.familiarrecyclerview.RecyclerViewHolder (not served): a holder bound to one of
// the app's AdapterItem rows, with the hooks the app's holders implement.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;

public abstract class RecyclerViewHolder<T, S> extends RecyclerView.ViewHolder {

    private final Context context;
    private AdapterItem<T, S> item;

    public RecyclerViewHolder(View rootView, Context context) {
        super(rootView);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V find(int id) {
        return (V) itemView.findViewById(id);
    }

    /** Looks up the holder's views; call once, before the first setItem. */
    public void initViews() {
        onInitViews(itemView);
    }

    public AdapterItem<T, S> getItem() {
        return item;
    }

    /** Binds the row: a new row resets the views first, the same row is refreshed in place. */
    public void setItem(AdapterItem<T, S> item) {
        if (item == this.item) {
            onRefreshView();
            return;
        }
        if (this.item != null) resetViews();
        this.item = item;
        onBindItem();
    }

    protected abstract void onInitViews(View rootView);

    protected abstract void onBindItem();

    public abstract void resetViews();

    protected abstract void onRecycleItem();

    protected abstract void onRefreshView();

    protected abstract void onDestroy();

    public abstract void onScrollStateChanged(ViewGroup view, int scrollState);

    public abstract void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
