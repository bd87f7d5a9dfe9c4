/*
 * Shows book pages on an OpenGL surface with a page-curl effect, turning pages by drag or tap. A
 * touch calls startPageFlip, which calls startCurl. startCurl swaps three CurlPage meshes and
 * places the neighbouring page on one of them. updateCurlPos and setCurlPos then bend the curling
 * mesh under the finger. On release, onDrawFrame runs a short animation that finishes or cancels
 * the turn, swaps the meshes back, records the new current page and queues a background prefetch.
 * Page fetches move the BookPageBuilder's reading position, so the code restores or reapplies
 * saved positions around them. The helper and listener must be set before pages load, and destory
 * releases bitmaps and the thread pool.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.wdiget.SimpleReaderView.SLIDE_ORIENTATION;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts both as the touch listener and as the renderer's callback, so touch input and GL frame
 * timing meet in this one object.
 */
public class CurlView extends GLSurfaceView implements View.OnTouchListener,
		PageRenderer.RendererCallback {

	private static final String TAG = "AIReader.CurlView";
	
	private static final Object objLock=new Object();

	/**
	 * Screen size in pixels, read from the application or, if either value is zero, from the
	 * display. It drives the 25 px drag test, the centre-line and middle-third tests, and the
	 * edge-anchored pointer in reverse mode.
	 */
	int SCREENWIDTH = 0;
	int SCREENHEIGHT = 0;

	/**
	 * Every catch block around a page fetch calls this without a null check, so it must be set
	 * through setmUserActionListener before any page loads.
	 */
	private volatile ErrorFilter exceptionHandler = null;

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;
	/**
	 * The curl states share their numbers with SET_CURL_TO_LEFT and SET_CURL_TO_RIGHT, so the
	 * direction passed to startPageFlip serves both as mCurlState and as the startCurl case.
	 */
	private static final int CURL_LEFT = 1;
	private static final int CURL_RIGHT = 2;
	private static final int CURL_NONE = 0;
	private static final int SET_CURL_TO_LEFT = 1;
	private static final int SET_CURL_TO_RIGHT = 2;
	/**
	 * X used as the left screen edge when a reverse-move curl is anchored to the left side.
	 */
	private static final int MINI_MOVE_SPACE=0;
	

	/**
	 * 用来控制手指滑动屏幕何时会导致反应
	 */
	private Boolean isStartPageFlip = false;
	
	/**
	 * Set once a drag hits the first or last page, so later MOVE events are ignored until UP or
	 * CANCEL clears it.
	 */
	private boolean reachBoundry=false;

	/**
	 * 正在加载PageInfo中
	 */
	private volatile boolean isLoadingPageInfo;

	/**
	 * Counts taps that arrive while a background load runs; after the load, a non-zero count is
	 * reset and reported through listener.onSoundChanged.
	 */
	private final AtomicInteger atoClickCountOnLoading = new AtomicInteger();

	private int mViewMode = SHOW_ONE_PAGE;
	private PageRenderer mRenderer;

	/**
	 * When false, the left mesh is never added to the renderer, so only the right and curling
	 * pages are drawn.
	 */
	private boolean mRenderLeftPage = true;

	/**
	 * Anchor of the curl: the pointer at flip start, with y clamped to the page rect and x snapped
	 * to the page's left or right edge. The curl direction is measured from here, and the release
	 * animation uses it as its target y.
	 */
	private PointF mDragStartPos = new PointF();
	private int mCurlState = CURL_NONE;

	private PointerPosition mPointerPos = new PointerPosition();

	private PointF mCurlPos = new PointF();
	private PointF mCurlDir = new PointF();

	private long mAnimationStartTime;
	/**
	 * Length in milliseconds of the release animation played by onDrawFrame.
	 */
	private static final long mAnimationDurationTime = 200;
	private PointF mAnimationSource = new PointF();
	private PointF mAnimationTarget = new PointF();
	private int mAnimationTargetEvent;
	private boolean mAnimate = false;

	/**
	 * Source of page content and of the reading position. Page fetches move this position, so
	 * callers save and restore it around them.
	 */
	private volatile BookPageBuilder mBaseReaderHelper = null;
	
	/**
	 * Direction of the last completed turn. When the next fetch goes the other way, the helper's
	 * position is first realigned through handOriChanged instead of using a prefetched page.
	 */
	private volatile SLIDE_ORIENTATION LAST_ORI=SLIDE_ORIENTATION.NEXT;
	// Curl pages.
	private volatile CurlPage mPageCurl;
	/**
	 * Left mesh holds the previous page and right mesh the current one. startCurl and onDrawFrame
	 * swap these references with mPageCurl, so a mesh object changes role from turn to turn.
	 */
	private CurlPage mPageLeft;
	private CurlPage mPageRight;

	private boolean mEnableTouchPressure = false;

	private volatile ReaderListener listener;

	private long startTime;
	private long endTime;

	private PointF startPoint = new PointF();
	private PointF currentPoint;
	/**
	 * 反转动画，用于防止翻书时，翻到一半收回来的动画效果
	 */
	private boolean isReversMove = false;

	private int mWidth = 0;
	private int mHeight = 0;

	/**
	 * 0 while a drag-started flip is in progress and 1 after a down or up event; exposed through
	 * getState.
	 */
	private int state = 1;
	/**
	 * Page last made current or shown; set together with curPageInfo and also from setNextPageInfo
	 * when it keeps the right mesh's page.
	 */
	volatile PageInfo displayPageInfo=null;
	private volatile PageInfo curPageInfo;

	/**
	 * Toggled by onSelfPause and onSelfResume. When true, setPrePageInfo and setNextPageInfo put
	 * the helper's position back after fetching a neighbour page.
	 */
	private volatile boolean isScreenOn=false;

	/**
	 * Shared setup for both real constructors: resets the loading flag, fixes the screen size,
	 * attaches the renderer and builds the three meshes.
	 */
	private void init(Context context) {
		setIsLoading(false);

		SCREENWIDTH = SupperApplication.getScreenWidth();
		SCREENHEIGHT = SupperApplication.getScreenHeight();

		// An application value of zero in either dimension means it was never recorded, so the
		// display's size is used instead.
		if (SCREENWIDTH == 0 || SCREENHEIGHT == 0) {
			Display d = ScreenUtil.getDisplay(context);
			SCREENWIDTH = d.getWidth();
			SCREENHEIGHT = d.getHeight();
		}

		// Create renderer
		mRenderer = new PageRenderer(this);

		// Initiate renderer and start it.
		setRenderer(mRenderer);
		// Frames are drawn only on requestRender, so the curl and the animation advance only while
		// code keeps requesting renders. setRenderer must come before this call, as GLSurfaceView
		// requires.
		setRenderMode(RENDERMODE_WHEN_DIRTY);

		// The mesh column count is a sixteenth of the screen width, clamped to 10..100. For
		// example, 1080 px gives 67, 120 px gives 7 raised to 10, and 1920 px gives 120 lowered to
		// 100.
		int meshX = 0;
		meshX = SCREENWIDTH / 16;
		if (meshX < 10) {
			meshX = 10;
		} else if (meshX > 100) {
			meshX = 100;
		}

		// Create meshes for curl and static pages.
		mPageLeft = new CurlPage(meshX);
		mPageRight = new CurlPage(meshX);
		mPageCurl = new CurlPage(meshX);

		// Left hand page is always the same.
		mPageLeft.setRightPage(true);

		mPageRight.setRightPage(false);
	}

	public CurlView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Delegates to the two-argument constructor; the style argument def is not used.
	 */
	public CurlView(Context context, AttributeSet attrs, int def) {
		this(context, attrs);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Must be called before touches take effect: onTouch ignores all input while the helper is
	 * null. selView receives the current page whenever it changes.
	 */
	public void setmBaseReaderHelper(BookPageBuilder mBaseReaderHelper,
			SelectionView selView) {
		this.mBaseReaderHelper = mBaseReaderHelper;
		this.selView = selView;
	}
	
	public void setLAST_ORI(SLIDE_ORIENTATION lAST_ORI) {
		LAST_ORI = lAST_ORI;
	}

	public int getState() {
		return state;
	}

	/**
	 * Called on the GL thread for each rendered frame. While mAnimate is set, it either moves the
	 * pointer one step toward mAnimationTarget or, once 200 ms have passed, finishes the turn.
	 */
	@Override
	public void onDrawFrame() {
		if (mAnimate) {

			long currentTime = System.currentTimeMillis();
			// Time is up: commit the mesh swap for the chosen end side and clear the curl state.
			if (currentTime >= mAnimationStartTime + mAnimationDurationTime) {

				// The curl settles on the right. The curling mesh becomes the right page, and the
				// former right mesh becomes the spare curl mesh and is removed from the renderer.
				if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
					// Switch curled page to right.
					CurlPage right = mPageCurl;
					CurlPage curl = mPageRight;

					right.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));
					right.setRightPage(false);
					right.reset();

					// Show right page before curl but after flip.
					mRenderer.removeCurlPage(curl);

					mPageRight = right;
					mPageCurl = curl;

					// Only a CURL_LEFT flip that lands on the right is a backward turn. The helper
					// is moved to the position recorded when the previous page was placed, that
					// page becomes current, and the one before it is prefetched.
					if (mCurlState == CURL_LEFT) {

						if (selfNewPpr != null) {
							mBaseReaderHelper.restorePosition(selfNewPpr);
							setCurPageInfo(mPageRight.getPageInfo(),SimpleReaderView.SLIDE_ORIENTATION.PRE);
							loadPre(SimpleReaderView.SLIDE_ORIENTATION.PRE);
						}
						listener.onPageRefreshed();
					}

				} else if (mAnimationTargetEvent == SET_CURL_TO_LEFT) {

					// Switch curled page to left.
					CurlPage left = mPageLeft;
					CurlPage curl = mPageCurl;

					curl.setRect(mRenderer.getPageRect(SHOW_ONE_PAGE));
					curl.setRightPage(true);
					curl.reset();

					// Show right page before curl but after flip.
					mRenderer.removeCurlPage(left);
					if (!mRenderLeftPage) {
						mRenderer.removeCurlPage(curl);
					}

					mPageLeft = curl;
					mPageCurl = left;

					// A CURL_RIGHT flip that settles on the left is a forward turn: the page
					// placed on the right in startCurl becomes current, and the following page is
					// prefetched.
					if (mCurlState == CURL_RIGHT) {
						if (selfNewPpr != null) {
							mBaseReaderHelper.restorePosition(selfNewPpr);
							setCurPageInfo(mPageRight.getPageInfo(),  SLIDE_ORIENTATION.NEXT);
							loadNext( SLIDE_ORIENTATION.NEXT);
						}
						listener.onPageTurn();
					}
				} 

				// Resetting to CURL_NONE (0) and rendering once more shows the settled pages;
				// without mAnimate the next frames do nothing here.
				mCurlState = 0;
				mAnimate = false;
				requestRender();
			} else {
				// Interpolates from source to target with f = sqrt(elapsed / 200), which moves
				// fast at first and slows down. At 50 ms, f = 0.5, so the pointer is already
				// halfway. updateCurlPos ends in requestRender, which keeps frames coming.
				mPointerPos.point.set(mAnimationSource);
				float f = (float) Math
						.sqrt((currentTime - mAnimationStartTime)
								/ (double) mAnimationDurationTime);
				mPointerPos.point.x += (mAnimationTarget.x - mAnimationSource.x)
						* f;
				mPointerPos.point.y += (mAnimationTarget.y - mAnimationSource.y)
						* f;

				updateCurlPos(mPointerPos);
			}
		}
	}

	/**
	 * Reloads the current page only when the size really differs from the last call; a repeated
	 * call with the same size does nothing. Failures go to exceptionHandler, and its result is not
	 * used.
	 */
	@Override
	public void onPageSizeChanged(int width, int height) {
		boolean isSizeChanged = false;
		if (mWidth != width || mHeight != height) {
			isSizeChanged = true;
		}

		mWidth = width;
		mHeight = height;

		// The first call also counts as a change, since mWidth and mHeight start at 0. This is the
		// point where updateBitmaps first finds a non-zero size.
		if (isSizeChanged) {
			try {
				loadCurPageInfo();
			} catch (Exception e) {
				exceptionHandler.isIgnorable(e);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		requestRender();
	}

	@Override
	public void onSurfaceCreated() {
		// Set base textures.
		mPageLeft.onSurfaceCreated();
		mPageRight.onSurfaceCreated();

		mPageCurl.onSurfaceCreated();
	}

	/***
	 * 判断当前页是否是书籍的第一页
	 */
	private boolean isFirstPageForSelf() {
		// With no current page known, the helper's isLoaded() decides instead, and a missing
		// helper means false.
		PageInfo pi = getCurPageInfo();
		return pi == null ? ((this.mBaseReaderHelper == null) ? false
				: mBaseReaderHelper.isLoaded()) : pi.isFirstPage();
	}

	/***
	 * 判断当前页面是否是书籍的最后一页
	 */
	private boolean isLastPageForSelf() {
		// With no current page known, the helper's isPagingEnabled() decides instead, and a
		// missing helper means false.
		PageInfo pi = getCurPageInfo();
		return pi == null ? ((this.mBaseReaderHelper == null) ? false
				: mBaseReaderHelper.isPagingEnabled()) : pi.isLastPage();
	}

	/**
	 * direction 1 means CURL_LEFT (previous page) and 2 means CURL_RIGHT (next page). mCurlState
	 * and isReversMove must be set before myInitCurl, which reads them. startPoint and startTime
	 * become the reference for reverse-move offsets and for the fast-gesture test on release.
	 */
	public void startPageFlip(int direction, boolean isBook, PointF point) {
		mCurlState = direction;
		isReversMove = isBook;
		startPoint = point;
		startTime = System.currentTimeMillis();

		myInitCurl(point, direction);
	}

	/**
	 * 自写初始化翻页动画
	 * 
	 * @param point
	 *            开始翻页到某个点
	 * 
	 * @param direction
	 *            开始翻页动画，收回动画
	 */
	private boolean myInitCurl(PointF point, int direction) {
		// Places the pointer, sets the curl anchor, then calls startCurl. It always returns true.
		RectF pageRect = mRenderer.getPageRect(SHOW_TWO_PAGES);
		mPointerPos.point.set(point.x, point.y);

		// In reverse mode the curl starts at a screen edge rather than under the finger: x = 0 for
		// CURL_LEFT and x = SCREENWIDTH otherwise. onTouch then adds the finger's movement to that
		// edge.
		if (isReversMove) {

			if (mCurlState == 1) {

				mPointerPos.point.set(MINI_MOVE_SPACE, point.y);
			} else {
				mPointerPos.point.set(SCREENWIDTH, point.y);
			}

		}
		mRenderer.setPointer(mPointerPos.point);
		mPointerPos.pressure = 0;

		// y is limited to the rect's top and bottom as the renderer defines them: values above top
		// become top, and values below bottom become bottom.
		mDragStartPos.set(mPointerPos.point);
		if (mDragStartPos.y > pageRect.top) {
			mDragStartPos.y = pageRect.top;
		} else if (mDragStartPos.y < pageRect.bottom) {
			mDragStartPos.y = pageRect.bottom;
		}

		// The anchor snaps to the page's left edge from the left half and to its right edge from
		// the right half. It snaps only where a page exists on that side; otherwise it keeps the
		// pointer's x.
		float halfX = (pageRect.right + pageRect.left) / 2;
		// 显示翻页时，如果有上一页或下一页数据，但是当前页书籍还是和正常翻页一样

		boolean isFirst = isFirstPageForSelf();
		boolean isLast = isLastPageForSelf();
		if (mDragStartPos.x < halfX && !isFirst) {
			mDragStartPos.x = pageRect.left;
		} else if (mBaseReaderHelper != null && mDragStartPos.x >= halfX
				&& !isLast) {
			mDragStartPos.x = pageRect.right;
		}

		startCurl(direction);

		return true;

	}

	/**
	 * Returns false for touches it does not consume, such as ignored ones, boundary hits and
	 * middle-third taps, and true otherwise.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent me) {
		// Ignore event if we are animating or no reader helper is set.
		if (mAnimate || mBaseReaderHelper == null) {
			// During an animation or before the helper is set, all input is dropped.
			return false;
		}


		// While a prefetch runs, touches do nothing, but each finger-up is counted so the load
		// task can report it afterwards.
		if (isLoading()) {
			if (me.getAction() == MotionEvent.ACTION_UP) {
				addClickCount();
			}
			return false;
		}
		me.getActionMasked();

		currentPoint = new PointF(me.getX(), me.getY());

		RectF pageRect = mRenderer.getPageRect(SHOW_TWO_PAGES);
		RectF leftPage = mRenderer.getPageRect(SHOW_ONE_PAGE);
		mPointerPos.point.set(me.getX(), me.getY());

		// Reverse mode shifts the finger's movement since flip start onto the anchored edge. With
		// SCREENWIDTH 1080, a CURL_LEFT flip started at x = 800 with the finger at 850 puts the
		// pointer at 50. A CURL_RIGHT flip started at 270 with the finger at 250 puts it at 1060.
		if (isReversMove) {

			if (mCurlState == 1) {
				mPointerPos.point.set(me.getX() - startPoint.x, me.getY());
			} else {

				mPointerPos.point.set(me.getX() + (SCREENWIDTH - startPoint.x),
						me.getY());
			}

		}

		mRenderer.setPointer(mPointerPos.point);

		if (mEnableTouchPressure) {
			mPointerPos.pressure = me.getPressure();
		} else {
			mPointerPos.pressure = 0;
		}
		// DOWN has no break and falls into MOVE. With zero travel the 25 px test fails, so the
		// fall-through only resets state.
		switch (me.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			isStartPageFlip = false;
			reachBoundry=false;
			startPoint = new PointF(me.getX(), me.getY());

			startTime = System.currentTimeMillis();
			mDragStartPos.set(mPointerPos.point);
			if (mDragStartPos.y > pageRect.top) {
				mDragStartPos.y = pageRect.top;
			} else if (mDragStartPos.y < pageRect.bottom) {
				mDragStartPos.y = pageRect.bottom;
			}
			state = 1;
		}
		// A flip starts once horizontal travel exceeds 25 px. The direction is 1 for a rightward
		// drag and 2 for a leftward one. isBook marks a drag away from the screen centre, which
		// uses reverse-move anchoring.
		case MotionEvent.ACTION_MOVE: {
			if(reachBoundry){
				return false;
			}
			// run --生效翻书动画
			// 判断是否开始快速翻页
			if (isStartPageFlip == false
					&& Math.abs(currentPoint.x - startPoint.x) > 25) {

				boolean isBook = false;
				/**
				 * 从左边滑动，当某段滑动到右边时 或者从右边滑动，当某段滑动到左边时
				 */
				if (startPoint.x < SCREENWIDTH / 2
						&& currentPoint.x < startPoint.x) {
					isBook = true;
				}

				// The boundary checks below reduce to this. On the first page a rightward drag is
				// refused; on the last page a leftward drag is refused. A start exactly on the
				// centre line matches neither case.
				if (startPoint.x > SCREENWIDTH / 2
						&& currentPoint.x > startPoint.x) {
					isBook = true;
				}
				
				/**
				 * 判断如果是起始页的情况，快速翻页只能到第一页
				 */
				if ( isFirstPageForSelf() &&
						( (isBook&&startPoint.x>SCREENWIDTH / 2)||( (!isBook)&&startPoint.x<SCREENWIDTH / 2) ) ) {
					// Both boundary branches set reachBoundry, so the remaining MOVE events of
					// this gesture return at once.
					reachBoundry=true;
					ToastUtil.show(getContext(), "当前已是第一页");
					return false;
				}
				/**
				 * 判断如果是末页的情况，快速翻页只能到末页
				 */
			    if (isLastPageForSelf() &&
			    		( ( (isBook)&&startPoint.x<SCREENWIDTH / 2) || ((!isBook)&&startPoint.x>SCREENWIDTH / 2) )) {
					reachBoundry=true;
		           gotoActivity();
					return false;
				}

				state = 0;

				// Once started, every following MOVE only updates the curl through updateCurlPos.
				startPageFlip(currentPoint.x > startPoint.x ? 1 : 2, isBook,
						currentPoint);
				isStartPageFlip = true;

			}

			if (isStartPageFlip&&!reachBoundry) {
				updateCurlPos(mPointerPos);
			}

		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A boundary-blocked gesture ends here, and the flag is cleared for the next touch.
			state = 1;
			if (reachBoundry) {
				reachBoundry=false;
				return false;
			}

			// No flip was started, so this was a tap. A tap strictly inside 0.33..0.66 of the
			// width toggles the menu; otherwise it turns the page toward the tapped side.
			if (isStartPageFlip == false) {
				/*
				 * 中间 .33~.66 1/3的区域的点击交给 listener 处理
				 */
				if ((currentPoint.x > SCREENWIDTH * 0.33 && currentPoint.x < SCREENWIDTH * 0.66)) {
					if (listener != null) {
						listener.onToggleMenu();
					}

					return false;
				}

				// Tap boundaries use the side of the touch-down point: a left-half tap on the
				// first page shows a toast, and a right-half tap on the last page goes to
				// gotoActivity.
				boolean isFirst = isFirstPageForSelf();
				boolean isLast = isLastPageForSelf();
				/**
				 * 一般情况下的翻页，判断是否是过头
				 */
				if (isFirst && this.startPoint.x < SCREENWIDTH / 2) {
					ToastUtil.show(getContext(), "当前已是第一页");
					return false;
				}
				if (isLast && this.startPoint.x > SCREENWIDTH / 2) {
					gotoActivity();
					return false;
				}
				// A tap on the right half starts CURL_RIGHT (next page) and one on the left starts
				// CURL_LEFT. updateCurlPos then shows the initial bend before the release
				// animation.
				startPageFlip(currentPoint.x > SCREENWIDTH / 2 ? 2 : 1, false,
						currentPoint);
				updateCurlPos(mPointerPos);
			}

			// Releasing during a curl picks the animation target. By default, in one-page mode, a
			// pointer right of the page's middle springs back to the right, and anything else
			// curls to the left.
			if (mCurlState == CURL_LEFT || mCurlState == CURL_RIGHT) {

				endTime = System.currentTimeMillis();
				boolean isBook = false;

				// Any gesture ending within 1000 ms of startTime counts as quick, since the
				// distance test accepts any value. startTime is reset at flip start, so drags are
				// timed from when the flip began.
				if (endTime - startTime < 1000) {
					if (Math.abs(me.getX() - startPoint.x) >= 0) {
						isBook = true;
					}
				}

				mAnimationSource.set(mPointerPos.point);
				// Animation source is the point from where animation starts.
				mAnimationStartTime = System.currentTimeMillis();

				if ((mViewMode == SHOW_ONE_PAGE)
						&& mPointerPos.point.x > ((pageRect.left + pageRect.right) / 2)) {
					mAnimationTarget.set(mDragStartPos);
					mAnimationTarget.x = mRenderer.getPageRect(
							SHOW_TWO_PAGES).right;
					mAnimationTargetEvent = SET_CURL_TO_RIGHT;
				} else {

					// Curl to left. Simple.
					mAnimationTarget.set(mDragStartPos);
					if (mCurlState == CURL_RIGHT
							|| mViewMode == SHOW_TWO_PAGES) {
						mAnimationTarget.x = leftPage.left;
					} else {
						mAnimationTarget.x = pageRect.left;
					}

					mAnimationTargetEvent = SET_CURL_TO_LEFT;
				}

				// 手指滑动时间小于1000毫秒时，开启初速度自动翻页
				if (isBook) {
					// A quick gesture always completes the turn whatever the release point:
					// CURL_RIGHT settles left (forward) and CURL_LEFT settles right (backward).
					mAnimationSource.set(mPointerPos.point);
					mAnimationTargetEvent = (mCurlState == CURL_RIGHT) ? SET_CURL_TO_LEFT
							: SET_CURL_TO_RIGHT;
					if (mAnimationTargetEvent == SET_CURL_TO_RIGHT) {
						mAnimationTarget.x = mRenderer.getPageRect(
								SHOW_TWO_PAGES).right;
					} else {

						if (mCurlState == CURL_RIGHT
								|| mViewMode == SHOW_TWO_PAGES) {

							mAnimationTarget.x = leftPage.left;

						} else {
							mAnimationTarget.x = pageRect.left;

						}
					}

				}

				// Enable animation loop.
				mAnimate = true;
				// Starts the frame loop in onDrawFrame. Touches are ignored until it clears
				// mAnimate.
				requestRender();

			}
		}
			break;
		}
		return true;
	}

	@Override
	public void setBackgroundColor(int color) {
		mRenderer.setBackgroundColor(color);
		requestRender();
	}

	public void setEnableTouchPressure(boolean enable) {
		mEnableTouchPressure = enable;
	}

	public void setMargins(float left, float top, float right, float bottom) {
		mRenderer.setMargins(left, top, right, bottom);
	}

	public void setRenderLeftPage(boolean renderLeftPage) {
		mRenderLeftPage = renderLeftPage;
	}

	/**
	 * Values other than SHOW_ONE_PAGE and SHOW_TWO_PAGES are ignored and leave the current mode
	 * unchanged.
	 */
	public void setViewMode(int viewMode) {
		switch (viewMode) {
		case SHOW_ONE_PAGE:
			mViewMode = viewMode;

			mRenderer.setViewMode(SHOW_ONE_PAGE);
			break;

		case SHOW_TWO_PAGES:
			mViewMode = viewMode;
			mRenderer.setViewMode(SHOW_TWO_PAGES);
			break;

		default:
			break;
		}
	}

	/**
	 * Passes the curl line to mPageCurl after keeping it within the page. curlPos and curlDir are
	 * changed in place, and each path ends with requestRender.
	 */
	private void setCurlPos(PointF curlPos, PointF curlDir, double radius) {

		// First reposition curl so that page doesn't 'rip off' from book.
		// 当有翻页时，将页宽和页面区域宽度交给渲染器，渲染出其中的当前页翻到的效果
		// 那条边是固定不动的
		if (mCurlState == CURL_RIGHT
				|| (mCurlState == CURL_LEFT && mViewMode == SHOW_ONE_PAGE)) {
			// Curl left side of right page.
			// Curl position can be moved to -pi/2 .. pi/2 direction.
			RectF pageRect = mRenderer.getPageRect(SHOW_TWO_PAGES);

			// Once the curl line reaches or passes the right edge, nothing is bent and the curling
			// page is drawn flat.
			if (curlPos.x >= pageRect.right) {
				mPageCurl.reset();
				requestRender();
				return;
			}

			// Limit curl pos inside page domain and pull pointer away from
			// surface
			if (curlPos.x < pageRect.left)
				curlPos.x = pageRect.left;
			// Computes where the curl line meets the page's fixed left edge. If that point falls
			// above top or below bottom, the direction is replaced by one through that corner, so
			// the page stays attached along its spine.
			if (curlDir.y != 0) {
				float bottomDiff = curlPos.x - pageRect.left;
				float yTopIntersect = curlPos.y + bottomDiff * curlDir.x
						/ curlDir.y;
				if (curlDir.y < 0 && yTopIntersect < pageRect.top) {
					curlDir.x = curlPos.y - pageRect.top;
					curlDir.y = pageRect.left - curlPos.x;
				} else if (curlDir.y > 0 && yTopIntersect > pageRect.bottom) {
					curlDir.x = pageRect.bottom - curlPos.y;
					curlDir.y = curlPos.x - pageRect.left;
				}
			}
		} else if (mCurlState == CURL_LEFT) {
			// Curl right side of left page.
			RectF pageRect = mRenderer.getPageRect(SHOW_ONE_PAGE);

			// Mirror of the branch above for a left page curled toward the right edge.
			if (curlPos.x <= pageRect.left) {
				mPageCurl.reset();
				requestRender();
				return;
			}
			if (curlPos.x > pageRect.right)
				curlPos.x = pageRect.right;

			if (curlDir.y != 0) {
				float bottomDiff = curlPos.x - pageRect.right;
				float yTopIntersect = curlPos.y + bottomDiff * curlDir.x
						/ curlDir.y;
				if (curlDir.y < 0 && yTopIntersect < pageRect.top) {
					curlDir.x = pageRect.top - curlPos.y;
					curlDir.y = curlPos.x - pageRect.right;
				} else if (curlDir.y > 0 && yTopIntersect > pageRect.bottom) {
					curlDir.x = curlPos.y - pageRect.bottom;
					curlDir.y = pageRect.right - curlPos.x;
				}
			}
		}

		// Normalize direction vector.
		double dist = Math.sqrt(curlDir.x * curlDir.x + curlDir.y * curlDir.y);
		// A zero-length direction has no defined line, so the page is drawn flat. Otherwise the
		// direction is scaled to unit length, for example (3, 4) becomes (0.6, 0.8).
		if (dist == 0) {
			mPageCurl.reset();
		} else {
			curlDir.x /= dist;
			curlDir.y /= dist;
			mPageCurl.curl(curlPos, curlDir, radius);
		}

		requestRender();
	}

	/**
	 * Rebuilds the renderer's page list for a new curl. All three meshes are removed, then the
	 * side's static mesh and the curl mesh trade places. The neighbour page is loaded and the
	 * needed meshes are added again.
	 */
	private void startCurl(int page) {
		switch (page) {

		case SET_CURL_TO_LEFT: {
			// Remove left and right views.
			mRenderer.removeCurlPage(mPageLeft);
			mRenderer.removeCurlPage(mPageRight);
			mRenderer.removeCurlPage(mPageCurl);

			// Switch curl <-> left.
			CurlPage curl = mPageCurl;
			// After the swap, the mesh that showed the previous page becomes the curling page. The
			// old curl mesh turns into the left page and receives the page before that through
			// setPrePageInfo.
			mPageCurl = mPageLeft;
			mPageLeft = curl;

			// On the first page, the left mesh is filled and shown only if there is a page before
			// the one curling.
			boolean isFirst = isFirstPageForSelf();

			if (!isFirst) {
				// Show left on curl but right on render.
				setPrePageInfo();
				mPageLeft.setRect(mRenderer.getPageRect(SHOW_ONE_PAGE));
				mPageLeft.setRightPage(true);
				mPageLeft.reset();
				if (mRenderLeftPage)
					mRenderer.addCurlPage(mPageLeft);
			}

			boolean isLast = isLastPageForSelf();
			if (mBaseReaderHelper != null && !isLast) {
				mPageRight.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));
				mPageRight.reset();
				mRenderer.addCurlPage(mPageRight);
			}

			// In one-page mode the curling page spans the full page rect as a right page. In
			// two-page mode it takes the left half.
			if (mViewMode == SHOW_ONE_PAGE) {
				mPageCurl.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));
				mPageCurl.setRightPage(false);
			} else {
				mPageCurl.setRect(mRenderer.getPageRect(SHOW_ONE_PAGE));
				mPageCurl.setRightPage(true);
			}
			mPageCurl.reset();

			// We are curling left page.
			mRenderer.addCurlPage(mPageCurl);
			mCurlState = CURL_LEFT;
		}
			break;

		case SET_CURL_TO_RIGHT: {
			// Remove left and right views.
			mRenderer.removeCurlPage(mPageLeft);
			mRenderer.removeCurlPage(mPageRight);
			mRenderer.removeCurlPage(mPageCurl);
			// Switch curl <-> right.
			CurlPage curl = mPageCurl;
			// The currently shown right mesh becomes the curl. The former curl mesh becomes the
			// right page and receives the next page through setNextPageInfo.
			mPageCurl = mPageRight;
			mPageRight = curl;

			boolean isFirst = isFirstPageForSelf();

			// Show left on curl but right on render.
			if (!isFirst) {
				mPageLeft.setRect(mRenderer.getPageRect(SHOW_ONE_PAGE));
				mPageLeft.reset();
				if (mRenderLeftPage)
					mRenderer.addCurlPage(mPageLeft);
			}

			// The right page is filled only when a following page exists. On the last page, only
			// the curl and possibly the left page are in the renderer.
			boolean isLast = isLastPageForSelf();
			if (mBaseReaderHelper != null && !isLast) {

				setNextPageInfo();
				mPageRight.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));

				mPageRight.setRightPage(false);
				mPageRight.reset();
				mRenderer.addCurlPage(mPageRight);

			}

			// The forward curl always covers the full page rect.
			mPageCurl.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));

			mPageCurl.setRightPage(false);

			mPageCurl.reset();

			mRenderer.addCurlPage(mPageCurl);
			mCurlState = CURL_RIGHT;
		}

		default:
			break;
		}

	}

	/**
	 * Places the previous page on mPageLeft and records its position in selfNewPpr for onDrawFrame
	 * to restore if the turn completes.
	 */
	public void setPrePageInfo(){
		LogUtil.d(TAG, "setPrePageInfo(),LAST_ORI="+LAST_ORI.name());
		if (this.mBaseReaderHelper != null) {
			// After a forward turn the helper's position is out of step, so it is realigned with
			// handOriChanged and the page is fetched directly. With the screen on, the helper's
			// last record is put back afterwards.
			if (LAST_ORI==SLIDE_ORIENTATION.NEXT&&mPageCurl!=null) {
				handOriChanged() ;
				try {
					PageInfo pi = mBaseReaderHelper.getNextPage();
					if (pi != null) {
						mPageLeft.setPageInfo(pi);
						setSelfNewPpr(pi.getCurPPR());
				    }
				} catch (Exception e) {
					exceptionHandler.isIgnorable(e);
				}finally{
					if(isScreenOn){
						PageInfoPositionRecord lastRecord= mBaseReaderHelper.getLastRecord();
						if(lastRecord!=null){
							mBaseReaderHelper.restorePosition(lastRecord.clone());
						}
					}
					
				}
				
			}else{
				// Otherwise the page prefetched by LoadPreTask is used. Any exception here is
				// handed to exceptionHandler.
				try{
					mPageLeft.setPageInfo(tmpPrePageInfo);
					setSelfNewPpr(tmpPrePageInfo.getCurPPR());
				}catch(Exception e){
					exceptionHandler.isIgnorable(e);
				}
			
			}
		}
	}
	
	/**
	 * Places the next page on mPageRight and records its position in selfNewPpr. It returns the
	 * page placed or kept, which may be null.
	 */
	public PageInfo setNextPageInfo(){
		LogUtil.d(TAG, "setNextPageInfo(),LAST_ORI="+LAST_ORI.name());
		PageInfo pi=null;
		if (this.mBaseReaderHelper != null) {
			// After a backward turn the page is fetched directly after realigning the helper. The
			// helper's last record is cloned first so it can be restored when the screen is on.
			if (this.LAST_ORI==SLIDE_ORIENTATION.PRE&&mPageCurl!=null) {
				handOriChanged() ;
				LogUtil.i(TAG,"--------exec getNextPageInfo()");
				PageInfoPositionRecord lastRecord= mBaseReaderHelper.getLastRecord();
				PageInfoPositionRecord savedRecord= null;
				if(lastRecord!=null){
					savedRecord=lastRecord.clone();
				}
				try {
					pi = mBaseReaderHelper.getCurrentPage();
					mPageRight.setPageInfo(pi);
					setSelfNewPpr(pi.getCurPPR());
				} catch (Exception e) {
					exceptionHandler.isIgnorable(e);
				}finally{
					if(isScreenOn&&savedRecord!=null){
						mBaseReaderHelper.restorePosition(savedRecord);
					}
				}
			}else{
				// The prefetched page is used only if it has a live, unrecycled bitmap and is not
				// already on the right mesh.
				if(tmpNextPageInfo!=null&&tmpNextPageInfo.getBitmap()!=null&&(!tmpNextPageInfo.getBitmap().isRecycled())&&(tmpNextPageInfo!=mPageRight.getPageInfo())){
					try{
						mPageRight.setPageInfo(tmpNextPageInfo);
						setSelfNewPpr(tmpNextPageInfo.getCurPPR());
					}catch(Exception e){
						exceptionHandler.isIgnorable(e);
					}
					pi=tmpNextPageInfo;
				}else{
					// Otherwise the right mesh keeps its page. If it has none, a prefetch is
					// queued, and this call still returns null.
					displayPageInfo=mPageRight.getPageInfo();
					if(displayPageInfo==null){
						loadNext( SimpleReaderView.SLIDE_ORIENTATION.NEXT);
					}
					pi=mPageRight.getPageInfo();
				}
				
			}
		}
		return pi;
	}

	public PageInfo getDisplayPageInfo() {
		return displayPageInfo;
	}
	
	
	private volatile PageInfo tmpPrePageInfo;
	private volatile PageInfo tmpNextPageInfo;


	/**
	 * Runs on a pool thread. When the last turn went backward, the helper is realigned first. It
	 * returns the new prefetch, or the previous one if the fetch threw.
	 */
	public PageInfo loadTmpPageInfoByNext(SLIDE_ORIENTATION ori){
		PageInfo tmp= null;
		if (this.mBaseReaderHelper != null) {
			if (ori==SLIDE_ORIENTATION.PRE&&mPageCurl!=null) {
				handOriChanged();
			}
			try {
				tmpNextPageInfo = mBaseReaderHelper.getCurrentPage();
			} catch (Exception e) {
				exceptionHandler.isIgnorable(e);
			}
			tmp = tmpNextPageInfo;
		}
	
		return tmp;
	}
	
	/**
	 * Prefetch for the backward direction, stored in tmpPrePageInfo for setPrePageInfo; realigns
	 * the helper first when the last turn went forward.
	 */
	private void loadTmpPageInfoByPre(SLIDE_ORIENTATION ori){
		 if(this.mBaseReaderHelper != null){
			 if (ori==SLIDE_ORIENTATION.NEXT&&mPageCurl!=null) {
				 handOriChanged() ;
			 }
			 try {
				tmpPrePageInfo = mBaseReaderHelper.getNextPage();
			} catch (Exception e) {
				exceptionHandler.isIgnorable(e);
			}
		 }
	}
	
	/**
	 * Both loads run on the two-thread pool es, off the UI and GL threads.
	 */
	private void loadNext(SLIDE_ORIENTATION ori){
		es.submit(new LoadNextTask(ori));
	}
	
	private void loadPre(SLIDE_ORIENTATION ori){
		es.submit(new LoadPreTask(ori));
	}
	
	/**
	 * Skips the work when another load holds the flag, so a load requested during a running one is
	 * dropped rather than queued.
	 */
	private class LoadNextTask implements Runnable {
		SimpleReaderView.SLIDE_ORIENTATION orientation;

		public LoadNextTask(SimpleReaderView.SLIDE_ORIENTATION ori) {
			this.orientation = ori;
		}

		@Override
		public void run() {
			if(!isLoading()){
				setIsLoading(true);
				try {
					loadTmpPageInfoByNext(orientation);
				} catch (Exception e) {
				}
				setIsLoading(false);
				// Taps made during the load are reported once with true (forward direction) and
				// the count is cleared.
				if(listener!=null&&getClickCount()>0){
					resetClickCount();
					listener.onSoundChanged(true);
				}
			}
		}
	}
	
	
	/**
	 * Backward twin of LoadNextTask; reports waiting taps with false.
	 */
	private class LoadPreTask implements Runnable {
		SimpleReaderView.SLIDE_ORIENTATION orientation;

		public LoadPreTask(SimpleReaderView.SLIDE_ORIENTATION ori) {
			this.orientation = ori;
		}

		@Override
		public void run() {
			if(!isLoading()){
				setIsLoading(true);
				try {
					loadTmpPageInfoByPre(orientation);
				} catch (Exception e) {
				}
				setIsLoading(false);
				
				if(listener!=null&&getClickCount()>0){
					resetClickCount();
					listener.onSoundChanged(false);
				}
			}
		}
	}
	
	/**
	 * Clears isScreenOn so page fetches no longer restore the helper's record afterwards.
	 */
	public void onSelfPause() {
		this.isScreenOn=false;
	}

	public void onSelfResume() {
		this.isScreenOn=true;
	}



	/**
	 * Recycle MeshBitmap
	 */
	public void freeMeshBitmap() {
		// Call only when the view is finished: meshes, helper and renderer are nulled, and of the
		// code here only updateCurlPos checks for a missing renderer.
		mPageLeft.recycle();
		mPageRight.recycle();
		mPageCurl.recycle();

		mRenderer.removeCurlPage(mPageLeft);
		mRenderer.removeCurlPage(mPageRight);
		mRenderer.removeCurlPage(mPageCurl);
		mPageLeft = null;
		mPageRight = null;
		mPageCurl = null;
		mBaseReaderHelper = null;
		mRenderer = null;
	}

	/**
	 * Position of the page just placed beside the current one at curl start. onDrawFrame restores
	 * it into the helper when the turn completes.
	 */
	private PageInfoPositionRecord selfNewPpr = null;
	/**
	 * Position of the current page, cloned in setCurPageInfo. It is restored before reloads and is
	 * the fallback in handOriChanged.
	 */
	private PageInfoPositionRecord selfCurPpr = null;

	private SelectionView selView = null;

	/**
	 * Two worker threads for LoadNextTask and LoadPreTask; shut down in destory.
	 */
	ExecutorService es = Executors.newFixedThreadPool(2);

	private void setSelfNewPpr(PageInfoPositionRecord selfNewPpr) {
		this.selfNewPpr = selfNewPpr;
	}

	public void setSelfCurPpr(PageInfoPositionRecord selfCurPpr) {
		this.selfCurPpr = selfCurPpr;
	}

	/**
	 * Moves the helper back to a page on screen before a fetch in the opposite direction. If the
	 * curl mesh is empty, the saved current position is used.
	 */
	private boolean handOriChanged() {

		boolean isRestored = false;
		// 对买左翻页纠错
		if (mPageCurl.getPageInfo() == null && this.selfCurPpr != null) {
			// Returns true when a position was restored.
			mBaseReaderHelper.restorePosition(this.selfCurPpr);
			isRestored = true;
		}

		if (!isRestored) {

			// Otherwise the curl mesh's page is used, unless both it and the current page are
			// known and their chapter indices differ by more than one. For example, chapters 5 and
			// 8 differ by 3, so the current page's position wins.
			PageInfo pi = mPageCurl.getPageInfo(), curPageInfo = pi;

			try {
				curPageInfo = getCurPageInfo();
				if (pi == null || curPageInfo == null
						|| Math.abs(pi.getCurPPR().getChapterIndex()
								- curPageInfo.getCurPPR().getChapterIndex()) <= 1) {
					curPageInfo = pi;
				}
			} catch (Exception e) {
				e.printStackTrace();
				curPageInfo = pi;
			}

			if (curPageInfo != null) {
				// PageInfo先获取到切换过来了
				PageInfoPositionRecord ppr = curPageInfo.getCurPPR();
				mBaseReaderHelper.restorePosition(ppr);
				isRestored = true;
			}
		}

		if (!isRestored && this.selfCurPpr != null) {
			mBaseReaderHelper.restorePosition(this.selfCurPpr);
			isRestored = true;
		}
		return isRestored;
	}


	/**
	 * Rebuilds both static meshes from the helper's present position. Without a helper or before a
	 * non-zero size is known it does nothing. It clears any curl state.
	 */
	private void updateBitmaps() throws Exception {
		if (this.mBaseReaderHelper == null || this.mWidth == 0
				|| this.mHeight == 0) {
			return;
		}
		mCurlState = CURL_NONE;
		mRenderer.removeCurlPage(mPageLeft);
		mRenderer.removeCurlPage(mPageRight);
		mRenderer.removeCurlPage(mPageCurl);

		PageInfo preInfo = null, nextInfo = null;

		// The fetches move the helper, so a clone of its record is reapplied after the left-page
		// fetch, and again before retrying a failed right-page fetch.
		ReadRecord rr = mBaseReaderHelper.getRecord().clone();

		// preInfo, taken with getNextPage and only while isLoaded() is false, fills the left mesh.
		try {
			if (!mBaseReaderHelper.isLoaded()) {
				preInfo = mBaseReaderHelper.getNextPage();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception by getPrePageInfo:", e);
		} finally {
			mBaseReaderHelper.applyReadRecord(rr);
		}

		// nextInfo, taken with getPrevPage, fills the right mesh. If the first attempt yields
		// null, it is retried once, and an exception from the retry propagates to the caller.
		try {
			nextInfo = mBaseReaderHelper.getPrevPage();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (nextInfo == null) {
				mBaseReaderHelper.applyReadRecord(rr);
				nextInfo = mBaseReaderHelper.getPrevPage();
			}
		}

		if (mPageLeft != null && preInfo != null) {
			mPageLeft.setPageInfo(preInfo);
			mPageLeft.setRect(mRenderer.getPageRect(SHOW_ONE_PAGE));
			mPageLeft.reset();
			if (mRenderLeftPage) {
				mRenderer.addCurlPage(mPageLeft);
			}
		}

		if (mPageRight != null && nextInfo != null) {

			mPageRight.setPageInfo(nextInfo);
			mPageRight.setRect(mRenderer.getPageRect(SHOW_TWO_PAGES));
			mPageRight.reset();
			// The right page becomes current, and the next page is prefetched before the mesh is
			// shown.
			this.setCurPageInfo(nextInfo,  SimpleReaderView.SLIDE_ORIENTATION.NEXT);
			loadNext( SimpleReaderView.SLIDE_ORIENTATION.NEXT);
			mRenderer.addCurlPage(mPageRight);
		}

		requestRender();

	}

	/**
	 * Reopens at the saved current position when one exists; otherwise works from the helper's
	 * present record.
	 */
	public void loadCurPageInfo() throws Exception {
		if (this.selfCurPpr != null && this.mBaseReaderHelper != null) {
			mBaseReaderHelper.restorePosition(this.selfCurPpr);
		}
		updateBitmaps();
	}

	/**
	 * Clears the saved position, so the rebuild starts from wherever the helper currently is.
	 */
	public void loadCurPageInfoByFirst() throws Exception {
		this.setSelfCurPpr(null);
		updateBitmaps();
	}
	
	/**
	 * A null page is ignored. Otherwise it becomes both current and displayed, its position is
	 * cloned into selfCurPpr, and the selection view is refreshed.
	 */
	private void setCurPageInfo(PageInfo pi,SLIDE_ORIENTATION ori){
		if(pi!=null){
			this.curPageInfo=pi;
			displayPageInfo=pi;
			this.LAST_ORI=ori;
			LogUtil.d(TAG, "setCurPageInfo(),LAST_ORI="+ori.name());
			this.setSelfCurPpr(pi.getCurPPR().clone());
			updateSelViewView();
		}
	}

	/**
	 * Logs the page position and up to 20 characters of its text, which it returns. For example, a
	 * 50-character text returns its first 20 characters. It returns an empty string for a null
	 * page and null when the text is null.
	 */
	public static String logPageInfoText(String TAG,PageInfo pi){
		if(pi==null){
			return "";
		}
		String text=pi.getContentText();
		if(text!=null&&text.length()>20){
			text=text.substring(0,20);
		}
		LogUtil.i(TAG,pi.getCurPPR().toStr());
		LogUtil.i(TAG,"CUR_TEXT="+text);
		return text;
	}
	
	
	/**
	 * Uses the page recorded by setCurPageInfo. Before one exists, it checks the right, curl and
	 * left meshes in that order.
	 */
	public PageInfo getCurPageInfo() {
		PageInfo pi=null;
		if(this.curPageInfo!=null){
			pi=this.curPageInfo;
		}else{
			pi=mPageRight.getPageInfo();
			if(pi==null){
				pi=mPageCurl.getPageInfo();
			}
			if(pi==null){
				pi=mPageLeft.getPageInfo();
			}
		}
		return pi;
	}

	/**
	 * Gives the selection overlay the current page and the helper's paint. It needs both the
	 * overlay and the helper.
	 */
	private void updateSelViewView() {

		if (selView == null || mBaseReaderHelper == null) {
			return;
		}

		PageInfo pi = getCurPageInfo();

		if (pi != null) {

			logPageInfoText(TAG, pi);
			selView.setTextPaint(mBaseReaderHelper.getPaint());
			selView.setPageInfo(pi);
		}

	}

	/**
	 * Recycles mesh bitmaps before freeMeshBitmap nulls the meshes; that order is required, since
	 * recycleBitmaps reads them. Then it frees prefetched bitmaps, stops the pool and clears the
	 * loading flag.
	 */
	public void destory() {
		recycleBitmaps();
		freeMeshBitmap();
		if (this.tmpNextPageInfo != null
				&& this.tmpNextPageInfo.getBitmap() != null
				&& !this.tmpNextPageInfo.getBitmap().isRecycled()) {
			BookPageBuilder.logBitmapEvent(
					tmpNextPageInfo.getBitmap(),
					false, "CurlView-destroy-1");
			tmpNextPageInfo.getBitmap().recycle();
		}

		if (this.tmpPrePageInfo != null
				&& this.tmpPrePageInfo.getBitmap() != null
				&& !this.tmpPrePageInfo.getBitmap().isRecycled()) {
			BookPageBuilder.logBitmapEvent(

					this.tmpPrePageInfo.getBitmap(),
					false, "CurlView-destroy-2");

			tmpPrePageInfo.getBitmap().recycle();
		}
		// shutdownNow interrupts running loads and discards queued ones.
		es.shutdownNow();
		this.setIsLoading(false);
	}
	
	
	
	/**
	 * Expects the meshes to exist, so it must run before freeMeshBitmap.
	 */
	public void recycleBitmaps() {
		this.recyclePageInfo(mPageCurl.getPageInfo());
		this.recyclePageInfo(mPageLeft.getPageInfo());
		this.recyclePageInfo(mPageRight.getPageInfo());
	}
	
	/**
	 * Null pages, missing bitmaps and already recycled bitmaps are skipped.
	 */
	private void recyclePageInfo(PageInfo pi) {
		if (pi != null && pi.getBitmap() != null
				&& !pi.getBitmap().isRecycled()) {
			BookPageBuilder.logBitmapEvent(pi.getBitmap(), false, "CurlView-recyclePageInfo");
			pi.getBitmap().recycle();
		}
	}

	/**
	 * Turns a pointer position into a curl line and radius for setCurlPos. The radius is a third
	 * of the page width, reduced by pressure. For example, width 900 gives 300, and pressure 0.25
	 * gives 225.
	 */
	private void updateCurlPos(PointerPosition pointerPos) {

		if (mRenderer == null) {
			return;
		}

		double radius = mRenderer.getPageRect(SHOW_TWO_PAGES).width() / 3f;
		double width = radius * Math.max(1f - pointerPos.pressure, 0f);

		mCurlPos.set(pointerPos.point);

		// Calc curl direction towards fp
		if (mCurlState == CURL_RIGHT
				|| (mCurlState == CURL_LEFT && mViewMode == SHOW_TWO_PAGES)) {
			// The direction runs from the drag anchor to the pointer.
			mCurlDir.x = mCurlPos.x - mDragStartPos.x;
			mCurlDir.y = mCurlPos.y - mDragStartPos.y;

			float dist = (float) Math.sqrt(mCurlDir.x * mCurlDir.x + mCurlDir.y
					* mCurlDir.y);

			float pw = mRenderer.getPageRect(SHOW_TWO_PAGES).width();
			double curlLen = Math.PI * width;
			// The rolled part is π × width long. Near the end of the travel (2 × page width), it
			// shrinks to fit. With page width 900, width 300 and dist 1200: 1200 > 1800 − 942, so
			// curlLen = 600 and width ≈ 191.
			if (dist > pw * 2 - curlLen) {
				curlLen = Math.max(pw * 2 - dist, 0);

				// Adjust width to fill the area left
				width = curlLen / Math.PI;
			}

			// When the drag exceeds the roll length, the curl line sits halfway back toward the
			// anchor. In that example, it moves (1200 − 600) / 2 = 300 px back. Shorter drags push
			// the line forward along a sine so the bend grows smoothly from zero.
			if (dist >= curlLen) {
				double translate = (dist - curlLen) / 2;
				mCurlPos.x -= mCurlDir.x * translate / dist;
				mCurlPos.y -= mCurlDir.y * translate / dist;
			} else {
				double angle = Math.PI * Math.sqrt(dist / curlLen);
				double translate = width * Math.sin(angle);
				mCurlPos.x += mCurlDir.x * translate / dist;
				mCurlPos.y += mCurlDir.y * translate / dist;
			}

			setCurlPos(mCurlPos, mCurlDir, width);
		} else if (mCurlState == CURL_LEFT) {
			// One-page backward curl: the radius grows with distance from the left edge up to
			// width. The curl x is pulled left by that radius, limited by the room to the right
			// edge.
			float leftX = mRenderer.getPageRect(SHOW_TWO_PAGES).left;
			double dist = Math.max(Math.min(mCurlPos.x - leftX, width), 0);
			float rightX = mRenderer.getPageRect(SHOW_TWO_PAGES).right;
			mCurlPos.x -= Math.min(rightX - mCurlPos.x, dist);

			mCurlDir.x = mCurlPos.x + mDragStartPos.x;
			mCurlDir.y = mCurlPos.y - mDragStartPos.y;
			setCurlPos(mCurlPos, mCurlDir, dist);
		}
	}

	/**
	 * Must be called before pages load, since exceptionHandler is called without a null check.
	 */
	public void setmUserActionListener(ReaderListener l, ErrorFilter handler) {
		this.listener = l;
		this.exceptionHandler = handler;
	}

	/**
	 * Passes the renderer's frame cost to the listener when one is set.
	 */
	@Override
	public void onDrawFrameEnd(long cost) {
		if (listener != null) {
			listener.onDelay(cost);
		}
	}

	/***
	 * 触摸点的位置及压力
	 */
	private static class PointerPosition {

		/**
		 * Pressure stays 0 unless mEnableTouchPressure is set, so the curl radius defaults to its
		 * maximum.
		 */
		float pressure;
		PointF point;

		PointerPosition() {
			point = new PointF();
		}

	}
	
	/**
	 * The lock is static, so all CurlView instances share it.
	 */
	private boolean isLoading(){
		synchronized (objLock) {
			return this.isLoadingPageInfo;
		}
	}
	
	private void setIsLoading(boolean loading){
		synchronized (objLock) {
			this.isLoadingPageInfo=loading;
		}
	}
	
	
	/**
	 * Called for each finger-up that arrives while a load runs.
	 */
	private void addClickCount(){
		atoClickCountOnLoading.incrementAndGet();
	}
	
	private void reduceClickCount(){
		atoClickCountOnLoading.decrementAndGet();
	}
	
	private int getClickCount(){
		return atoClickCountOnLoading.get();
	}
	
	private void resetClickCount(){
		atoClickCountOnLoading.set(0);
	}
	
	/**
	 * Reached at the end of the book: a downloaded book opens the recommendation screen, and
	 * anything else shows a last-page toast.
	 */
	private void gotoActivity(){
		if (this.mBaseReaderHelper != null
				&& mBaseReaderHelper.getBook() != null
				&& mBaseReaderHelper.getBook().isDownloadBook()) {
			getContext().startActivity(BookReCommendationActivity.newIntentWithBook(getContext(), mBaseReaderHelper.getBook()));
		} else {
			ToastUtil.show(getContext(), "当前已是最后一页");
		}
	}
}
