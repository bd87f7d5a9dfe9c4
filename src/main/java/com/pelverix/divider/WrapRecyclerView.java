package com.pelverix.divider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header and footer views around the rows of its adapter, item click callbacks with the
 * adapter's own positions, and load-more: when the list is scrolled to its end the OnLoadMoreListener2 is asked
 * for the next page and the LoadMoreView is shown as last footer until refreshLoadMoreComplete.
 * <p>
 * Without a layout manager set it lays out as a linear list, vertical unless the layout gives
 * android:orientation="horizontal".
 */
public class WrapRecyclerView extends RecyclerView {

	/**
	 * Namespace used to read android:orientation from the layout attributes.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * 加载下一页。实现者覆盖其中一个方法，返回true表示已开始加载。
	 */
	public interface OnLoadMoreListener2 {

		/**
		 * The defaults chain onLoadMore to loadNextPage to canLoadMore to false, so overriding any
		 * one of them is enough, and a listener that overrides none never starts a load.
		 */
		default boolean onLoadMore() {
			return loadNextPage();
		}

		default boolean loadNextPage() {
			return canLoadMore();
		}

		default boolean canLoadMore() {
			return false;
		}
	}

	/**
	 * position is the position in the wrapped adapter; header and footer clicks are not reported.
	 */
	public interface OnItemClickListener {

		/**
		 * Delegates so that either method may be the one overridden.
		 */
		default void onItemClick(View view, int position) {
			onRecyclerItemClick(view, position);
		}

		default void onRecyclerItemClick(View view, int position) {
		}
	}

	/**
	 * Return true to consume the long click.
	 */
	public interface OnItemLongClickListener {

		boolean onRecyclerItemLongClick(View view, int position);
	}

	/**
	 * Footer shown while the next page loads.
	 */
	public interface LoadMoreView {

		boolean isLoading();

		void setLoading(boolean loading);

		View getView();
	}

	private final List<View> headerViews = new ArrayList<View>();
	private final List<View> footerViews = new ArrayList<View>();
	/**
	 * Every header and footer view ever shown; the index is its view type offset.
	 */
	private final List<View> fixedViews = new ArrayList<View>();

	private WrapAdapter wrapAdapter;

	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private OnLoadMoreListener2 onLoadMoreListener;
	private LoadMoreView loadMoreView;

	/**
	 * Set when an item consumed a long click, until the next touch resets it.
	 */
	private boolean itemViewHandLongClick = false;

	private OnlineCache dividerDecoration;

	public WrapRecyclerView(Context context) {
		this(context, null);
	}

