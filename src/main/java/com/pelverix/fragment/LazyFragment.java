/*
 * Runs lazyLoad once per view lifetime, at the first moment the view exists and the fragment is
 * visible to the user, whichever of the two comes last. onViewCreated and setUserVisibleHint each
 * update their own flag and then check shouldLoad. onDestroyView resets the view and load flags.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelverix.base.SuperFragment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SuperFragment的子类,在以下三种情况同时满足时加载一次数据.
 * <br>
 * 1)fragment是否已经嵌入内容层
 * <br>
 * 2)fragment是否可见
 * <br>
 * 3)fragment是不是第一次加载
 */
public abstract class LazyFragment extends SuperFragment {

    private final AtomicBoolean isViewCreated = new AtomicBoolean(false);
    private final AtomicBoolean userVisible = new AtomicBoolean(false);
    //已触发加载的次数, 大于0时不再加载
    private final AtomicInteger loadCount = new AtomicInteger(0);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before any load, so lazyLoad can rely on the views being set up.
        isViewCreated.set(true);
        initViews();
        if (shouldLoad()) {
            // The count is raised before lazyLoad, so any later check sees the load as done.
            loadCount.incrementAndGet();
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and load flags are reset so a recreated view loads again; visibility keeps the current hint.
        this.isViewCreated.set(false);
        this.userVisible.set(getUserVisibleHint());
        this.loadCount.set(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists only records visibility, and the load then
        // happens in onViewCreated.
        userVisible.set(isVisibleToUser);
        if (shouldLoad()) {
            loadCount.incrementAndGet();
            lazyLoad();
        }
    }

    private boolean shouldLoad() {
        return isViewCreated.get() && userVisible.get() && loadCount.get() == 0;
    }

    /**
     * 子类实现初始化控件的代码
     */
    protected abstract void initViews();

    /**
     * 子类实现请求数据的代码
     */
    protected abstract void lazyLoad();

}
