/*
 * Binds a bookshelf grid cell whose data is a Book, a BookGroup or an AdvertLocationItem. bindItem
 * runs bindShelfState for the title, update badge, coupon tag, edit mark and check mark, then
 * loadCover for the image. refreshItem repeats only the first step, and each step catches and
 * prints its own exceptions so that one failure does not stop the other. A book cover comes from a
 * saved cover file, then a saved small image, then the network URL, then a per-type default
 * drawable, while a group gets a composite cover from BookCoverCompositeTask. The holder owns
 * coverBitmap, and each async callback recycles any result that no longer matches the bound item.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.task.BookCoverCompositeTask;
import com.pelverix.task.PromotionTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;

import java.io.File;

/**
 * 书架视图持有者
 */
public class BookShelfViewHolder extends BaseItemHolder {

    /**
     * One dip converted to pixels, computed by the first constructor that finds it still zero and
     * then shared by all instances.
     */
    private static int onePx = 0;

    ImageView coverView;
    ImageView checkView;
    ShelfTextView titleAndAuthorView;
    View updateFlagLayout;
    TextView updateFlagCountView;
    ImageView lastReadTagView;
    View editBgFlagView;
    View identificationView;
    TextView couponTagView;
    View tingFlagView;
    /**
     * Book ID of the placeholder entry: it gets the add-book drawable as its cover and no check
     * mark, title or edit background.
     */
    private static final String DEFAULT_BOOK_ID="DEFAULT";

    Bitmap coverBitmap;

    private final String tag = BookShelfViewHolder.class.getSimpleName();

    /**
     * Target width passed to every image load task and composite-cover task this holder starts.
     */
    private final int imageWidth;

    public BookShelfViewHolder(View itemView, Context context,int imageWidth) {
        super(itemView, context);
        this.imageWidth=imageWidth;
        if (onePx==0){
            onePx= ScreenUtil.dip2px(context,1);
        }
    }

    @Override
    public void onUnbind() {

    }

    @Override
    protected void bindViews(View itemView) {
        coverView = (ImageView)findView(R.id.item_book_shelf_iv);
        checkView = (ImageView)findView(R.id.item_book_shelf_checked);
        titleAndAuthorView = (ShelfTextView) findView(R.id.item_book_shelf_title_and_author);
        updateFlagLayout = findView(R.id.item_book_shelf_update_flag_layout);
        updateFlagCountView = (TextView) findView(R.id.item_book_shelf_update_flag_count);
        lastReadTagView = (ImageView) findView(R.id.item_book_shelf_last_read_tag_tv);
        editBgFlagView=findView(R.id.item_book_shelf_edit_bg_flag_tv);
        identificationView=findView(R.id.item_book_shelf_iv_identification);
        couponTagView = (TextView) findView(R.id.item_book_shelf_coupon_tag_tv);
        tingFlagView=findView(R.id.item_book_shelf_flag_ting_tv);
    }

