/*
 * Shows library categories in a grid with three row kinds: SmallCategory rows and PictureCategory
 * rows in two forms picked by isSinglePic. The layout chosen per item in getItemLayoutRes drives
 * both the span each cell takes and, through getLayoutId, which holder class createViewHolder
 * builds. The span rule is installed on the RecyclerView's GridLayoutManager when the adapter is
 * attached.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.PictureCategoryHolder;
import com.pelverix.holder.SinglePictureCategoryHolder;
import com.pelverix.holder.SmallCategoryHolder2;
import com.pelverix.model.PictureCategory;
import com.pelverix.model.SmallCategory;

import java.util.Set;
import com.pelverix.holder.AbstractBookItemHolder;

public class LibraryCategoryAdapter extends GridAdapter<AbstractBookItemHolder> {

    public LibraryCategoryAdapter(Context context) {
        super(context);
    }


    @Override
    protected int getItemLayoutRes(Object model, Set<Integer> types, int position) {
        // A PictureCategory picks one of its two registered layouts by isSinglePic, so the same
        // model class can appear in either form.
        if (model instanceof PictureCategory){
            PictureCategory pictureCategory=(PictureCategory) model;
            if(pictureCategory.isSinglePic()){
                return R.layout.item_fg_book_library_singlepic_list;
            }else{
                return R.layout.item_fg_book_library_pic_list;
            }

        }
        if(model instanceof SmallCategory){
            return R.layout.item_fg_book_library_body_list;
        }
        // Models of any other class fall back to GridAdapter's own choice.
        return super.getItemLayoutRes(model, types, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager=recyclerView.getLayoutManager();
        // The lookup is set only when a GridLayoutManager is already on the RecyclerView at attach
        // time; with any other or no layout manager, spans are left as they are.
        if(layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager=(GridLayoutManager)layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions at or past the adapter's item count are given the full row instead
                    // of a layout lookup.
                    if(position<getItemCount()){

                        int layoutId=getLayoutRes(position);
                        // Example: with a span count of 3, a single-picture row takes all 3 spans,
                        // while small-category and pic_list cells take 1 each, three to a row.
                        if(layoutId==R.layout.item_fg_book_library_singlepic_list){
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    protected void registerViewTypes() {
        // PictureCategory is registered twice below, once per layout, so each form gets its own
        // view type.
        addViewType(SmallCategory.class,R.layout.item_fg_book_library_body_list);
        ///大图
        addViewType(PictureCategory.class,R.layout.item_fg_book_library_singlepic_list);
        ///小图
        addViewType(PictureCategory.class,R.layout.item_fg_book_library_pic_list);

    }

    @Override
    protected AbstractBookItemHolder createViewHolder(View view, Context context, int viewType) {
        AbstractBookItemHolder holder=null;
        // The view type is mapped back to its layout because PictureCategory alone has two
        // layouts, so the model class cannot pick the holder.
        int layoutRes=getLayoutId(viewType);

        switch (layoutRes){
            case R.layout.item_fg_book_library_body_list:
                    holder=new SmallCategoryHolder2(view,context);
                break;
            case R.layout.item_fg_book_library_pic_list:
                holder=new PictureCategoryHolder(view,context);
                break;
            case R.layout.item_fg_book_library_singlepic_list:
                holder=new SinglePictureCategoryHolder(view,context);
                break;
        }
        // A layout outside the three cases leaves holder null, and that null is returned.
        return holder;
    }

    @Override
    protected void onDestroy() {

    }
}
