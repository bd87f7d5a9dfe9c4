/*
 * Binds search-suggestion rows whose data may be a Book, BookItem, BookGroup, StringItem or
 * BookClub, setting the author, add button and arrow visibility and choosing a cover source for
 * each type. Book covers prefer a cached cover file, then a local book image, then the network
 * URL, with defaults chosen by book type as the fallback; groups get a composed cover from
 * BookCoverCompositeTask. When an async load completes, it checks that the holder still shows the
 * same book or group before showing the bitmap. The shown bitmap is kept in coverBitmap so it can
 * be recycled when replaced or on recycleItem, and the add button forwards clicks to the item and
 * reflects its ToggleState selection.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookGroup;
import com.pelverix.model.SpecialEmptyView;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookCoverCompositeTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;

import java.io.File;

import api.ApiClient;

public class SpecialSearchSuggestionHolder extends BaseItemViewHolder {

    private ImageView coverView;

    private TextView titleView,authorView;

    private ImageView addButton;

    private View dividerView;

    /**
     * The bitmap coverView currently shows from an async load; this holder recycles it when it is
     * replaced, when a load fails, or on recycleItem.
     */
    private Bitmap coverBitmap;

    private View arrowView;

    /**
     * Book ID marking a placeholder entry, which gets the add-book drawable instead of a default
     * chosen by type.
     */
    private static final String DEFAULT_ID="DEFAULT";

    public SpecialSearchSuggestionHolder(View mainView, Context context) {
        super(mainView, context);
    }

    @Override
    protected void initViews(View mainView) {
        coverView = findView(R.id.item_special_search_lenovo_book_icon);
        titleView = findView(R.id.item_special_search_lenovo_title);
        arrowView = findView(R.id.item_special_search_lenovo_book_arrow);
        authorView=findView(R.id.item_special_search_lenovo_book_author);
        addButton = findView(R.id.item_special_search_lenovo_book_add);
        dividerView = findView(R.id.item_special_search_divider);
    }

    @Override
    protected void bindItem() {
        Object tempModel = getHolderItem().getData();
        if (tempModel instanceof Book) {
            arrowView.setVisibility(View.GONE);
            authorView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);

            Book book = (Book) tempModel;
            titleView.setText(book.getBookTitle());
            authorView.setText(book.getBookAuthor());
            loadCover();
        } else if (tempModel instanceof BookItem) {
            arrowView.setVisibility(View.GONE);
            authorView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);

            BookItem bookItem = (BookItem) tempModel;
            titleView.setText(bookItem.getTitle());
            authorView.setText(bookItem.getAuthor());
            loadCover();
        } else if(tempModel instanceof  BookGroup){
            arrowView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);

            BookGroup bookGroup = (BookGroup)tempModel;
            titleView.setText(bookGroup.getGroupName());

            loadCover();
        }else if(tempModel instanceof StringItem){
            StringItem strItem = (StringItem)tempModel;
            titleView.setText(strItem.getStr());
        }else if(tempModel instanceof BookClub){
            authorView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);

            BookClub bookClub = (BookClub) tempModel;
            titleView.setText(bookClub.getBookTitle());

            loadCover();
        }
        // The divider is optional in the layout and shows only for SpecialEmptyView data.
        if(dividerView!=null){
            if(tempModel instanceof SpecialEmptyView){
                dividerView.setVisibility(View.VISIBLE);
            }else{
                dividerView.setVisibility(View.GONE);
            }
        }
        // Must run after the visibility changes above, because it only wires the button when the
        // button is visible.
        bindAddButton();
    }

    private void bindAddButton() {
        // A hidden button keeps whatever listener and images it already had; only a visible one is
        // wired and styled.
        if ((addButton != null) && (addButton.getVisibility() == View.VISIBLE)) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is not handled here; it is dispatched to the item with this
                    // holder's current index.
                    getHolderItem().dispatchClick(v, getItemIndex());
                }
            });
            // With a null state, the button keeps its current background and icon.
            Object data2 = getHolderItem().getState();
            if (data2 != null) {
                ToggleState state = (ToggleState) data2;
                if (state.getSelected()) {
                    addButton.setBackgroundResource(R.drawable.sh_new_special_added_btn);
                    addButton.setImageResource(R.drawable.ic_special_added);
                } else {
                    addButton.setBackgroundResource(R.drawable.sh_new_special_btn);
                    addButton.setImageResource(R.drawable.ic_add_cross);
                }
            }
        }
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        // Refresh only restyles the add button, for example after a selection change; the title
        // and cover are not rebound.
        bindAddButton();
    }

    @Override
    protected void recycleItem() {
        // recycleBitmap skips bitmaps that are already recycled, so recycling coverBitmap again
        // later does no harm.
        recycleBitmap(coverBitmap);
    }

    private void loadCover() {
        if (getHolderItem().getData() instanceof Book) {
            Book book = (Book) getHolderItem().getData();
            // Order of sources: an existing non-empty cover file wins; otherwise a local book
            // image is loaded with the cover path as save path; otherwise local non-download books
            // get a type default and the rest load their generic URL.
            String bookCoverPath = PathUtil.getBookCoverPath(book);
            File bookCoverPathF = new File(bookCoverPath);
            if (!bookCoverPathF.exists() || (bookCoverPathF.length() <= 0)) {
                String bookImgPath = PathUtil.getBookImagePath(book);
                File bookImgFile = new File(bookImgPath);
                if (bookImgFile.exists() && (bookImgFile.length() > 0)) {
                    loadCoverImage(book.getBookID(), "file:" + bookImgFile.getAbsolutePath(), bookCoverPath);
                    return;
                }
                // All three type branches call loadDefaultCover, which itself picks the drawable
                // by type.
                if (!book.isDownloadBook() && (book.getBookType() != Book.BookType.ONLINE)) {
                    if ((book.getBookType() == Book.BookType.TXT) || (book.getBookType() == Book.BookType.PDF)) {
                        loadDefaultCover(book);
                    } else if (book.getBookType() == Book.BookType.EPUB) {
                        loadDefaultCover(book);
                    } else {
                        loadDefaultCover(book);
                    }
                } else {
                    String bookCoverImageUrl = book.getGenericBookCoverURL();
                    if (StringUtil.isNotEmpty(bookCoverImageUrl)) {
                        loadCoverImage(book.getBookID(), bookCoverImageUrl, bookCoverPath);
                    } else {
                        coverView.setImageResource(R.drawable.ic_book_default);
                    }
                }
            } else {
                // The cover file already exists, so the task gets an empty URL and the cover path
                // as its save path.
                loadCoverImage(book.getBookID(), "", bookCoverPath);
            }
        } else if ((getHolderItem().getData() instanceof BookItem)) {
            BookItem item = (BookItem) getHolderItem().getData();
            String strUrl = item.getImg();
            if (StringUtil.isEmpty(strUrl))
                coverView.setImageResource(R.drawable.ic_book_default);
            else {
                try {
                    // Item images go through appendUrlForCDN; an exception there or in the loader
                    // falls back to the default cover.
                    ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(strUrl), item, coverView);
                } catch (Exception e) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
            }
        }else if ((getHolderItem().getData() instanceof BookGroup)){
            // The folder drawable shows while the composite cover is built; an exception while
            // starting the task is only printed.
            coverView.setImageResource(R.drawable.bookfolder);
            BookGroup bg = (BookGroup) getHolderItem().getData();
            try {
                loadGroupCover(bg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if((getHolderItem().getData() instanceof BookClub)){
            BookClub bookClub = (BookClub) getHolderItem().getData();
            String strUrl = bookClub.getBookCoverURL();
            if (StringUtil.isEmpty(strUrl)) {
                coverView.setImageResource(R.drawable.ic_book_default);
            } else {
                try {
                    String tempUrl = ApiClient.appendUrlForCDN(strUrl);
                    ImageLoaderUtil.displayDefaultImage(tempUrl,tempUrl,coverView,R.drawable.ic_book_default);
                } catch (Exception e) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
            }

        }
    }

    /**
     * Starts an ImageLoadTask tagged with uuid; on completion the result is shown only if the
     * holder's current data still matches that uuid, otherwise it is recycled so a reused row does
     * not show another item's cover.
     */
    private void loadCoverImage(final String uuid, final String url, final String savePath) {
        ImageLoadTask task = new ImageLoadTask(getViewContext(), url, savePath) {
            @Override
            protected void onSuccess(Bitmap result) throws Exception {
                Object tempData = getHolderItem().getData();
                if (tempData instanceof Book) {
                    Book book = (Book) tempData;
                    // Example: a row bound to book A and then reused for book B receives A's
                    // result; A's ID differs from B's, so the bitmap is recycled and dropped.
                    if (!getUuid().equalsIgnoreCase(book.getBookID())) {
                        recycleBitmap(result);
                        return;
                    }
                }
                // For AdvertLocationItem data, the uuid is compared with the cover URL instead of
                // a book ID.
                if (tempData instanceof AdvertLocationItem) {
                    AdvertLocationItem type = (AdvertLocationItem) tempData;
                    if (!getUuid().equalsIgnoreCase(type.getCoverUrl())) {
                        recycleBitmap(result);
                        return;
                    }
                }
                // Group rows show the folder drawable instead of the loaded bitmap, and that
                // bitmap is not kept in coverBitmap.
                if (tempData instanceof BookGroup){
                    coverView.setImageResource(R.drawable.bookfolder);
                }
                else {
                    coverView.setImageBitmap(result);
                    // The old bitmap is recycled only after the view has switched to the new one,
                    // so the view never draws a recycled bitmap.
                    if (coverBitmap != null)
                        recycleBitmap(coverBitmap);
                    coverBitmap = result;
                }

            }

            @Override
            protected void onException(Exception error) throws RuntimeException {
                error.printStackTrace();
                LogUtil.e(SpecialSearchSuggestionHolder.this.tag,"this.url=" + getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", error);
                // The view drops its bitmap before it is recycled; a Book then gets its type
                // default, and any other data gets the folder drawable.
                if (coverBitmap != null) {
                    coverView.setImageBitmap(null);
                    recycleBitmap(coverBitmap);
                }
                if ((getHolderItem().getData() instanceof Book))
                {
                    Book book=(Book)getHolderItem().getData();
                    loadDefaultCover(book);
                }
                else {
                    coverView.setImageResource(R.drawable.bookfolder);
                }
            }
        };
        task.setUuid(uuid);
        task.execute();
    }


    /**
     * Null and already recycled bitmaps are ignored, so calling this twice on the same bitmap has
     * no effect.
     */
    private void recycleBitmap(Bitmap coverBitmap2) {
        if ((coverBitmap2 != null) && !coverBitmap2.isRecycled()) {
            coverBitmap2.recycle();
        }
    }

    private void loadGroupCover(BookGroup bookGroup) {
        if (bookGroup == null) {
            return;
        }
        // Builds a group cover 45dp in size; onSuccess hands the bitmap to applyGroupBitmap, which
        // runs the base onSuccess before checking that the group still matches.
        new BookCoverCompositeTask(getViewContext(), bookGroup.getGroupId(), ScreenUtil.dip2px(getViewContext(), 45)) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                Bitmap bitmap = (Bitmap) object;
                applyGroupBitmap(bitmap);

            }

            @Override
            protected boolean isOpened() {
                return false;
            }

            // shows the composed cover only if this holder still displays the same group
            protected void applyGroupBitmap(Bitmap result) throws Exception {
                super.onSuccess(result);
                boolean flag = false;
                Object tempData = getHolderItem().getData();
                if ((tempData instanceof BookGroup)) {
                    // Example: a holder reused from group 5 to group 7 receives group 5's bitmap;
                    // the IDs differ, so the bitmap is recycled and the folder drawable is shown.
                    if (((BookGroup) tempData).getGroupId() == getGroupId()) {
                        flag = true;
                        coverView.setImageBitmap(result);
                        if (coverBitmap != null) {
                            recycleBitmap(coverBitmap);
                        }
                        coverBitmap = result;
                    }
                }
                // When the holder moved on, the composed bitmap is released and a folder
                // placeholder is shown for group data.
                if (!flag) {
                    recycleBitmap(result);
                    if ((tempData instanceof BookGroup)) {
                        coverView.setImageResource(R.drawable.bookfolder);
                    }
                }
            }
        }
                .execute();
    }

    /**
     * The DEFAULT ID check comes first, so a placeholder entry gets the add-book image whatever
     * its type; PDF and PDFV2 share one drawable, and any other type falls back to the folder
     * image.
     */
    private void loadDefaultCover(Book book){
        //默认图和书架图标一样
        if(DEFAULT_ID.equals(book.getBookID())){
            coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        }else if (book.getBookType() == Book.BookType.TXT)
            coverView.setImageResource(R.drawable.cover_default_txt);
        else  if(book.getBookType() == Book.BookType.EPUB)
            coverView.setImageResource(R.drawable.cover_default_epub);
        else  if(book.getBookType() == Book.BookType.PDF)
            coverView.setImageResource(R.drawable.cover_default_pdf);
        else if (book.getBookType() == Book.BookType.PDFV2)
            coverView.setImageResource(R.drawable.cover_default_pdf);
        else if (book.getBookType()==Book.BookType.ONLINE)
            coverView.setImageResource(R.drawable.ic_book_default);
        else
            coverView.setImageResource(R.drawable.bookfolder);
    }
}