	public WrapRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getLayoutManager() == null) {
			// Takes the raw value of android:orientation; horizontal is 0 and vertical is 1, both
			// in that attribute and in LinearLayoutManager.
			int orientation = attrs == null ? LinearLayoutManager.VERTICAL
					: attrs.getAttributeIntValue(ANDROID_NS, "orientation", LinearLayoutManager.VERTICAL);
			setLayoutManager(new LinearLayoutManager(context, orientation, false));
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the previous inner adapter, so its changes no longer reach this list.
		if (wrapAdapter != null) {
			wrapAdapter.detach();
		}
		wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	public void addHeaderView(View view) {
		addHeaderView(headerViews.size(), view);
	}

	public void addHeaderView(int index, View view) {
		if (view == null || headerViews.contains(view)) {
			return;
		}
		// The index is clamped to the range 0 to size, so any index is accepted; e.g. -3 puts the
		// view first and 99 puts it last.
		headerViews.add(Math.min(Math.max(index, 0), headerViews.size()), view);
		notifyWrapChanged();
	}

	public void removeHeaderView(View view) {
		if (headerViews.remove(view)) {
			notifyWrapChanged();
		}
	}

	public void addFooterView(View view) {
		if (view == null || footerViews.contains(view)) {
			return;
		}
		// The load-more view stays the last footer.
		int index = footerViews.size();
		// E.g. with footers [A, load-more] the new view goes to index 1, ahead of load-more.
		if (loadMoreView != null && footerViews.contains(loadMoreView.getView())) {
			index--;
		}
		footerViews.add(index, view);
		notifyWrapChanged();
	}

	public void removeFooterView(View view) {
		if (footerViews.remove(view)) {
			notifyWrapChanged();
		}
	}

	public int getHeaderViewCount() {
		return headerViews.size();
	}

	public int getFooterViewCount() {
		return footerViews.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener2 listener) {
		this.onLoadMoreListener = listener;
	}

	public void setOnLoadMoreView(LoadMoreView view) {
		// The old load-more view leaves the footers; the new one is only added once a load starts.
		if (this.loadMoreView != null) {
			removeFooterView(this.loadMoreView.getView());
		}
		this.loadMoreView = view;
	}

	/**
	 * The page load ended: the load-more footer goes away and the list may ask for the next page again.
	 */
	public void refreshLoadMoreComplete() {
		if (loadMoreView != null) {
			loadMoreView.setLoading(false);
			removeFooterView(loadMoreView.getView());
		}
	}

	public boolean getItemViewHandLongClick() {
		return itemViewHandLongClick;
	}

	public void setItemViewHandLongClick(boolean itemViewHandLongClick) {
		this.itemViewHandLongClick = itemViewHandLongClick;
	}

	/**
	 * @return 0 linear, 1 grid, 2 staggered grid
	 */
	public int getCurLayoutManagerType() {
		LayoutManager manager = getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			return 1;
		} else if (manager instanceof StaggeredGridLayoutManager) {
			return 2;
		}
		return 0;
	}

	/**
	 * Draws the given divider between the rows, as high as the drawable.
	 */
	public void setDividerHorizontal(Drawable divider) {
		// A negative intrinsic height, as a ColorDrawable reports, counts as 0, so no space is
		// reserved.
		int size = divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 0);
		if (dividerDecoration == null) {
			// Created once and then updated in place, so repeated calls don't stack dividers.
			dividerDecoration = new OnlineCache(this, null, divider, 0, size);
			addItemDecoration(dividerDecoration);
		} else {
			dividerDecoration.setHorizontalDivider(divider);
			dividerDecoration.setHorizontalDividerSize(size);
			invalidateItemDecorations();
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		// A zero delta is not treated as scrolling.
		if (dx != 0 || dy != 0) {
			checkLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		// isLoading may have turned false during the scroll, so stopping gives another chance to
		// ask for the next page.
		if (state == SCROLL_STATE_IDLE) {
			checkLoadMore();
		}
	}

	/**
	 * Asks for the next page when the end of the list is reached and no page is loading.
	 */
	private void checkLoadMore() {
		// Nothing is asked for while a page loads or while the wrapped adapter is empty.
		if (onLoadMoreListener == null || loadMoreView == null || loadMoreView.isLoading() || wrapAdapter == null
				|| wrapAdapter.inner.getItemCount() == 0) {
			return;
		}
		LayoutManager manager = getLayoutManager();
		if (manager == null) {
			return;
		}
		// The end is checked along the layout manager's scroll axis; direction 1 means toward the
		// end.
		boolean atEnd = manager.canScrollVertically() ? !canScrollVertically(1) : !canScrollHorizontally(1);
		// The loading state and the footer only follow when the listener returns true, meaning it
		// started a load.
		if (atEnd && onLoadMoreListener.onLoadMore()) {
			loadMoreView.setLoading(true);
			View view = loadMoreView.getView();
			// Appended last; addFooterView keeps later footers ahead of it.
			if (view != null && !footerViews.contains(view)) {
				footerViews.add(view);
				notifyWrapChanged();
			}
		}
	}

	private void notifyWrapChanged() {
		if (wrapAdapter != null) {
			// Any header or footer change shifts every row position, so the whole list is
			// refreshed.
			wrapAdapter.notifyDataSetChanged();
		}
	}

	private static class FixedViewHolder extends ViewHolder {
		FixedViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Adapter seen by the RecyclerView: headers, the wrapped adapter's rows, footers.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private class WrapAdapter extends Adapter<ViewHolder> {

		/**
		 * Each header or footer view gets its own view type, kept for the life of the list, so a recycled
		 * holder never shows another header.
		 */
		private static final int TYPE_FIXED = Integer.MIN_VALUE;

		final Adapter inner;

		private final AdapterDataObserver observer = new AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				// Inner positions are shifted by the header count; e.g. with 2 headers, inner row
				// 0 is list position 2.
				notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
				notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// notifyItemMoved takes a single item while this callback carries itemCount, so
				// the whole list is refreshed instead.
				notifyDataSetChanged();
			}
		};

		WrapAdapter(Adapter inner) {
			this.inner = inner;
			inner.registerAdapterDataObserver(observer);
			// This has to happen before the RecyclerView registers its observer, because
			// setHasStableIds throws once observers exist. Header and footer rows report NO_ID.
			setHasStableIds(inner.hasStableIds());
		}

		void detach() {
			inner.unregisterAdapterDataObserver(observer);
		}

		@Override
		public int getItemCount() {
			return headerViews.size() + inner.getItemCount() + footerViews.size();
		}

		@Override
		public int getItemViewType(int position) {
			int headers = headerViews.size();
			if (position < headers) {
				return fixedType(headerViews.get(position));
			}
			int rows = inner.getItemCount();
			if (position < headers + rows) {
				return inner.getItemViewType(position - headers);
			}
			return fixedType(footerViews.get(position - headers - rows));
		}

		private int fixedType(View view) {
			// fixedViews only grows, so a view keeps its type after removal and re-adding; e.g.
			// the third fixed view ever shown gets MIN_VALUE + 2.
			int index = fixedViews.indexOf(view);
			if (index < 0) {
				fixedViews.add(view);
				index = fixedViews.size() - 1;
			}
			return TYPE_FIXED + index;
		}

		@Override
		public long getItemId(int position) {
			int headers = headerViews.size();
			if (position >= headers && position < headers + inner.getItemCount()) {
				return inner.getItemId(position - headers);
			}
			return NO_ID;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Types in the fixed range wrap that header or footer view; every other type goes to
			// the inner adapter.
			if (viewType >= TYPE_FIXED && viewType < TYPE_FIXED + fixedViews.size()) {
				return new FixedViewHolder(detached(fixedViews.get(viewType - TYPE_FIXED)));
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		private View detached(View view) {
			// addView throws for a child that still has a parent, so the view is taken off its old
			// parent first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// An empty payload list means a full bind.
			onBindViewHolder(holder, position, new ArrayList<Object>());
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position, List<Object> payloads) {
			if (holder instanceof FixedViewHolder) {
				// Header and footer views come prebuilt and are not bound here.
				return;
			}
			inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
			if (onItemClickListener != null) {
				// The listeners are set again on every bind and read the holder's current position
				// at click time, so a row that has moved since binding reports its new position.
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = holder.getAdapterPosition() - headerViews.size();
						// A position outside 0 to the inner count means a header, a footer or a
						// holder no longer in the adapter (NO_POSITION minus headers), and is not
						// reported.
						if (onItemClickListener != null && pos >= 0 && pos < inner.getItemCount()) {
							onItemClickListener.onItemClick(v, pos);
						}
					}
				});
			}
			if (onItemLongClickListener != null) {
				holder.itemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int pos = holder.getAdapterPosition() - headerViews.size();
						if (onItemLongClickListener == null || pos < 0 || pos >= inner.getItemCount()) {
							return false;
						}
						boolean handled = onItemLongClickListener.onRecyclerItemLongClick(v, pos);
						if (handled) {
							itemViewHandLongClick = true;
						}
						return handled;
					}
				});
			}
		}

		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (!(holder instanceof FixedViewHolder)) {
				inner.onViewRecycled(holder);
			}
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			LayoutManager manager = recyclerView.getLayoutManager();
			if (manager instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) manager;
				// The layout manager's previous lookup is kept for the inner rows.
				final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						int headers = headerViews.size();
						int rows = wrapAdapter == null ? 0 : wrapAdapter.inner.getItemCount();
						// Headers and footers fill the whole row.
						if (position < headers || position >= headers + rows) {
							return grid.getSpanCount();
						}
						return lookup.getSpanSize(position);
					}
				});
			}
		}

		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			if (holder instanceof FixedViewHolder) {
				ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
				// In a staggered grid, headers and footers span every column.
				if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
					((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
				}
			} else {
				inner.onViewAttachedToWindow(holder);
			}
		}

		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			if (!(holder instanceof FixedViewHolder)) {
				inner.onViewDetachedFromWindow(holder);
			}
		}
	}
}
