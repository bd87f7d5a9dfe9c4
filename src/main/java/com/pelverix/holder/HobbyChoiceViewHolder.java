/*
 * Binds a hobby choice card: a title, a description, up to three book previews, and a selected or
 * unselected look. The item data supplies the content and a tag type. The item state, a
 * ToggleState, decides the text colors, whether the books row is visible and which glow background
 * the card gets. Bind and refresh run the same routine, so changing the state and then refreshing
 * redraws the card.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.http.resp.RespHobbyItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import api.ApiClient;
import ab.GlowBackgroundDrawable;
import com.pelverix.holder.AbstractBookItemHolder;

public class HobbyChoiceViewHolder extends AbstractBookItemHolder{

    TextView titleView;

    TextView descView;

    LinearLayout booksLayout;

    /**
     * Title and description color while the card is selected; the unselected color follows.
     */
    private final int selectedColor=0xff353c46;

    private final int unselectedColor=0xff919191;

    public HobbyChoiceViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        titleView=(TextView) find(R.id.item_hobby_choice_title);

        descView=(TextView) find(R.id.item_hobby_choice_desc);

        booksLayout=(LinearLayout) find(R.id.item_hobby_choice_books);
    }

    @Override
    protected void onBindItem() {
        bindHobbyItem();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindHobbyItem();
    }

    @Override
    protected void onDestroy() {

    }

    private void bindHobbyItem(){
        Object dataO=getItem().getData();
        // These defaults apply when the data is not a RespHobbyItem: the tag type 2 background and
        // no book row.
        int tagType=2;
        boolean showBooks=false;
        if(dataO instanceof RespHobbyItem){
            RespHobbyItem respHobbyItem= (RespHobbyItem) dataO;
            tagType=respHobbyItem.getTagType();
            titleView.setText(respHobbyItem.getTitle());
            descView.setText(respHobbyItem.getDesc());
            List<BookItem> bookItems=respHobbyItem.getBooks();
            if(respHobbyItem.isShowBooks()&&bookItems!=null&&bookItems.size()>0){
                // At most three previews. Five books fill all three slots, while two books fill
                // slots 0 and 1 and make slot 2 INVISIBLE, so its space is kept.
                int bookCount=bookItems.size()>3?3:bookItems.size();
                for(int i=0;i<3;i++){
                    LinearLayout linearLayout=null;
                    if(i==0) linearLayout=booksLayout.findViewById(R.id.item_hobby_choice_book0);
                    if(i==1) linearLayout=booksLayout.findViewById(R.id.item_hobby_choice_book1);
                    if(i==2) linearLayout=booksLayout.findViewById(R.id.item_hobby_choice_book2);
                    if(linearLayout!=null){
                        if(i>=bookCount){
                            linearLayout.setVisibility(View.INVISIBLE);
                            continue;
                        }
                        linearLayout.setVisibility(View.VISIBLE);
                        BookItem bookItem=bookItems.get(i);
                        // Each slot layout must have the cover ImageView as its first child and
                        // the title TextView as its second.
                        ImageView imageView= (ImageView) linearLayout.getChildAt(0);
                        TextView textView= (TextView) linearLayout.getChildAt(1);
                        textView.setText(bookItem.getTitle());
                        loadCover(bookItem.getImg(),imageView);
                    }
                }
                // Inside this branch the list is non-empty, so bookCount is at least 1 and
                // showBooks becomes true.
                if(bookCount>0) showBooks=true;
            }
        }
       Object bO= getItem().getState();
        // When the state is not a ToggleState, the colors, books row and background are left
        // untouched.
        if(bO instanceof ToggleState){
            ToggleState t= (ToggleState) bO;
            if(t.getSelected()){
                descView.setTextColor(selectedColor);
                titleView.setTextColor(selectedColor);
                // The books row appears only when the card is selected and there are books to
                // show.
                if(showBooks) booksLayout.setVisibility(View.VISIBLE);
                else booksLayout.setVisibility(View.GONE);
                getRootView().setBackgroundDrawable(createBackground(tagType));
            }else{
                descView.setTextColor(unselectedColor);
                titleView.setTextColor(unselectedColor);
                booksLayout.setVisibility(View.GONE);
                // -1 matches no case in createBackground, so an unselected card gets the default
                // grey glow.
                getRootView().setBackgroundDrawable(createBackground(-1));
            }
        }
    }


    /**
     * An empty URL or a loader exception gives the default cover; the loader is also passed the
     * default as its placeholder.
     */
    private void loadCover(String cover,ImageView coverView){
        if(StringUtil.isEmpty(cover)){
            coverView.setImageResource(R.drawable.ic_book_default);
        }else{
            try{
                ImageLoaderUtil.loadImage(ApiClient.appendUrlForCDN(cover),cover,coverView, R.drawable.ic_book_default);
            }catch (Exception e){
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }


    private Drawable createBackground(int bookStoreTagId) {
        // The dp sizes are converted to pixels on every call, and each bind builds a new drawable.
        int tr = ScreenUtil.dip2px(getMyContext(), 14.0f);
        int glowOffset = ScreenUtil.dip2px(getMyContext(), 7.0f);
        int glowR = ScreenUtil.dip2px(getMyContext(), 1.3f);
        int borderWidth = ScreenUtil.dip2px(getMyContext(), 0.7f);
        int selectedBackgroundColor = 0xffffff;
        GlowBackgroundDrawable background = null;
        // Tag ids 1, 2 and 22 each get their own glow and border color. Any other id, including
        // -1, uses the grey default, which passes borderWidth where the other cases pass glowR.
        switch (bookStoreTagId) {
            case 1:
                background = new GlowBackgroundDrawable(0x7f93c0ff, selectedBackgroundColor, tr, glowOffset, glowR, 0xff93c0ff);
                break;
            case 2:
                background = new GlowBackgroundDrawable(0x7fff87ba, selectedBackgroundColor, tr, glowOffset, glowR, 0xffff87ba);
                break;
            case 22:
                background = new GlowBackgroundDrawable(0x7f00d37d, selectedBackgroundColor, tr, glowOffset, glowR, 0xff00d37d);
                break;
            default:
                background = new GlowBackgroundDrawable(0x66b2b2b2, selectedBackgroundColor, tr, glowOffset, borderWidth, 0xffe3e3e3);
                break;
        }
        int[][] states;
        int[] colors;
        states = new int[][]{new int[]{android.R.attr.state_focused}};
        colors = new int[]{0xffffffff};
        // Attaches a one-entry color state list keyed on the focused state.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        background.setColorStateList(colorStateList);
        return background;
    }
}
