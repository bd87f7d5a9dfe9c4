/*
 * Shows the reward panel after signing in: the coupon number plus, when at least three recommended
 * books are available, a grid of up to six books with a button that adds them all to the shelf. A
 * Signer supplies the activity, coupon id, book list and stat records. bindSigner must run before
 * show, since show returns early and clicks do nothing while no signer with a live activity is
 * bound. show refreshes the list, runs a shelf check that sets the add button's state, plays the
 * entry animation and logs views. The add-all path chains a book lookup task into a save task,
 * updating the button and showing toasts at each outcome.
 */
package com.pelverix.activity.sign;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.SignAwardAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.BookLookupTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import app.task.PrimaryCategoryCheckTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignAwardView implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener,SignInfoViewContract {

    private View root;
    private Signer signer;

    private View content;
    private View recommendLayout;
    private TextView couponNumber;
    private TextView changeBtn;
    private ImageView lightning, closeBtn;
    private FamiliarRecyclerView recommendRecycler;
    private SignAwardAdapter adapter;
    private List<BookItem> bookList;
    /**
     * Ids of the books put into the adapter; they are rebuilt only when the adapter is rebuilt,
     * and show passes them to the shelf check.
     */
    private List<String> bookIds;

    /**
     * Optional animators from setAnimators; when showAnimator is null, show falls back to its own
     * scale animation.
     */
    private Animator showAnimator, hideAnimator;

    /**
     * The view is inflated at once, so callers get a hidden root before any signer is bound.
     */
    public static SignAwardView create(Context context) {
        return new SignAwardView(context);
    }

    private SignAwardView(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        root = View.inflate(context, R.layout.sign_award_layout, null);
        content = root.findViewById(R.id.sign_award_content);
        recommendLayout = root.findViewById(R.id.sign_award_recommend_layout);
        couponNumber = (TextView) root.findViewById(R.id.sign_award_coupon_number);
        changeBtn = (TextView) root.findViewById(R.id.sign_award_change_btn);
        lightning = (ImageView) root.findViewById(R.id.sign_award_lightting);
        closeBtn = (ImageView) root.findViewById(R.id.sign_award_close);

        recommendRecycler = (FamiliarRecyclerView) root.findViewById(R.id.sign_award_recommend_recycler);
        // A listener on root makes the whole overlay clickable, so touches don't reach views
        // beneath it; onClick has no branch for root, so these clicks do nothing else.
        root.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);

        // Starts hidden; show makes it visible.
        root.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the views after release has cleared root, using the bound signer's activity.
     */
    public View getView() {
        if (root == null) {
            initView(signer.getActivity());
        }
        return root;
    }

    /**
     * Switches between two layouts by book count: with three or more books, the full-width grid
     * and add button; otherwise a compact wrapped layout with the lightning image and a negative
     * bottom margin on the coupon number. Nothing happens without a bound signer and activity.
     */
    private void refreshRecommend() {
        if (isContextValid()) {
            bookList = signer.getBookItems();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recommendLayout.getLayoutParams();
            LinearLayout.LayoutParams couponNumberParams = (LinearLayout.LayoutParams)
                    couponNumber.getLayoutParams();
            if (bookList != null && bookList.size() >= 3) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                couponNumberParams.bottomMargin = 0;
                recommendLayout.setBackgroundResource(R.drawable.sh_sign_recommend_book_bg);
                recommendRecycler.setVisibility(View.VISIBLE);
                changeBtn.setVisibility(View.VISIBLE);
                lightning.setVisibility(View.GONE);
                recommendRecycler.setOnItemClickListener(this);
                // The adapter is built once and kept while it holds at least three items, so later
                // calls neither reorder nor duplicate the grid; a new book list from the signer is
                // only picked up if the adapter is missing or short.
                if ((adapter == null) || (adapter.getItemCount() < 3)) {
                    bookIds = new ArrayList<>();
                    // three columns in the space left by the paddings
                    int w = (int) ((signer.getScreenSize()[0] - ScreenUtil.dip2px(signer.getActivity(), 68) - ScreenUtil.dip2px(signer.getActivity(), 28) * 2) / 3.0F);
                    // Item width example: on a 1080 px screen at density 3, 68 dp is 204 px and
                    // two 28 dp paddings are 168 px, so each of the three columns gets (1080 - 204
                    // - 168) / 3 = 236 px.
                    adapter = new SignAwardAdapter(signer.getActivity(), w);
                    recommendRecycler.setAdapter(adapter);

                    // At most six books are shown: a list of 9 yields 6 items and 6 ids, a list of
                    // 4 yields 4.
                    int count = bookList.size() > 6 ? 6 : bookList.size();
                    for (int i = 0; i < count; i++) {
                        BookItem bookItem = bookList.get(i);
                        adapter.addItem(bookItem, null);
                        bookIds.add(bookItem.getId());
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // With fewer than three books, or none, the grid is hidden, but the old adapter
                // and bookIds are left as they are.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                couponNumberParams.bottomMargin = -ScreenUtil.dip2px(signer.getActivity(), 35);
                recommendLayout.setBackgroundResource(R.drawable.sign_recomment_bg);
                recommendRecycler.setVisibility(View.GONE);
                changeBtn.setVisibility(View.GONE);
                lightning.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bindSigner(Signer signer) {
        if (signer != null) {
            this.signer = signer;
            if (root == null) {
                initView(signer.getActivity());
            }
            int couponId = signer.getCouponId();
            couponNumber.setText(String.valueOf(couponId));
            refreshRecommend();
        }
    }

    @Override
    public void setAnimators(Animator showAnimator, Animator hideAnimator) {
        this.showAnimator = showAnimator;
        this.hideAnimator = hideAnimator;
    }

    @Override
    public void show() {
        // Does nothing without a bound signer or a root. Refreshing before the shelf check makes
        // bookIds match the current adapter.
        if (isContextValid() && root != null) {
            if (root.getVisibility() != View.VISIBLE) {
                root.setVisibility(View.VISIBLE);
            }
            refreshRecommend();

            // Runs the shelf check on every show, so the add button reflects whether the shown
            // books are already on the shelf; with no ids the button is reset to its enabled
            // state.
            addBooksToShelf(bookIds);

            if (showAnimator != null) {
                showAnimator.setTarget(content);
                showAnimator.start();
            } else {
                // Fallback entry animation: scales content from 0 to 1 over 500 ms, and the update
                // listener applies each animated value to both X and Y.
                ValueAnimator animator = ObjectAnimator.ofFloat(content, "scale", 0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        content.setScaleX(value);
                        content.setScaleY(value);
                    }
                });
                animator.setDuration(500);
                animator.start();
            }
            // The preference-tagged impression event is sent only when the grid is visible, that
            // is, with at least three books.
            if (recommendRecycler.getVisibility() == View.VISIBLE) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("偏好", getReaderType());
                PlatformUtil.onEventWithMap(signer.getActivity(), "Sign_Book_PV", map);
            }

            SFHelper.addToDB(signer.buildStatRecord(StatActionType.view, StatPageType.page_self.name(), getEventName()).setPage(getPageName()));
            // One view record per book in the signer's list, including books beyond the six shown
            // in the grid.
            if (bookList != null && bookList.size() > 0) {
                for (BookItem book : bookList) {
                    SFHelper.addToDB(signer.buildStatRecord(StatActionType.view, "书籍_item", getEventName(), book.buildParamsMap()).setPage(getPageName()));
                }
            }
        }
    }

    /**
     * Maps the last sent hobby tag id to a reader-type label for the impression event: 1 and 22
     * get their own labels, while 2 and any other id share the default label.
     */
    private String getReaderType() {
        int type = AppPreferences.getHobbyLastSendTagId();
        String typeStr = "女生";
        switch (type) {
            case 1:
                typeStr = "男生";
                break;
            case 2:
                typeStr = "女生";
                break;
            case 22:
                typeStr = "出版";
                break;
        }
        return typeStr;
    }

    @Override
    public void hide() {
        SignInfoViewContract.hide(root, content, hideAnimator);
    }

    @Override
    public void release() {
        if (root != null && root.getParent() != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            boolean isAdapterView = (parent instanceof AdapterView)
                    || (parent instanceof RecyclerView);
            // AdapterView.removeView throws UnsupportedOperationException and a RecyclerView
            // manages its own children, so root is only removed directly from other parents.
            if (!isAdapterView) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        root = null;
        this.recommendLayout = null;
        this.couponNumber = null;
        this.changeBtn = null;
        this.recommendRecycler = null;
        this.showAnimator = null;
        this.hideAnimator = null;
        this.signer = null;
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        if (adapter != null && isContextValid()) {
            Object itemData = adapter.getItem(position).getData();
            if (itemData instanceof BookItem) {
                BookItem bookItem = (BookItem) itemData;
                String bookId = bookItem.getId();
                Intent intent = BookDetailsActivity.newIntentById(signer.getActivity(),
                        bookId, bookItem.getTitle(), "signer");
                SupperActivity.putFromAddressToIntent(intent,StatPageType.qian_dao_tui_jian.name());
                signer.getActivity().startActivity(intent);
                SFHelper.addToDB(signer.buildStatRecord(StatActionType.click, "书籍_item", getEventName(), bookItem.buildParamsMap()).setPage(getPageName()));
            }
        }
    }

    private String getPageName() {
        return StatPageType.qian_dao_tui_jian.name();
    }

    private String getEventName() {
        return "签到";
    }

    @Override
    public void onClick(View v) {
        if (signer != null) {
            if (v == closeBtn) {
                signer.onResume();
            } else if (v == changeBtn) {
                changeBtn.setEnabled(false);
                changeBtn.setText("正在加入...");
                addAllToShelf();
                PlatformUtil.onEvent("Sign_Book_Add_All");
            }
        }
    }

    /**
     * Showing here means attached to a parent, not visible: a hidden but still attached root
     * counts as showing.
     */
    public boolean isShowing() {
        return (root != null && root.getParent() != null);
    }

    /**
     * Removes root from its parent but, unlike release, keeps all references, so the view can be
     * attached again.
     */
    public void dismiss() {
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }


    /**
     * With no ids the button is set to its enabled add state; otherwise the check task runs, and
     * its onFinally passes getAllValid() to updateAddButton to choose between the done and enabled
     * states.
     */
    private void addBooksToShelf(List<String> ids) {
        if (ids == null || ids.size() == 0) {
            updateAddButton(false);
            return;
        } else if (isContextValid()) {
            new PrimaryCategoryCheckTask(signer.getActivity(), ids) {
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // refresh the button once the shelf check is done
                    updateAddButton(getAllValid());
                }
            }.execute();
        }
    }


    /**
     * true gives the disabled gray all-added state; false gives the enabled green add-all state.
     * Skipped once release has cleared the button.
     */
    private void updateAddButton(boolean success) {
        if (changeBtn != null) {
            if (success) {
                changeBtn.setEnabled(false);
                changeBtn.setText("均已加入书架");
                changeBtn.setTextColor(0xFFFFFFFF);
                changeBtn.setBackgroundResource(R.drawable.sh_gray_radio15);
            } else {
                changeBtn.setEnabled(true);
                changeBtn.setText("全部加入书架");
                changeBtn.setTextColor(0xFF45BC4D);
                changeBtn.setBackgroundResource(R.drawable.sh_sign_add_shelf_bg);
            }
        }
    }

    /**
     * Collects the ids of all adapter items twice: joined with ':::' for the lookup task and with
     * ',' for the stat record, so ids 11, 22, 33 give '11:::22:::33' and '11,22,33'. The separator
     * is decided by index and appended after every position but the last.
     */
    private void addAllToShelf() {
        if (isContextValid() && adapter != null) {
            int count = adapter.getItemCount();
            StringBuffer idsBuffer = new StringBuffer();
            StringBuffer mapBufer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                Object itemData = adapter.getItem(i).getData();
                if (itemData instanceof BookItem) {
                    String id = ((BookItem) itemData).getId();
                    idsBuffer.append(id);
                    mapBufer.append(id);
                    if (i < count - 1) {
                        idsBuffer.append(":::");
                        mapBufer.append(",");
                    }
                }
            }

            // The lookup result flows into onBooksLoaded, which saves the books and sends one done
            // event per book title; a lookup failure shows a retry toast and re-enables the
            // button.
            new BookLookupTask(signer.getActivity(), idsBuffer.toString()) {
                @Override
                protected void onSuccess(List<Book> data) throws Exception {
                    onBooksLoaded(data);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (isContextValid()) {
                        ToastUtil.show(signer.getActivity(), "加入失败，请重试");
                    }
                    updateAddButton(false);
                }

                protected void onBooksLoaded(List<Book> books) throws Exception {
                    super.onSuccess(books);
                    saveBooks(books);

                    for (Book book : books) {
                        PlatformUtil.onEventWithParam("Sign_Book_Add_Done", book.getBookTitle());
                    }
                }
            }.execute();

            // The click record is stored right away, before the lookup finishes, so it is logged
            // whether or not the books get added.
            Map<String, String> map = new HashMap<>();
            map.put("book_id", mapBufer.toString());

            StatRecord record = signer.buildStatRecord(StatActionType.click, "加入书架_button", getEventName(), map);
            record.setPage(getPageName());
            SFHelper.addToDB(record);
        }
    }

    /**
     * Saves the looked-up books; this is the only path that sets the button to its done state.
     */
    private void saveBooks(List<Book> books) {
        if (isContextValid()) {
            new BookSaveTask(signer.getActivity(), books) {
                @Override
                protected void onSuccess(Boolean data) throws Exception {
                    onBookSaved(data);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (isContextValid()) {
                        ToastUtil.show(signer.getActivity(), "加入失败，请重试");
                    }
                    updateAddButton(false);
                }

                protected void onBookSaved(Boolean addSuccess) throws Exception {
                    super.onSuccess(addSuccess);
                    // Anything other than Boolean.TRUE, including null, counts as failure: a retry
                    // toast is shown and the button is re-enabled.
                    if (!Boolean.TRUE.equals(addSuccess)) {
                        if (isContextValid()) {
                            ToastUtil.show(signer.getActivity(), "加入失败，请重试");
                        }
                        updateAddButton(false);
                        return;
                    }
                    if (isContextValid()) {
                        ToastUtil.show(signer.getActivity(), "已加入书架！");
                    }
                    updateAddButton(true);
                    // On success the shelf change is broadcast, and each book held by the task
                    // then gets a source tag built from the fixed code; both happen after the
                    // save.
                    SupperActivity.notifyBookListChanged(0);
                    List<Book> books = this.getBooks();
                    if (books != null && books.size() > 0) {
                        for (Book book : books) {
                            book.setBookSF(SF.create("008"));
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * Guard used before any signer or activity access, since release sets signer to null while
     * async tasks may still call back.
     */
    private boolean isContextValid() {
        return (signer != null && signer.getActivity() != null);
    }
}