    @Override
    protected void bindItem() {
        if(getItem()!=null){
            try {
                bindShelfState();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                loadCover();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void recycleCover() {
        try {
            coverView.setImageBitmap(null);
            recycleBitmap(coverBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshItem() {
        if (getItem() != null) {
            try {
                bindShelfState();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void resetViews() {

    }
    private void bindShelfState(){
        // Last-read tag, cover and update badge are reset first so a reused cell does not keep the
        // previous item's state; the later steps only turn them back on when they apply.
        lastReadTagView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        updateFlagLayout.setVisibility(View.GONE);
        if (getItem().getData() instanceof Book) {
            bindCheckState();
            Book book = (Book) getItemData();
            if (BookShelfFragment.hasUpdate(book)) {
                BookUpdateFlag updateFlag = BookShelfFragment
                        .getUpdateFlag(book.getBookID());
                if (updateFlag != null) {
                    UpdateExtraInfo extraInfo = UpdateExtraInfoDao
                            .getByBookId(book.getBookID());
                    if (extraInfo != null) {
                        // The badge count is the latest chapter count minus the stored chapter
                        // count. For example, 110 - 108 shows "2" and 120 - 15 = 105 shows "..."
                        // because it is 100 or more; zero or less leaves the badge hidden. Both
                        // the update flag and the stored extra info must exist.
                        int newUpdateCount = updateFlag.getLastChapterCount()
                                - extraInfo.getChapterCount();
                        if (newUpdateCount > 0) {
                            String updateCount = String.valueOf(newUpdateCount);
                            if (newUpdateCount>=100){
                                updateCount="...";
                            }
                            updateFlagCountView.setText(updateCount);
                            updateFlagLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                updateFlagLayout.setVisibility(View.GONE);
            }

            // The extensions .epub, .txt and .pdf are stripped wherever they occur, so "a.txt.pdf"
            // becomes "a".
            String title = ("")
                    + book.getBookTitle();
            title=title.replace(".epub","")
                    .replace(".txt","")
                    .replace(".pdf","");
            // A non-empty discount label shows the coupon tag and passes 24dp in pixels to
            // setPaddingOfFirst; otherwise the padding is reset to 0 so a reused cell loses the
            // offset.
            String couponTag=PromotionTask.getDiscountLabel(book.getBookID());
            if (StringUtil.isNotEmpty(couponTag)){
                couponTagView.setText(couponTag);
                int paddingTop=ScreenUtil.dip2px(getMyContext(),24);
                titleAndAuthorView.setPaddingOfFirst(paddingTop);
                couponTagView.setVisibility(View.VISIBLE);
            }else{
                titleAndAuthorView.setPaddingOfFirst(0);
                couponTagView.setVisibility(View.GONE);
            }
            titleAndAuthorView.setText(title);
            // The placeholder returns early, which skips the title-restoring step at the end, so
            // its title stays hidden.
            if(DEFAULT_BOOK_ID.equals(book.getBookID())){

                checkView.setVisibility(View.GONE);
                titleAndAuthorView.setVisibility(View.GONE);
                editBgFlagView.setVisibility(View.GONE);
                return;
            }else if(book.isMp3Book()){
                // tingFlagView is shown only for books where isMp3Book is true, and its visibility
                // is changed only when it differs from the target.
                if(tingFlagView.getVisibility()!=View.VISIBLE){
                    tingFlagView.setVisibility(View.VISIBLE);
                }
            }else {
                if(tingFlagView.getVisibility()!=View.GONE){
                    tingFlagView.setVisibility(View.GONE);
                }
            }
        } else if (getItem().getData() instanceof BookGroup) {
            // A group never shows a coupon tag or tingFlagView, and its title is the group name.
            couponTagView.setVisibility(View.GONE);
            BookGroup bookGroup = (BookGroup) getItemData();
            bindCheckState();
            titleAndAuthorView.setText(bookGroup.getGroupName());
            if(tingFlagView.getVisibility()!=View.GONE){
                tingFlagView.setVisibility(View.GONE);
            }
        }
        // This makes the title visible again for books and groups, because an earlier bind of the
        // placeholder may have hidden it.
        if (titleAndAuthorView.getVisibility()!=View.VISIBLE){
            titleAndAuthorView.setVisibility(View.VISIBLE);
        }
    }

    private void bindCheckState() {
        // A null state hides the check mark and edit background and leaves the check image
        // unchanged.
        ShelfItemState itemState = (ShelfItemState) getItem().getState();
        if (itemState == null) {
            checkView.setVisibility(View.GONE);
            editBgFlagView.setVisibility(View.GONE);
        } else {
            // In edit mode the check mark and edit background appear and the last-read tag is
            // hidden.
            if (itemState.isEditing()) {
                if (checkView.getVisibility() != View.VISIBLE)
                    checkView.setVisibility(View.VISIBLE);
                lastReadTagView.setVisibility(View.GONE);
                editBgFlagView.setVisibility(View.VISIBLE);
            } else {
                editBgFlagView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
                Object data = getItem().getData();
                if (data instanceof Book) {
                    Book book = (Book) data;
                    String currentBookId = book.getBookID();
                    String lastReadBookId = AppPreferences.getLastReadBookId();
                    // Outside edit mode, the tag is considered only when this book is not the
                    // recorded last-read book or none is recorded. For source "7" the tag is shown
                    // when no read record exists; for other sources it is hidden. For the
                    // last-read book itself, the tag keeps the hidden state set in bindShelfState.
                    if (!StringUtil.isNotEmpty(lastReadBookId)
                            || !lastReadBookId.equalsIgnoreCase(currentBookId)) {
                        if ("7".equals(book.getFromSource())){
                            ReadRecord record=ReadRecordLoadTask.getReadRecord(book.getBookID());
                            if (record==null) {
                                lastReadTagView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            lastReadTagView.setVisibility(View.GONE);
                        }

                    }
                }else {
                    lastReadTagView.setVisibility(View.GONE);
                }
            }
            // The check image follows the checked flag even while the mark itself is hidden.
            if (itemState.isChecked()) {
                checkView.setImageResource(R.drawable.cb_book_shlef_checked);
            } else {
                checkView.setImageResource(R.drawable.cb_book_shlef_normal);
            }
        }
    }
    private void loadCover() {

        if (getItem().getData() instanceof Book) {
            Book book = (Book) getItemData();
            if(DEFAULT_BOOK_ID.equals(book.getBookID())){
                coverView.setBackgroundResource(0);
                coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
                return;
            }
            String bookCoverPath = PathUtil.getBookCoverPath(book);
            // A file of length 0 counts as missing here, just as one that does not exist.
            File f = new File(bookCoverPath);
            if (f.exists() && f.length() > 0) {
                // The URL is empty because the full cover already exists at the path given to the
                // task.
                loadCoverImage(book.getBookID(), "", bookCoverPath);
            } else {// 本地如果没有封面图

                String imagePath = PathUtil.getBookImagePath(book);// 封面图小图片
                File imageFile = new File(imagePath);

                if (imageFile.exists() && imageFile.length() > 0) {
                    String path = "file:" + imageFile.getAbsolutePath();
                    // The small image is passed as a file: URL, and bookCoverPath is given as the
                    // task's save path.
                    loadCoverImage(book.getBookID(), path, bookCoverPath);
                } else {

                    // Downloaded or online books fall back to the generic network cover, or to the
                    // default book drawable when that URL is empty.
                    if (book.isDownloadBook()
                            || book.getBookType() == BookType.ONLINE) {// 从网上下载的书籍
                        // 本地如果没有封面小图片，那么直接从网络上抓取图片
                        String url = book.getGenericBookCoverURL();
                        if (StringUtil.isNotEmpty(url)) {
                            loadCoverImage(book.getBookID(), url, bookCoverPath);
                        } else {
                            coverView.setImageResource(R.drawable.ic_book_default);
                        }
                        return;

                    } else if (book.getBookType() == BookType.TXT
                            || book.getBookType() == BookType.PDF
                            || book.getBookType() == BookType.EBK2
                            || book.getBookType() == BookType.UMD) {
                        // Every remaining book type ends in setDefaultCover, which picks the
                        // drawable from the type.
                        setDefaultCover(book);
                    } else if (book.getBookType() == Book.BookType.EPUB) {
                        setDefaultCover(book);
                    } else {
                        setDefaultCover(book);
                    }
                }
            }
        } else if (getItem().getData() instanceof BookGroup) {
            // The folder drawable is shown at once while the composite cover is built.
            coverView.setBackgroundResource(0);
            coverView.setImageResource(R.drawable.bookfolder);
            BookGroup bookGroup = (BookGroup) getItemData();
            try {
                loadGroupCover(bookGroup);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (getItem().getData() instanceof AdvertLocationItem) {
            AdvertLocationItem advertLocationItem=(AdvertLocationItem)getItemData();
            // A positive resource ID uses a bundled drawable. Otherwise the image is loaded from
            // the cover URL, which is also the task's uuid.
            if (advertLocationItem.getImgResId()>0){
                coverView.setImageResource(advertLocationItem.getImgResId());
            }else {
                String localPath= PathUtil.getAdvLocationPath(advertLocationItem);
                File f=new File(localPath);
                if (f.exists()){//广告图保存4小时
                    // Age is measured from the file's last-modified time; at or beyond 4*3600*1000
                    // = 14,400,000 ms the file is deleted before the load starts.
                    long duration=System.currentTimeMillis()-f.lastModified();
                    if (duration>=4*3600*1000){
                        f.delete();
                    }
                }
                loadCoverImage(advertLocationItem.getCoverUrl(), advertLocationItem.getCoverUrl(), localPath);
            }
        }
    }

    /**
     * Starts an async load tagged with uuid, so that onSuccess can tell whether the result still
     * belongs to the bound item.
     */
    private void loadCoverImage(String uuid, String url, String localPath) {

        ImageLoadTask imageLoadTask = new ImageLoadTask(getMyContext(), url,
                localPath) {
            @Override
            protected void onSuccess(Bitmap result) throws Exception {
                if (getItemData() instanceof Book){
                    Book book = (Book) getItemData();
                    // The holder was reused for another book while loading, so the bitmap is
                    // recycled and the holder keeps that book's cover.
                    if (!getUuid().equalsIgnoreCase(book.getBookID())) {
                        recycleBitmap(result);
                        return;
                    }
                }
                // Advert items are matched by cover URL, since that is the uuid loadCover gives
                // them.
                if (getItemData() instanceof AdvertLocationItem){
                    AdvertLocationItem advertLocationItem = (AdvertLocationItem) getItemData();
                    if (!getUuid().equalsIgnoreCase(advertLocationItem.getCoverUrl())) {
                        recycleBitmap(result);
                        return;
                    }
                }
                // Groups get their covers from loadGroupCover, so a book's bitmap arriving after
                // the holder became a group is recycled.
                if(getItemData() instanceof  BookGroup){
                    recycleBitmap(result);
                }else{
                    coverView.setImageBitmap(result);
                    // The previous bitmap is recycled only when it is a different object, so
                    // receiving the same bitmap again does not recycle the one now shown.
                    if (coverBitmap !=null && coverBitmap != result){
                        recycleBitmap(coverBitmap);
                    }
                    coverBitmap = result;
                }
            }

            @Override
            protected void onException(Exception e)
                    throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(tag, "this.url=" + getUrl() + ",savePath="
                        + getSavePath() + ",book coverImage load Exception:", e);
                // On failure the view is cleared before the current bitmap is recycled. Books then
                // get their per-type default, and any other data, adverts included, gets the
                // folder drawable.
                if (coverBitmap !=null){
                    coverView.setImageBitmap(null);
                    recycleBitmap(coverBitmap);
                }
                if (getItem().getData() instanceof Book) {
                    Book book = (Book) getItem().getData();
                    setDefaultCover(book);
                } else {
                    coverView.setImageResource(R.drawable.bookfolder);
                }
            }
        };
        imageLoadTask.setUuid(uuid);
        imageLoadTask.setImageWidth(imageWidth);
        imageLoadTask.execute();
    }

    /**
     * Maps a book type to a bundled drawable: PDF and PDFV2 share one image, and any unlisted type
     * gets the folder drawable.
     */
    private void setDefaultCover(Book book) {
        if(DEFAULT_BOOK_ID.equals(book.getBookID())){
            coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        }else {
            if (book.getBookType() == BookType.TXT) {
                coverView.setImageResource(R.drawable.cover_default_txt);
            } else if (book.getBookType() == BookType.EPUB) {
                coverView.setImageResource(R.drawable.cover_default_epub);
            } else if (book.getBookType() == BookType.PDF) {
                coverView.setImageResource(R.drawable.cover_default_pdf);
            } else if (book.getBookType() == BookType.PDFV2) {
                coverView.setImageResource(R.drawable.cover_default_pdf);
            } else if (book.getBookType() == BookType.ONLINE) {
                coverView.setImageResource(R.drawable.ic_book_default);
            } else if (book.getBookType() == BookType.EBK2) {
                coverView.setImageResource(R.drawable.cover_default_ebk2);
            } else if (book.getBookType() == BookType.UMD) {
                coverView.setImageResource(R.drawable.cover_default_umd);
            } else {
                coverView.setImageResource(R.drawable.bookfolder);
            }
        }
    }

    /**
     * Returns the item data cast to whatever type the caller assigns it to; no concrete-type check
     * happens here.
     */
    private <T extends AdapterEntity> T getItemData() {
        return (T) getItem().getData();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 合并分组的封面
     */
    private void loadGroupCover(BookGroup g) {
        if (g != null) {
            // The task is keyed by group ID, and applyCover compares that ID with the group now
            // bound before showing the result.
            BookCoverCompositeTask bookCompositeCoverTask = new BookCoverCompositeTask(getMyContext(), g.getGroupId(), imageWidth) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    applyCover((Bitmap) result);
                }

                protected void applyCover(Bitmap bitmap) throws Exception {
                    // The base onSuccess runs first. The bitmap is then kept only if the holder
                    // still shows the same group, in which case it replaces and recycles the old
                    // coverBitmap.
                    super.onSuccess(bitmap);
                    boolean recycle = true;
                    AdapterEntity e = getItemData();
                    if (e instanceof BookGroup) {
                        BookGroup g2 = (BookGroup)e;
                        if (g2.getGroupId() == getGroupId()) {
                            coverView.setImageBitmap(bitmap);
                            recycle = false;
                            if (coverBitmap !=null){
                                recycleBitmap(coverBitmap);
                            }
                            coverBitmap = bitmap;
                        }
                    }
                    // A stale result is recycled; the holder keeps the current item's cover.
                    if (recycle) {
                        recycleBitmap(bitmap);
                    }
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }
            };
            bookCompositeCoverTask.execute();
        }
    }
}
