/*
 * Drives a paged book reader with two modes chosen by the style's flip effect: three stacked
 * ReaderView pages that slide or overlap for the flat effects, or a CurlView that takes over for
 * effect 2. onTouchEvent first asks onTouchEventV2 whether a chapter purchase must intercept the
 * tap, then either forwards the gesture to the CurlView or shifts the page offsets by hand and
 * starts a Timer whose ScrollTimerTask ticks become moveLeft/moveRight steps in UpdateHandler.
 * When a page reaches its full offset, an add-page message rotates the three ReaderView references
 * and asks the BookPageBuilder for the page that is now missing; LAST_ORI and selfCurPpr re-sync
 * the builder's position when the direction changes. Long press, handle dragging and the action
 * popups share tmpSelectPosition and the scroll* coordinates. setHelper must run before paging,
 * and setSelectView before touches arrive, since many paths use the builder, handles and
 * SelectionView without null checks.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ClipboardUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.BookReadChapterDiscussActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookReadingRewardActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.TextPaintUtil;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PlatformUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import app.resource.ThemeManager;

public class SimpleReaderView extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "SimpleReaderView";

    /**
     * Log tag used only for the purchase-intercept traces in onTouchEventV2.
     */
    private static final String TT = "ON_TOUCH";

    /**
     * Same value as ViewGroup.LayoutParams.MATCH_PARENT; every child added in init and in the page
     * rotations is laid out with it in both directions.
     */
    private static final int MATCH_PARENT = -1;

    /**
     * Velocity threshold in the units of computeCurrentVelocity(500), which are pixels per 500 ms.
     * startMoving zeroes any speed whose magnitude is below 20, so a slow release counts as no
     * fling and the settle logic falls back to drag distance.
     */
    private static final float speed_shake = 20;

    /**
     * Direction of the last page rotation. LAST_ORI holds it, and addPrePage/addNextPage compare
     * it with the new direction to decide whether the builder's position must be restored before
     * it fetches a page.
     */
    public static enum SLIDE_ORIENTATION {
        PRE, NEXT
    }

    /**
     * getCurrentAnimationType derives this from the style's numeric flip effect. D3 hands touches
     * to the CurlView, and NONE makes each tick move a whole page width.
     */
    public static enum AnimationType {
        NONE, SLIDE_LEFT_RIGHT, OVERLAP_LEFT_RIGHT, D3
    }

    public static enum PageIndex {
        PREVIOUS, CURRENT, NEXT, NONE
    }

    /**
     * Tells updatePageInfoPositionRecordByXY which selection handle is being dragged. It may flip
     * mid-drag when one handle crosses the other.
     */
    public static enum XY {
        start, end
    }

    /**
     * Static, so all instances share it. initMaps clears and refills it on every init.
     * getActionInfo reads it to turn MotionEvent action codes into names.
     */
    private static SparseArray<String> logMap = new SparseArray<String>();

    /**
     * Labels for the WHAT_* message codes, filled in initMaps.
     */
    private static SparseArray<String> whatMap = new SparseArray<String>();

    /**
     * Labels for the STATE_MOVE and STATE_STOP values, filled in initMaps.
     */
    private static SparseArray<String> stateMap = new SparseArray<String>();

    /**
     * Pixels a page shifts per timer tick in moveLeft/moveRight. With ticks every 5 ms, a 1080 px
     * wide view needs 1080 / 15 = 72 ticks, roughly 360 ms, to finish a flip.
     */
    public static final int MOVE_SPEED = 15;

    /**
     * Values of the state field. STATE_STOP is also passed to startMoving to mean "settle after a
     * drag". STATE_MOVE (0), STATE_STOP (1), PRE (2) and CURR (3) are distinct so startMoving can
     * tell the cases apart.
     */
    public static final int STATE_MOVE = 0;

    public static final int STATE_STOP = 1;

    /**
     * Codes 1 to 3 are what ScrollTimerTask posts on every tick and UpdateHandler compares as
     * literals 1, 2 and 3. Codes 4 and 5 each ask once for a page rotation.
     */
    private static final int WHAT_LOAD_AUTO = 1;

    private static final int WHAT_LOAD_NEXT = 2;

    private static final int WHAT_LOAD_PRE = 3;

    private static final int WHAT_ADD_NEXT = 4;

    private static final int WHAT_ADD_PRE = 5;

    /**
     * Largest movement in pixels, on each axis separately, between down and up for the gesture to
     * count as a tap instead of a drag.
     */
    private static final int INVALID_SIZE = 20;

    /**
     * Selectors for which page moveLeft/moveRight shifts and which direction startMoving flips
     * toward.
     */
    private static final int PRE = 2;

    private static final int CURR = 3;

    private static final int Visibility_Init = View.INVISIBLE;

    private VelocityTracker mVelocityTracker;

    /**
     * Display size read once in initScreenWH. The tap zones in procressOnActionUp and the popup
     * placement use these, not the view's measured size.
     */
    private int SCREEN_WIDTH = 0;

    private int SCREEN_HEIGHT = 0;

    /**
     * Left edge x of each ReaderView, applied in onLayout. Drags and ticks keep prePageLeft and
     * currPageLeft within [-mWidth, 0] and nextPageLeft within [0, mWidth].
     */
    private int prePageLeft = 0;

    private int currPageLeft = 0;

    private int nextPageLeft = 0;

    /**
     * 0 during a plain one-finger drag. A secondary pointer sets it to -1, which stops the drag
     * branches in onTouchEvent until the fallback branch resets it.
     */
    private int mEvents;

    private volatile BookPageBuilder helper = null;

    private ReaderView prePage;

    private ReaderView currPage;

    private ReaderView nextPage;

    /**
     * STATE_MOVE while a drag or a timer-driven flip is running. UpdateHandler ignores ticks
     * unless it is STATE_MOVE, and onLongClick refuses to select during a flat slide in progress.
     */
    private int state = STATE_STOP;

    /**
     * Last measured horizontal velocity in pixels per 500 ms. Its sign chooses the flip direction
     * when an auto-settle cannot decide from drag distance.
     */
    private float speed;

    /**
     * Horizontal distance from the previous move event to this one, added directly to the dragged
     * page's left edge.
     */
    private float moveLenght;

    private float lastX;

    private int mWidth;

    private int mHeight;

    private ScrollTimerTask mTimerTask;

    private UpdateHandler myUpdateHandler = null;

    private Timer myTimer;

    private float startX;

    private float startY;

    private float curX;

    private float curY;

    /**
     * x of the moving page's right edge, that is mWidth plus that page's left. Values 0 and mWidth
     * mean no page is mid-flip. The shadow in dispatchDraw, the long-press guard and the tick stop
     * test all read it.
     */
    private float right;

    /**
     * Starts as NEXT, matching the order in which loadCurPageInfoByFirst leaves the builder.
     */
    private SLIDE_ORIENTATION LAST_ORI = SLIDE_ORIENTATION.NEXT;

    /**
     * Set while a page rotation is running. Nested rotations are skipped while it is set, and
     * flat-mode touches are consumed without effect. initMaps and updateReaderStyle force it back
     * to false.
     */
    private boolean isLoadingForSimple = false;

    CurlView d3View = null;

    MyTouchListener myTouchListener = null;

    private ReaderListener userActionListener = null;

    private volatile ErrorFilter exceptionHandler = null;

    /**
     * True from a successful long press until resetSelectView. While it is true together with a
     * selection, onTouchEvent ignores page gestures.
     */
    private boolean isTextSelecting = false;

    /**
     * Current selection in terms of the current page's content list: start and end line (showable)
     * index plus a char offset within each line. The end offset is exclusive. null means nothing
     * is selected.
     */
    private PageInfoPositionRecord tmpSelectPosition = null;

    /**
     * Selection bounds in view coordinates. scrollStartY is the top of the start line and
     * scrollEndY the bottom of the end line; handle dragging compares against them to detect the
     * handles crossing.
     */
    private float scrollStartX, scrollStartY, scrollEndX, scrollEndY;

    private ImageView ivSelStart;

    private ImageView ivSelEnd;

    private SelectionView selView;

    /**
     * charWidth is the width of the long-pressed char and serves as the horizontal drag threshold
     * in onTouch. myStartX/myStartY are the raw screen coordinates where a handle drag began.
     */
    float charWidth = 0, myStartX, myStartY;

    /**
     * Handle height in pixels last applied through setLayoutParamsByPX. 0 means the handles have
     * not been sized yet, which onTouchEvent checks on every event.
     */
    private int lastImageHeight = 0;

    /**
     * Pixels per dp, computed lazily. Handle width is 32 dp and the popup margins are built from
     * this unit.
     */
    private int dpUnit = 0;

    /**
     * Handle bounds from the last positioning, kept so onResume and the posted runnable in
     * updateStartAndEndPosition can apply them again.
     */
    private int leftStart, topStart, rightStart, bottomStart;

    private int leftEnd, topEnd, rightEnd, bottomEnd;

    private PositionRecordListener onTextSelectedListener = null;

    private SelectPopupWindow mPopupWindow = null;

    private TextSelectClickListener onTextSelectClickListener = new TextSelectClickListener();

    /**
     * Lets onMeasure set the starting page offsets only once, so later measure passes leave a drag
     * or flip in progress untouched.
     */
    private boolean inited = false;

    /**
     * Locks a drag to one page. Both true means no page is chosen yet. The pre branch clears
     * isCurrMoving and the curr branch clears isPreMoving, and releaseMoving sets both back to
     * true.
     */
    private boolean isPreMoving = true;

    private boolean isCurrMoving = true;

    /**
     * Runs from init, so it also executes again on changeToNewBook. Besides rebuilding the static
     * label maps, it resets the loading guard and computes dpUnit once.
     */
    private void initMaps() {
        logMap.clear();
        whatMap.clear();
        stateMap.clear();
        logMap.put(MotionEvent.ACTION_DOWN, "ACTION_DOWN");
        logMap.put(MotionEvent.ACTION_MOVE, "ACTION_MOVE");
        logMap.put(MotionEvent.ACTION_UP, "ACTION_UP");
        logMap.put(MotionEvent.ACTION_CANCEL, "ACTION_CANCEL");
        whatMap.put(WHAT_ADD_NEXT, "添加下一章");
        whatMap.put(WHAT_ADD_PRE, "添加上一章");
        whatMap.put(WHAT_LOAD_AUTO, "自动加载");
        whatMap.put(WHAT_LOAD_NEXT, "加载下一章");
        whatMap.put(WHAT_LOAD_PRE, "加载上一章");
        stateMap.put(STATE_MOVE, "滑动中");
        stateMap.put(STATE_STOP, "已停止");

        isLoadingForSimple = false;

        if (dpUnit == 0)
            dpUnit = ScreenUtil.dip2px(SupperApplication.getInstance(), 1);
    }

    /**
     * Unknown codes fall back to their number as text; for example ACTION_POINTER_DOWN, which is
     * not in logMap, becomes "5".
     */
    private static String getActionInfo(int action) {
        String actionText = logMap.get(action);
        if (actionText == null)
            actionText = action + "";
        return actionText;
    }

    public SimpleReaderView(Context context) {
        super(context);
        init(context);
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The listener pair is forwarded to the CurlView now. changeToNewBook forwards it again to the
     * CurlView that init recreates.
     */
    public void setUserActionListener(ReaderListener userActionListener, ErrorFilter exceptionHandler) {
        this.userActionListener = userActionListener;
        this.exceptionHandler = exceptionHandler;
        if (this.d3View != null)
            this.d3View.setmUserActionListener(this.userActionListener, this.exceptionHandler);
    }

    /**
     * Hands the event to RelativeLayout's own touch handling, which is what fires the
     * OnLongClickListener registered in init. Every consumed path of onTouchEvent ends here.
     */
    private boolean superInvoke(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Created lazily because quitMove cancels and nulls the Timer. A cancelled java.util.Timer
     * cannot schedule again, so startMoving gets a fresh one after every stop.
     */
    private Timer getMyTimer() {
        if (myTimer == null) {
            myTimer = new Timer();
        }
        return myTimer;
    }

    /**
     * Each ReaderView is inserted at index 0, beneath the ones before it. The final order from
     * bottom to top is nextPage, currPage, prePage, then the CurlView appended on top. So the
     * previous page slides in over the current one, and the current one slides off to reveal the
     * next.
     */
    private void init(Context context) {
        initScreenWH(context);

        setClipChildren(false);
        setClipToPadding(false);
        initMaps();

        prePage = new ReaderView(context);
        this.addView(prePage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        currPage = new ReaderView(context);
        this.addView(currPage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        nextPage = new ReaderView(context);

        this.addView(nextPage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        d3View = new CurlView(context);

        this.addView(d3View, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        this.setOnLongClickListener(this);
    }

    /**
     * Only init calls this, so the sizes reflect the display when the view was built or rebuilt by
     * changeToNewBook.
     */
    private void initScreenWH(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // noinspection deprecation
        this.SCREEN_WIDTH = display.getWidth();
        // noinspection deprecation
        this.SCREEN_HEIGHT = display.getHeight();
    }

    /**
     * Drops the popup, the selection and its highlight drawing, and hides the handles. It needs
     * setSelectView to have run, because selView and the handles are used without checks.
     */
    public void resetSelectView() {
        closePopupWindow();
        isTextSelecting = false;
        tmpSelectPosition = null;
        selView.reDraw(null);
        resetSelectIcon();
    }

    /**
     * In flat mode the current view normally holds the page. The next and then the previous view
     * are tried as fallbacks, so a null result means none of the three has a page yet.
     */
    private PageInfo getCurrentPageInfo() {
        PageInfo curPageInfo = null;
        if (is3D()) {
            curPageInfo = d3View.getCurPageInfo();
        } else {
            curPageInfo = currPage.getPageInfo();
            if (curPageInfo == null)
                curPageInfo = nextPage.getPageInfo();
            if (curPageInfo == null)
                curPageInfo = prePage.getPageInfo();
        }
        return curPageInfo;
    }

    /**
     * Always returns true, so the long press is consumed even when no selection starts.
     * startX/startY are the down coordinates recorded in onTouchEvent. A long press is ignored
     * while the CurlView reports state 0 or while a flat page is partly slid (right strictly
     * between 0 and mWidth).
     */
    @Override
    public boolean onLongClick(View v) {

        tmpSelectPosition = null;
        LogUtil.i(TAG, "onLongClick()----------------------coming------");
        if (this.is3D()) {
            if (this.d3View.getState() == 0) {
                return true;
            }
        } else {
            AnimationType type = getCurrentAnimationType();
            if (type == AnimationType.SLIDE_LEFT_RIGHT || type == AnimationType.OVERLAP_LEFT_RIGHT) {
                if (state == STATE_MOVE && right != 0 && right != mWidth) {
                    return true;
                }
            }
        }

        PageInfo curPageInfo = this.getCurrentPageInfo();
        if (curPageInfo == null) {
            return true;
        }

        // A press on an existing highlight starts no selection; the tap path in procressOnActionUp
        // opens that highlight's popup instead.
        if (curPageInfo.getHighXyPositionByClickXY(startX, startY) != null) {
            // 点击的是已有的高亮
            return true;
        }

        try {

            ArrayList<ShowableItem> contentList = curPageInfo.getContentList();
            if (contentList == null || contentList.size() == 0) {
                return true;
            }
            // Lines are scanned top to bottom. The first one whose vertical band, from its y to y
            // plus the line height, contains startY is used; the loop then breaks.
            Paint paint = this.helper.getPaint();
            for (int i = 0; i < contentList.size(); i++) {
                ShowableItem item = contentList.get(i);
                float cY = startY;
                // 判断坐标位置是否落在这行文
                if (cY >= item.getY() && cY <= item.getY() + curPageInfo.getLineHeight()) {
                    // Item type 2 is treated as an image; pressing one starts no selection.
                    if (item.getType() == 2) {// 点击的是图片
                        return true;
                    }
                    scrollStartY = item.getY();
                    String content = item.getContent();
                    float cx = startX;
                    // breakText counts how many chars fit between the left padding and the press
                    // x. With padding 40, press x 130 and 30 px chars, 3 chars fit, so for
                    // "abcdef" c is "abc" and the selected char is "d" at index 3.
                    int charSize = paint.breakText(content, true, cx - curPageInfo.getPaddingLeft(), null);
                    String c = null;
                    // If the whole line fits, the press lies past the last char, so the prefix
                    // drops one char and the last char of the line becomes the selection. Any
                    // exception here, such as from an empty line, is caught below and the press
                    // still returns true.
                    if (charSize == content.length()) {
                        c = content.substring(0, charSize - 1);
                    } else if (charSize < content.length()) {
                        c = content.substring(0, charSize);
                    }
                    float w = paint.measureText(c);
                    // Word spacing is added once per gap between the prefix's chars; a 3-char
                    // prefix with spacing 2 adds 4 px.
                    if (item.getWordSpacing() > 0) {
                        w += item.getWordSpacing() * (c.length() - 1);
                    }

                    scrollStartX = w + curPageInfo.getPaddingLeft();

                    // The selected char's right edge is the width of the prefix plus one char. Its
                    // distance from the left edge becomes charWidth.
                    float endx = curPageInfo.getPaddingLeft() + paint.measureText(content.substring(0, c.length() + 1));
                    scrollEndX = endx;
                    charWidth = endx - scrollStartX;
                    scrollEndY = scrollStartY + curPageInfo.getLineHeight();
                    // getCurPageInfo is the same lookup as getCurrentPageInfo. The new record
                    // copies the chapter and the page-start position from the page's current
                    // record.
                    isTextSelecting = true;
                    PageInfoPositionRecord curPPR = getCurPageInfo().getCurPPR();
                    // Start and end share line i. The offsets c.length() and c.length() + 1 select
                    // exactly one char.
                    tmpSelectPosition = new PageInfoPositionRecord(i, c.length(), i, c.length() + 1,
                            curPPR.getChapterIndex(), curPPR.getPageStartShowableIndex(),
                            curPPR.getPageStartIndexOfShowable());
                    break;
                }
            }
            // Sizing and placing the handles comes before the listener call, because the popup
            // shown by callOnTextSelectListener is positioned from the handles' window locations.
            if (tmpSelectPosition != null) {
                updateStartAndEndPosition(curPageInfo, paint);
                callOnTextSelectListener();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通过xy更新选择区域
     *
     * @param x
     * @param y
     * @param xy
     * @param selectView
     */
    private void updatePageInfoPositionRecordByXY(float x, float y, XY xy, ImageView selectView) {
        // Updates the selection from a handle drag. x and y are raw screen coordinates from
        // onTouch. Work is done on a copy of tmpSelectPosition, so the real selection and the
        // handle layout change only when the char boundary under the finger actually moves. When a
        // dragged handle crosses the other one, the two ImageView references swap along with their
        // tags and drawables, and the drag continues as the other handle.
        PageInfo curPageInfo = this.getCurrentPageInfo();
        ArrayList<ShowableItem> contentList = curPageInfo.getContentList();
        if (contentList == null || contentList.size() == 0 || tmpSelectPosition == null) {
            return;
        }
        PageInfoPositionRecord my_tmpSelectPosition = new PageInfoPositionRecord();
        my_tmpSelectPosition.setStartShowableIndex(tmpSelectPosition.getStartShowableIndex());
        my_tmpSelectPosition.setStartIndexOfShowable(tmpSelectPosition.getStartIndexOfShowable());
        my_tmpSelectPosition.setEndShowableIndex(tmpSelectPosition.getEndShowableIndex());
        my_tmpSelectPosition.setEndIndexOfShowable(tmpSelectPosition.getEndIndexOfShowable());
        if (xy == XY.end) {
            // End dragged above the start line's top: the old start boundary becomes the end, and
            // from here on the finger moves the start.
            if (y < scrollStartY) {// 结束标记拖到了开始标记之上，交换两者
                ImageView temp = ivSelStart;
                ivSelStart = ivSelEnd;
                ivSelEnd = temp;
                ivSelStart.setTag("start");
                ivSelStart.setBackgroundResource(R.drawable.ic_sel_start);
                ivSelEnd.setTag("end");
                ivSelEnd.setBackgroundResource(R.drawable.ic_sel_end);
                my_tmpSelectPosition.setEndShowableIndex(tmpSelectPosition.getStartShowableIndex());
                my_tmpSelectPosition.setEndIndexOfShowable(tmpSelectPosition.getStartIndexOfShowable());
                scrollEndX = scrollStartX;
                scrollEndY = scrollStartY;
                xy = XY.start;
            }
        } else if (xy == XY.start) {
            // Start dragged below the end line's bottom: the old end boundary becomes the start,
            // and the finger now moves the end.
            if (y > scrollEndY) {// 开始标记拖到了结束标记之下，交换两者
                ImageView temp = ivSelStart;
                ivSelStart = ivSelEnd;
                ivSelEnd = temp;
                ivSelStart.setTag("start");
                ivSelStart.setBackgroundResource(R.drawable.ic_sel_start);
                ivSelEnd.setTag("end");
                ivSelEnd.setBackgroundResource(R.drawable.ic_sel_end);
                my_tmpSelectPosition.setStartShowableIndex(tmpSelectPosition.getEndShowableIndex());
                my_tmpSelectPosition.setStartIndexOfShowable(tmpSelectPosition.getEndIndexOfShowable());
                scrollStartX = scrollEndX;
                scrollStartY = scrollEndY;
                xy = XY.end;
            }
        }
        Paint paint = this.helper.getPaint();
        if (xy == XY.start) {
            // The start handle hangs above its line, so the finger point is shifted left by half
            // its width and down by half its height to land on the text it marks.
            float px = x - ivSelStart.getWidth() / 2;
            float py = y + ivSelStart.getHeight() / 2;
            for (int i = 0; i < contentList.size(); i++) {
                ShowableItem item = contentList.get(i);
                // 判断坐标位置是否落在这行文
                if (item.getY() + curPageInfo.getLineHeight() >= py) {
                    if (item.getType() != 2) {
                        scrollStartY = item.getY();
                        String content = item.getContent();

                        int charSize = paint.breakText(content, true, px - curPageInfo.getPaddingLeft(), null);
                        String c = null;
                        // Both branches take the same prefix. Unlike onLongClick, a full-line fit
                        // keeps the whole line, so dragging past the line end selects through its
                        // last char.
                        if (charSize == content.length()) {
                            c = content.substring(0, charSize);
                        } else if (charSize < content.length()) {
                            c = content.substring(0, charSize);
                        }

                        float w = paint.measureText(c);

                        if (item.getWordSpacing() > 0) {
                            w += item.getWordSpacing() * (c.length() - 1);
                        }

                        scrollStartX = w + curPageInfo.getPaddingLeft();

                        my_tmpSelectPosition.setStartShowableIndex(i);
                        my_tmpSelectPosition.setStartIndexOfShowable(c.length());

                        break;
                    }

                }
            }
        } else {
            // Mirrors the start case: the end handle hangs below its line, so the probe point
            // moves right and up by half the handle size.
            float px = x + ivSelEnd.getWidth() / 2;
            float py = y - ivSelEnd.getHeight() / 2;
            for (int i = 0; i < contentList.size(); i++) {
                ShowableItem item = contentList.get(i);
                // 判断坐标位置是否落在这行文
                if (item.getY() + curPageInfo.getLineHeight() >= py) {
                    if (item.getType() != 2) {

                        String content = item.getContent();
                        int charSize = paint.breakText(content, true, px - curPageInfo.getPaddingLeft(), null);
                        String c = null;
                        if (charSize == content.length()) {
                            c = content.substring(0, charSize);
                        } else if (charSize < content.length()) {
                            c = content.substring(0, charSize);
                        }

                        float w = paint.measureText(c);

                        if (item.getWordSpacing() > 0) {
                            w += item.getWordSpacing() * (c.length() - 1);
                        }

                        scrollEndX = w + curPageInfo.getPaddingLeft();
                        scrollEndY = item.getY() + curPageInfo.getLineHeight();
                        my_tmpSelectPosition.setEndShowableIndex(i);
                        my_tmpSelectPosition.setEndIndexOfShowable(c.length());
                        break;
                    }

                }
            }
        }
        // Only a real boundary change writes back to tmpSelectPosition and repositions the
        // handles. Layout errors are logged and swallowed so a drag never throws out of onTouch.
        if (!tmpSelectPosition.isEq(my_tmpSelectPosition)) {
            tmpSelectPosition.setStartShowableIndex(my_tmpSelectPosition.getStartShowableIndex());
            tmpSelectPosition.setStartIndexOfShowable(my_tmpSelectPosition.getStartIndexOfShowable());
            tmpSelectPosition.setEndShowableIndex(my_tmpSelectPosition.getEndShowableIndex());
            tmpSelectPosition.setEndIndexOfShowable(my_tmpSelectPosition.getEndIndexOfShowable());
            try {
                updateStartAndEndPosition(curPageInfo, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 500 ms after resume, the cached bounds are applied again to each handle that is visible.
     * Hidden handles are left alone.
     */
    public void onResume() {
        this.d3View.onSelfResume();

        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ivSelStart.getVisibility() == VISIBLE) {
                    ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                }

                if (ivSelEnd.getVisibility() == VISIBLE) {
                    ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                }

            }
        }, 500);
    }

    public void onPause() {
        this.d3View.onSelfPause();
    }

    /**
     * Returns 16 px when one dp is exactly 4 px and 0 otherwise. The result is added to both
     * handles' left edge.
     */
    private int getWuCha() {
        if (dpUnit == 4) {
            return 16;
        }
        return 0;
    }

    /**
     * Positions both handles from tmpSelectPosition and then redraws the selection. A null
     * selection just hides the handles.
     */
    private void updateStartAndEndPosition(PageInfo curPageInfo, Paint paint) {

        if (tmpSelectPosition == null) {
            resetSelectIcon();
        } else {

            PageInfoPositionRecord tmp = tmpSelectPosition;
            int s = tmp.getStartShowableIndex();
            int e = tmp.getEndShowableIndex();
            String content = null;
            ArrayList<ShowableItem> contentList = curPageInfo.getContentList();

            if (dpUnit == 0)
                dpUnit = ScreenUtil.dip2px(SupperApplication.getInstance(), 1);
            // Handle height is the font height plus 30 px, and the handles are resized only when
            // that changes. topPadding equals the truncated font height. With font height 48.7,
            // imageHeight is 78 and topPadding is 48.
            int imageHeight = (int) curPageInfo.getFontHeight() + 30;
            if (imageHeight != lastImageHeight) {
                LogUtil.e(TAG, "imageHeight=" + imageHeight + "");
                ImageUtil.setLayoutParamsByPX(ivSelStart, dpUnit * 32, imageHeight);
                ImageUtil.setLayoutParamsByPX(ivSelEnd, dpUnit * 32, imageHeight);
                lastImageHeight = imageHeight;
            }
            int topPadding = imageHeight - (30);

            // Only lines s through e are visited. Equal indices place both handles on one line and
            // break. s < e places the start on line s and the end on line e. s > e returns before
            // the redraw.
            for (int i = s; i <= e; i++) {
                ShowableItem item = contentList.get(i);
                content = item.getContent();
                float py_start = item.getY();
                float py_end = py_start + curPageInfo.getFontHeight();
                if (s == e) {
                    // Both boundaries are measured as prefix widths plus word spacing per gap, the
                    // same rule onLongClick uses.
                    String caclContent = content.substring(0, tmp.getStartIndexOfShowable());
                    String caclContent_end = content.substring(0, tmp.getEndIndexOfShowable());
                    float startx = curPageInfo.getPaddingLeft() + paint.measureText(caclContent);
                    startx += item.getWordSpacing() * (caclContent.length() - 1);
                    float endx = curPageInfo.getPaddingLeft() + paint.measureText(caclContent_end);
                    endx += item.getWordSpacing() * (caclContent_end.length() - 1);

                    // Centres the handle on the boundary x. With a line at y 200, a handle height
                    // of 78 and topPadding 48, the start handle spans y 170 to 248, ending right
                    // at the line's bottom.
                    leftStart = Math.round(startx - ivSelStart.getWidth() / 2) + getWuCha();
                    topStart = Math.round(py_start - ivSelStart.getHeight()) + topPadding;
                    rightStart = leftStart + ivSelStart.getWidth();
                    bottomStart = topStart + ivSelStart.getHeight();
                    ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);

                    LogUtil.e(TAG, "leftStart=" + leftStart + ",topStart=" + topStart + ",getLeft=" + ivSelStart.getLeft() + ",getTop=" + ivSelStart.getTop());

                    // The end handle's top is the line's rounded bottom minus topPadding. For the
                    // same line this is 249 - 48 = 201, so it hangs from the line's top down to 30
                    // px below it.
                    leftEnd = Math.round(endx - ivSelEnd.getWidth() / 2) + getWuCha();
                    topEnd = Math.round(py_end) - topPadding;
                    rightEnd = leftEnd + ivSelEnd.getWidth();
                    bottomEnd = topEnd + ivSelEnd.getHeight();
                    ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);

                    // The bounds are applied again after a post, and only then are both handles
                    // shown. This single-line path makes both visible in that posted step.
                    ivSelEnd.post(new Runnable() {

                        @Override
                        public void run() {
                            ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                            ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                            ivSelStart.setVisibility(VISIBLE);
                            ivSelEnd.setVisibility(VISIBLE);
                        }
                    });

                    break;
                }
                else if (s < e) {
                    // 开始行：放置开始标记
                    if (i == s) {
                        // First selected line: places only the start handle and shows it if
                        // hidden.
                        String caclContent = content.substring(0, tmp.getStartIndexOfShowable());
                        float startx = curPageInfo.getPaddingLeft() + paint.measureText(caclContent);
                        startx += item.getWordSpacing() * (caclContent.length() - 1);
                        leftStart = Math.round(startx - ivSelStart.getWidth() / 2) + getWuCha();
                        topStart = Math.round(py_start - ivSelStart.getHeight()) + topPadding;
                        rightStart = leftStart + ivSelStart.getWidth();
                        bottomStart = topStart + ivSelStart.getHeight();
                        ivSelStart.layout(leftStart, topStart, rightStart, bottomStart);
                        if (ivSelStart.getVisibility() != View.VISIBLE) {
                            ivSelStart.setVisibility(View.VISIBLE);
                        }
                    }
                    // 结束行：放置结束标记
                    else if (i == e) {
                        // Last selected line: places only the end handle. Lines in between need no
                        // handle work.
                        String caclContent_end = content.substring(0, tmp.getEndIndexOfShowable());
                        float endx = curPageInfo.getPaddingLeft() + paint.measureText(caclContent_end);
                        endx += item.getWordSpacing() * (caclContent_end.length() - 1);

                        leftEnd = Math.round(endx - ivSelEnd.getWidth() / 2) + getWuCha();
                        topEnd = Math.round(py_end) - topPadding;
                        rightEnd = leftEnd + ivSelEnd.getWidth();
                        bottomEnd = topEnd + ivSelEnd.getHeight();

                        ivSelEnd.layout(leftEnd, topEnd, rightEnd, bottomEnd);
                        if (ivSelEnd.getVisibility() != View.VISIBLE) {
                            ivSelEnd.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    return;
                }

            }
            // Only reached when s <= e; the SelectionView draws the highlight for the current
            // selection.
            selView.reDraw(tmpSelectPosition);
        }

    }

    /**
     * Passes an externally supplied record to the SelectionView's reDrawForYunYin. Nothing happens
     * when the record or the SelectionView is null.
     */
    public void reDraw(PageInfoPositionRecord tmp) {
        if (tmp != null) {
            if (selView != null) {
                selView.reDrawForYunYin(tmp);
            }
        }
    }

    /**
     * Hides both handles and restores the start/end tag and drawable pairing, which handle
     * crossing in updatePageInfoPositionRecordByXY may have swapped.
     */
    private void resetSelectIcon() {
        ivSelStart.setVisibility(View.INVISIBLE);
        ivSelEnd.setVisibility(View.INVISIBLE);
        ivSelStart.setTag("start");
        ivSelEnd.setTag("end");
        ivSelStart.setBackgroundResource(R.drawable.ic_sel_start);
        ivSelEnd.setBackgroundResource(R.drawable.ic_sel_end);
    }

    /**
     * A null builder is ignored. Otherwise the saved position is cleared, the CurlView gets the
     * builder and SelectionView, and the curl or flat views are shown to match the style's flip
     * effect.
     */
    public void setHelper(BookPageBuilder helper) {
        if (helper != null) {

            resetSelfCurPpr();
            this.helper = helper;
            if (this.d3View != null) {
                d3View.setmBaseReaderHelper(this.helper, selView);
            }
            int flipEffect = this.helper.getStyle().getSimpleFlipEffect();
            changeViewVisibily(flipEffect);
            getCurrentAnimationType();

        }
    }

    public BookPageBuilder getHelper() {
        return helper;
    }

    /**
     * Maps flip effect codes: 2 gives D3, 3 gives OVERLAP_LEFT_RIGHT, 10 gives NONE, and 4, 5, 6
     * or any other code give SLIDE_LEFT_RIGHT. SLIDE_LEFT_RIGHT is also the result when there is
     * no builder or style. Layout, drawing and every tick call this again, so a style change takes
     * effect at once.
     */
    public AnimationType getCurrentAnimationType() {
        AnimationType type = AnimationType.SLIDE_LEFT_RIGHT;
        if (helper != null) {
            ReaderStyle style = helper.getStyle();
            if (style != null) {
                if (style.getSimpleFlipEffect() == 2) {
                    type = AnimationType.D3;
                } else if (style.getSimpleFlipEffect() == 4) {
                    type = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (style.getSimpleFlipEffect() == 3) {
                    type = AnimationType.OVERLAP_LEFT_RIGHT;
                } else if (style.getSimpleFlipEffect() == 6) {
                    type = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (style.getSimpleFlipEffect() == 5) {
                    type = AnimationType.SLIDE_LEFT_RIGHT;
                } else if (style.getSimpleFlipEffect() == 10) {
                    type = AnimationType.NONE;
                }
            }
        }
        return type;
    }

    /**
     * Releases the builder state, the three pages and the CurlView, and closes the popup. Unlike
     * changeToNewBook, nothing is rebuilt afterwards.
     */
    public void destory() {
        if (helper != null)
            helper.reset();
        prePage.destory();
        currPage.destory();
        nextPage.destory();

        if (d3View != null) {
            d3View.destory();
        }
        closePopupWindow();
        myTouchListener = null;
    }

    /**
     * Tears everything down like destory, then removes all children and runs init again, which
     * creates new pages and a new CurlView. Only the listener pair is handed back to the new
     * CurlView. setHelper has to be called again to give it the builder and to set view
     * visibility.
     */
    public void changeToNewBook() {
        if (helper != null)
            helper.reset();
        prePage.destory();
        currPage.destory();
        nextPage.destory();

        if (d3View != null) {
            d3View.destory();
        }
        closePopupWindow();
        this.removeAllViews();
        this.init(getContext());
        if (userActionListener != null && exceptionHandler != null) {
            this.d3View.setmUserActionListener(userActionListener, exceptionHandler);
        }
    }

    /**
     * The handles report their touches to onTouch on this view. resetSelectIcon hides them until a
     * long press selects text.
     */
    public void setSelectView(ImageView ivSelStart, ImageView ivSelEnd, SelectionView selView) {
        this.ivSelStart = ivSelStart;
        this.ivSelEnd = ivSelEnd;
        this.selView = selView;

        resetSelectIcon();
        this.ivSelStart.setOnTouchListener(this);
        this.ivSelEnd.setOnTouchListener(this);

    }

    /**
     * Handles drags on the two selection handles. A touch on the SelectionView itself is consumed
     * without any effect, and any handle touch closes the popup first. DOWN records raw
     * coordinates, and UP builds the selected text and shows the popup again.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = true;
        if (selView == view) {
            return result;
        }
        this.closePopupWindow();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myStartX = event.getRawX();
                myStartY = event.getRawY();
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                myStartX = 0;
                myStartY = 0;
                callOnTextSelectListener();
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The tag rather than the view reference decides which handle this is, because
                // crossing swaps the references while keeping tags matched to roles.
                String selectTag = view.getTag().toString();
                XY xy = XY.start;
                if (!selectTag.equals("start"))
                    xy = XY.end;
                float rx = event.getRawX();
                float ry = event.getRawY();

                // A move counts only once the finger is at least one char width away horizontally
                // or one line height vertically from where the drag began. myStartX/myStartY are
                // not updated on move, so after the first qualifying move every later move updates
                // the selection.
                boolean chuCiDongJi = Math.abs(rx - myStartX) >= charWidth || Math.abs(ry - myStartY) >= this.getCurrentPageInfo().getLineHeight();
                if (chuCiDongJi) {
                    this.updatePageInfoPositionRecordByXY(rx, ry, xy, (ImageView) view);
                }
                result = true;

                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    public void setOnTextSelectedListener(PositionRecordListener onTextSelectedListener) {
        this.onTextSelectedListener = onTextSelectedListener;
    }

    /**
     * Builds the selected text from lines s through e and, when a listener is set and the text is
     * not empty, turns the line-relative selection into a paragraph-relative record and shows the
     * add popup.
     */
    private void callOnTextSelectListener() {

        if (this.tmpSelectPosition == null) {
            return;
        }
        PageInfo pageInfo = this.getCurrentPageInfo();

        ArrayList<ShowableItem> contentList = pageInfo.getContentList();
        if (contentList == null || contentList.size() == 0) {
            return;
        }

        StringBuffer copySBF = new StringBuffer();
        int prePN = -1;
        for (int i = tmpSelectPosition.getStartShowableIndex(); i <= tmpSelectPosition.getEndShowableIndex(); i++) {
            ShowableItem item = contentList.get(i);
            String content = item.getContent();
            if (this.tmpSelectPosition.getStartShowableIndex() > this.tmpSelectPosition.getEndShowableIndex()) {
                break;
            } else {
                // 段落变化时插入段落分隔标记
                if (prePN == -1)
                    prePN = item.getParagraphIndex();
                // Whenever consecutive lines belong to different paragraphs, "##p#" is inserted
                // between them. The copy action later turns that marker into a newline.
                if (prePN != item.getParagraphIndex()) {
                    copySBF.append("##p#");
                    prePN = item.getParagraphIndex();
                }

                // Multi-line selection: the start line contributes its tail from the start offset,
                // or nothing if the offset is at or past its end. The end line contributes its
                // head, with the end offset clamped to the line length. Lines in between are taken
                // whole.
                if (this.tmpSelectPosition.getStartShowableIndex() != this.tmpSelectPosition.getEndShowableIndex()) {
                    if (i == this.tmpSelectPosition.getStartShowableIndex()) {
                        int indexOfShowable = this.tmpSelectPosition.getStartIndexOfShowable();
                        if (indexOfShowable < content.length())
                            copySBF.append(content.substring(indexOfShowable));
                    } else if (i == this.tmpSelectPosition.getEndShowableIndex()) {
                        int end = this.tmpSelectPosition.getEndIndexOfShowable();
                        if (end > content.length())
                            end = content.length();
                        copySBF.append(content.substring(0, end));
                    } else
                        copySBF.append(content);
                } else {
                    // Single-line selection goes through subStrForSelf, which returns an empty
                    // string for an invalid range instead of throwing. The loop then stops.
                    String selectContent = this.subStrForSelf(content, this.tmpSelectPosition.getStartIndexOfShowable(), this.tmpSelectPosition.getEndIndexOfShowable());
                    if (!TextUtils.isEmpty(selectContent)) {
                        copySBF.append(selectContent);
                    }
                    break;
                }
            }
        }
        LogUtil.i(TAG, "(2-1)selectedStr=" + copySBF);
        if (this.onTextSelectedListener != null && copySBF.length() > 0) {
            PageInfoPositionRecord curPPR = this.getCurPageInfo().getCurPPR();
            ShowableItem firstShowable = pageInfo.getContentList().get(this.tmpSelectPosition.getStartShowableIndex());
            ShowableItem lastShowable = pageInfo.getContentList().get(this.tmpSelectPosition.getEndShowableIndex());
            // The builder's read record supplies the book id, with the book model as fallback when
            // that id is null.
            String bookID = this.helper.getRecord().getBookID();
            if (bookID == null)
                bookID = this.helper.getBook().getBookID();
            curPPR.setBookId(bookID);
            // Showable indices become paragraph indices, and char offsets gain each line's offset
            // within its paragraph. A selection starting at char 5 of a line that begins 120 chars
            // into paragraph 7 is stored as paragraph 7, offset 125.
            curPPR.setStartShowableIndex(firstShowable.getParagraphIndex());
            curPPR.setEndShowableIndex(lastShowable.getParagraphIndex());
            curPPR.setStartIndexOfShowable(firstShowable.getOffsetInParagraph() + this.tmpSelectPosition.getStartIndexOfShowable());
            curPPR.setEndIndexOfShowable(lastShowable.getOffsetInParagraph() + this.tmpSelectPosition.getEndIndexOfShowable());
            curPPR.setChapterIndex(firstShowable.getChapterIndex());
            curPPR.setChapterTitle(this.helper.getCurrentChapterTitle());
            curPPR.setOriginalText(copySBF.toString());
            curPPR.setCreateTime(System.currentTimeMillis());
            curPPR.setSelectText(copySBF.toString());
            this.showPopupWindowByAdd(curPPR);
        }
    }

    /**
     * 显示选中以后编辑
     *
     * @param testItem
     */
    private void showPopupWindowByAdd(PageInfoPositionRecord testItem) {
        // Popup for a fresh selection: full screen width, 53 dp tall, with the night or day
        // layout. Copy, notes, share, dictionary and highlight all route to
        // onTextSelectClickListener. It does not take focus and is not outside-touchable.
        View popupMenu = LayoutInflater.from(getContext()).inflate(
                ReaderStyle.isNight() ? R.layout.popup_book_reading_action_night : R.layout.popup_book_reading_action, null);
        popupMenu.findViewById(R.id.popup_book_reading_action_copy).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_notes).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_share).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_dict).setOnClickListener(this.onTextSelectClickListener);

        View arrowUp = popupMenu.findViewById(R.id.popup_book_reading_action_arrow_up);
        View arrowDown = popupMenu.findViewById(R.id.popup_book_reading_action_arrow_down);

        View high = popupMenu.findViewById(R.id.popup_book_reading_action_high);
        high.setOnClickListener(this.onTextSelectClickListener);
        high.setVisibility(View.VISIBLE);

        int popupHeight = ScreenUtil.dip2px(getContext(), 53);

        this.closePopupWindow();
        mPopupWindow = new SelectPopupWindow(popupMenu, SupperApplication.getScreenWidth(), popupHeight);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);

        int[] loc = new int[2];
        this.ivSelStart.getLocationInWindow(loc);

        int[] loc3 = new int[2];
        this.ivSelEnd.getLocationInWindow(loc3);

        // The popup goes below the end handle when the space under it exceeds the distance from
        // the screen top to the start handle; otherwise it goes above the start handle. On a 1920
        // px screen with the start at 300 and the end bottom at 700, 1220 > 300, so y is 700. An
        // off-screen result is centred vertically.
        int top = loc[1];
        int bottom = loc3[1] + this.ivSelEnd.getHeight();
        int y = SCREEN_HEIGHT - bottom > top ? bottom : top - popupHeight;
        if (y < 0 || y > (SCREEN_HEIGHT - popupHeight))
            y = (SCREEN_HEIGHT - popupHeight) / 2;
        // The up arrow shows when the popup sits below the selection, pointing back at it.
        // Otherwise the down arrow shows.
        if (y >= bottom) {
            arrowUp.setVisibility(View.VISIBLE);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
        }
        mPopupWindow.showAtLocation(popupMenu, Gravity.TOP, 0, y);
        mPopupWindow.setRecord(testItem);
    }

    /**
     * Popup for an existing highlight. The delete button carries the record in its tag, and the
     * popup takes focus. getXyList must return at least one segment for the record id, since its
     * first and last entries give the vertical bounds.
     */
    private void showPopupWindowByEdit(PageInfoPositionRecord record, PageInfo curPageInfo) {
        View popupMenu = LayoutInflater.from(getContext()).inflate(
                ReaderStyle.isNight() ? R.layout.popup_book_reading_action_night : R.layout.popup_book_reading_action, null);
        popupMenu.findViewById(R.id.popup_book_reading_action_copy).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_notes).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_share).setOnClickListener(this.onTextSelectClickListener);
        popupMenu.findViewById(R.id.popup_book_reading_action_dict).setOnClickListener(this.onTextSelectClickListener);

        View arrowUp = popupMenu.findViewById(R.id.popup_book_reading_action_arrow_up);
        View arrowDown = popupMenu.findViewById(R.id.popup_book_reading_action_arrow_down);

        View deleteIV = popupMenu.findViewById(R.id.popup_book_reading_action_delete);
        deleteIV.setTag(record);
        deleteIV.setOnClickListener(this.onTextSelectClickListener);
        deleteIV.setVisibility(View.VISIBLE);

        int popupHeight = ScreenUtil.dip2px(getContext(), 53);

        this.closePopupWindow();
        mPopupWindow = new SelectPopupWindow(popupMenu, SupperApplication.getScreenWidth(), popupHeight);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        // Placement uses the highlight's first segment top and last segment bottom, with the same
        // above/below choice and centring fallback as the add popup.
        List<HighXYPosition> xyList = curPageInfo.getXyList(record.getRid());
        float top = xyList.get(0).getStartY();
        float bottom = xyList.get(xyList.size() - 1).getEndY();

        float y = SCREEN_HEIGHT - bottom > top ? bottom : top - popupHeight;
        if (y < 0 || y > (SCREEN_HEIGHT - popupHeight))
            y = (SCREEN_HEIGHT - popupHeight) / 2;
        if (y >= bottom) {
            arrowUp.setVisibility(View.VISIBLE);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
        }
        mPopupWindow.showAtLocation(popupMenu, Gravity.TOP, 0, (int) y);
        mPopupWindow.setRecord(record);
    }

    private void showPopupWindowByNoteTips(PageInfoPositionRecord record, PageInfo curPageInfo, HighXYPosition highXyPositionByClickXY) {
        // Bubble showing a note's remarks below or above its last highlighted line, with an arrow
        // pointing at the tapped segment. The shadow view is shown only under the theme named
        // "night".
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_book_note_tips, null);
        {
            if ("night".equals(ThemeManager.getInstance().getThemeName())) {
                popupView.findViewById(R.id.popup_book_note_tips_shadows).setVisibility(VISIBLE);
            }
        }
        TextView remarksTV = (TextView) popupView.findViewById(R.id.popup_book_note_tips_remarks);
        remarksTV.setText(record.getRemarksText());
        remarksTV.setOnClickListener(this.onTextSelectClickListener);
        remarksTV.setTag(record);

        ImageView arrowUp = (ImageView) popupView.findViewById(R.id.popup_book_note_tips_arrow_up);
        ImageView arrowDown = (ImageView) popupView.findViewById(R.id.popup_book_note_tips_arrow_down);

        // The bubble is half the screen wide. Its text area is that width minus 20 dp, and its
        // height is capped at a third of the screen.
        int maxTipsH = SupperApplication.getScreenHeight() / 3;
        int minW = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);

        TextPaint textPaint = remarksTV.getPaint();

        String remarksText = record.getRemarksText();
        int textLen = remarksText.length();
        int textIndex = 0;
        ReaderStyle style = helper.getStyle();
        int minTipsW = SupperApplication.getScreenWidth() / 2;
        int maxTextWidth = minTipsW - minW;

        // 按行累加计算备注文字的高度
        Paint.FontMetrics fm = TextPaintUtil.getSafeFontMetrics(textPaint);
        float contentH = TextPaintUtil.getAbsAscent(fm);
        float lineHeight = TextPaintUtil.getScaledFontHeight(fm, 1.0f);
        // Estimates text height by breaking the remarks into lines at maxTextWidth, starting from
        // the ascent and adding one line height per line. If breakText returns 0 because not even
        // one char fits, the loop stops instead of spinning forever.
        while (textIndex != textLen) {
            int charSize = textPaint.breakText(remarksText, textIndex, textLen, true, maxTextWidth, null);
            if (charSize == 0)
                break;
            textIndex += charSize;
            contentH += lineHeight;
        }
        if (contentH > maxTipsH)
            contentH = maxTipsH;

        // Adds 20 dp plus 16 dp of chrome. At 3 px per dp, a 540 px bubble with ascent 40 and
        // three 50 px lines gets 190 + 60 + 48 = 298 px.
        float maxTipsHC = contentH + minW + (dpUnit * 16);

        this.closePopupWindow();
        mPopupWindow = new SelectPopupWindow(popupView, minTipsW, Math.round(maxTipsHC));
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();

        // ------将popupWindow显示在文字正下方--------

        List<HighXYPosition> xyList = curPageInfo.getXyList(record.getRid());
        HighXYPosition noteItem = xyList.get(xyList.size() - 1);
        float top = noteItem.getStartY();
        float bottom = noteItem.getEndY();

        // Below the note's last line if the space under it exceeds the bubble height, otherwise
        // above that line's top, and centred if either would leave the screen.
        float y = SCREEN_HEIGHT - bottom > maxTipsHC ? bottom : top - maxTipsHC;
        if (y < 0 || y > (SCREEN_HEIGHT - maxTipsHC))
            y = (SCREEN_HEIGHT - maxTipsHC) / 2;

        // Left-aligned with the last line's start, but shifted left so the bubble's right edge
        // stays inside the page's right padding.
        int ox = (int) noteItem.getStartX();
        if ((ox + minTipsW) > (SupperApplication.getScreenWidth() - style.getPaddingRight()))
            ox = (SupperApplication.getScreenWidth() - style.getPaddingRight()) - minTipsW;

        ImageView arrowView = arrowUp;
        if (!(y >= bottom)) {
            arrowView = arrowDown;
        }

        // The arrow is 15 dp. Its x inside the bubble targets the tapped segment's start, pulled
        // left when it would come within 20 dp of the screen's right edge. With ox 300, itemX 900,
        // a 1080 px screen and a 45 px arrow, the overflow is 45 + 900 - 1020 = -75, so the arrow
        // sits at 600.
        int arrSize = (dpUnit * 15);
        int itemX = (int) highXyPositionByClickXY.getStartX();
        if (itemX > ox) {
            int arrowX = itemX - ox;
            int overflow = arrSize + itemX - (SupperApplication.getScreenWidth() - minW);
            if (overflow > 0) {
                arrowX -= overflow;
            }
            // The arrow is moved 500 ms later on the task handler, presumably after the popup has
            // laid out its views. The runnable holds the arrow only weakly.
            AsyncTask.getTaskHandler().postDelayed(new DelayedLayoutRunnable(arrowView, arrowX), 500);
        } else {
            // When the tapped segment starts at or left of the bubble, the arrow sits 10 dp in and
            // the bubble moves 10 dp further left.
            AsyncTask.getTaskHandler().postDelayed(new DelayedLayoutRunnable(arrowView, (dpUnit * 10)), 500);
            ox -= (dpUnit * 10);
        }

        mPopupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.LEFT, ox, (int) y);
        mPopupWindow.setRecord(record);

    }

    /**
     * Moves a view horizontally to offsetX, keeping its top and size, and then shows it. If the
     * view has been collected by the time it runs, it does nothing.
     */
    private static class DelayedLayoutRunnable implements Runnable {

        private WeakReference<View> viewRef;

        int offsetX;

        public DelayedLayoutRunnable(View view, int offsetX) {
            this.viewRef = new WeakReference<View>(view);
            this.offsetX = offsetX;
        }

        @Override
        public void run() {
            View view = viewRef.get();
            if (view != null) {
                // Calls layout directly instead of changing layout params, so the view's parent
                // can place it elsewhere again on its next layout pass.
                view.layout(offsetX, view.getTop(), offsetX + view.getWidth(), view.getTop() + view.getHeight());
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Dismiss errors are logged and swallowed. The field is nulled in every case, so a later click
     * on a stale popup's button finds no popup and does nothing.
     */
    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPopupWindow = null;
    }

    /**
     * PopupWindow that carries the selection or highlight record its buttons act on.
     */
    private static class SelectPopupWindow extends PopupWindow {

        private PageInfoPositionRecord record = null;

        public SelectPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);

        }

        public PageInfoPositionRecord getRecord() {
            return record;
        }

        public void setRecord(PageInfoPositionRecord testItem) {
            this.record = testItem;
        }

    }

    /**
     * Clicks are ignored once the popup is gone. The remarks text opens note editing through
     * onBookRecordAdded. Every other button reads the selected text from the popup's record, and
     * all but an early delete return end with resetSelectView.
     */
    private class TextSelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (SimpleReaderView.this.mPopupWindow != null) {
                // The remarks view carries its record in its tag. This branch calls
                // onTextSelectedListener without a null check.
                if (v.getId() == R.id.popup_book_note_tips_remarks) {
                    PageInfoPositionRecord record = (PageInfoPositionRecord) v.getTag();
                    String remarksText = record.getRemarksText();
                    SimpleReaderView.this.closePopupWindow();
                    SimpleReaderView.this.onTextSelectedListener.onBookRecordAdded(remarksText, record);
                } else {

                    String strTmp = SimpleReaderView.this.mPopupWindow.getRecord().getSelectText();
                    LogUtil.i(TAG, "SelectTextContent=" + strTmp);

                    // Copy puts the text on the clipboard with paragraph markers turned into
                    // newlines, then reports the raw marked text through onRecordRemoved.
                    if (v.getId() == R.id.popup_book_reading_action_copy) {
                        ClipboardUtil.copy(strTmp.replace("##p#", "\n"), v.getContext());
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onRecordRemoved(strTmp);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_high) {
                        // Highlight and notes each send a clone of the popup's record, with action
                        // type 2 for highlight and 1 for notes, so the listener gets its own
                        // object.
                        if (SimpleReaderView.this.onTextSelectedListener != null) {

                            PageInfoPositionRecord new_record = SimpleReaderView.this.mPopupWindow.getRecord().clone();
                            new_record.setActionType(2);
                            SimpleReaderView.this.onTextSelectedListener.onBookRecordUpdated(strTmp, new_record);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_notes) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {

                            PageInfoPositionRecord new_record = SimpleReaderView.this.mPopupWindow.getRecord().clone();
                            new_record.setActionType(1);
                            SimpleReaderView.this.onTextSelectedListener.onBookRecordAdded(strTmp, new_record);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_share) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onBookClosed(strTmp);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_delete) {
                        // Delete takes the record from the button's tag, drops the highlight from
                        // BookPageBuilder by record id and reports it through onRecordAdded. A tag
                        // without a record returns before the selection is reset.
                        PageInfoPositionRecord record = (PageInfoPositionRecord) v.getTag();
                        if (record == null)
                            return;
                        BookPageBuilder.removeHighlightRecord(record.getRid());
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onRecordAdded(record);
                        }
                    } else if (v.getId() == R.id.popup_book_reading_action_dict) {
                        if (SimpleReaderView.this.onTextSelectedListener != null) {
                            SimpleReaderView.this.onTextSelectedListener.onBookOpened(strTmp);
                        }
                    }
                    SimpleReaderView.this.resetSelectView();
                }
            }
        }
    }

    /**
     * Available only in curl mode; flat mode returns null.
     */
    public PageInfo getDisplayPageInfo() {
        PageInfo pf = null;
        if (this.is3D()) {
            pf = d3View.getDisplayPageInfo();
        }
        return pf;
    }

    /**
     * Prefers the read record of the page on screen and falls back to the builder's record. Errors
     * while reading the page are logged, not thrown. Without a builder the result is null.
     */
    public final ReadRecord getCurrentReaderRecord() {
        ReadRecord record = null;
        if (helper != null) {
            try {
                PageInfo currentPageInfo = getCurrentPageInfo();
                if (currentPageInfo != null) {
                    record = currentPageInfo.getCurReadRecord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (record == null) {
                record = helper.getRecord();
            }
        }
        return record;
    }

    /**
     * Skips frame 0, which is this method, and lists each caller as class.method() followed by its
     * line number.
     */
    public static String getMethodInvokeStack() {
        StringBuffer sbf = new StringBuffer();
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace != null && stackTrace.length > 1) {
            for (int i = 1; i < stackTrace.length; i++) {
                sbf.append(stackTrace[i].getClassName());
                sbf.append("." + stackTrace[i].getMethodName() + "()");
                sbf.append("->" + stackTrace[i].getLineNumber() + "\n");
            }
        }
        return sbf.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The first measure puts the previous page one width off-screen to the left and the
        // current and next pages at 0, with next lying under current.
        if (!inited) {
            prePageLeft = -mWidth;
            currPageLeft = 0;
            nextPageLeft = 0;
            inited = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only after setHelper. The CurlView fills the view, and each
        // ReaderView sits at its tracked left edge.
        if (helper != null) {

            prePage.layout(prePageLeft, 0, prePageLeft + prePage.getMeasuredWidth(), prePage.getMeasuredHeight());
            currPage.layout(currPageLeft, 0, currPageLeft + currPage.getMeasuredWidth(), currPage.getMeasuredHeight());
            nextPage.layout(nextPageLeft, 0, nextPageLeft + nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());
            d3View.layout(0, 0, mWidth, mHeight);
            invalidate();
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
            // 在翻动页的边缘画个渐变阴影
            if (right != 0 && right != mWidth) {
                // In overlap mode, while a page is mid-flip, a 36 px gradient from
                // semi-transparent grey to clear is drawn from the moving page's right edge. CLAMP
                // leaves the rest of the rectangle clear.
                int w = 36;
                RectF shadowRect = new RectF(right, 0, mWidth, mHeight);
                Paint shadowPaint = new Paint();
                shadowPaint.setAntiAlias(true);
                shadowPaint.setShader(new LinearGradient(right, 0, right + w / 1, 0, 0x80bbbbbb, 0x00bbbbbb, Shader.TileMode.CLAMP));
                shadowPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(shadowRect, shadowPaint);
            }
        }
    }

    /**
     * Set on DOWN by onTouchEventV2 when the right-zone tap would lead into a chapter that cannot
     * be read yet. While set, moves are rejected, and UP opens the purchase flow.
     */
    boolean isNeedBuyFlag = false;

    /**
     * Chapter targeted by a pending purchase; -100 means none. It is only used for purchases when
     * it lies in [0, chapter count).
     */
    int chapterIndex = -100;

    /**
     * @param pageIndex
     *            移动的页面（PRE 或 CURR）
     */
    private void moveLeft(int pageIndex) {
        // One tick of leftward motion. In NONE mode the step is a whole width, so a flip finishes
        // in one tick.
        int length = MOVE_SPEED;
        // 无动画的情况下，移动一页
        AnimationType type = getCurrentAnimationType();
        if (type == AnimationType.NONE) {
            length = mWidth;
        }
        switch (pageIndex) {
            // The previous page slides back off to the left, clamped at -mWidth. In slide mode the
            // current page follows its right edge: with width 1080 and prePageLeft going from -300
            // to -315, right and currPageLeft both become 765.
            case PRE:

                prePageLeft = prePageLeft - length;
                if (prePageLeft < -mWidth) {
                    prePageLeft = -mWidth;
                }
                right = this.mWidth + this.prePageLeft;

                if (type == AnimationType.OVERLAP_LEFT_RIGHT) {
                    currPageLeft = 0;
                } else if (type == AnimationType.SLIDE_LEFT_RIGHT) {
                    currPageLeft = (int) right;
                    if (currPageLeft < 0) {
                        currPageLeft = 0;
                    } else if (currPageLeft > mWidth) {
                        currPageLeft = mWidth;
                    }
                } else if (type == AnimationType.NONE) {
                    currPageLeft = 0;
                }

                break;
            // The current page slides off to the left, clamped at -mWidth. In slide mode the next
            // page's left follows, revealing the next page from beneath.
            case CURR:
                currPageLeft = currPageLeft - length;
                if (currPageLeft < -mWidth) {
                    currPageLeft = -mWidth;
                }
                this.right = this.mWidth + this.currPageLeft;

                if (type == AnimationType.OVERLAP_LEFT_RIGHT) {
                    nextPageLeft = 0;
                } else if (type == AnimationType.SLIDE_LEFT_RIGHT) {
                    nextPageLeft = (int) right;
                    if (nextPageLeft < 0) {
                        nextPageLeft = 0;
                    } else if (nextPageLeft > mWidth) {
                        nextPageLeft = mWidth;
                    }
                } else if (type == AnimationType.NONE) {
                    nextPageLeft = 0;
                }

                break;

            default:
                break;
        }

    }

    /**
     * @param pageIndex
     *            移动的页面（PRE 或 CURR）
     */
    private void moveRight(int pageIndex) {
        // Mirror of moveLeft: the chosen page moves right, clamped at 0, and in slide mode the
        // page beneath it tracks the moving right edge.
        int length = MOVE_SPEED;
        AnimationType type = getCurrentAnimationType();
        if (type == AnimationType.NONE) {
            length = mWidth;
        }
        switch (pageIndex) {
            case PRE:
                prePageLeft = prePageLeft + length;
                if (prePageLeft > 0) {
                    prePageLeft = 0;
                }
                this.right = this.mWidth + this.prePageLeft;
                if (type == AnimationType.OVERLAP_LEFT_RIGHT) {
                    currPageLeft = 0;
                } else if (type == AnimationType.SLIDE_LEFT_RIGHT) {
                    currPageLeft = (int) right;
                    if (currPageLeft < 0) {
                        currPageLeft = 0;
                    } else if (currPageLeft > mWidth) {
                        currPageLeft = mWidth;
                    }
                } else if (type == AnimationType.NONE) {
                    currPageLeft = 0;
                }
                break;
            case CURR:
                currPageLeft = currPageLeft + length;
                if (currPageLeft > 0) {
                    currPageLeft = 0;
                }
                this.right = this.mWidth + this.currPageLeft;
                if (type == AnimationType.OVERLAP_LEFT_RIGHT) {
                    nextPageLeft = 0;
                } else if (type == AnimationType.SLIDE_LEFT_RIGHT) {
                    nextPageLeft = (int) right;
                    if (nextPageLeft < 0) {
                        nextPageLeft = 0;
                    } else if (nextPageLeft > mWidth) {
                        nextPageLeft = mWidth;
                    }
                } else if (type == AnimationType.NONE) {
                    nextPageLeft = 0;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Recycles the page's bitmap when both the page and its bitmap exist.
     */
    private void recyclePageInfo(PageInfo pageInfo) {
        if (pageInfo != null) {
            if (pageInfo.getBitmap() != null) {
                pageInfo.getBitmap().recycle();
            }
        }
    }

    /**
     * Runs when the previous page has fully slid in (prePageLeft reached 0). The old next view
     * becomes the new previous page, so it is removed and added again at index -1, the end of the
     * child list, which draws it above the others.
     */
    private void addPrePage() throws Exception {
        if (currPage.getPageInfo().isFirstPage()) {
            ToastUtil.show(getContext(), "当前已经是第一页。");
        } else {
            if (!this.isLoadingForSimple) {
                this.isLoadingForSimple = true;
                this.removeView(this.nextPage);
                this.addView(this.nextPage, 0 - 1, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                try {
                    // When the last rotation went forward, the builder's position has to be moved
                    // back to the previous page's record, or to selfCurPpr if that view has no
                    // page, before the page for the new previous view is fetched.
                    if (LAST_ORI == SLIDE_ORIENTATION.NEXT) {
                        PageInfo pageInfo = prePage.getPageInfo();
                        if (pageInfo != null)
                            helper.restorePosition(pageInfo.getCurPPR());
                        else {
                            if (selfCurPpr != null) {
                                helper.restorePosition(selfCurPpr);
                            }
                        }
                    }
                    // The page the builder returns from getNextPage fills the view that becomes
                    // the new previous page. The references then rotate: next becomes previous,
                    // previous becomes current, current becomes next.
                    LAST_ORI = SLIDE_ORIENTATION.PRE;
                    PageInfo pageInfo = helper.getNextPage();
                    nextPage.setPageInfo(pageInfo);
                    ReaderView temp = this.nextPage;
                    this.nextPage = this.currPage;
                    this.currPage = this.prePage;
                    this.prePage = temp;
                    this.prePageLeft = -mWidth;
                    this.updateSelViewView();
                    this.resetSelfCurPpr();
                } finally {
                    this.isLoadingForSimple = false;
                    // Only slide mode resets the offsets here. The loading guard is released and
                    // onPageRefreshed fires even when loading threw.
                    if (this.getCurrentAnimationType() != AnimationType.OVERLAP_LEFT_RIGHT
                            && this.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                        currPageLeft = 0;
                        nextPageLeft = mWidth;
                    }
                    if (this.userActionListener != null) {
                        userActionListener.onPageRefreshed();
                    }
                }

            }
        }
    }

    private PageInfo addNextPage() throws Exception {
        PageInfo pageInfo = null;
        if (helper != null) {
            // On the last page this opens the recommendation screen or shows a toast, and returns
            // null.
            if (this.currPage.getPageInfo().isLastPage()) {
                gotoActivity();
            } else {
                if (!isLoadingForSimple) {

                    isLoadingForSimple = true;
                    // Runs when the current page has fully slid off (currPageLeft reached
                    // -mWidth). The old previous view becomes the new next page, which lies
                    // beneath, so it is added again at index 0, the bottom of the child list.
                    this.removeView(this.prePage);
                    this.addView(prePage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT,
                            MATCH_PARENT));

                    try {
                        // After a backward rotation the builder has to be re-synced first,
                        // preferring the saved selfCurPpr and then the next view's record.
                        if (LAST_ORI == SLIDE_ORIENTATION.PRE) {
                            if (selfCurPpr != null) {
                                helper.restorePosition(selfCurPpr);
                            } else {
                                PageInfo pageInfoTemp = nextPage.getPageInfo();
                                if (pageInfoTemp != null)
                                    helper.restorePosition(pageInfoTemp.getCurPPR());
                            }
                        }

                        // The page from the builder's getCurrentPage fills the view that becomes
                        // the new next page. The references then rotate the other way: current
                        // becomes previous, next becomes current, previous becomes next.
                        pageInfo = helper.getCurrentPage();
                        prePage.setPageInfo(pageInfo);
                        LAST_ORI = SLIDE_ORIENTATION.NEXT;
                        ReaderView temp = prePage;
                        prePage = currPage;
                        currPage = nextPage;
                        nextPage = temp;
                        currPageLeft = 0;
                        this.updateSelViewView();
                        this.resetSelfCurPpr();
                    } catch (Exception e) {
                        // When the following chapter cannot be fetched automatically but the
                        // current page is full, the views still rotate so the already-loaded next
                        // page shows. The exception is then thrown to the caller.
                        if (e instanceof NotCanAutoDownloadException) {
                            // 当前页已满，仍然翻到下一页
                            if (this.currPage.getPageInfo().isFull()) {
                                ReaderView temp = prePage;
                                prePage = currPage;
                                currPage = nextPage;
                                nextPage = temp;
                                currPageLeft = 0;
                                this.updateSelViewView();
                            }
                        }
                        throw e;
                    } finally {
                        // Slide mode resets all three offsets. onPageTurn fires whether or not
                        // loading succeeded.
                        isLoadingForSimple = false;
                        if (this.getCurrentAnimationType() != AnimationType.OVERLAP_LEFT_RIGHT
                                && this.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                            prePageLeft = -mWidth;
                            currPageLeft = 0;
                            nextPageLeft = mWidth;
                        }
                        if (this.userActionListener != null) {
                            userActionListener.onPageTurn();
                        }
                    }
                }
            }
        }
        return pageInfo;
    }

    /**
     * Points the SelectionView at whatever page is now current, using the builder's paint, so
     * highlights follow page rotation.
     */
    private void updateSelViewView() {
        if (this.selView != null) {
            if (this.helper != null) {
                PageInfo pageInfo = this.getCurrentPageInfo();
                if (pageInfo != null) {
                    CurlView.logPageInfoText(TAG, pageInfo);
                    this.selView.setTextPaint(this.helper.getPaint());
                    selView.setPageInfo(pageInfo);
                }
            }
        }
    }

    /**
     * Stops any running flip. Both task and Timer are nulled so the next startMoving creates new
     * ones.
     */
    public void quitMove() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    /**
     * Unlocks both drag directions for the next gesture.
     */
    private void releaseMoving() {
        isPreMoving = true;
        isCurrMoving = true;
    }

    private boolean is3D() {
        if (helper != null) {
            if (helper.getStyle() != null) {
                AnimationType type = this.getCurrentAnimationType();
                if (type == AnimationType.D3)
                    return true;
            }
        }
        return false;
    }

    public MyTouchListener getMyTouchListener() {
        return myTouchListener;
    }

    public void setMyTouchListener(MyTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    /**
     * Touch entry point. In order: moves are rejected during a pending purchase, the handles are
     * sized once a page exists, a custom listener may consume the event, default handling applies
     * without a builder, and an active selection swallows the gesture. Then onTouchEventV2 may
     * claim the event; otherwise it goes to the curl view or the flat drag logic.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isNeedBuyFlag) {
                return false;
            }
        }
        // Sizes the handles on the first touch that finds a page, with the same height rule as
        // updateStartAndEndPosition. Errors are swallowed because the handles may not be set yet.
        if (lastImageHeight == 0) {
            try {
                if (dpUnit == 0)
                    dpUnit = ScreenUtil.dip2px(SupperApplication.getInstance(), 1);
                PageInfo curPageInfo = this.getCurPageInfo();
                if (curPageInfo != null) {
                    int imageHeight = (int) curPageInfo.getFontHeight() + 30;
                    ImageUtil.setLayoutParamsByPX(ivSelStart, dpUnit * 32, imageHeight);
                    ImageUtil.setLayoutParamsByPX(ivSelEnd, dpUnit * 32, imageHeight);
                    lastImageHeight = imageHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (myTouchListener != null) {
            if (myTouchListener.onMyTouch(event))
                return true;
        }
        if (helper == null) {
            return superInvoke(event);
        }

        int action = event.getActionMasked();

        // While a selection is shown, the gesture is not consumed. A DOWN clears the selection but
        // still returns false, so the rest of that gesture is not delivered here.
        if (this.isTextSelecting && tmpSelectPosition != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                this.resetSelectView();
            }

            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.resetSelectView();
        }

        // 记录手指当前的坐标位置
        curX = event.getX();
        curY = event.getY();
        boolean result = false;
        try {
            result = onTouchEventV2(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onTouchEventV2 claimed the event. Only the down point is recorded, and the event goes to
        // default handling.
        if (result) {
            if (action == MotionEvent.ACTION_DOWN) {
                isTextSelecting = false;
                startX = event.getX();
                startY = event.getY();
            }
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return superInvoke(event);
            } else {
                return superInvoke(event);
            }
        } else if (this.is3D()) {
            boolean is3DSmallMove = false;
            if (action == MotionEvent.ACTION_DOWN) {

                isTextSelecting = false;
                startX = event.getX();
                startY = event.getY();
            } else if ((action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL)) {
                // In curl mode, an up within 20 px of the down point on both axes is treated as a
                // tap and handled here first. Anything procressOnActionUp does not claim goes to
                // the CurlView.
                is3DSmallMove = (Math.abs(curX - startX) < INVALID_SIZE && Math.abs(curY - startY) < INVALID_SIZE);
                if (is3DSmallMove) {
                    result = this.procressOnActionUp();
                    if (result) {
                        return result;
                    }
                }
            }
            this.d3View.onTouch(d3View, event);
            result = superInvoke(event);
        } else {
            // A page rotation is running, so flat-mode touches are consumed and ignored.
            if (isLoadingForSimple) {
                return true;
            }

            // A second finger sets mEvents to -1, which disables both drag branches until the
            // fallback branch resets it.
            if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                mEvents = -1;
            } else if (action == MotionEvent.ACTION_DOWN) {
                // A new drag starts: the down point and lastX are recorded and velocity tracking
                // begins.
                isTextSelecting = false;
                startX = event.getX();
                startY = event.getY();
                lastX = event.getX();
                // ===========初始化速度计算器===========
                initVelocityTracker();
                mVelocityTracker.addMovement(event);
                mEvents = 0;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A move stops any running flip before the finger takes over. speed is then read
                // in pixels per 500 ms.
                quitMove();
                Log.d("index", "mEvents = " + mEvents + ", isPreMoving = " + isPreMoving + ", isCurrMoving = " + isCurrMoving);
                initVelocityTracker();
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(500);
                speed = mVelocityTracker.getXVelocity();
                moveLenght = event.getX() - lastX;
                PageInfo pageInfo = this.getCurrentPageInfo();
                if (pageInfo == null) {
                    return superInvoke(event);
                }

                boolean isFirstPage = pageInfo.isFirstPage();
                boolean isLastPage = pageInfo.isLastPage();

                // Rightward motion, or a gesture not locked to the current page, drags the
                // previous page in. On the first page nothing moves and the locks are released.
                // Otherwise, with width 1080, prePageLeft -1080 and a move of +120, prePageLeft
                // becomes -960 and right becomes 120, and in slide mode currPageLeft follows to
                // 120.
                if ((moveLenght > 0 || !isCurrMoving) && isPreMoving && mEvents == 0) {
                    isPreMoving = true;
                    isCurrMoving = false;
                    if (isFirstPage) {
                        state = STATE_MOVE;
                        this.releaseMoving();
                    } else {
                        prePageLeft = prePageLeft + (int) moveLenght;
                        if (prePageLeft > 0) {
                            prePageLeft = 0;
                        } else if (prePageLeft < -mWidth) {
                            // Pushed back past fully hidden: the locks are released so the next
                            // move can choose either page.
                            prePageLeft = -mWidth;
                            this.releaseMoving();
                        }
                        right = this.mWidth + this.prePageLeft;
                        state = STATE_MOVE;
                        if (this.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                            currPageLeft = 0;
                        } else if (this.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                            currPageLeft = (int) right;
                            if (currPageLeft < 0) {
                                currPageLeft = 0;
                            } else if (currPageLeft > mWidth) {
                                currPageLeft = mWidth;
                            }
                        }
                    }
                } else if ((moveLenght < 0 || !isPreMoving) && isCurrMoving && mEvents == 0) {
                    // Leftward motion, or a gesture not locked to the previous page, drags the
                    // current page off to the left. On the last page nothing moves, the state is
                    // set to stop and the locks are released.
                    isPreMoving = false;
                    isCurrMoving = true;
                    if (isLastPage) {
                        state = STATE_STOP;
                        this.releaseMoving();
                    } else {
                        currPageLeft = currPageLeft + (int) moveLenght;
                        if (currPageLeft < -mWidth) {
                            currPageLeft = -mWidth;
                        } else if (currPageLeft > 0) {
                            currPageLeft = 0;
                            // Pulled back past its resting place: the locks are released so the
                            // gesture can turn into a backward drag.
                            this.releaseMoving();
                        }
                        this.right = this.mWidth + this.currPageLeft;
                        state = STATE_MOVE;
                        if (this.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {
                            nextPageLeft = 0;
                        } else if (this.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                            nextPageLeft = (int) right;
                            if (nextPageLeft < 0) {
                                nextPageLeft = 0;
                            } else if (nextPageLeft > mWidth) {
                                nextPageLeft = mWidth;
                            }
                        }
                    }
                } else {
                    // Reached after a second finger, or when neither page is eligible. It resets
                    // mEvents so the next move can pick a page.
                    mEvents = 0;
                }
                lastX = event.getX();
                state = STATE_MOVE;
                if (this.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT || this.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT)
                    this.requestLayout();
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                // The velocity tracker is recycled on every up or cancel and nulled so the next
                // DOWN obtains a new one.
                try {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                    }
                    mVelocityTracker = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (this.isTextSelecting) {
                    return true;
                }

                // An up within 20 px of the down point on both axes is a tap, handled by
                // procressOnActionUp. Anything longer settles through startMoving(STATE_STOP),
                // which completes or reverts the drag.
                if (Math.abs(curX - startX) < INVALID_SIZE
                        && Math.abs(curY - startY) < INVALID_SIZE) {
                    result = this.procressOnActionUp();
                    if (result) {
                        return result;
                    }
                } else {
                    this.startMoving(STATE_STOP);
                }
            }
            result = superInvoke(event);
        }
        return result;
    }

    /**
     * Handles a tap. It returns true only when it opened a highlight or note popup or a
     * reward/comment screen. Zone flips return false so the caller still passes the event to
     * default handling. In curl mode, CurlView state 0 stops it early.
     */
    private boolean procressOnActionUp() {
        if (this.is3D()) {
            if (this.d3View.getState() == 0) {
                return false;
            }
        }
        boolean result = false;

        PageInfo pageInfoValue = this.getCurrentPageInfo();
        if (pageInfoValue != null) {
            // A tap on a highlight opens the note bubble for note highlights and the edit popup
            // for the others.
            HighXYPosition xY = pageInfoValue.getHighXyPositionByClickXY(startX, startY);
            if (xY != null && xY.getPpr() != null) {
                PageInfoPositionRecord record = xY.getPpr();
                if (xY.isNoteTag()) {
                    showPopupWindowByNoteTips(record, pageInfoValue, xY);
                } else {
                    showPopupWindowByEdit(record, pageInfoValue);
                }
                state = STATE_STOP;
                result = true;
                return result;
            }
            ArrayList<ShowableItem> contentList = pageInfoValue.getContentList();
            if (contentList != null && contentList.size() > 0) {
                ShowableItem last = contentList.get(contentList.size() - 1);
                // 页尾的打赏/评论区域
                if (last.getExtraType() == 1) {
                    // When the page ends with an item of extra type 1, taps from that item's y to
                    // twice the comments height below it hit the footer. The left half of the
                    // screen opens the reward screen and the right half opens the chapter
                    // discussion, both built from the item's extra params.
                    if (startY > last.getY() && startY < (last.getY() + pageInfoValue.getCommentsHeight() * 2)) {

                        Map<String, String> params = last.getExtraParams();
                        if (params != null && params.size() > 0) {
                            String cid = params.get("chapter_id");
                            String bid = params.get("book_id");
                            String book_title = params.get("book_title");
                            String book_cover_url = params.get("book_cover_url");
                            String chapter_title = params.get("chapter_title");
                            if (startX < SCREEN_WIDTH / 2) {
                                // 如果是打赏

                                PlatformUtil.logEvent("Read_Reward_Click", book_title);

                                Intent intent = BookReadingRewardActivity.createIntent(this.getContext(),

                                        bid,
                                        book_cover_url,
                                        book_title, null);
                                this.getContext().startActivity(intent);
                                // The reward animation plays only when the view is hosted in
                                // BookReadingActivityNew.
                                if (this.getContext() instanceof BookReadingActivityNew) {
                                    BookReadingActivityNew readingActivityNew = ((BookReadingActivityNew) this.getContext());
                                    readingActivityNew.playRewardAnimation();
                                }
                            } else {

                                PlatformUtil.logEvent("Read_Chapter_Comment", "章节评论");

                                Intent intent = BookReadChapterDiscussActivity.createIntentFromIds(this.getContext(),

                                        cid,
                                        chapter_title,
                                        bid,
                                        book_title,
                                        book_cover_url);
                                this.getContext().startActivity(intent);
                            }
                            result = true;
                            return result;
                        }
                    }
                }

            }
        }

        AnimationType type = this.getCurrentAnimationType();
        if (type == AnimationType.SLIDE_LEFT_RIGHT || type == AnimationType.OVERLAP_LEFT_RIGHT || type == AnimationType.NONE) {
            // Flat modes split the screen into thirds. The centre cell toggles the menu, the right
            // third flips forward, the bottom of the middle column flips forward, and the left
            // third or the top of the middle column flips back. On 1080 x 1920, x 800 goes
            // forward, (500, 1500) goes forward and (500, 300) goes back.
            if (curX > SCREEN_WIDTH * 0.33 && curX < SCREEN_WIDTH * 0.66 && curY > SCREEN_HEIGHT * 0.33 && curY < SCREEN_HEIGHT * 0.66) {
                // 点击屏幕中央
                if (userActionListener != null) {
                    userActionListener.onToggleMenu();
                }
                state = STATE_STOP;
            } else if (curX > SCREEN_WIDTH * 0.66) {
                this.startMoving(CURR);
            } else if (curX > SCREEN_WIDTH * 0.33 && curY > SCREEN_HEIGHT * 0.66) {
                this.startMoving(CURR);
            } else if (curX < SCREEN_WIDTH * 0.33 || (curX < SCREEN_WIDTH * 0.66 && curY < SCREEN_HEIGHT * 0.33)) {
                this.startMoving(PRE);
            }

        }
        return result;
    }

    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Starts a timer-driven flip. STATE_STOP maps to the auto-settle code, CURR to forward and PRE
     * to back. Only explicit flips set STATE_MOVE here; an auto-settle relies on the drag having
     * set it.
     */
    private void startMoving(int what) {
        if (Math.abs(speed) < speed_shake) {
            speed = 0;
        }
        this.quitMove();
        int pIndex = 0;
        if (what == STATE_STOP) {
            pIndex = WHAT_LOAD_AUTO;
        } else if (what == CURR) {
            pIndex = WHAT_LOAD_NEXT;
            state = STATE_MOVE;
        } else if (what == PRE) {
            pIndex = WHAT_LOAD_PRE;
            state = STATE_MOVE;
        }

        // The handler is created on the first call, so it binds to the looper of that calling
        // thread, which is the touch thread.
        if (myUpdateHandler == null)
            myUpdateHandler = new UpdateHandler(this);
        mTimerTask = new ScrollTimerTask(myUpdateHandler, pIndex);
        // 每5毫秒刷新一次位置
        getMyTimer().schedule(mTimerTask, 0, 50 / 10);

    }

    /**
     * Asks the handler to rotate pages once. The request is queued as a message rather than run in
     * the middle of the current tick.
     */
    private void sendAddPageEmptyMessage(SLIDE_ORIENTATION ori) {

        LogUtil.d(TAG, "sendAddPageEmptyMessage(),ori.name=" + ori.name() + ",right=" + right);

        int what = -1;
        if (ori == SLIDE_ORIENTATION.NEXT) {
            what = WHAT_ADD_NEXT;
        } else if (ori == SLIDE_ORIENTATION.PRE) {
            what = WHAT_ADD_PRE;
        } else {
            return;
        }
        if (myUpdateHandler == null)
            myUpdateHandler = new UpdateHandler(this);
        myUpdateHandler.sendEmptyMessage(what);
    }

    /**
     * Turns timer ticks and rotation requests into page movement. It holds the view weakly, so
     * queued messages do nothing once the view is collected. Rotation errors go to the view's
     * exceptionHandler.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<SimpleReaderView> viewRef = null;

        public UpdateHandler(SimpleReaderView myReaderView) {
            this.viewRef = new WeakReference<SimpleReaderView>(myReaderView);
        }

        @Override
        public void handleMessage(Message msg) {
            SimpleReaderView sv = viewRef.get();
            if (sv == null)
                return;
            if (msg.what == WHAT_ADD_NEXT) {
                try {
                    sv.addNextPage();
                } catch (Exception e) {
                    sv.exceptionHandler.isIgnorable(e);
                }
            } else if (msg.what == WHAT_ADD_PRE) {
                try {
                    sv.addPrePage();
                } catch (Exception e) {
                    sv.exceptionHandler.isIgnorable(e);
                }
            } else {
                // Ticks are ignored unless a flip is running and the current view holds a page.
                if (sv.state == STATE_MOVE) {
                    PageInfo pageInfo = sv.currPage.getPageInfo();
                    if (pageInfo != null) {
                        boolean isFirstPage = pageInfo.isFirstPage();
                        boolean isCurLast = pageInfo.isLastPage();

                        // Auto-settle. If the previous page is partly shown and the speed is not
                        // positive, it completes when the drag went more than a fifth of the
                        // screen to the right (216 px on a 1080 px screen), and otherwise slides
                        // back. The current-page case mirrors this to the left. If neither page is
                        // partly shown, the sign of the fling speed decides.
                        if (msg.what == 1) {
                            if (sv.prePageLeft > -sv.mWidth && sv.speed <= 0) {
                                if ((sv.curX - sv.startX) > sv.SCREEN_WIDTH / 5 && !isFirstPage) {
                                    sv.moveRight(PRE);
                                    if (sv.prePageLeft == 0) {
                                        sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                                    }
                                } else {
                                    sv.moveLeft(PRE);
                                }

                            } else if (sv.currPageLeft < 0 && sv.speed >= 0) {
                                if ((sv.curX + sv.SCREEN_WIDTH / 5) < (sv.startX) && !isCurLast) {
                                    sv.moveLeft(CURR);
                                    if (sv.currPageLeft == -sv.mWidth) {
                                        sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                                    }
                                } else {
                                    sv.moveRight(CURR);
                                }
                            } else {
                                if (sv.speed < 0 && !isCurLast) {
                                    // 移动下一页
                                    sv.moveLeft(CURR);
                                    if (sv.currPageLeft == -sv.mWidth) {
                                        sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                                    }
                                } else if (sv.speed > 0 && !isFirstPage) {
                                    sv.moveRight(PRE);
                                    if (sv.prePageLeft == 0) {
                                        sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                                    }

                                }
                            }
                        } else if (msg.what == 2) {

                            // Forward flip. Reaching -mWidth requests a forward rotation, and on
                            // the last page the recommendation step runs instead.
                            if (!isCurLast) {
                                sv.moveLeft(CURR);
                                if (sv.currPageLeft == -sv.mWidth) {
                                    sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                                }
                            } else {
                                sv.gotoActivity();
                            }

                        } else if (msg.what == 3) {
                            // Backward flip. Reaching 0 requests a backward rotation, and on the
                            // first page a toast is shown.
                            if (!isFirstPage) {
                                sv.moveRight(PRE);
                                if (sv.prePageLeft == 0) {
                                    sv.sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                                }
                            } else {
                                ToastUtil.show(sv.getContext(), "当前已经是第一页!");
                            }
                        }
                        // A settled right edge ends the flip: locks released, timer cancelled,
                        // state stopped.
                        if (sv.right == 0 || sv.right == sv.mWidth) {
                            sv.releaseMoving();
                            sv.quitMove();
                            sv.state = STATE_STOP;
                        }
                        if (sv.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT || sv.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT)
                            sv.requestLayout();
                    }

                }
            }

        }

    }

    /**
     * Runs on the Timer's thread and only posts its code to the handler, so no view is touched off
     * the handler's thread.
     */
    private static class ScrollTimerTask extends TimerTask {
        private Handler handler;

        private int what = 0;

        public ScrollTimerTask(Handler handler, int what) {
            super();
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(what);
        }

    }

    /**
     * Advances one page for a caller outside the touch flow. Curl mode loads through the CurlView.
     * Flat mode sets LAST_ORI to NEXT first, so addNextPage skips its position restore, and then
     * rotates. Errors go to exceptionHandler, and the result is then null.
     */
    public PageInfo loadNextPageInfoByTTSHelper(boolean isCurrFirstPage) {
        PageInfo pageinfo = null;
        try {
            if (this.is3D()) {
                d3View.setmBaseReaderHelper(this.helper, selView);
                d3View.setLAST_ORI(SLIDE_ORIENTATION.NEXT);
                pageinfo = d3View.loadTmpPageInfoByNext(SLIDE_ORIENTATION.NEXT);
            } else {
                LAST_ORI = SLIDE_ORIENTATION.NEXT;
                pageinfo = addNextPage();
            }
        } catch (Exception e) {
            exceptionHandler.isIgnorable(e);
            return pageinfo;
        }
        return pageinfo;
    }

    /**
     * Tells the builder the style changed, then reloads. The background path restores the current
     * page's position and rebuilds all three pages. The other path reloads only the current page
     * from the current read record.
     */
    public void loadCurPageInfo(boolean isLoadingInBGTaskThread) {

        if (helper != null) {

            helper.onStyleChanged();
            try {

                if (this.is3D()) {
                    d3View.loadCurPageInfo();
                } else {

                    if (isLoadingInBGTaskThread) {
                        PageInfo pageInfo = currPage.getPageInfo();
                        if (pageInfo != null)
                            helper.restorePosition(pageInfo.getCurPPR());
                        loadCurPageInfoByFirst();
                    } else {
                        ReadRecord record = this.getCurrentReaderRecord();
                        if (record != null) {
                            PageInfo pageInfo = helper.getPageInfoForRecord(record, true);
                            this.currPage.setPageInfo(pageInfo);
                            this.updateSelViewView();
                        }
                    }
                }
            } catch (Exception e) {
                exceptionHandler.isIgnorable(e);
                return;
            }
        }
    }

    /**
     * Needs a builder. With a reload requested, the builder first moves to the current page's
     * position, so a page must be showing. The old style decides through isNeedReReload whether
     * re-parsing is needed, and that check runs before setStyle. Views are reloaded and their
     * visibility switched only in that case.
     */
    public void updateReaderStyle(ReaderStyle style, boolean isReloadCurPageInfo) {
        if (style != null) {
            this.isLoadingForSimple = false;
            if (isReloadCurPageInfo) {
                PageInfo pageInfo = this.getCurrentPageInfo();
                helper.restorePosition(pageInfo.getCurPPR());
            }
            boolean isReviewParsing = helper.getStyle()
                    .isNeedReReload(style);
            helper.setStyle(style);

            if (isReviewParsing) {
                int flipEffect = style.getSimpleFlipEffect();
                // Switching to curl recycles the flat pages' bitmaps and reloads. Switching to a
                // flat effect reloads, recycles the CurlView's bitmaps and lays out again.
                if (flipEffect == 2) {

                    if (isReloadCurPageInfo) {
                        try {
                            this.recyclePageInfo(currPage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            this.recyclePageInfo(prePage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            this.recyclePageInfo(nextPage.getPageInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.loadCurPageInfoByFirst();
                    }

                } else {

                    if (isReloadCurPageInfo) {
                        this.loadCurPageInfoByFirst();
                        this.d3View.recycleBitmaps();
                        this.requestLayout();
                    }
                }
                this.changeViewVisibily(flipEffect);
            }
        }
    }

    /**
     * Effect 2 shows only the CurlView, and every other effect shows only the three ReaderViews.
     */
    private void changeViewVisibily(int flipEffect) {

        if (flipEffect == 2) {
            // 3D
            d3View.setVisibility(VISIBLE);
            currPage.setVisibility(GONE);
            prePage.setVisibility(GONE);
            nextPage.setVisibility(GONE);
        } else {

            // SIMPLE
            d3View.setVisibility(GONE);
            currPage.setVisibility(VISIBLE);
            prePage.setVisibility(VISIBLE);
            nextPage.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills all three flat pages from the builder's current position. The page from getPrevPage
     * goes to the current view and is saved in selfCurPpr. After restoring that position,
     * getNextPage fills the previous view; after restoring again, getCurrentPage fills the next
     * view. A failing side load is swallowed and leaves that view's old page. LAST_ORI is NEXT
     * afterwards whatever happens.
     */
    public void loadCurPageInfoByFirst() {
        this.resetSelfCurPpr();
        try {
            if (this.is3D()) {
                this.d3View.loadCurPageInfoByFirst();
            } else {

                PageInfo pageInfo = null;
                pageInfo = helper.getPrevPage();
                currPage.setPageInfo(pageInfo);
                this.updateSelViewView();
                this.setSelfCurPpr(pageInfo);
                try {
                    helper.restorePosition(pageInfo.getCurPPR().clone());
                    PageInfo sidePageInfo = helper.getNextPage();
                    if (sidePageInfo != null) {
                        prePage.setPageInfo(sidePageInfo);
                    }
                } catch (Exception e) {
                }
                try {
                    helper.restorePosition(pageInfo.getCurPPR());
                    PageInfo sidePageInfo = helper.getCurrentPage();
                    if (sidePageInfo != null) {
                        nextPage.setPageInfo(sidePageInfo);
                    }
                } catch (Exception e) {

                }
                if (userActionListener != null) {
                    userActionListener.onDelay(-1L);
                }
            }
        } catch (Exception e) {
            exceptionHandler.isIgnorable(e);
            return;
        } finally {
            LAST_ORI = SLIDE_ORIENTATION.NEXT;
        }

    }

    /**
     * Keeps a clone of the page's position. addPrePage/addNextPage use it to re-sync the builder
     * when the direction changes, and it is cleared after each successful rotation and in
     * setHelper.
     */
    private void setSelfCurPpr(PageInfo pageInfo) {

        if (pageInfo != null && pageInfo.getCurPPR() != null) {
            this.selfCurPpr = pageInfo.getCurPPR().clone();
        }

    }

    private void resetSelfCurPpr() {
        this.selfCurPpr = null;
    }

    public PageInfo getCurPageInfo() {
        return this.getCurrentPageInfo();
    }

    private volatile PageInfoPositionRecord selfCurPpr = null;

    /**
     * Returns "" for null or empty text, negative bounds, begin >= end, or end past the length.
     * ("hello", 1, 3) gives "el" and ("hello", 2, 9) gives "".
     */
    private String subStrForSelf(String content, int begin, int end) {
        if (begin >= 0 && end >= 0 && begin < end && content != null && content.length() != 0) {
            if (end > content.length()) {
                return "";
            }
            String str = "";
            try {
                str = content.substring(begin, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }
        return "";
    }

    /**
     * 已是最后一页：下载的书跳转到推荐页，否则提示
     */
    private void gotoActivity() {
        // Only a downloaded book opens the recommendation screen; other books just get a toast.
        if (this.helper != null && this.helper.getBook() != null && this.helper.getBook().isDownloadBook()) {
            this.getContext().startActivity(BookReCommendationActivity.newIntentWithBook(this.getContext(), this.helper.getBook()));
        } else {
            ToastUtil.show(getContext(), "当前已经是最后一页。");
        }
    }

    /**
     * Decides whether a tap in the right third must become a purchase. The middle and left thirds,
     * measured by the app's screen width, return false at once. On DOWN, if paging is not enabled
     * and the current page is its chapter's last, it targets the next chapter and sets
     * isNeedBuyFlag when that chapter's online task code is not STATE_OK and the book needs
     * buy-all or is online.
     */
    public boolean onTouchEventV2(MotionEvent event) {
        if ((event.getX() >= SupperApplication.getScreenWidth() * 0.33f && event.getX() <= SupperApplication.getScreenWidth() * 0.66f)) {
            return false;
        } else if (helper == null) {
            LogUtil.e(TT, "onTouch(1)");
            return false;
        } else {
            int dir = 0;
            if (event.getX() < SupperApplication.getScreenWidth() * 0.33f) {
                dir = -1;
            } else if (event.getX() > SupperApplication.getScreenWidth() * 0.66f) {
                dir = 1;
            }
            // Left-third taps are never intercepted, so the backward branches further down are not
            // reached from this method.
            if (dir == -1) {
                return false;
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isNeedBuyFlag
                    && chapterIndex >= 0 && chapterIndex < this.helper.getChapterCount()) {
                // The up that ends a flagged tap clears the flag and opens buy-all or a
                // single-chapter purchase for chapterIndex. The context must be
                // BookReadingActivityNew, since it is cast without a check.
                LogUtil.e(TT, "onTouch(2-1)");
                isNeedBuyFlag = false;
                BookReadingActivityNew ac = (BookReadingActivityNew) this.getContext();
                if (this.helper.getBook().isNeedBuyAll()) {
                    LogUtil.e(TT, "onTouch(5-b)");
                    ac.loadUserAndShowDialog(this.helper.getBook());
                } else if (this.helper.getBook().getBookType() == Book.BookType.ONLINE) {
                    LogUtil.e(TT, "onTouch(6-b)");
                    OnLineChapterInfo onLineChapterInfo = this.helper.getChapterInfo(chapterIndex).getOnLineChapterInfo();
                    ac.gotoSingleBuy(this.getContext(), onLineChapterInfo, 1, true, SimpleReaderView.class.getName() + "_" + dir);
                    ac.overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_long);
                }
            } else if (!(event.getAction() == MotionEvent.ACTION_MOVE && isNeedBuyFlag)) {
                // Every event except a move while flagged lands here, but only DOWN does work.
                // Other events just return the current flag.
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isNeedBuyFlag = false;
                        if (helper.isPagingEnabled()) {
                            LogUtil.e(TT, "onTouch(3)");
                            return false;
                        }
                        PageInfo currentPageInfo = getCurPageInfo();
                        chapterIndex = -100;
                        // On the last page of chapter 4 in a 10-chapter book, chapterIndex becomes
                        // 5. If chapter 5's task code is not STATE_OK and the book is online, the
                        // flag is set. Later moves are then rejected in onTouchEvent, and the up
                        // opens the purchase for chapter 5.
                        if (dir == 1 && currentPageInfo != null && currentPageInfo.isLastPageOfChapter()) {
                            chapterIndex = currentPageInfo.getCurReadRecord().getChapterIndex() + dir;
                        } else if (dir == -1 && currentPageInfo != null && currentPageInfo.isFirstPageOfChapter()) {
                            chapterIndex = currentPageInfo.getCurReadRecord().getChapterIndex() + dir;
                        } else {
                            LogUtil.e(TT, "onTouch(4-1)");
                            return false;
                        }
                        // Targets outside [0, chapter count) return false, so the normal tap flip
                        // handles them.
                        if (chapterIndex >= this.helper.getChapterCount()) {
                            LogUtil.e(TT, "onTouch(4-2)");
                            return false;
                        } else if (chapterIndex < 0) {
                            LogUtil.e(TT, "onTouch(4-3),chapterIndex=" + chapterIndex);
                            return false;
                        } else {
                            // 目标章节不可直接阅读时，标记为需要购买
                            if (helper.getOnlineTaskCode(chapterIndex) != DownloadOnLineFreeBookTask.STATE_OK) {
                                if (this.helper.getBook().isNeedBuyAll()) {
                                    LogUtil.e(TT, "onTouch(5-a)");
                                    isNeedBuyFlag = true;
                                } else if (this.helper.getBook().getBookType() == Book.BookType.ONLINE) {
                                    LogUtil.e(TT, "onTouch(6-a)");
                                    isNeedBuyFlag = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isNeedBuyFlag;
            } else {
                LogUtil.e(TT, "onTouch(2-2)");
            }
            // Reached after a purchase was opened, or for a move while flagged. In both cases the
            // event counts as claimed.
            return true;
        }
    }
}
