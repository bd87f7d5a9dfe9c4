package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView的适配器基类：组的数据(G)持有子项(BaseExpandGroupData)。
 * 子类在onInitGroupViewType/onInitChildViewType中用addGroupViewType/addChildViewType登记组和子项的布局，
 * 并为行View创建ViewHolder；ViewHolder的posGroupIndex为组位置，posIndex为子项在组内的位置(组行为-1)。
 */
public abstract class BaseExpandAdapter<G extends BaseExpandGroupData<C, CS>, GS, C, CS> extends BaseExpandableListAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;

    private final List<AdapterItem<G, GS>> groups = new ArrayList<AdapterItem<G, GS>>();
    private int groupLayout = 0;
    private int childLayout = 0;
    private final List<BaseViewHolder<?, ?>> holders = new ArrayList<BaseViewHolder<?, ?>>();

    /**
     * onInitGroupViewType and onInitChildViewType run inside this constructor, before the
     * subclass's own field initializers, so they must not depend on subclass fields.
     */
    public BaseExpandAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        onInitGroupViewType();
        onInitChildViewType();
    }

    protected abstract void onInitGroupViewType();

    protected abstract void onInitChildViewType();

    protected abstract BaseViewHolder<G, GS> onCreateGroupViewHolder(View view, Context context);

    protected abstract BaseViewHolder<C, CS> onCreateChildViewHolder(View view, Context context);

    protected abstract void onDestory();

    /**
     * Only one group layout is kept, and a later call replaces the earlier one. It must be set in
     * onInitGroupViewType before any group row is inflated.
     */
    protected final void addGroupViewType(int layoutId) {
        this.groupLayout = layoutId;
    }

    /**
     * Only one child layout is kept, and a later call replaces the earlier one. It must be set in
     * onInitChildViewType.
     */
    protected final void addChildViewType(int layoutId) {
        this.childLayout = layoutId;
    }

    public AdapterItem<G, GS> addItemGroup(G group, GS state) {
        AdapterItem<G, GS> item = new AdapterItem<G, GS>(group, state);
        groups.add(item);
        return item;
    }

    public AdapterItem<G, GS> addItemGroup(G group, GS state, OnAdapterItemStateChangeListener<G, GS> listener) {
        AdapterItem<G, GS> item = addItemGroup(group, state);
        item.setOnAdapterItemStateChangeListener(listener);
        return item;
    }

    /**
     * Only the data is dropped. Holders stay in the holders list until destory, and the caller
     * must call notifyDataSetChanged.
     */
    public void clear() {
        groups.clear();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getData().getChildCount();
    }

    @Override
    public AdapterItem<G, GS> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public AdapterItem<C, CS> getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when groups move. That is why hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within one group. Child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        BaseViewHolder<G, GS> holder;
        // The tag class tells group rows from child rows. A recycled child row is never reused as
        // a group row; a new group row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof GroupHolderTag) {
            holder = (BaseViewHolder<G, GS>) ((GroupHolderTag) convertView.getTag()).holder;
        } else {
            convertView = inflater.inflate(groupLayout, parent, false);
            holder = onCreateGroupViewHolder(convertView, context);
            holder.initViews();
            convertView.setTag(new GroupHolderTag(holder));
            // Every holder ever created is kept here so destory can release it. The list grows
            // with each inflated row and is emptied only by destory.
            holders.add(holder);
        }
        holder.setPosGroupIndex(groupPosition);
        // -1 marks a group row, since a group has no child position.
        holder.setPosIndex(-1);
        // Positions are set before setItem so that onBindItem and onRefreshView see the current
        // row.
        holder.setItem(getGroup(groupPosition));
        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        BaseViewHolder<C, CS> holder;
        if (convertView != null && convertView.getTag() instanceof ChildHolderTag) {
            holder = (BaseViewHolder<C, CS>) ((ChildHolderTag) convertView.getTag()).holder;
        } else {
            convertView = inflater.inflate(childLayout, parent, false);
            holder = onCreateChildViewHolder(convertView, context);
            holder.initViews();
            convertView.setTag(new ChildHolderTag(holder));
            holders.add(holder);
        }
        holder.setPosGroupIndex(groupPosition);
        holder.setPosIndex(childPosition);
        holder.setItem(getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * 销毁：释放所有ViewHolder，清空数据
     */
    public void destory() {
        // An exception from one holder is printed and skipped, so the remaining holders are still
        // destroyed.
        for (BaseViewHolder<?, ?> holder : holders) {
            try {
                holder.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holders.clear();
        groups.clear();
        // onDestory runs last, after all holders are released and the groups are cleared.
        onDestory();
    }

    // group and child rows are kept apart when the list recycles views
    private static final class GroupHolderTag {
        final BaseViewHolder<?, ?> holder;

        GroupHolderTag(BaseViewHolder<?, ?> holder) {
            this.holder = holder;
        }
    }

    private static final class ChildHolderTag {
        final BaseViewHolder<?, ?> holder;

        ChildHolderTag(BaseViewHolder<?, ?> holder) {
            this.holder = holder;
        }
    }
}
