/*
 * Shows the notes saved for one book in a swipeable list, with a delete action per row, an
 * export-by-email action in the action bar, and image sharing of a single note. The book arrives
 * as a serialized extra and is read while the action bar is built, before onCreate wires the
 * adapter and starts the first load. Each load, delete and export runs as an asynchronous task
 * whose callbacks show and close a progress dialog, refresh the adapter and update the send
 * button. Sharing fills a hidden card layout with a QR code, the quoted text and the remark,
 * captures it as a bitmap and hands it to ShareHelper. The activity owns the QR and captured
 * bitmaps and recycles them on replacement and in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.zxing.WriterException;
import com.pelverix.R;
import com.pelverix.adapter.NotesDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.common.ShareCallback;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.DeleteNoteTask2;
import com.pelverix.task.ExportNotesEmailTask;
import com.pelverix.task.LoadBookRecordsTask;
import com.pelverix.task.StringLoadTask;
import com.pelverix.util.BitmapUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


/**
 * 笔记详情
 */
public class UserNotesDetailListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_user_notes_detail_list)
    SwipeMenuListView notesListView;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView topScrollView;
    @InjectView(R.id.layout_reader_share_ban_shi_book_cover)
    ImageView coverView;
    @InjectView(R.id.layout_reader_share_ban_shi_book_title_chapter)
    TextView bookTitleChapterView;
    @InjectView(R.id.layout_reader_share_ban_shi_book_chapter)
    TextView bookChapterView;
    @InjectView(R.id.layout_reader_share_ban_shi_pre_content_layout)
    LinearLayout preContentLayout;
    @InjectView(R.id.layout_reader_share_ban_shi_pre_content_layout_2)
    LinearLayout preContentLayout2;
    @InjectView(R.id.layout_reader_share_ban_shi_book_qr_code)
    ImageView qrCodeView;

    /**
     * Holds two items per loaded record (see handleRecords), so getCount is twice the number of
     * notes.
     */
    private NotesDetailAdapter adapter;
    /**
     * Read from the intent extras in onActionBarCreate; the load, the book header and sharing all
     * read it afterwards.
     */
    private PageInfoPositionRecordDao.TempSampleBook tempBook;
    /**
     * Created in onActionBarCreate and hidden by updateSendButton whenever the adapter is empty.
     */
    private ImageView sendButtonView;
    ShareHelper shareHelper = null;

    /**
     * Stores the book under the "tempBook" key, which onActionBarCreate reads back, so both keys
     * must stay the same.
     */
    public static Intent newIntent(Context context, PageInfoPositionRecordDao.TempSampleBook tempBook) {
        Intent i = new Intent(context, UserNotesDetailListActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("tempBook", tempBook);
        i.putExtras(b);
        return i;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // getExtras() is dereferenced directly, so the activity expects to be started with an
        // intent carrying extras, as newIntent builds.
        tempBook = (PageInfoPositionRecordDao.TempSampleBook) getIntent().getExtras().getSerializable(
                "tempBook");
        // Falls back to a fixed title when no book was passed.
        String title = tempBook == null ? "笔记详情" : tempBook.getBookTitle();
        ActionBarMenu menu = new ActionBarMenu(title);
        ArrayList<ActionBarMenu.ItemView> itemViewList = new ArrayList<ActionBarMenu.ItemView>();
        sendButtonView = getTopImageView(this, R.drawable.icon_user_note_send_email);
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(sendButtonView);
        itemView.setClickable(true);
        itemViewList.add(itemView);
        menu.setItems(itemViewList);
        return menu;
    }

    @Override
    public void onActionBarClick(View actionView) {
        super.onActionBarClick(actionView);
        PlatformUtil.onEventWithParam("My_Note_Click", "导出笔记");
        // Every click that reaches this method logs the event and starts an export, whichever
        // action view was pressed.
        exportNotes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sendButtonView is set during onActionBarCreate, so the null check covers a
        // super.onCreate that did not build the action bar.
        if (sendButtonView != null) {
            int v = ScreenUtil.dip2px(this, 10);
            // Asymmetric padding: with 10dp = 20px this sets left 10, top 20, right 30, bottom 20,
            // pushing the icon away from the right edge.
            sendButtonView.setPadding(v / 2, v, v / 2 + v, v);
        }

        shareHelper = new ShareHelper(this);
        shareHelper.setCallback(shareListener);
        adapter = new NotesDetailAdapter(this);
        notesListView.setAdapter(adapter);
        notesListView.setMenuCreator(swipeMenuCreator);
        notesListView.setOnMenuItemClickListener(swipeMenuClickListener);
        notesListView.setOnItemClickListener(this);
        // First load shows the progress dialog and passes loadFirst true; later reloads after a
        // delete pass false for both.
        loadNotes(true, true);
        bindBookInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        // The drawable is detached before the bitmap is recycled so the ImageView never draws a
        // recycled bitmap.
        qrCodeView.setImageDrawable(null);
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }

        // recycleBitmap skips null and already-recycled bitmaps, so calling it on qrBitmap after
        // the recycle above does nothing more.
        recycleBitmap(shareImage);
        recycleBitmap(qrBitmap);

        shareHelper.releaseAndReset();
    }

    private ShareCallback shareListener = new ShareCallback() {
        @Override
        public void prepare(ShareHelper helper) {

        }

        @Override
        public void prepareForMedia(SHARE_MEDIA media, ShareHelper helper) {

            // Logs one analytics event per chosen share target, using the enum constant's name as
            // the parameter.
            PlatformUtil.onEventWithParam("My_Note_Share",media.name());

        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // Only rows of view type 0 get the delete button; other view types get an empty swipe
            // menu.
            if (menu.getViewType() == 0) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        UserNotesDetailListActivity.this);
                deleteItem.setWidth(ScreenUtil.dip2px(UserNotesDetailListActivity.this, 75));
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.col_ff6565)));
                // The newline stacks the two characters of the title vertically inside the
                // 75dp-wide button.
                deleteItem.setTitle("删\n除");
                deleteItem.setTitleColor(Color.rgb(0xff, 0xff, 0xff));
                deleteItem.setTitleSize(17);
                menu.addMenuItem(deleteItem);
            }

        }
    };

    private SwipeMenuListView.OnMenuItemClickListener swipeMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            boolean res = false;
            if (adapter != null) {
                // The swipe position indexes straight into the adapter's items, whose data is
                // expected to be a PageInfoPositionRecord.
                PageInfoPositionRecord gi = (PageInfoPositionRecord) adapter.getAdapterItem(position).getData();
                // Passes tipView false, so the delete task closes the progress dialog in onFinally
                // and the activity stays open.
                confirmDeleteNote(gi.getRid(), false, gi.getBookFrom());
                PlatformUtil.onEventWithParam("My_Note_Click", "删除");
                res = true;
            }
            // True whenever an adapter exists; with no adapter nothing is deleted and false is
            // returned.
            return res;
        }
    };

    private final ItemClickListener itemChildClickListener = new ItemClickListener() {
        @Override
        public void onItemChildClick(AdapterItem2 item, View childView, int... groupAndChildPosition) {
            if (adapter != null && adapter.getCount() > 0) {
                PageInfoPositionRecord ri = (PageInfoPositionRecord) item.getData();
                // Only a child click marked with click type 1 leads to sharing, and only when a
                // book was passed in.
                if (ri.getClickType() == 1) {
                    if (tempBook != null) {
                        onRecordShareClick(ri, childView);
                        PlatformUtil.onEventWithParam("My_Note_Click", "分享");
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void onRecordShareClick(PageInfoPositionRecord ri, View shareView) {
        shareRecord(ri);
    }

    /**
     * Owned by this activity: replaced in generateQrCode and recycled there and in onDestroy.
     */
    Bitmap qrBitmap = null;

    /**
     * 合并返回新位图
     */
    private Bitmap composeShareImage(Bitmap bookCover, Bitmap qrCodeBitmap,PageInfoPositionRecord pageInfoPositionRecord) {

        // Either source bitmap missing gives null rather than a partial image.
        if (bookCover == null || qrCodeBitmap == null) return null;

        int padding = ScreenUtil.dip2px(this, 15);
        int bottomViewSpace = ScreenUtil.dip2px(this, 10);


        float titleFontSize = 15f;
        float chapterNameFontSize = 13;

        Paint coverTitlePaint = new Paint();
        coverTitlePaint.setAntiAlias(true);
        coverTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleFontSize, getResources().getDisplayMetrics()));
        coverTitlePaint.setStyle(Paint.Style.FILL);
        coverTitlePaint.setColor(getResources().getColor(R.color.col_353C46));

        Paint normalTextPaint = new Paint();
        normalTextPaint.setAntiAlias(true);
        normalTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, chapterNameFontSize, getResources().getDisplayMetrics()));
        normalTextPaint.setStyle(Paint.Style.FILL);
        normalTextPaint.setColor(getResources().getColor(R.color.col_353C46));

        /* 文字在Y轴占用空间 */
        Paint.FontMetrics normalTextFontMetrics = normalTextPaint.getFontMetrics();
        // Line height is descent minus ascent; ascent is negative, so for ascent -16 and descent 4
        // a line takes 20px.
        float normalTextRealHeight = normalTextFontMetrics.descent - normalTextFontMetrics.ascent;

        String coverTitleString = "笔记分享";
        if (!StringUtil.isEmpty(tempBook.getBookTitle())) {
            coverTitleString = tempBook.getBookTitle();
        }

        Paint.FontMetrics coverTitleFontMetrics = coverTitlePaint.getFontMetrics();
        float coverTitleRealHeight = coverTitleFontMetrics.descent - coverTitleFontMetrics.ascent;

        int w = ScreenUtil.getDisplay(this).getWidth();

        List<String> originalTextLine = null;
        List<String> noteRemarkTextLine = null;

        int totalHeight = 0;

        String originalTextString = pageInfoPositionRecord.getOriginalText();
        if (StringUtil.isNotEmpty(originalTextString)) {
            int textShareWidth = w - 2 * padding;//文字区域宽度(左右padding)
            originalTextLine = splitTextLines(originalTextString, textShareWidth, normalTextPaint);
            // Height so far is lines times line height plus 24dp; three lines of 20px at density 1
            // give 60 + 24 = 84.
            totalHeight = totalHeight + (int) (originalTextLine.size() * normalTextRealHeight) + ScreenUtil.dip2px(UserNotesDetailListActivity.this, 24);
            String noteContent = pageInfoPositionRecord.getRemarksText();
            if (StringUtil.isNotEmpty(noteContent)) {
                // The remark sits inside a box inset by bottomViewSpace on both sides, so it wraps
                // at a width 20dp narrower than the quoted text.
                noteRemarkTextLine = splitTextLines("注:" + noteContent, textShareWidth - 2 * bottomViewSpace, normalTextPaint);
                // Adds the remark lines plus 10dp above and below; two 20px lines at density 1 add
                // 40 + 20 = 60, giving 144 with the example above.
                totalHeight = totalHeight + (int) (noteRemarkTextLine.size() * normalTextRealHeight) + bottomViewSpace * 2;
            }
        }

        // Adds 23dp top margin plus 31dp of gaps, the cover, the title line and the QR code; with
        // a 200px cover, 20px title and 60px QR at density 1 the example reaches 144 + 54 + 280 =
        // 478.
        totalHeight += (int) (ScreenUtil.dip2px(this, 23 + 31) + bookCover.getHeight() + coverTitleRealHeight + qrCodeBitmap.getHeight());//原始图片高度+标题高度+分隔线+二维码高度
        //画书名时，裁剪一下，防止超长。

        String coverShareTitleString = coverTitleString.substring(0,coverTitlePaint.breakText(coverTitleString, 0, coverTitleString.length(),true, w,null));
        float coverShareTitleWidth = coverTitlePaint.measureText(coverShareTitleString, 0, coverShareTitleString.length());

        Bitmap newBitmap = Bitmap.createBitmap(w, totalHeight, bookCover.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(getResources().getColor(R.color.white));
        float coverTop = ScreenUtil.dip2px(this, 23);
        // Centers the cover horizontally; both halves are integer divisions before the float
        // conversion.
        float coverLeft = w / 2 - bookCover.getWidth() / 2;
        canvas.drawBitmap(bookCover, coverLeft, coverTop, null);

        // Adding the absolute ascent turns the title's top edge into the baseline that drawText
        // expects.
        float coverShareTitleTop = coverTop + bookCover.getHeight() + padding + Math.abs(coverTitleFontMetrics.ascent);
        canvas.drawText(coverShareTitleString, w / 2 - coverShareTitleWidth / 2, coverShareTitleTop, coverTitlePaint);

        float textTop = coverShareTitleTop + padding;
        coverTitlePaint.setColor(getResources().getColor(R.color.col_e5e5e5));
        // The title paint is reused in a light grey to draw the divider one padding below the
        // title baseline.
        canvas.drawLine(padding, textTop , w - padding, textTop, coverTitlePaint);

        // Text starts 1dp below the divider line.
        textTop = textTop + ScreenUtil.dip2px(this, 1);

        if (originalTextLine != null) {
            // The first line's baseline is one padding plus the ascent below the divider; each
            // later line moves down one full line height.
            textTop = textTop + padding + Math.abs(normalTextFontMetrics.ascent);
            for (int j = 0; j < originalTextLine.size(); j++) {
                String substr = originalTextLine.get(j);
                if (j != 0) {
                    textTop = textTop + normalTextRealHeight;
                }
                canvas.drawText(substr, padding, textTop, normalTextPaint);
            }
        }

        if (noteRemarkTextLine != null) {
            // The remark box starts 9dp below the last quoted line's baseline, and its height
            // matches the remark height added to totalHeight.
            float noteRemarkBgTop = textTop + ScreenUtil.dip2px(this, 9);
            normalTextPaint.setColor(getResources().getColor(R.color.col_eedcb0));
            Rect rect = new Rect();
            rect.left = padding;
            rect.right = w - padding;
            rect.top = (int) noteRemarkBgTop;
            rect.bottom = (int) noteRemarkBgTop + (int) normalTextRealHeight * noteRemarkTextLine.size() + bottomViewSpace * 2;
            canvas.drawRect(rect, normalTextPaint);

            // Remark text is inset by bottomViewSpace inside the box on top and left, with the
            // first baseline one ascent below that inset.
            float noteRemarkTextTop = noteRemarkBgTop + bottomViewSpace + Math.abs(normalTextFontMetrics.ascent);
            normalTextPaint.setColor(getResources().getColor(R.color.col_885e37));
            float noteRemarkTextLeft = padding + bottomViewSpace;
            // Each iteration after the first moves the baseline down one line height from the
            // previous line.
            for (int i = 0; i < noteRemarkTextLine.size(); i++) {
                String substr = noteRemarkTextLine.get(i);
                float mTop = noteRemarkTextTop;
                if (i != 0) {
                    mTop = noteRemarkTextTop + normalTextRealHeight;
                }
                noteRemarkTextTop = mTop;
                canvas.drawText(substr, noteRemarkTextLeft, mTop, normalTextPaint);
            }
        }

        // The QR code is drawn at the left edge, with its top at totalHeight minus its height plus
        // 5dp (half of bottomViewSpace).
        canvas.drawBitmap(qrCodeBitmap, 0, totalHeight - qrCodeBitmap.getHeight() + bottomViewSpace / 2, null);

        return newBitmap;
    }

    /**
     * Greedy wrap: breakText returns how many leading characters fit in lineWidth, that prefix
     * becomes a line, and the rest is wrapped again until nothing is left. An empty input yields a
     * single empty line.
     */
    private List<String> splitTextLines(String text, float lineWidth, Paint paint) {
        List<String> result = new ArrayList<>();
        while (true) {
            int breakTextCnt = paint.breakText(text, 0, text.length(),
                    true, lineWidth, null);
            result.add(text.substring(0, breakTextCnt));
            text = text.substring(breakTextCnt);
            if (StringUtil.isEmpty(text)) {
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // With no book the click is ignored; nothing else is done for a book either.
        if (tempBook == null) {
            return;
        }
    }

    /**
     * Reloads all notes for tempBook into the adapter; does nothing when no book was passed.
     */
    private void loadNotes(boolean showProgressdialog, boolean loadFirst) {
        if (tempBook != null) {
            new LoadBookRecordsTask(this, tempBook, loadFirst) {

                @Override
                protected void onSuccess(Object t) throws Exception {
                    handleRecords((List<PageInfoPositionRecord>) t);
                }

                /**
                 * 显示进度条
                 */
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (showProgressdialog) {
                        showProgressDialog("正在加载...");
                    }
                }

                protected void handleRecords(List<PageInfoPositionRecord> ils) throws Exception  {
                    // The base onSuccess runs first, then the adapter is cleared so a reload
                    // replaces the list instead of appending to it.
                    super.onSuccess(ils);

                    adapter.clearItems();
                    if ((ils != null) && (ils.size() != 0)) {
                        for (PageInfoPositionRecord ri : ils) {
                            // Each record is added twice: once marked scrollable, then as a new
                            // record built from the same fields with false as the fifth argument.
                            ri.setCanScroll(true);
                            adapter.addItem(ri, null, itemChildClickListener);
                            PageInfoPositionRecord pir = new PageInfoPositionRecord(ri.getRid(), ri.getBookId(), ri.getBookTitle(), ri.getBookAuthor(), false,
                                    ri.getRemarksText(), ri.getOriginalText(), ri.getActionType(), ri.getCreateTime(), ri.getBookFrom());
                            adapter.addItem(pir, null, itemChildClickListener);
                        }
                    }
                }

                /**
                 * 隐藏进度条
                 */
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Runs after the task whether or not it succeeded, so the list and the send
                    // button always reflect the adapter's current items.
                    adapter.notifyDataSetChanged();
                    updateSendButton();
                    if (showProgressdialog) {
                        closeProgressDialog();
                    }
                    if (loadFirst) {

                    } else {

                    }
                }

            }.execute();
        }
    }

    /**
     * Must run after the adapter changes; it hides export when the list is empty.
     */
    private void updateSendButton() {
        if (adapter.getCount() < 1) {
            sendButtonView.setVisibility(View.GONE);
        } else {
            sendButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除笔记二次确认对话框
     */
    private void confirmDeleteNote(final String rid, final boolean tipView, final String bookFrom) {
        SupperActivity.showChoiceDialog(this, "清除提示", "是否清除当前笔记?", null, new ProxyOnClickListener.DialogCallBack() {

            @Override
            public void onOK(Bundle bundle) {
                // Runs only when the user confirms; cancelling leaves the note untouched.
                deleteNote(rid, tipView, bookFrom);
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        });
    }

    /**
     * Deletes one note by rid, then tells the note list screen and reloads this list.
     */
    private void deleteNote(final String rid, final boolean tipView, final String bookFrom) {
        new DeleteNoteTask2(this, rid, tipView, bookFrom) {
            /**
             * 成功执行结果
             */
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleDeleteResult((Boolean) t);
            }

            /**
             * 显示进度条
             */
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在删除...");
            }

            protected void handleDeleteResult(Boolean result) throws Exception{
                super.onSuccess(result);
                // The list screen is notified before the result is checked, so it refreshes even
                // when the delete reports failure.
                notifyNoteListChanged();
                // With tipView the dialog is closed here and a successful delete also finishes the
                // activity; otherwise only a toast is shown and the dialog is closed in onFinally.
                if (isTipView()) {
                    closeProgressDialog();
                    if (result) {
                        ToastUtil.show(getContext(), "删除成功");
                        UserNotesDetailListActivity.this.finish();
                    } else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                }
                else {
                    if (result) {
                        ToastUtil.show(getContext(), "删除成功");
                    } else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                }
            }

            /**
             * 隐藏进度条,刷新笔记
             */
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (!isTipView()) {
                    closeProgressDialog();
                }
                // Reloads without a progress dialog so the deleted note disappears from the list
                // and the send button is updated.
                if (adapter != null) {
                    loadNotes(false, false);
                }

            }

        }.execute();
    }

    /**
     * 通知笔记列表有更改
     */
    private void notifyNoteListChanged() {
        // Addresses the event from this screen to the notes list screen so it can refresh after a
        // delete.
        BaseEvent event = new BaseEvent(getLocation(),
                findLocation(UserNotesListActivity.class));
        event.setWhat(SettingService.EVENT_USER_NOTES_CHANGED);
        sendEvent(event);
    }

    /**
     * 导出笔记
     */
    private void exportNotes() {
        // Export needs at least one adapter item; otherwise a toast says there is nothing to
        // export.
        if (adapter != null && adapter.getCount() > 0) {
            ArrayList<PageInfoPositionRecord> list = adapter.getDataList();

            new ExportNotesEmailTask(this, adapter.getItems()) {

                @Override
                protected void onSuccess(Object t) throws Exception {
                    handleExportResult((String) t);
                }

                /**
                 * 显示进度条
                 */
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("正在处理笔记...");
                }

                protected void handleExportResult(String filePath) throws Exception {
                    super.onSuccess(filePath);
                    // The task's stored path is checked for emptiness, while existence is checked
                    // on the path passed to this callback.
                    if (StringUtil.isEmpty(getFilePath())) {
                        ToastUtil.show(getContext(), "文件内容为空!");
                    } else if (!IOUtil.fileExist(filePath)) {
                        ToastUtil.show(getContext(), "附件不存在!");
                    } else {
                        // The file is attached through EXTRA_STREAM as a file Uri on a SEND
                        // intent. A chooser is only shown when some activity resolves it.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        File f = new File(filePath);
                        email.setType("application/octet-stream");
                        // Subject wraps the title in double angle brackets and appends the author
                        // in parentheses, e.g. title X and author Y give <<X>>的笔记(Y).
                        email.putExtra(Intent.EXTRA_SUBJECT, "<<"
                                + tempBook.getBookTitle() + ">>的笔记" + "("
                                + tempBook.getBookAuthor() + ")");
                        email.putExtra(Intent.EXTRA_TEXT, "笔记导出，请查收附件!");
                        Uri uri = Uri.fromFile(f);
                        email.putExtra(Intent.EXTRA_STREAM, uri);
                        if (isIntentResolvable(UserNotesDetailListActivity.this, email)) {
                            startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
                        } else {
                            // When the activity is already being torn down a toast is used instead
                            // of a dialog.
                            if (isSelfDestoryed()) {
                                ToastUtil.show(
                                        UserNotesDetailListActivity.this, "没有应用可执行此操作!");
                            } else {
                                SupperActivity.showConfirmDialog(
                                        UserNotesDetailListActivity.this, "",
                                        "没有应用可执行此操作!", "OK", null, null);
                            }
                        }
                    }
                }

                /**
                 * 隐藏进度条
                 */
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }

            }.execute();
        } else {
            ToastUtil.show(this, "暂无可导出笔记！");
        }
    }

    /**
     * 探测系统是否有能响应x这个intent的应用
     */
    public boolean isIntentResolvable(Context context, Intent x) {
        // 验证是否有能接受该intent的应用，防止软件崩溃
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> appList = packageManager.queryIntentActivities(
                    x, PackageManager.MATCH_DEFAULT_ONLY);
            if (appList == null) {
                return false;
            }
            if (appList.size() <= 0) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 回收位图
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void bindBookInfo() {
        // Fills the hidden share card header with the cover, title and author; tempBook must be
        // non-null here.
        ImageLoaderUtil.displayTempSampleBookImage(tempBook.getGenericBookCoverURL(), tempBook, coverView);
        bookTitleChapterView.setText(tempBook.getBookTitle());
        bookChapterView.setText(tempBook.getBookAuthor());
    }

    /**
     * Last captured share card, recycled before each new capture and in onDestroy.
     */
    private Bitmap shareImage = null;
    /**
     * Kept across shares: a failed URL load in shareRecord leaves the previous value, or null
     * before any share.
     */
    private String shareUrl = null;

    /**
     * 生成分享卡片并截图分享
     */
    private void renderShareCard(PageInfoPositionRecord pageInfoPositionRecord,String shareUrl) {
        // The QR code and both text blocks must be in place before the card is captured; any
        // exception aborts the share and is only printed.
        try {
            generateQrCode(shareUrl);
            showShareContent(pageInfoPositionRecord.getOriginalText());
            showNoteRemark(pageInfoPositionRecord.getRemarksText());

            // The previous capture is recycled before it is replaced, so one share image is held
            // at a time.
            recycleBitmap(shareImage);
            shareImage = BitmapUtil.captureView(topScrollView);

            shareHelper.setShareContent("", "", shareImage);
            shareHelper.onShareClicked();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享文字
     */
    private void showShareContent(String text) {
        int textColor = Color.parseColor("#885E37");
        int textBgColor = Color.parseColor("#00000000");
        // Old children are removed so repeated shares don't stack text blocks.
        if (preContentLayout.getChildCount() > 0) {
            preContentLayout.removeAllViews();
        }
        // The text is wrapped to the container's current measured width.
        int textWidth = preContentLayout.getWidth();
        SharePreTextView preTextView = new SharePreTextView(getApplicationContext(), textWidth, text, textBgColor, textColor);
        int topMargin = ScreenUtil.dip2px(UserNotesDetailListActivity.this, 20);
        preTextView.setPaddingBySelf(0, topMargin, 0, topMargin);
        preContentLayout.addView(preTextView, new ViewGroup.LayoutParams(textWidth, preTextView.getAllChildViewHeight()));
        ViewGroup.LayoutParams p = preContentLayout.getLayoutParams();
        // The container is resized to the text view's total child height so the captured card fits
        // the text exactly.
        p.height = preTextView.getAllChildViewHeight();
        preContentLayout.setLayoutParams(p);
    }

    /**
     * 显示笔记备注
     */
    private void showNoteRemark(String text) {
        int textColor = Color.parseColor("#353535");
        int textBgColor = Color.parseColor("#00000000");
        if (preContentLayout2.getChildCount() > 0) {
            preContentLayout2.removeAllViews();
        }
        int textWidth = preContentLayout2.getWidth();
        // The remark is prefixed with a note marker before being laid out, like the quoted text in
        // showShareContent.
        SharePreTextView preTextView = new SharePreTextView(getApplicationContext(), textWidth, "注：" + text, textBgColor, textColor);
        int topMargin = ScreenUtil.dip2px(UserNotesDetailListActivity.this, 20);
        preTextView.setPaddingBySelf(0, topMargin, 0, topMargin);

        preContentLayout2.addView(preTextView, new ViewGroup.LayoutParams(textWidth, preTextView.getAllChildViewHeight()));
        // 调整高度
        ViewGroup.LayoutParams p = preContentLayout2.getLayoutParams();
        p.height = preTextView.getAllChildViewHeight();
        preContentLayout2.setLayoutParams(p);
    }

    /**
     * 生成二维码
     */
    private void generateQrCode(String url) {
        // Detach and recycle the old code first; qrBitmap is nulled so an encoding failure leaves
        // no stale bitmap behind.
        qrCodeView.setImageDrawable(null);
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        qrBitmap = null;

        try {
            // The QR code is 60dp square, drawn in a brown foreground colour.
            int size = ScreenUtil.dip2px(UserNotesDetailListActivity.this, 60);
            qrBitmap = CaptureActivity.encodeQrCode(url, size, null, Color.parseColor("#A3702D"));
            qrCodeView.setImageDrawable(new BitmapDrawable(getResources(), qrBitmap));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享笔记记录
     */
    private void shareRecord(final PageInfoPositionRecord ri) {
        // Books whose source is "0" share the app's own URL at once; others first fetch a share
        // URL for the book id.
        if("0".equals(tempBook.getBookFrom())) {
            shareUrl = ShareHelper.getAppShareUrl();
            renderShareCard(ri,shareUrl);
        } else {
            final String url = "http://m.reading-site.example/main-android/detail/" + tempBook.getBookId();
            new StringLoadTask(UserNotesDetailListActivity.this, url) {

                @Override
                protected void onSuccess(String t) throws Exception {
                    handleLoadedString(t);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                protected void handleLoadedString(String str) throws Exception {
                    super.onSuccess(str);
                    // Only a non-empty response replaces shareUrl.
                    if (StringUtil.isNotEmpty(str)) {
                        shareUrl = str;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    // Rendering runs in onFinally, so the card is shared even when the URL load
                    // fails, using whatever shareUrl holds.
                    renderShareCard(ri,shareUrl);
                }
            }.execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share SDK so it receives the callback from the app that
        // handled the share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
