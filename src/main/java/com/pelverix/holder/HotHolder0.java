/*
 * Shows up to three books in columns. setData wires a click listener per cover, bindText fills
 * titles and two optional detail rows, and bindImage loads covers. hotModel, set through
 * setHotModel, supplies the click callback, the statistics object and the show-or-hide flag for
 * the detail rows. Books past the third are ignored, and columns without a book are left
 * untouched.
 */
package com.pelverix.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotStat;
import com.pelverix.util.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 分成三列的显示
 */
public class HotHolder0 extends HotHolderBase<List<Book>> {



    ImageView iv1, iv2, iv3;

    TextView tv1, tv2, tv3,rowa,rowb,rowc,row1,row2,row3;

    /**
     * Passed as the hobby id into every BookClickListener.
     */
    private int CUR_HOBBY_ID;

    private int cur_free_tag_id;

    public HotHolder0(int CUR_HOBBY_ID, int cur_free_tag_id) {
        super();
        this.CUR_HOBBY_ID = CUR_HOBBY_ID;
        this.cur_free_tag_id = cur_free_tag_id;
    }

    @Override
    public void initView(View contentView) {
        iv1 = (ImageView) contentView.findViewById(R.id.item_hot_0_iv_1);
        iv2 = (ImageView) contentView.findViewById(R.id.item_hot_0_iv_2);
        iv3 = (ImageView) contentView.findViewById(R.id.item_hot_0_iv_3);
        tv1 = (TextView) contentView.findViewById(R.id.item_hot_0_title_1);
        tv2 = (TextView) contentView.findViewById(R.id.item_hot_0_title_2);
        tv3 = (TextView) contentView.findViewById(R.id.item_hot_0_title_3);
        rowa=(TextView)contentView.findViewById(R.id.item_hot_0_row_a);
        rowb=(TextView)contentView.findViewById(R.id.item_hot_0_row_b);
        rowc=(TextView)contentView.findViewById(R.id.item_hot_0_row_c);
        row1=(TextView)contentView.findViewById(R.id.item_hot_0_row_1);
        row2=(TextView)contentView.findViewById(R.id.item_hot_0_row_2);
        row3=(TextView)contentView.findViewById(R.id.item_hot_0_row_3);

    }

    @Override
    public void setData(List<Book> data) {
        super.setData(data);

        /**
         * 初始化内容项点击监听
         */
        HotStat hotStat = null;
        // Without a model the statistics object stays null.
        if (hotModel != null) {
            hotStat = hotModel.getStat();
        }
        List<Book> books = getData();
        ImageView[] ivArray = {iv1, iv2, iv3};
        if (books != null && books.size() > 0) {
            for (int i = 0; i < ivArray.length; i++) {
                // Stops at whichever runs out first, the books or the three covers.
                if (i >= books.size())
                    break;
                ImageView iv = ivArray[i];
                Book book = books.get(i);
                // Each click carries the statistics, the book, the hobby id, the model's click
                // callback and this holder's position.
                iv.setOnClickListener(new BookClickListener(hotStat, book, CUR_HOBBY_ID, hotModel.getCcb(), getPosition()));
            }
        }

    }

    @Override
    public void setHotModel(HotModel hotModel) {
        this.hotModel = hotModel;
    }

    @Override
    public void bindText() {
        List<Book> books = getData();
        TextView[] tvArray = {tv1, tv2, tv3};
        TextView[] rowArray={rowa,rowb,rowc};
        TextView[] rowArray2={row1,row2,row3};
        // The rows are hidden only when the model holds the string "0" for this key; any other
        // value, null included, shows them.
        boolean shouldHide = "0".equals(hotModel.get("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK"));
        if (books != null && books.size() > 0) {
            for (int i = 0; i < tvArray.length; i++) {
                if (i >= books.size())
                    break;
                Book book = books.get(i);
                TextView tv = tvArray[i];
                tv.setText(book.getBookTitle());
                TextView itemRow1Tv = rowArray[i];
                TextView itemRow2Tv=rowArray2[i];
                if(shouldHide){
                    itemRow1Tv.setVisibility(View.GONE);
                    itemRow2Tv.setVisibility(View.GONE);
                }else {
                    String tempRow1 = book.getTempRow1();
                    // Row 1 shows only when it has non-empty text; otherwise it is set to GONE.
                    bindRowText(itemRow1Tv, book.getTempRow1());
                    if (StringUtil.isNotEmpty(tempRow1)) {
                        // Tag 6 always clears the strike-through, while other tags always set it.
                        if (book.getBookTag() == 6) {
                            // ANDs with the complement of the flag, so only the strike-through bit
                            // changes and the other paint flags are kept.
                            itemRow1Tv.getPaint().setFlags(
                                    itemRow1Tv.getPaint().getFlags()
                                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            // ORs the flag in, keeping the paint's other flags.
                            itemRow1Tv.getPaint().setFlags(
                                    itemRow1Tv.getPaint().getFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                    bindRowText(itemRow2Tv,book.getTempRow2());
                }

            }
        }
    }

    /**
     * Shows the text and makes the view visible, or hides the view when the text is null or empty.
     */
    private void bindRowText(TextView itemRow1Tv, String content) {
        if (StringUtil.isNotEmpty(content)) {
            itemRow1Tv.setText(content);
            itemRow1Tv.setVisibility(View.VISIBLE);
        } else {
            itemRow1Tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindImage() {
        List<Book> books = getData();
        ImageView[] ivArray = {iv1, iv2, iv3};
        if (books != null && books.size() > 0) {
            for (int i = 0; i < ivArray.length; i++) {
                if (i >= books.size())
                    break;
                Book book = books.get(i);
                ImageView bimage = ivArray[i];
                bimage.setImageResource(R.drawable.ic_book_default);
                // An empty cover URL leaves that cover with only the default image.
                if (book.getBookCoverURL() == null || book.getBookCoverURL().trim().length() == 0)
                    continue;
                String imageUrl = null;
                // If building the generic URL throws, the error is printed and null is passed on
                // to the loader.
                try {
                    imageUrl = book.getGenericBookCoverURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoaderUtil.displayBookImage(imageUrl, book, bimage);
            }
        }
    }

    /**
     * Keeps the click callback through a weak reference, so the listener does not keep it alive.
     * Once it is collected, clicks do nothing.
     */
    public static class BookClickListener implements View.OnClickListener {

        private HotStat stat;

        private Book book;
        private final int hobbyId;
        WeakReference<HotModel.ClickCallBack> callback;
        int position;

        public BookClickListener(HotStat stat, Book book, int hobbyId, HotModel.ClickCallBack callback, int position) {
            super();
            this.stat = stat;
            this.book = book;
            this.hobbyId = hobbyId;
            this.callback = new WeakReference<>(callback);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (callback.get() != null) {
                try {
                    // Any exception from the callback is printed and swallowed.
                    callback.get().callback(this.book, position, hobbyId, stat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
