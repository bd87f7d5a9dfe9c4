package com.core.sdk.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面顶部的ActionBar：左侧返回图标和标题，右侧若干按钮(ItemView)。
 * 页面在onActionBarCreate中创建它，BaseActivity/BaseFragment把ActionBar的根View交给setViewAndListener，
 * 点击标题区和按钮时回调OnActionBarItemSelectedListener.onActionBarClick。
 */
public class ActionBarMenu {

    /**
     * ActionBar上的一个按钮
     */
    public static class ItemView {
        private final View view;
        private boolean clickable = true;
        /**
         * A new item is clickable and sits on the right.
         */
        private boolean left = false;

        public ItemView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        /**
         * 可点击的按钮点击时回调onActionBarClick
         */
        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public boolean isClickable() {
            return clickable;
        }

        /**
         * 放在标题左侧(返回区内)而不是右侧
         */
        public void setLeft(boolean left) {
            this.left = left;
        }

        public boolean isLeft() {
            return left;
        }
    }

    private String title;
    /**
     * 0 keeps whatever icon the layout already shows.
     */
    private int icon = 0;
    private final List<ItemView> items = new ArrayList<ItemView>();

    private ViewGroup viewGroup;
    private LinearLayout leftLayout;
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout itemsLayout;
    private View borderView;
    private OnActionBarItemSelectedListener listener;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    /**
     * 绑定ActionBar的根View并填入标题和按钮
     */
    public void setViewAndListener(View view, OnActionBarItemSelectedListener listener) {
        this.viewGroup = (ViewGroup) view;
        this.listener = listener;
        // The layout is inflated only when the root lacks it, so binding twice or binding a root
        // that already has it adds no second copy.
        if (viewGroup.findViewById(R.id.sdk_actionbar_left) == null) {
            LayoutInflater.from(view.getContext()).inflate(R.layout.sdk_actionbar_menu, viewGroup, true);
        }
        leftLayout = (LinearLayout) viewGroup.findViewById(R.id.sdk_actionbar_left);
        iconView = (ImageView) viewGroup.findViewById(R.id.sdk_actionbar_icon);
        titleView = (TextView) viewGroup.findViewById(R.id.sdk_actionbar_title);
        itemsLayout = (LinearLayout) viewGroup.findViewById(R.id.sdk_actionbar_items);
        borderView = viewGroup.findViewById(R.id.sdk_actionbar_border);
        if (icon > 0) {
            iconView.setImageResource(icon);
        }
        titleView.setText(title);
        // Items added before binding are placed now.
        refreshItems();
    }

    /**
     * Before setViewAndListener this does nothing, and items are only stored.
     */
    private void refreshItems() {
        if (itemsLayout == null) {
            return;
        }
        // Each item is taken from its current parent first, since addView throws for a view that
        // has one. Left items live in leftLayout, which removeAllViews below would not clear.
        for (ItemView item : items) {
            detach(item.getView());
        }
        itemsLayout.removeAllViews();
        for (final ItemView item : items) {
            View v = item.getView();
            if (item.isLeft()) {
                // Each left item goes just before the title, which pushes the title right, so left
                // items keep their added order.
                leftLayout.addView(v, leftLayout.indexOfChild(titleView));
            } else {
                itemsLayout.addView(v);
            }
            if (item.isClickable()) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The listener is read at click time and may be null when bound without
                        // one.
                        if (listener != null) {
                            listener.onActionBarClick(clicked);
                        }
                    }
                });
            }
        }
    }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public void setItems(List<ItemView> itemViews) {
        // Old items are detached before the list is cleared, because refreshItems only detaches
        // the items in the current list.
        for (ItemView item : items) {
            detach(item.getView());
        }
        items.clear();
        if (itemViews != null) {
            items.addAll(itemViews);
        }
        refreshItems();
    }

    public void addItemView(ItemView itemView) {
        items.add(itemView);
        refreshItems();
    }

    public void removeAllItems() {
        // Same detaching as setItems, for the same reason.
        for (ItemView item : items) {
            detach(item.getView());
        }
        items.clear();
        refreshItems();
    }

    /**
     * The live list. Changes to it are not laid out until the next refresh.
     */
    public List<ItemView> getItems() {
        return items;
    }

    /**
     * 右侧第index个按钮的View(按加入顺序，不含放在左侧的)
     */
    public View getChildItemView(int index) {
        // Left items are not counted. For example, items [left, A, B] with index 1 give B.
        int i = 0;
        for (ItemView item : items) {
            if (!item.isLeft()) {
                if (i == index) {
                    return item.getView();
                }
                i++;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Before binding only the field changes, and setViewAndListener shows it later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 返回图标的资源id，0表示使用默认图标
     */
    public int getIcon() {
        return icon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public View getBorderView() {
        return borderView;
    }
}
