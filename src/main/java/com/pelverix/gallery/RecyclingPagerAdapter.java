package com.pelverix.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link PagerAdapter} 相当于其它{@link android.widget.Adapter}但是它的子视图总是覆盖整页。
 * {@link PagerAdapter} 如果有大量的页面，消耗大量的内存。 相比之下，它是更高效的是简单的服用视图。
 * {@link PagerAdapter} 来允许视图框架叫我们回来视图被丢弃，另一个数据收集后他们已经过时。 使用一个{@link java.lang.ref.SoftReference} 都不最合适的解决方案，因为 {@link android.graphics.Bitmap}
 * 使用大量的对象作为{@link android.widget.ImageView} 容易收集。 当再次需要Bitmap, 我们必须再创建另一个副本 {@link android.widget.ImageView} 来装入数据。
 * 这种模式的另一个困难 {@link PagerAdapter} 意味着它可以很容易地创造依赖于数据的内存异常对象，如{@link android.widget.ImageView} 被丢弃后的这个图像视图的Bitmap
 * 再次创建。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * An item type equal to this value is never recycled: getView gets a null convertView and the
     * view is not kept on removal.
     */
    static final int NO_VIEW_TYPE = -1;

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // Runs in the constructor, so a subclass override must not depend on its own fields, which
        // are still unset at this point.
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Views already shown are moved to scrap before the pager refreshes, so rebuilt pages can
        // reuse them.
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        final View view;
        // A scrap view of the same type is offered for reuse; getView may return it or a new view,
        // and the result is attached here.
        view = getView(position, viewType == NO_VIEW_TYPE ? null : recycleBin.getScrapView(position, viewType), container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        container.removeView(view);
        // The type is looked up again by position, so getItemViewType must return the same value
        // for a position on add and on removal.
        final int viewType = getItemViewType(position);
        if (viewType != NO_VIEW_TYPE)
            recycleBin.addScrapView(view, position, viewType);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * 获取所包含的部件类型数{@link #getView}. 用这个{@link #getItemViewType(int)} 和 {@link #getView(int, View, ViewGroup)} (e.g. 它获取数据对象表示为一
     * {@link android.graphics.Bitmap} 它填充{@link android.widget.ImageView} 并传递它返回)
     * 所有返回的这些项目的视图{@link #getView(int, View, ViewGroup)}必须有相同的类型, 只要他们 {@link #getView}返回false scrap views. 这次方法应该总是返回相同的值.
     * 这个方法不能返回小于1为0。 值默认为1。
     *
     * @return 部件的部件类型数.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 得到一个部件的部件类型{@link #getView} 为给定的 {@code position} . 它展示给定的 {@code position} . 不同类型的视图对应于泡箱框架。 它很好
     * 总是返回相同的一个职位。类型。 方法调用到这个方法应该总是非常快的，这个实现应该避免内存分配。
     *
     * @param position The position of the item within the adapter's data set whose
     *                 type value the caller desires.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters using
     * {@link PagerAdapter#getPageWidth(int)}.
     * 得到一个视图显示数据在指定的数据位置设置。 你可以二要么想出一些观点或从XML文件中转换出来
     * 布局文件。 当视图膨胀时，父视图 (GridView, ListView...) 功能布局参数{@link PagerAdapter#getPageWidth(int)}.
     *
     * @param position    The position of the item within the adapter's data set of
     *                    the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *                    check that this view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @param container   视图应该被附加到的父亲和所以你可以使用询问来确定缺省布局参数
     * @return 视图对应于数据在数据集中的指定位置
     * @see #getViewTypeCount()
     * @see #getItemViewType(int)
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

}
