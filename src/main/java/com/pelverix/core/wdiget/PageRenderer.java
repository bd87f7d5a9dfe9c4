package com.pelverix.core.wdiget;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the CurlPage meshes of a CurlView with OpenGL ES 1.0.
 * <p>
 * Render coordinates are pixels with the origin in the middle of the view and y growing upwards, so a page
 * rect has top greater than bottom. getPageRect(CurlView.SHOW_ONE_PAGE) is the left page,
 * getPageRect(CurlView.SHOW_TWO_PAGES) the right page; in one-page mode the right page fills the view and the
 * left page lies just outside its left edge.
 */
public class PageRenderer implements GLSurfaceView.Renderer {

	/**
	 * 渲染回调，由CurlView实现
	 */
	public interface RendererCallback {

		/**
		 * Called on the GL thread before each frame is drawn.
		 */
		void onDrawFrame();

		/**
		 * Called when the size of the right page changes, in pixels.
		 */
		void onPageSizeChanged(int width, int height);

		/**
		 * Called after the GL surface has been (re)created; textures must be loaded again.
		 */
		void onSurfaceCreated();

		/**
		 * Called after a frame has been drawn, with the time the frame took in ms.
		 */
		void onDrawFrameEnd(long cost);
	}

	/**
	 * The page ids reuse the view mode constants.
	 */
	private static final int PAGE_LEFT = CurlView.SHOW_ONE_PAGE;
	private static final int PAGE_RIGHT = CurlView.SHOW_TWO_PAGES;

	private final RendererCallback callback;

	/**
	 * Pages in drawing order; a page added later is drawn over the earlier ones.
	 */
	private final List<CurlPage> pages = new ArrayList<CurlPage>();

	private final RectF viewRect = new RectF();
	private final RectF pageRectLeft = new RectF();
	private final RectF pageRectRight = new RectF();
	/**
	 * Margins as fractions (0..1) of the view size.
	 */
	private final RectF margins = new RectF();

	private int viewMode = CurlView.SHOW_ONE_PAGE;
	private int viewportWidth;
	private int viewportHeight;
	private int backgroundColor = Color.WHITE;

	public PageRenderer(CurlView view) {
		this.callback = view;
	}

	public synchronized void addCurlPage(CurlPage page) {
		// A page is listed once; adding it again keeps its place in the drawing order.
		if (!pages.contains(page)) {
			pages.add(page);
		}
	}

	public synchronized void removeCurlPage(CurlPage page) {
		pages.remove(page);
	}

	/**
	 * @param page CurlView.SHOW_ONE_PAGE for the left page, CurlView.SHOW_TWO_PAGES for the right page
	 */
	public synchronized RectF getPageRect(int page) {
		if (page == PAGE_LEFT) {
			return pageRectLeft;
		} else if (page == PAGE_RIGHT) {
			return pageRectRight;
		}
		// Any other value gives null.
		return null;
	}

	public synchronized void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * Margins are fractions (0..1) of the view width and height.
	 */
	public synchronized void setMargins(float left, float top, float right, float bottom) {
		margins.set(left, top, right, bottom);
		updatePageRects();
		notifyPageSizeChanged();
	}

	public synchronized void setViewMode(int viewMode) {
		if (viewMode == CurlView.SHOW_ONE_PAGE || viewMode == CurlView.SHOW_TWO_PAGES) {
			this.viewMode = viewMode;
			updatePageRects();
			notifyPageSizeChanged();
		}
	}

	private void notifyPageSizeChanged() {
		// No notification before the surface size is known; onSurfaceChanged reports it then.
		if (viewportWidth != 0 && viewportHeight != 0) {
			callback.onPageSizeChanged(Math.round(pageRectRight.width()),
					Math.round(pageRectRight.top - pageRectRight.bottom));
		}
	}

	/**
	 * Translates a point from view (screen) coordinates into render coordinates, in place.
	 */
	public synchronized void setPointer(PointF point) {
		// View coordinates run from the top-left corner with y downwards; on a 1080x1920 view the
		// touch (0, 0) becomes (-540, 960).
		point.x = viewRect.left + point.x;
		point.y = viewRect.top - point.y;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		callback.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int pageWidth;
		int pageHeight;
		// State is read under the lock; GL calls and the callback run outside it.
		synchronized (this) {
			viewportWidth = width;
			viewportHeight = height;
			viewRect.set(-width / 2f, height / 2f, width / 2f, -height / 2f);
			updatePageRects();
			pageWidth = Math.round(pageRectRight.width());
			pageHeight = Math.round(pageRectRight.top - pageRectRight.bottom);
		}
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The depth range covers the height a curled page can rise to.
		float depth = width + height + 1;
		gl.glOrthof(viewRect.left, viewRect.right, viewRect.bottom, viewRect.top, -depth, depth);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		callback.onPageSizeChanged(pageWidth, pageHeight);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long start = System.currentTimeMillis();
		callback.onDrawFrame();

		List<CurlPage> drawList;
		int color;
		synchronized (this) {
			// Drawing works on a copy, so pages can be added or removed while a frame is drawn.
			drawList = new ArrayList<CurlPage>(pages);
			color = backgroundColor;
		}
		gl.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
				Color.alpha(color) / 255f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		for (CurlPage page : drawList) {
			// Depth only orders the parts of one page; pages themselves are drawn in list order.
			gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
			page.onDrawFrame(gl);
		}
		callback.onDrawFrameEnd(System.currentTimeMillis() - start);
	}

	private void updatePageRects() {
		// Before the first onSurfaceChanged the page rects stay as they were.
		if (viewportWidth == 0 || viewportHeight == 0) {
			return;
		}
		float left = viewRect.left + margins.left * viewportWidth;
		float right = viewRect.right - margins.right * viewportWidth;
		float top = viewRect.top - margins.top * viewportHeight;
		float bottom = viewRect.bottom + margins.bottom * viewportHeight;
		if (viewMode == CurlView.SHOW_ONE_PAGE) {
			pageRectRight.set(left, top, right, bottom);
			pageRectLeft.set(pageRectRight);
			// With no margins on a 1080-wide view the right page spans -540..540 and the left page
			// -1620..-540, off screen.
			pageRectLeft.offset(-pageRectRight.width(), 0);
		} else {
			// Two pages split the area at its middle.
			float middle = (left + right) / 2;
			pageRectRight.set(middle, top, right, bottom);
			pageRectLeft.set(left, top, middle, bottom);
		}
	}
}
