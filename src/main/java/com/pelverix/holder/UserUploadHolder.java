/*
 * Shows an uploaded or local book row whose payload is either a Book or a BookItem, with controls
 * driven by a ListDisplayConfig state. bindBookInfo writes the title and author, then uses the
 * state's enabled flag and style bits to show the check box, progress bar and error tip, or
 * fileMaxMsgView instead. loadCover picks a cover according to the coverMode given to the
 * constructor. onBindItem does both steps, while onRefreshView redoes only the text and controls,
 * so a refresh keeps the cover.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

public class UserUploadHolder extends BaseViewHolder<AdapterEntity, ListDisplayConfig> {

    ImageView coverView;
    TextView titleView;
    TextView authorView;
    ImageView checkImage;
    ProgressBar progressBar;
    TextView errTipsView;
    TextView fileMaxMsgView;
    TextView dividerView;
    private final String tag = UserUploadHolder.class.getSimpleName();

    /**
     * A coverMode of 0 loads the remote cover behind the default placeholder. Any other value
     * picks a bundled cover by type for a Book, or by title extension for a BookItem, and falls
     * back to the remote image otherwise.
     */
    private int coverMode=0;

    public UserUploadHolder(View itemView, Context context,int coverMode) {
        super(itemView, context);
        this.coverMode=coverMode;
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) find(R.id.item_user_upload_list_iv);
        titleView = (TextView) find(R.id.item_user_upload_list_title);
        authorView = (TextView) find(R.id.item_user_upload_list_author);
        checkImage = (ImageView) find(R.id.item_user_upload_list_check_img);
        progressBar = (ProgressBar) find(R.id.item_user_upload_list_progressBar);
        errTipsView = (TextView) find(R.id.item_user_upload_list_err_tips);
        fileMaxMsgView= (TextView) find(R.id.item_user_upload_list_file_max_msg);
        dividerView= (TextView) find(R.id.item_user_upload_list_divider);

    }

    @Override
    protected void onBindItem() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindBookInfo();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView = null;
        titleView = null;
    }

    private void bindBookInfo() {

        // A state that is not visible paints the divider white instead of hiding it.
        if(!getItem().getState().isVisible()){
            dividerView.setBackgroundColor(Color.WHITE);
        }

        AdapterEntity node = getItem().getData();
        String _title = "";
        String _author = "";
        // Any payload that is not a Book is cast to BookItem, so only these two types can be
        // bound.
        if (node instanceof Book) {
            Book book = (Book) node;
            _title = book.getBookTitle();
            // A blank author is replaced by a fixed anonymous label under the same prefix, so the
            // author line is never empty; the BookItem branch below does the same.
            if (book.getBookAuthor() != null
                    && book.getBookAuthor().trim().length() > 0) {
                _author = "作者:" + book.getBookAuthor();
            } else {
                _author = "作者:匿名";
            }

        } else {
            BookItem book = (BookItem) node;
            _title = book.getTitle();
            if (book.getAuthor() != null
                    && book.getAuthor().trim().length() > 0) {
                _author = "作者:" + book.getAuthor();
            } else {
                _author = "作者:匿名";
            }
        }
        // The last dot and everything after it are cut from the title; for example, "notes.v2.pdf"
        // becomes "notes.v2". A title without a dot is kept whole.
        if (StringUtil.isNotEmpty(_title) && _title.contains(".")) {
            _title = _title.substring(0, _title.lastIndexOf("."));
        }
        titleView.setText(_title);
        authorView.setText(_author);


        // The state is cast to ListDisplayConfig, which matches the holder's second type
        // parameter.
        ListDisplayConfig state = (ListDisplayConfig) getItem().getState();

        // A disabled item shows only fileMaxMsgView and hides all three controls.
        if (!state.isEnabled()) {
            progressBar.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            errTipsView.setVisibility(View.GONE);
            fileMaxMsgView.setVisibility(View.VISIBLE);
        } else {
            // The three controls are made visible first, and then each style bit decides again.
            // For example, a style with the MODE_SHORT and MODE_LONG bits shows the check box and
            // error tip but hides the progress bar.
            fileMaxMsgView.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errTipsView.setVisibility(View.VISIBLE);

            // The test requires every bit of the mask to be set, so a mask that spans several bits
            // still matches only when all of them are present.
            if ((state.getStyle() & ListDisplayConfig.MODE_SHORT) == ListDisplayConfig.MODE_SHORT) {
                checkImage.setVisibility(View.VISIBLE);
            } else {
                checkImage.setVisibility(View.GONE);
            }

            if ((state.getStyle() & ListDisplayConfig.MODE_MEDIUM) == ListDisplayConfig.MODE_MEDIUM) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            if ((state.getStyle() & ListDisplayConfig.MODE_LONG) == ListDisplayConfig.MODE_LONG) {
                errTipsView.setVisibility(View.VISIBLE);
            } else {
                errTipsView.setVisibility(View.GONE);
            }

            // The selection flag picks the checked or unchecked icon, even when the check box
            // itself is hidden by the style.
            if (getItem().getState().isSelected()) {
                checkImage.setImageResource(R.drawable.cb_checked);
            } else {
                checkImage.setImageResource(R.drawable.cb_normal);
            }

            // The state's mode value is used directly as the progress amount.
            int p = state.getMode();
            progressBar.setProgress(p);
        }
    }

    private void loadCover() {
        AdapterEntity node = getItem().getData();
        if (node instanceof Book) {
            Book book = (Book) node;
            if(coverMode==0) {
                // The default cover is set first, so a blank cover URL leaves it visible. If
                // building the URL throws, null is passed to the loader.
                coverView.setImageResource(R.drawable.ic_book_default);
                if (book.getBookCoverURL() == null
                        || book.getBookCoverURL().trim().length() == 0)
                    return;
                String url = null;
                try {
                    url = book.getGenericBookCoverURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoaderUtil.displayBookImage(url, book, coverView);
            }
            else {
                // PDF and PDFV2 share one bundled cover, and UNKNOW uses the generic default. Any
                // other type tries the remote cover, and failures are printed.
                Book.BookType bookType=book.getBookType();
                if(bookType== Book.BookType.PDF||bookType== Book.BookType.PDFV2){
                    coverView.setImageResource(R.drawable.cover_default_pdf);
                }
                else if(bookType== Book.BookType.EPUB){
                    coverView.setImageResource(R.drawable.cover_default_epub);
                }
                else if(bookType== Book.BookType.TXT){
                    coverView.setImageResource(R.drawable.cover_default_txt);
                }
                else if(bookType== Book.BookType.UNKNOW){
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
                else {
                    String url = null;
                    try {
                        url = book.getGenericBookCoverURL();
                        ImageLoaderUtil.displayBookImage(url, book, coverView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            BookItem book = (BookItem) node;
            if(coverMode==0) {
                coverView.setImageResource(R.drawable.ic_book_default);
                String url=book.getImg();
                // An image path not starting with "http" goes through ApiClient.appendUrlForCDN,
                // while a full URL is used as given.
                if(!url.startsWith("http")){
                    url=ApiClient.appendUrlForCDN(url);
                }
                ImageLoaderUtil.displayBookItemImage(url, book, coverView);
            }
            else{
               // The title is lowercased so that extensions match regardless of case; for example,
               // "Guide.PDF" picks the PDF cover.
               String titleStr= book.getTitle().toLowerCase();
                if(titleStr.endsWith(".pdf")|| titleStr.endsWith(".pdfv2")){
                    coverView.setImageResource(R.drawable.cover_default_pdf);
                }
                else if(titleStr.endsWith(".epub")){
                    coverView.setImageResource(R.drawable.cover_default_epub);
                }
                else if(titleStr.endsWith(".txt")){
                    coverView.setImageResource(R.drawable.cover_default_txt);
                }
                else{
                    // For other extensions the default is set first and then the raw image path is
                    // loaded, without the CDN step used when coverMode is 0.
                    coverView.setImageResource(R.drawable.ic_book_default);
                    try {
                        ImageLoaderUtil.displayBookItemImage(book.getImg(), book, coverView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }


        }


    }

}
