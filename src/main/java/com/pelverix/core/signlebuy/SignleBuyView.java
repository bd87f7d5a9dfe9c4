/*
 * Shows chapter purchase pages as three stacked BuyView children, one chapter per page, that the
 * user drags, swipes or taps between. Touch input drags the page in the previous or current slot.
 * AutoSlideTask then posts ticks to UpdateHandler, which step the slot offsets until a page is
 * fully in or fully out. A delayed message then rotates the three view references and refills the
 * recycled view with a chapter from the list. Offsets belong to slots, not views, so onLayout
 * places whichever view fills each slot; the chapter list, downloaded-file map and callbacks are
 * shared with the pages.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 模拟阅读器个性，内部维护三个Buy View<br>
 * 维护2中动画，1,覆盖效果，2仿即时通讯动画，<br>
 */
public class SignleBuyView extends RelativeLayout {

    private static final String TAG = "SimpleReaderView";

    /**
     * Message codes for UpdateHandler: codes 1 to 3 are animation ticks from AutoSlideTask that
     * choose how the moving page settles, and 4 and 5 rotate the pages after a slide has finished.
     */
    private static final int WHAT_LOAD_AUTO = 1;

    private static final int WHAT_LOAD_NEXT = 2;

    private static final int WHAT_LOAD_PRE = 3;

    private static final int WHAT_ADD_NEXT = 4;

    private static final int WHAT_ADD_PRE = 5;

    /**
     * Same value as LayoutParams.MATCH_PARENT; used for every child added here.
     */
    private static final int MATCH_PARENT = -1;

    /**
     * Under STATE_MOVE, UpdateHandler steps the animation on each tick; under STATE_STOP, ticks 1
     * to 3 are ignored.
     */
    public static final int STATE_MOVE = 0;

    public static final int STATE_STOP = 1;

    public static final int MOVE_SPEED = 15;

    /**
     * Slot selectors passed to moveLeft and moveRight.
     */
    private static final int PRE = 2;

    private static final int CURR = 3;

    // 可作为无效值的(非滑动非点击)最小滑动距离
    private static final int INVALID_SIZE = 20;

    private static final float speed_shake = 20;

    /**
     * Direction of the last rotation; addNextPage and addPrePage read it to know how far the
     * tracked index is from the chapter they must load.
     */
    public enum SLIDE_ORIENTATION {
        PRE, NEXT, NONE
    }

    public enum AnimationType {
        NONE, SLIDE_LEFT_RIGHT, OVERLAP_LEFT_RIGHT, D3
    }

    /**
     * Display width in pixels, read once in the constructor; the tap zones in procressOnActionUp
     * are thirds of this value, not of mWidth.
     */
    private int SCREEN_WIDTH = 0;

    // 当前选择的章节index值
    private int currentSelectedChapterIndex = 0;

    // 章节相关信息列表
    private List<OnLineChapterInfo> onLineChapterInfoList = new ArrayList<OnLineChapterInfo>();

    // 本地已下载的章节文件，KEY值=文件名，值=“1”
    Map<String, String> existFileMap = new HashMap<String, String>();

    // 初始化标示
    private boolean inited = false;

    // 前一个页是否移动页面
    private boolean isPreMoving = true;

    // 当前页面是否移动状态
    private boolean isCurrMoving = true;

    // 前一个页面，X坐标值
    private int prePageLeft = 0;

    // 当前页面，x坐标值
    private int currPageLeft = 0;

    // 下一页面，x坐标值
    private int nextPageLeft = 0;

    // 多点触控标记，-1表示发生了多指事件
    private int mEvents;

    // 坐标计算值
    private float right;

    // 当前阅读器状态
    private int state = STATE_STOP;

    /**
     * Created on ACTION_DOWN or on the first MOVE, cleared before each MOVE sample, and recycled
     * then nulled on UP or CANCEL.
     */
    private VelocityTracker mVelocityTracker;

    // 容器宽度
    private int mWidth;
    // 容器高度
    private int mHeight;
    // 刷新动画的Handler
    private UpdateHandler myUpdateHandler = null;
    // 定时器
    private Timer mTimer;
    // 定时任务引用
    private AutoSlideTask mTimerTask;

