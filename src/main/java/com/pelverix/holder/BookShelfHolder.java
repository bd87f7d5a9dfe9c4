/*
 * Renders one bookshelf grid cell whose data is a Book, a BookGroup or an AdvertLocationItem.
 * bindData runs updateBadges and then loadCover, while refresh runs only updateBadges. Badges
 * cover the update count, the edit checkbox, the last-read tag and the audio flag. Covers load
 * asynchronously through ImageLoadTask or BookCoverCompositeTask. Because the holder may be
 * rebound before a task finishes, each callback compares the task's id with the item now bound and
 * recycles results that no longer match. The bitmap on screen is kept in coverBitmap, so it can be
 * recycled when replaced, on load failure or in unbind.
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
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;

public class BookShelfHolder extends BaseItemHolder {

    /**
     * Book ID of the placeholder "add book" entry; it gets no checkbox or edit background and
     * always shows the add-book image.
     */
    private static final String DEFAULT_ID = "DEFAULT";

    private static int onePx;
    /**
     * Width handed to every cover task (ImageLoadTask and BookCoverCompositeTask) for this holder.
     */
    private final int imageWidth;

    private final String tag = BookShelfHolder.class.getSimpleName();

    public BookShelfHolder(View itemView, Context context, int imageWidth) {
        super(itemView, context);
        this.imageWidth = imageWidth;
        // onePx is static, so only the first holder built converts 1dp with its context; later
        // holders reuse that value.
        if (onePx == 0) {
            onePx = ScreenUtil.dip2px(context, 1);
        }
    }

    @Override
    public void onViewRecycled() {
    }

    ImageView coverView;
    ImageView checkedView;
    /**
     * Bitmap currently shown in coverView that this holder owns; every replacement recycles the
     * previous one, and unbind recycles it.
     */
    Bitmap coverBitmap;
    View updateFlagLayout;
    TextView updateCountView;
    ImageView lastReadTagView;
    View editBgFlagView;
    View identificationView;
    View tingFlagView;

    @Override
    protected void initViews(View view) {
        coverView = (ImageView) findView(R.id.item_book_shelf_iv);
        checkedView = (ImageView) findView(R.id.item_book_shelf_checked);
        updateFlagLayout = findView(R.id.item_book_shelf_update_flag_layout);
        updateCountView = (TextView) findView(R.id.item_book_shelf_update_flag_count);
        lastReadTagView = (ImageView) findView(R.id.item_book_shelf_last_read_tag_tv);
        editBgFlagView = findView(R.id.item_book_shelf_edit_bg_flag_tv);
        identificationView = findView(R.id.item_book_shelf_iv_identification);
        tingFlagView = findView(R.id.item_book_shelf_flag_ting_tv);
    }

    @Override
    protected void bindData() {
        if (getItem() == null) {
            return;
        }
        // Badges and cover sit in separate try blocks so an exception in one still lets the other
        // run.
        try {

            updateBadges();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            loadCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void unbind() {
        try {
            // The view is cleared before the bitmap is recycled so coverView never holds a
            // recycled bitmap.
            coverView.setImageBitmap(null);
            recycleBitmap(coverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refresh() {
        if (getItem() == null) {
            return;
        }
        try {
            updateBadges();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onRecycle() {

    }

    private void updateBadges() {
        // The holder is reused, so the last-read tag and update badge are reset to hidden first;
        // the branches below only turn them back on.
        lastReadTagView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);

        updateFlagLayout.setVisibility(View.GONE);

        if (getItem().getData() instanceof Book) {
            updateCheckState();
            Book book = (Book) getEntity();
            boolean hasUpdate = BookShelfFragment.hasUpdate(book);
            if (hasUpdate) {
                BookUpdateFlag uf = BookShelfFragment.getUpdateFlag(book.getBookID());
                if (uf != null) {
                    UpdateExtraInfo extraInfo = UpdateExtraInfoDao.getByBookId(book.getBookID());
                    if (extraInfo != null) {
                        // Example: lastChapterCount 120 and a stored count of 95 give 25, which is
                        // shown; 150 against 30 gives 120, which is 100 or more and shows "...";
                        // zero or a negative result keeps the badge hidden.
                        int count = uf.getLastChapterCount() - extraInfo.getChapterCount();
                        int finalCount = count;
                        String c = String.valueOf(count);
                        if (finalCount >= 100) {
                            c = "...";
                        }
                        if (count > 0) {
                            updateCountView.setText(c);
                            updateFlagLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                updateFlagLayout.setVisibility(View.GONE);
            }
            // The placeholder entry overrides whatever updateCheckState just set for the checkbox
            // and edit background.
            if (DEFAULT_ID.equals(book.getBookID())) {
                checkedView.setVisibility(View.GONE);
                editBgFlagView.setVisibility(View.GONE);
            } else if (book.isMp3Book()) {
                // Visibility is written only when it differs from the current state.
                if (tingFlagView.getVisibility() != View.VISIBLE) {
                    tingFlagView.setVisibility(View.VISIBLE);
                }
            } else {
                if (tingFlagView.getVisibility() != View.GONE) {
                    tingFlagView.setVisibility(View.GONE);
                }
            }
        } else if (getItem().getData() instanceof BookGroup) {
            updateCheckState();
            if (tingFlagView.getVisibility() != View.GONE) {
                tingFlagView.setVisibility(View.GONE);
            }
        }
    }


    private void updateCheckState() {
        // A null state means the cell is not in edit mode; both edit views are hidden and the
        // checked image is left unchanged.
        ShelfItemState state = (ShelfItemState) getItem().getState();
        if (state == null) {
            checkedView.setVisibility(View.GONE);
            editBgFlagView.setVisibility(View.GONE);
        } else {
            // In edit mode the checkbox and edit background show, and the last-read tag is always
            // hidden.
            if (state.isEditing()) {
                if (checkedView.getVisibility() != View.VISIBLE) {
                    checkedView.setVisibility(View.VISIBLE);
                }
                lastReadTagView.setVisibility(View.GONE);
                editBgFlagView.setVisibility(View.VISIBLE);
            } else {
                editBgFlagView.setVisibility(View.GONE);
                checkedView.setVisibility(View.GONE);
                Object data = getItem().getData();

                if (data instanceof Book) {
                    Book book = (Book) data;

                    String bookID = book.getBookID();
                    String lastBookId = AppPreferences.getLastReadBookId();
                    // The last-read tag shows only for a book whose fromSource is "7" and that has
                    // no read record. The book stored as last read is skipped. When no last-read
                    // ID is stored, the same rule applies to every book.
                    if (StringUtil.isNotEmpty(lastBookId)) {
                        if (lastBookId.equalsIgnoreCase(bookID)) {
                            // the last read book gets no tag
                        } else {
                            String bookSourceID = book.getFromSource();

                            if ("7".equals(bookSourceID)) {
                                if (ReadRecordLoadTask.getReadRecord(book.getBookID()) == null) {
                                    lastReadTagView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                lastReadTagView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String bookSourceID = book.getFromSource();
                        if ("7".equals(bookSourceID)) {
                            if (ReadRecordLoadTask.getReadRecord(book.getBookID()) == null) {
                                lastReadTagView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            lastReadTagView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    lastReadTagView.setVisibility(View.GONE);
                }
            }
            // The checked image is updated whenever a state exists, in or out of edit mode.
            if (state.isChecked()) {
                checkedView.setImageResource(R.drawable.cb_book_shlef_checked);
            } else {
                checkedView.setImageResource(R.drawable.cb_book_shlef_normal);
            }
        }
    }

    /**
     * Sources are tried in order: the saved cover file, then the book's local image, then the
     * generic cover URL for downloaded or online books, then a per-type default.
     */
    private void loadCover() {
        if (getItem().getData() instanceof Book) {
            Book book = (Book) getEntity();
            if (DEFAULT_ID.equals(book.getBookID())) {
                coverView.setBackgroundResource(0);
                coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
            } else {
                String tobj = PathUtil.getBookCoverPath(book);
                File tf = new File(tobj);
                // A zero-length file counts as missing, so a partly written cover falls through to
                // the next source.
                if (tf.exists() && tf.length() > 0) {
                    loadCoverImage(book.getBookID(), "", tobj);
                } else {
                    String imagePath = PathUtil.getBookImagePath(book);
                    File imageFile = new File(imagePath);

                    if (imageFile.exists() && imageFile.length() > 0) {
                        // The local image is passed as a file: URL, with the cover path given as
                        // the save path.
                        loadCoverImage(book.getBookID(), "file:" + imageFile.getAbsolutePath(), tobj);
                    } else if (book.isDownloadBook() || book.getBookType() == BookType.ONLINE) {
                        String genericBookCoverURL = book.getGenericBookCoverURL();
                        if (StringUtil.isNotEmpty(genericBookCoverURL)) {
                            loadCoverImage(book.getBookID(), genericBookCoverURL, tobj);
                        } else {
                            coverView.setImageResource(R.drawable.ic_book_default);
                        }
                    } else if (book.getBookType() == BookType.TXT
                            || book.getBookType() == BookType.PDF
                            || book.getBookType() == BookType.EBK2
                            || book.getBookType() == BookType.UMD) {
                        // Every remaining type, including EPUB and unknown types, ends in
                        // setDefaultCover, which picks the drawable by type.
                        setDefaultCover(book);
                    } else if (book.getBookType() == BookType.EPUB) {
                        setDefaultCover(book);
                    } else {
                        setDefaultCover(book);
                    }
                }


            }
        } else if (getItem().getData() instanceof BookGroup) {
            // The folder image shows at once while the composite group cover is built in the
            // background.
            coverView.setBackgroundResource(0);
            coverView.setImageResource(R.drawable.bookfolder);
            BookGroup group = (BookGroup) getEntity();
            try {
                loadGroupCover(group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getItem().getData() instanceof AdvertLocationItem) {
            AdvertLocationItem item = (AdvertLocationItem) getEntity();
            if (item.getImgResId() > 0) {
                coverView.setImageResource(item.getImgResId());
            } else {
                String savePath = PathUtil.getAdvLocationPath(item);
                File advImage = new File(savePath);
                if (advImage.exists()) {
                    // The file counts as expired once it is 4 * 3600 * 1000 = 14,400,000 ms (four
                    // hours) old, measured from its last-modified time, and is deleted before the
                    // load below.
                    boolean isExpire = (System.currentTimeMillis() - advImage.lastModified()) >= 4 * 3600 * 1000;
                    if (isExpire) {
                        advImage.delete();
                    }
                }
                // The cover URL doubles as the task uuid, so onSuccess can match it against the
                // advert bound at that time.
                loadCoverImage(item.getCoverUrl(), item.getCoverUrl(), savePath);
            }
        }

    }

    /**
     * uuid names the item the request was made for, either a book ID or an advert cover URL;
     * onSuccess compares it case-insensitively with the current entity.
     */
    private void loadCoverImage(String uuid, String url, String saveCoverPath) {
        ImageLoadTask task = new ImageLoadTask(getContext(), url, saveCoverPath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                if (getEntity() instanceof Book) {
                    Book book = (Book) getEntity();
                    // The cell now shows a different book, so this bitmap is recycled and the
                    // cell keeps that book's cover.
                    if (!getUuid().equalsIgnoreCase(book.getBookID())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                if (getEntity() instanceof AdvertLocationItem) {
                    AdvertLocationItem item = (AdvertLocationItem) getEntity();
                    if (!getUuid().equalsIgnoreCase(item.getCoverUrl())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                // The cell now shows a group, whose cover comes from loadGroupCover, so this
                // bitmap is recycled.
                if (getEntity() instanceof BookGroup) {
                    recycleBitmap(bitmap);
                } else {
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // view never draws a recycled bitmap.
                    coverView.setImageBitmap(bitmap);
                    if (coverBitmap != null) {
                        recycleBitmap(coverBitmap);
                    }
                    coverBitmap = bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(tag, "this.url=" + getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", e);
                // On failure any held bitmap is cleared and recycled. A Book then gets its type
                // default, and any other entity gets the folder image.
                if (coverBitmap != null) {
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
        // The uuid and width must be set before execute, since the callbacks and the load read
        // them.
        task.setUuid(uuid);
        task.setImageWidth(imageWidth);
        task.execute();
    }

    /**
     * PDF and PDFV2 share one drawable, and any type not listed falls back to the folder image.
     */
    private void setDefaultCover(Book book) {
        if (DEFAULT_ID.equals(book.getBookID())) {
            coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        } else if (book.getBookType() == BookType.TXT) {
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

    /**
     * The cast is unchecked: the caller must ask for the type the data really has, or the
     * assignment throws ClassCastException.
     */
    private <T extends AdapterEntity> T getEntity() {
        return (T) getItem().getData();
    }

    /**
     * Null and already recycled bitmaps are ignored, so recycling the same bitmap twice is
     * harmless.
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
    }

    private void loadGroupCover(BookGroup group) {
        if (group != null) {
            // The composite task is keyed by group ID and width; setCover uses that ID to decide
            // whether the result still belongs to this cell.
            BookCoverCompositeTask task = new BookCoverCompositeTask(getContext(), group.getGroupId(), imageWidth) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    setCover((Bitmap) result);
                }

                // The result is shown only when the cell still holds the group with the same ID;
                // otherwise it is recycled and the cell keeps the current item's cover.
                protected void setCover(Bitmap bitmap) throws Exception {
                    // The base onSuccess runs before the result is shown or recycled.
                    super.onSuccess(bitmap);
                    boolean isNotSame = true;
                    AdapterEntity findIt = getEntity();
                    if (findIt instanceof BookGroup) {
                        BookGroup en = (BookGroup) findIt;
                        if (en.getGroupId() == this.getGroupId()) {
                            coverView.setImageBitmap(bitmap);
                            if (coverBitmap != null) {
                                recycleBitmap(coverBitmap);
                            }
                            coverBitmap = bitmap;
                            isNotSame = false;
                        }
                    }

                    if (isNotSame) {
                        recycleBitmap(bitmap);
                    }
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }

            };
            // No uuid is set here; the match relies on the group ID held by the task.
            task.execute();


        }

    }
}
