/*
 * Builds a list from six row kinds: subtitles, a more-string row, Divider_B, task items, sign
 * cards and Divider_S, each bound to its own layout. createViewHolder maps viewType numbers 0 to 5
 * to holders, and those numbers line up with the order of the addBind calls, so the two lists must
 * be kept in step.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.divider.BaseRecyclerAdapter;
import com.pelverix.holder.BlankHolder;
import com.pelverix.holder.MoreStringHolder;
import com.pelverix.holder.PlaceholderHolder;
import com.pelverix.holder.SignDetailCardHolder;
import com.pelverix.holder.SignTaskHolder;
import com.pelverix.holder.StringHolder;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.MoreStringItem;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;

public class SignDetailAdapter extends BaseRecyclerAdapter<BaseItemHolder> {

    public SignDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(StringItem.class, R.layout.layout_sign_detail_subtitle);
        addBind(MoreStringItem.class, R.layout.layout_sign_detail_more);
        addBind(Divider_B.class, R.layout.layout_5dp_divider);
        addBind(TaskCenterItem.class, R.layout.layout_sign_detail_task_item);
        addBind(RespSignCard.class, R.layout.item_sign_detail_card_list);
        addBind(Divider_S.class, R.layout.layout_sign_detail_s_divider);
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType) {
        BaseItemHolder holder = null;
        // For example, viewType 2 is the third binding, Divider_B, and gets a PlaceholderHolder;
        // viewType 5, Divider_S, gets a BlankHolder.
        switch (viewType) {
            case 0:
                holder = new StringHolder(view, context);
                break;
            case 1:
                holder = new MoreStringHolder(view, context);
                break;
            case 2:
                holder = new PlaceholderHolder(view, context);
                break;
            case 3:
                holder = new SignTaskHolder(view, context);
                break;
            case 4:
                holder = new SignDetailCardHolder(view, context);
                break;
            case 5:
                holder = new BlankHolder(view, context);
                break;

        }

        // A viewType outside 0 to 5 matches no case, so null is returned.
        return holder;
    }

    @Override
    protected void onDestroy() {

    }

}