    // -------配置参数------------------------------------------------
    // 滑动方向，此参数主要控制在发生动画时，哪种动画动作效果，比如覆盖动画发生时，是向前好，还是向后端好。
    // PRE=向前滑动；NEXT=向后滑动；NONE=无滑动；
    private SLIDE_ORIENTATION LAST_ORI = SLIDE_ORIENTATION.NONE;
    // 横向滑动速度
    private float speed;
    // 当前手指的位置
    private float curX, curY;
    // 一开始手指的位置
    private float startX, startY;
    // 上一位置
    private float lastX;
    // 手指的滑动距离
    private float moveLenght;
    // 前一个页面视图
    private BuyView prePage;
    // 当前页面视图
    private BuyView currPage;
    // 下一页面视图
    private BuyView nextPage;
    // tab改变后监听
    private ChapterBuyCallback tabChangedListener;

    /**
     * currentSelectedChapterIndex must be a valid index into the list, because it is read without
     * a guard; a neighbour page gets chapter info only when index-1 or index+1 exists, so at
     * either end that page holds none. Each addView at position 0 pushes earlier children up,
     * which leaves the order next (0, bottom), current (1), previous (2, top); the rest of the
     * class relies on the current page being child 1.
     */
    public SignleBuyView(Context context, List<OnLineChapterInfo> onLineChapterInfoList, Book book,
            int currentSelectedChapterIndex, BuyClickListener clickListener, ChapterBuyCallback tabChangedListener) {
        super(context);

        this.onLineChapterInfoList = onLineChapterInfoList;

        this.currentSelectedChapterIndex = currentSelectedChapterIndex;

        this.tabChangedListener = tabChangedListener;

        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // timer ticks reach the view on that thread and not on the Timer thread.
        if (myUpdateHandler == null) {
            myUpdateHandler = new UpdateHandler(this);
        }

        // The same map instance is handed to all three pages, so what is loaded here is what each
        // page reads.
        loadExistFileMap(book.getBookID());

        this.LAST_ORI = SLIDE_ORIENTATION.NONE;

        initScreenWH(context);

        setClipChildren(false);
        setClipToPadding(false);

        // One Timer serves every slide; quitMove cancels only the task, and this Timer stays
        // usable.
        mTimer = new Timer();

        prePage = (BuyView) LayoutInflater.from(context).inflate(R.layout.widget_buy_view, null);

        prePage.setBook(book, onLineChapterInfoList, existFileMap);

        prePage.setClickListener(clickListener);

        if (currentSelectedChapterIndex - 1 >= 0) {
            prePage.setChapterInfo(onLineChapterInfoList.get(currentSelectedChapterIndex - 1),
                    currentSelectedChapterIndex - 1);
        }

        addView(prePage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        currPage = (BuyView) LayoutInflater.from(context).inflate(R.layout.widget_buy_view, null);

        currPage.setBook(book, onLineChapterInfoList, existFileMap);

        currPage.setClickListener(clickListener);

        currPage.setChapterInfo(onLineChapterInfoList.get(currentSelectedChapterIndex), currentSelectedChapterIndex);

        addView(currPage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        nextPage = (BuyView) LayoutInflater.from(context).inflate(R.layout.widget_buy_view, null);

        nextPage.setBook(book, onLineChapterInfoList, existFileMap);

        nextPage.setClickListener(clickListener);

        if (currentSelectedChapterIndex + 1 <= onLineChapterInfoList.size() - 1) {
            nextPage.setChapterInfo(onLineChapterInfoList.get(currentSelectedChapterIndex + 1),
                    currentSelectedChapterIndex + 1);
        }

        addView(nextPage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    }

    /**
     * Asks each existing page to refresh through updateUI; the null checks let it run whatever
     * pages have been created.
     */
    public void notifyBuyedMapChanged() {
        if (nextPage != null) {
            nextPage.updateUI();
        }
        if (prePage != null) {
            prePage.updateUI();
        }
        if (currPage != null) {
            currPage.updateUI();
        }
    }

    /**
     * 加载已经下载过的文件列表
     * 
     * @param bookID
     */
    private void loadExistFileMap(String bookID) {
        // Cleared first so the map matches the directory's current contents. Each file name in the
        // book's directory becomes a key with the value "1"; if the directory is missing or
        // unreadable, File.list returns null and the map stays empty.
        existFileMap.clear();
        String filePath = PathUtil.getOnlineBookDir(bookID);
        File f = new File(filePath);
        String[] itemNames = f.list();
        if (itemNames != null && itemNames.length > 0) {
            for (int i = 0; i < itemNames.length; i++) {
                String item = itemNames[i];
                existFileMap.put(item, "1");
            }
        }
    }

    /**
     * 获取屏幕宽度
     * 
     * @param context
     */
    private void initScreenWH(Context context) {
        WindowManager winman = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = winman.getDefaultDisplay();
        // The width of the default display, so the tap zones follow the screen even when this view
        // is narrower.
        SCREEN_WIDTH = display.getWidth();
    }

    /**
     * Forwards the same values to all three pages, so whichever page is shown next is already up
     * to date.
     */
    public void updateGoldNumberForBuyView(int userGoldNumber, int currentSelectedBuyType) {
        prePage.updateUserGoldNubmer(userGoldNumber, currentSelectedBuyType);
        currPage.updateUserGoldNubmer(userGoldNumber, currentSelectedBuyType);
        nextPage.updateUserGoldNubmer(userGoldNumber, currentSelectedBuyType);
    }

    /**
     * onMeasure的作用就是在调用setFrame之前确定好View大小和位置， 方便setFrame的时候直接使用
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();

        mHeight = getMeasuredHeight();

        // Offsets are seeded only on the first measure. The previous slot is parked one width off
        // to the left, and the current and next slots both sit at 0, so the next page lies under
        // the current one. Later measures keep whatever offsets an animation is changing.
        if (!inited) {
            prePageLeft = -mWidth;
            currPageLeft = 0;
            nextPageLeft = 0;
            inited = true;
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Each view is placed by its slot's offset, so swapping the view references in addNextPage
        // or addPrePage moves views to new positions with no other bookkeeping.
        prePage.layout(prePageLeft, 0, prePageLeft + prePage.getMeasuredWidth(), prePage.getMeasuredHeight());

        currPage.layout(currPageLeft, 0, currPageLeft + currPage.getMeasuredWidth(), currPage.getMeasuredHeight());

        nextPage.layout(nextPageLeft, 0, nextPageLeft + nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());

        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // right holds the right edge of the page being moved. At 0 (page gone) or mWidth (page
        // fully in) there is no edge to shade, and UpdateHandler stops a slide at exactly those
        // values.
        if (right != 0f && right != mWidth) {

            RectF rect = new RectF(right, 0, mWidth, mHeight);

            Paint paint = new Paint();

            paint.setAntiAlias(true);

            // The gradient runs from half-transparent grey at right to fully transparent 18 px
            // later, and CLAMP keeps the end colour, so only an 18 px shadow strip shows even
            // though the rectangle reaches mWidth.
            LinearGradient shader = new LinearGradient(right, 0, right + 18, 0, 0x80bbbbbb, 0x00bbbbbb,
                    Shader.TileMode.CLAMP);

            paint.setShader(shader);

            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(rect, paint);
        }
    }

    /**
     * 向左移动事件
     * 
     * @param what PRE,CURR;
     */
    private void moveLeft(int what) {

        // Each tick moves 15 px; under AnimationType.NONE it moves a full width, so the page jumps
        // in a single tick.
        int d = MOVE_SPEED;

        AnimationType type = getCurrentAnimationType();

        if (type == AnimationType.NONE) {
            d = mWidth;
        }

        // PRE slides the previous page out to the left, clamped at -mWidth; CURR slides the
        // current page out and reveals the next one beneath. Example with mWidth 1080: prePageLeft
        // -1000 becomes -1015 and right becomes 65; a few ticks later it clamps at -1080 and right
        // reaches 0.
        switch (what) {

        case PRE:

            prePageLeft -= d;

            if (prePageLeft < -mWidth) {

                prePageLeft = -mWidth;

            }

            right = prePageLeft + mWidth;

            // With overlap the page underneath stays at 0; with sliding it follows the moving
            // edge, clamped to 0..mWidth.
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

            currPageLeft -= d;

            if (currPageLeft < -mWidth) {
                currPageLeft = -mWidth;
            }

            right = currPageLeft + mWidth;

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

        }
    }

    /**
     * 向右移动事件
     * 
     * @param what PRE,CURR;
     */
    private void moveRight(int what) {

        int d = MOVE_SPEED;
        AnimationType type = getCurrentAnimationType();

        if (type == AnimationType.NONE) {
            d = mWidth;
        }

        // Mirror of moveLeft. PRE brings the previous page in over the current one, clamped at 0
        // so right tops out at mWidth; CURR brings a pushed-out current page back.
        switch (what) {
        case PRE:
            prePageLeft += d;
            if (prePageLeft > 0) {
                prePageLeft = 0;
            }
            right = prePageLeft + mWidth;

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
            currPageLeft += d;
            if (currPageLeft > 0) {
                currPageLeft = 0;
            }

            right = currPageLeft + mWidth;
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
        }

    }

    /**
     * 退出动画
     */
    public void quitMove() {
        // Only the task is cancelled, and mTimer is reused by the next startMoving. It is called
        // on every MOVE, so a running slide halts as soon as the finger drags again.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 释放移动
     */
    private void releaseMoving() {
        // With both flags true, no page is locked, so the next MOVE may take either drag branch by
        // direction.
        isPreMoving = true;
        isCurrMoving = true;
    }

    /**
     * 主要处理个索引的逻辑控制
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        int action = event.getActionMasked();

        // Child 1 is the current page; while it is loading, touches go to the superclass without
        // starting drags or slides.
        View v = getChildAt(1);
        if (v instanceof BuyView) {
            BuyView bv = ((BuyView) v);
            if (bv.isLoading()) {
                return superInvoke(event);
            }
        }

        curX = event.getX();
        curY = event.getY();

        // A second finger sets the marker to -1, so the next MOVE skips both drag branches and
        // only resets the marker to 0.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            this.mEvents = -1;

            return superInvoke(event);
        }

        if (action == MotionEvent.ACTION_DOWN) {

            startX = event.getX();
            startY = event.getY();
            lastX = event.getX();
            initVelocityTracker();
            mVelocityTracker.addMovement(event);
            mEvents = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {

            quitMove();

            Log.d("index", "mEvents = " + mEvents + ", isPreMoving = " + isPreMoving + ", isCurrMoving = "
                    + isCurrMoving);

            // The tracker is cleared before each sample, then velocity is computed in pixels per
            // 500 ms; its sign steers the WHAT_LOAD_AUTO ticks.
            initVelocityTracker();

            mVelocityTracker.addMovement(event);

            mVelocityTracker.computeCurrentVelocity(500);

            speed = mVelocityTracker.getXVelocity();
            // Distance since the previous event, not since DOWN; a positive value means the finger
            // moved right.
            moveLenght = event.getX() - lastX;

            boolean isFirst = isFirstPage();

            boolean isLast = isLastPage();

            // Dragging right starts moving the previous page. Once this branch is chosen,
            // isCurrMoving is false, so the previous page follows the finger in both directions
            // until it is pushed fully back to -mWidth, which releases the lock.
            if ((moveLenght > 0 || !isCurrMoving) && isPreMoving && mEvents == 0) {

                isPreMoving = true;

                isCurrMoving = false;

                // On the first chapter there is no previous page to pull in, so the lock is
                // released and nothing moves.
                if (isFirst) {

                    state = STATE_MOVE;

                    releaseMoving();

                } else {

                    // Example with mWidth 1080: prePageLeft -1080 and a 100 px drag right give
                    // -980, and right becomes 100, the edge where the shadow is drawn.
                    prePageLeft += (int) moveLenght;

                    if (prePageLeft > 0) {

                        prePageLeft = 0;

                    } else if (prePageLeft < -mWidth) {

                        prePageLeft = -mWidth;

                        releaseMoving();
                    }

                    right = prePageLeft + mWidth;

                    state = STATE_MOVE;

                    if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {

                        currPageLeft = 0;

                    } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {

                        currPageLeft = (int) right;

                        if (currPageLeft < 0) {
                            currPageLeft = 0;
                        } else if (currPageLeft > mWidth) {
                            currPageLeft = mWidth;
                        }

                    }

                }

            } else if ((moveLenght < 0 || !isPreMoving) && isCurrMoving && mEvents == 0) {

                // Dragging left, or continuing a locked current-page drag, moves the current page
                // out over the next one, clamped to -mWidth..0; moving it all the way back to 0
                // releases the lock.
                isPreMoving = false;
                isCurrMoving = true;

                // On the last chapter nothing moves; the STATE_STOP set here is overwritten with
                // STATE_MOVE further down.
                if (isLast) {
                    state = STATE_STOP;
                    releaseMoving();
                } else {

                    currPageLeft += (int) moveLenght;

                    if (currPageLeft < -mWidth) {

                        currPageLeft = -mWidth;

                    } else if (currPageLeft > 0) {

                        currPageLeft = 0;

                        releaseMoving();
                    }

                    right = currPageLeft + mWidth;

                    state = STATE_MOVE;

                    if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {

                        nextPageLeft = 0;
                    } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {

                        nextPageLeft = (int) right;

                        if (nextPageLeft < 0) {
                            nextPageLeft = 0;
                        } else if (nextPageLeft > mWidth) {
                            nextPageLeft = mWidth;
                        }

                    }
                }
            } else {
                // Reached for a zero-distance move with no page locked, or while the multi-finger
                // marker is set; clearing the marker lets the next MOVE drag.
                mEvents = 0;
            }

            lastX = event.getX();

            // Every MOVE leaves state at STATE_MOVE, so later WHAT_LOAD_AUTO ticks will settle
            // whatever page was dragged.
            state = STATE_MOVE;

            if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT
                    || getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                requestLayout();
            }

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            try {

                // Recycled and nulled, so the next gesture obtains a fresh tracker.
                if (mVelocityTracker != null) {

                    mVelocityTracker.clear();

                    mVelocityTracker.recycle();

                }

                mVelocityTracker = null;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Total travel since DOWN picks the action. Under 20 px on both axes is a tap; 20 px
            // or more to the left loads the next page; 20 px or more to the right loads the
            // previous one; otherwise (e.g. dx 5, dy 30) WHAT_LOAD_AUTO settles the page by speed.
            // procressOnActionUp returns false, so taps also fall through to superInvoke.
            if ((Math.abs(curX - startX) < INVALID_SIZE && Math.abs(curY - startY) < INVALID_SIZE)) {
                boolean processOK = procressOnActionUp();
                if (processOK) {
                    return true;
                }
            } else if (curX - startX <= -INVALID_SIZE) {

                // 向左快速移动事件
                startMoving(WHAT_LOAD_NEXT);

            } else if (curX - startX >= INVALID_SIZE) {

                startMoving(WHAT_LOAD_PRE);
            } else {

                startMoving(WHAT_LOAD_AUTO);
            }

        }

        return superInvoke(event);
    }

    /**
     * Lets the early returns in onTouchEvent hand the event to RelativeLayout's default handling.
     */
    private boolean superInvoke(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 页面点击：点击右侧翻到下一页，点击左侧翻到上一页，点击中间停止；始终返回false
     */
    private boolean procressOnActionUp() {

        // Tap zones apply only under overlap. With SCREEN_WIDTH 1080, the middle spans 356.4 to
        // 712.8 px and sets STATE_STOP; taps right of it load the next page and taps left of it
        // the previous one.
        AnimationType type = getCurrentAnimationType();

        if (type == AnimationType.OVERLAP_LEFT_RIGHT) {

            if (curX >= SCREEN_WIDTH * 0.33 && curX <= SCREEN_WIDTH * 0.66) {// 居中
                state = STATE_STOP;
            } else if (curX >= SCREEN_WIDTH * 0.66) {
                startMoving(WHAT_LOAD_NEXT);
            } else if (curX <= SCREEN_WIDTH * 0.33) {
                startMoving(WHAT_LOAD_PRE);
            }

        }

        return false;

    }

    /**
     * 开始滑动调用线程事件
     * 
     * @param what
     */
    private void startMoving(int what) {

        // Speeds under 20 px per 500 ms count as zero. WHAT_LOAD_AUTO then takes its first two
        // branches and moves a partly moved page back instead of finishing the turn.
        if (Math.abs(speed) < INVALID_SIZE) {
            speed = 0;
        }

        quitMove();

        // Only explicit page turns force STATE_MOVE; WHAT_LOAD_AUTO ticks act only if a drag has
        // already set it.
        if (what == WHAT_LOAD_PRE || what == WHAT_LOAD_NEXT) {
            state = STATE_MOVE;
        }

        // A cancelled TimerTask cannot be scheduled again, so each slide gets a new task; it fires
        // at once and then every 5 ms.
        mTimerTask = new AutoSlideTask(myUpdateHandler, what);

        mTimer.schedule(mTimerTask, 0, 5);

    }

    /**
     * Runs on the Timer thread and only posts its code to the handler, so the view changes happen
     * on the handler's thread.
     */
    private static class AutoSlideTask extends TimerTask {

        private Handler handler;

        private int what = 0;

        public AutoSlideTask(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(what);
        }

    }

    /**
     * Holds the view weakly, so queued ticks do not keep it reachable; once the reference is
     * cleared, every message does nothing.
     */
    private static class UpdateHandler extends Handler {

        WeakReference<SignleBuyView> viewRef = null;

        public UpdateHandler(SignleBuyView view) {
            this.viewRef = new WeakReference<SignleBuyView>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            SignleBuyView view = viewRef.get();

            if (view == null) {
                return;
            }

            // Rotation messages run whatever the state. Exceptions from the rotation or from the
            // callback are swallowed, and the callback receives the chapter of child 1 after
            // rotation.
            if (msg.what == WHAT_ADD_NEXT) {
                try {
                    view.addNextPage();
                    view.tabChangedListener.onChapterBuy(view.getCurrentChapterInfo());
                } catch (Exception e) {
                }
                return;
            }

            if (msg.what == WHAT_ADD_PRE) {
                try {
                    view.addPrePage();
                    view.tabChangedListener.onChapterBuy(view.getCurrentChapterInfo());
                } catch (Exception e) {
                }
                return;
            }

            // Ticks 1 to 3 move the page one step each, and only while a move is in progress.
            if (view.state == STATE_MOVE) {

                boolean isFirst = view.isFirstPage();

                boolean isLast = view.isLastPage();

                if (msg.what == WHAT_LOAD_AUTO) {

                    // First match wins. A partly shown previous page with no rightward speed
                    // slides back out; a partly pushed-out current page with no leftward speed
                    // slides back in. Otherwise leftward speed finishes the turn to the next page,
                    // and rightward speed the turn to the previous one.
                    if (view.prePageLeft > -view.mWidth && view.speed <= 0) {

                        view.moveLeft(PRE);
                    } else if (view.currPageLeft < 0 && view.speed >= 0) {

                        view.moveRight(CURR);
                    } else if ((view.speed < 0) && !isLast) {

                        view.moveLeft(CURR);

                        // The current page is fully out, so a rotation is queued; right is now 0,
                        // so the check below also stops the ticks.
                        if (view.currPageLeft == -view.mWidth) {
                            view.sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                        }

                    } else if (view.speed > 0 && !isFirst) {

                        view.moveRight(PRE);

                        if (view.prePageLeft == 0) {
                            view.sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                        }
                    }
                } else if (msg.what == WHAT_LOAD_NEXT) {

                    if (!isLast) {

                        view.moveLeft(CURR);

                        if (view.currPageLeft == -view.mWidth) {
                            view.sendAddPageEmptyMessage(SLIDE_ORIENTATION.NEXT);
                        }

                    } else {
                        ToastUtil.show(view.getContext(), "当前已经是最后一页!");
                    }

                } else if (msg.what == WHAT_LOAD_PRE) {

                    if (!isFirst) {

                        view.moveRight(PRE);

                        if (view.prePageLeft == 0) {
                            view.sendAddPageEmptyMessage(SLIDE_ORIENTATION.PRE);
                        }
                    } else {
                        ToastUtil.show(view.getContext(), "当前已经是第一页!");
                    }

                }

                // right at 0 or mWidth means the moving page is fully out or fully in; the locks
                // are freed, the task is cancelled and further ticks are ignored.
                if (view.right == 0f || view.right == view.mWidth) {

                    view.releaseMoving();

                    view.quitMove();

                    view.state = STATE_STOP;

                }

                // Only a relayout applies the new offsets to the views.
                if (view.getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT
                        || view.getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {
                    view.requestLayout();
                }

            }

        }

    }

    /**
     * 发送向前或向后翻页的操作
     * 
     * @param oit SLIDE_ORIENTATION.NEXT或SLIDE_ORIENTATION.PRE
     */

    private void sendAddPageEmptyMessage(SLIDE_ORIENTATION oit) {

        // Any orientation other than NEXT or PRE leaves -1, and nothing is sent.
        int what = -1;

        if (oit == SLIDE_ORIENTATION.NEXT) {

            what = WHAT_ADD_NEXT;

        } else if (oit == SLIDE_ORIENTATION.PRE) {

            what = WHAT_ADD_PRE;

        }

        if (what != -1) {
            // The rotation runs as a separate message 100 ms after the tick that finished the
            // slide.
            myUpdateHandler.sendEmptyMessageDelayed(what, 100);
        }

    }

    /**
     * 当前显示的章节信息
     * 
     * @return
     */
    private OnLineChapterInfo getCurrentChapterInfo() {

        // Reads child 1, which is the current page by z-order. During addNextPage and addPrePage,
        // the reorder makes child 1 the incoming page before the references are swapped.
        BuyView bv = (BuyView) getChildAt(1);

        return bv.getChapterInfo();

    }

    /**
     * 获取章节可用的动画效果
     * 
     * @return
     */
    public AnimationType getCurrentAnimationType() {

        // Returns OVERLAP_LEFT_RIGHT in every case, which selects the overlap branches throughout
        // this class.
        AnimationType type = AnimationType.OVERLAP_LEFT_RIGHT;

        return type;

    }

    /**
     * 当前显示到的，最后一页
     * 
     * @return
     */
    private boolean isLastPage() {

        // A single-chapter list counts as the last page without reading any page; otherwise the
        // chapter in child 1 is compared by id, ignoring case, with the list's last entry.
        boolean isLast = true;

        if (onLineChapterInfoList.size() != 1) {

            OnLineChapterInfo info = getCurrentChapterInfo();

            String chapterID = onLineChapterInfoList.get(onLineChapterInfoList.size() - 1).getId();

            isLast = info.getId().equalsIgnoreCase(chapterID);
        }

        return isLast;
    }

    /**
     * 当前显示到的，第一页
     * 
     * @return
     */
    private boolean isFirstPage() {

        // Same test as isLastPage, but against the list's first entry.
        boolean isFirst = true;

        if (onLineChapterInfoList.size() != 1) {

            OnLineChapterInfo info = getCurrentChapterInfo();

            String chapterID = onLineChapterInfoList.get(0).getId();

            isFirst = info.getId().equalsIgnoreCase(chapterID);
        }

        return isFirst;

    }

    private void addNextPage() throws Exception {

        if (isLastPage()) {
            ToastUtil.show(getContext(), "当前已经是最后一页。");
            return;
        }

        LogUtil.i(TAG, "addNextPage(),LAST_ORI=" + LAST_ORI.name() + ",oldText="
                + (prePage.getChapterInfo() == null ? null : prePage.getChapterInfo().getName())
                + ",index=" + currentSelectedChapterIndex);

        // Re-adding the old previous page at index 0 puts it at the bottom and makes the old next
        // page child 1, so from here on that page counts as current.
        removeView(prePage);

        addView(prePage, 0, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        try {

            // currentSelectedChapterIndex tracks the chapter last loaded into a recycled page, not
            // the chapter shown. Example: shown 5 with pages 4, 5, 6 and LAST_ORI NONE gives 7 for
            // the new next page. After a NEXT the index is already shown+1, so +1 suffices; after
            // a PRE it sits one below the shown chapter, so +3 reaches shown+2.
            if (LAST_ORI == SLIDE_ORIENTATION.NONE)// 起始不知道什么状态时候
            {
                if (nextPage.getChapterInfo() != null)// 如果下一页有东西
                {
                    currentSelectedChapterIndex += 2;
                } else {
                    currentSelectedChapterIndex += 1;
                }
            } else {
                if (LAST_ORI == SLIDE_ORIENTATION.NEXT)// 如果最后滑动为向下
                {
                    currentSelectedChapterIndex += 1;
                } else if (LAST_ORI == SLIDE_ORIENTATION.PRE)// 如果最后滑动是向上
                {
                    currentSelectedChapterIndex += 3;
                }
            }

            // Past the end, the index is clamped and LAST_ORI reset, and the recycled page keeps
            // the chapter it already held.
            if (currentSelectedChapterIndex >= onLineChapterInfoList.size()) {
                currentSelectedChapterIndex = onLineChapterInfoList.size() - 1;
                LAST_ORI = SLIDE_ORIENTATION.NONE;
            } else {
                OnLineChapterInfo info = onLineChapterInfoList.get(currentSelectedChapterIndex);
                prePage.setChapterInfo(info, currentSelectedChapterIndex);
                LogUtil.i(TAG, "newText=" + info.getName() + ",index=" + currentSelectedChapterIndex);
                LAST_ORI = SLIDE_ORIENTATION.NEXT;
            }
            LogUtil.i(TAG, "curText=" + getCurrentChapterInfo().getName());
            // Old previous becomes next, old next becomes current, and old current becomes
            // previous. Offsets stay with the slots, so the old current now sits at prePageLeft,
            // which a next-page slide leaves at -mWidth, and currPageLeft 0 shows the new current.
            BuyView temp = prePage;

            prePage = currPage;

            currPage = nextPage;

            nextPage = temp;

            currPageLeft = 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Under overlap no offsets are reset here; the SLIDE branch would lay the three slots
            // side by side.
            if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {

            } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {

                prePageLeft = -mWidth;

                currPageLeft = 0;

                nextPageLeft = mWidth;

            }

        }

    }

    /**
     * Returns the view in the current slot, which changes with each rotation.
     */
    public BuyView getCurView() {
        return currPage;
    }

    private void addPrePage() throws Exception {

        if (isFirstPage()) {
            ToastUtil.show(getContext(), "当前已经是第一页。");
            return;
        }

        LogUtil.i(TAG, "addPrePage(),LAST_ORI=" + LAST_ORI.name() + ",oldText="
                + (nextPage.getChapterInfo() == null ? null : nextPage.getChapterInfo().getName())
                + ",index=" + currentSelectedChapterIndex);

        // Re-adding the old next page at the end puts it on top and makes the old previous page
        // child 1, the new current.
        removeView(nextPage);

        addView(nextPage, -1, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        try {

            // Mirror of addNextPage. From LAST_ORI NEXT the index sits one above the shown
            // chapter, so -3 reaches shown-2 for the new previous page; from NONE it drops by 2
            // when a previous page exists and by 1 otherwise.
            if (LAST_ORI == SLIDE_ORIENTATION.NONE)// 如果一开始就是 向上
            {
                if (prePage.getChapterInfo() != null)// 如果上一页有东西
                {
                    currentSelectedChapterIndex -= 2;
                } else {
                    currentSelectedChapterIndex -= 1;
                }

            } else {
                if (LAST_ORI == SLIDE_ORIENTATION.NEXT)// 如果最后滑动为向下
                {
                    currentSelectedChapterIndex -= 3;
                } else if (LAST_ORI == SLIDE_ORIENTATION.PRE)// 如果最后滑动是向上
                {
                    currentSelectedChapterIndex -= 1;
                }
            }
            // Below zero, the index is clamped and LAST_ORI reset, leaving the recycled page with
            // its old chapter.
            if (currentSelectedChapterIndex < 0) {
                currentSelectedChapterIndex = 0;
                LAST_ORI = SLIDE_ORIENTATION.NONE;
            } else {
                OnLineChapterInfo info = onLineChapterInfoList.get(currentSelectedChapterIndex);
                nextPage.setChapterInfo(info, currentSelectedChapterIndex);
                LogUtil.i(TAG, "newText=" + info.getName() + ",index=" + currentSelectedChapterIndex);
                LAST_ORI = SLIDE_ORIENTATION.PRE;
            }
            LogUtil.i(TAG, "curText=" + getCurrentChapterInfo().getName());
            // The old previous page, now current, takes the current slot at 0. The old current
            // becomes next at nextPageLeft 0 beneath it, and resetting prePageLeft parks the new
            // previous page off to the left.
            BuyView temp = nextPage;

            nextPage = currPage;

            currPage = prePage;

            prePage = temp;

            prePageLeft = -mWidth;

        } finally {

            if (getCurrentAnimationType() == AnimationType.OVERLAP_LEFT_RIGHT) {

            } else if (getCurrentAnimationType() == AnimationType.SLIDE_LEFT_RIGHT) {

                currPageLeft = 0;

                nextPageLeft = mWidth;

            }
        }

    }

    /**
     * 初始化速度追踪计算对象
     */
    private void initVelocityTracker() {
        // One tracker is reused within a gesture, and each call clears its history.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

}
