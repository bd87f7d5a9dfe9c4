package com.pelverix.cartoon;

import android.content.Context;
import android.view.View;

import com.pelverix.adapter.AdapterItem2;

/**
 * Holder of one comic page. Besides the holder steps it has page steps: onShown when the page view is in the
 * window with an item bound (the page should load), onHidden when its item is taken off, onDetached when the
 * view leaves the window, onRelease when the adapter is destroyed.
 */
public abstract class BasePager extends CartoonViewHolder {

    protected final String TAG = getClass().getSimpleName();

    public BasePager(View rootView, Context context) {
        super(rootView, context);
        // An item bound while the page is off the window gets onShown when the view attaches.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // onShown can run more than once for one item: at bind time when already attached,
                // and again on each re-attach.
                if (isBindable(getAdapterItem())) {
                    onShown();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Fires on every detach, whether or not an item is bound.
                onDetached();
            }
        });
    }

    /**
     * @return whether the item has a page to show
     */
    protected boolean isBindable(AdapterItem2 item) {
        return item != null && item.getData() != null;
    }

    /**
     * Binds the page; a page already in the window starts showing at once.
     */
    public void bindCartoon(AdapterItem2 item) {
        // A non-null window token means the view is attached.
        if (isBindable(item) && getRootView().getWindowToken() != null) {
            onShown();
        }
    }

    @Override
    protected void onBindItem() {
        bindCartoon(getAdapterItem());
    }

    @Override
    protected void onRefreshView() {
        bindCartoon(getAdapterItem());
    }

    @Override
    protected void onResetViews() {
        // Taking the item off the holder hides the page, even if onShown never ran.
        onHidden();
    }

    @Override
    protected void onDestroy() {
        onRelease();
    }

    protected abstract void onShown();

    protected abstract void onHidden();

    protected abstract void onDetached();

    protected abstract void onRelease();
}
