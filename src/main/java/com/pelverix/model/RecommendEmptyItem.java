/*
 * Builds the card shown in place of a book recommendation. getView inflates a layout that shows
 * desc and a button, and the button calls the listener's onReturnBookShelf when a listener was
 * given.
 */
package com.pelverix.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.cardview.CardAdapter;

public class RecommendEmptyItem extends CardAdapter {

    /**
     * Set as this card's view tag so code holding the view can tell it apart from book cards,
     * whose tag is a ViewHolder.
     */
    public static final String BF_EMPTY_TAG = "data finish";
    private OnRecommendEmptyReturnBfListener mOnRecommendEmptyReturnBfListener;
    private String desc;

    public RecommendEmptyItem(Context context, String desc,OnRecommendEmptyReturnBfListener listener){
        super(context);
        this.desc = desc;
        this.mOnRecommendEmptyReturnBfListener = listener;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is not used.
        View v = View.inflate(mContext, R.layout.item_bf_recommend_empty, null);
        TextView descTv=(TextView)v.findViewById(R.id.id_item_bf_recommend_empty_desc);
        descTv.setText(desc);
        TextView bfTv=(TextView)v.findViewById(R.id.id_item_bf_recommend_empty_return_bf);
        bfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecommendEmptyReturnBfListener != null) {
                    mOnRecommendEmptyReturnBfListener.onReturnBookShelf();
                }
            }
        });
        v.setTag(BF_EMPTY_TAG);
        return v;
    }

    public static interface OnRecommendEmptyReturnBfListener {
        public void onReturnBookShelf();
    }
}
