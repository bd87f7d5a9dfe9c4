package com.pelverix.core.wdiget;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.pelverix.core.PageInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of the page-curl view: a grid mesh over its page rect, textured with the bitmap of its PageInfo.
 * <p>
 * curl() bends the mesh around a cylinder: the part of the page behind the curl line (against the curl
 * direction) is lifted, wrapped half around a cylinder of the given radius and laid back over the page in the
 * curl direction. The side carrying the page content is drawn textured, the other side as plain paper; a page
 * set with setRightPage(true) is a turned-over page whose content side faces the viewer when it lies flat.
 */
public class CurlPage {

	/**
	 * Grey factor of the plain paper side, so it looks a little darker than the content side under
	 * the same shading.
	 */
	private static final float PAPER_BACK = 0.93f;

	private final int meshX;
	/**
	 * Row count, set by buildGrid from the rect's proportions; 0 until a usable rect arrives.
	 */
	private int meshY;

	private final RectF rect = new RectF();
	private boolean rightPage = false;

	/**
	 * Volatile because getPageInfo reads it without the lock.
	 */
	private volatile PageInfo pageInfo;
	private boolean textureDirty = true;
	private int textureId = 0;
	private float textureMaxU = 1f;
	private float textureMaxV = 1f;

	/** Flat grid positions, row by row from the top. */
	private float[] flatX;
	private float[] flatY;
	private float[] texU;
	private float[] texV;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private FloatBuffer colorBuffer;
	private ShortBuffer indexBuffer;
	private int indexCount;
	private boolean texCoordsDirty = true;

	/**
	 * @param meshX number of mesh columns over the page width
	 */
	public CurlPage(int meshX) {
		// At least one column, so the grid always has cells.
		this.meshX = Math.max(1, meshX);
	}

	public synchronized void setRect(RectF r) {
		// A null rect is ignored and the old grid is kept.
		if (r == null) {
			return;
		}
		rect.set(r);
		buildGrid();
	}

	/**
	 * true marks a turned-over page: its grid runs mirrored so the content side is the one facing away when
	 * the page is curled back.
	 */
	public synchronized void setRightPage(boolean rightPage) {
		if (this.rightPage != rightPage) {
			this.rightPage = rightPage;
			buildGrid();
		}
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public synchronized void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
		textureDirty = true;
	}

	/**
	 * Lays the page flat in its rect.
	 */
	public synchronized void reset() {
		if (vertexBuffer == null) {
			return;
		}
		int count = flatX.length;
		for (int i = 0; i < count; i++) {
			vertexBuffer.put(i * 3, flatX[i]);
			vertexBuffer.put(i * 3 + 1, flatY[i]);
			vertexBuffer.put(i * 3 + 2, 0f);
			colorBuffer.put(i, 1f);
		}
	}

	/**
	 * Curls the page.
	 *
	 * @param curlPos a point on the curl line, in render coordinates
	 * @param curlDir unit vector the lifted part is laid over towards
	 * @param radius  radius of the curl cylinder
	 */
	public synchronized void curl(PointF curlPos, PointF curlDir, double radius) {
		if (vertexBuffer == null) {
			return;
		}
		double dx = curlDir.x;
		double dy = curlDir.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		// A zero direction gives no line to bend about, so the page lies flat.
		if (len == 0) {
			reset();
			return;
		}
		dx /= len;
		dy /= len;
		// A negative radius counts as 0: halfTurn is then 0, the else branch below runs and s / r
		// is never evaluated.
		double r = Math.max(radius, 0);
		double halfTurn = Math.PI * r;
		int count = flatX.length;
		for (int i = 0; i < count; i++) {
			double px = flatX[i] - curlPos.x;
			double py = flatY[i] - curlPos.y;
			// u: distance along the curl direction, w: along the curl line
			double u = px * dx + py * dy;
			double w = -px * dy + py * dx;
			double z = 0;
			float shade = 1f;
			// Points ahead of the curl line (u >= 0) stay flat.
			if (u < 0) {
				double s = -u;
				if (s < halfTurn) {
					// angle runs from 0 to π over the half turn; at s = πr/2 the point is at u =
					// -r, z = r, and shade drops to 0.65.
					double angle = s / r;
					u = -r * Math.sin(angle);
					z = r * (1 - Math.cos(angle));
					shade = (float) (0.65 + 0.35 * Math.abs(Math.cos(angle)));
				} else {
					// Past the half turn the page lies flat on top at height 2r, laid over to u >=
					// 0; at s = πr both branches give u = 0, z = 2r.
					u = s - halfTurn;
					z = 2 * r;
				}
			}
			// Back from (u, w) to render coordinates: curlPos + u * dir + w * perpendicular.
			vertexBuffer.put(i * 3, (float) (curlPos.x + u * dx - w * dy));
			vertexBuffer.put(i * 3 + 1, (float) (curlPos.y + u * dy + w * dx));
			vertexBuffer.put(i * 3 + 2, (float) z);
			colorBuffer.put(i, shade);
		}
	}

	/**
	 * The GL surface was created anew: the old texture is gone and is loaded again on the next frame.
	 */
	public synchronized void onSurfaceCreated() {
		textureId = 0;
		textureDirty = true;
	}

	/**
	 * Frees the page bitmap.
	 */
	public synchronized void recycle() {
		PageInfo pi = pageInfo;
		if (pi != null && pi.getBitmap() != null && !pi.getBitmap().isRecycled()) {
			pi.getBitmap().recycle();
		}
		pageInfo = null;
		textureDirty = true;
	}

	/**
	 * Draws the page; called on the GL thread.
	 */
	synchronized void onDrawFrame(GL10 gl) {
		if (vertexBuffer == null) {
			return;
		}
		// loadTexture may change textureMaxU/V and set texCoordsDirty, so it runs before the
		// coordinates are updated.
		boolean hasTexture = loadTexture(gl);
		if (texCoordsDirty) {
			for (int i = 0; i < texU.length; i++) {
				texCoordBuffer.put(i * 2, texU[i] * textureMaxU);
				texCoordBuffer.put(i * 2 + 1, texV[i] * textureMaxV);
			}
			texCoordsDirty = false;
		}

		vertexBuffer.position(0);
		indexBuffer.position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_CULL_FACE);

		// Content side: front faces, or back faces of a turned-over page.
		gl.glCullFace(rightPage ? GL10.GL_FRONT : GL10.GL_BACK);
		drawSide(gl, hasTexture, 1f);

		// The other side is plain paper.
		gl.glCullFace(rightPage ? GL10.GL_BACK : GL10.GL_FRONT);
		drawSide(gl, false, PAPER_BACK);

		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	private void drawSide(GL10 gl, boolean textured, float paper) {
		// Rebuilt for each side because the paper factor differs.
		FloatBuffer colors = paperColors(paper);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
		if (textured) {
			texCoordBuffer.position(0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		if (textured) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	private FloatBuffer rgbaColors;

	/**
	 * Per-vertex RGBA from the shade values: grey level shade * paper, opaque.
	 */
	private FloatBuffer paperColors(float paper) {
		int count = colorBuffer.capacity();
		// The RGBA buffer is reused while the vertex count stays the same.
		if (rgbaColors == null || rgbaColors.capacity() != count * 4) {
			rgbaColors = newFloatBuffer(count * 4);
		}
		for (int i = 0; i < count; i++) {
			float c = colorBuffer.get(i) * paper;
			rgbaColors.put(i * 4, c);
			rgbaColors.put(i * 4 + 1, c);
			rgbaColors.put(i * 4 + 2, c);
			rgbaColors.put(i * 4 + 3, 1f);
		}
		rgbaColors.position(0);
		return rgbaColors;
	}

	/**
	 * Uploads the page bitmap when it changed. The texture is a power-of-two size holding the bitmap in its
	 * top-left corner.
	 */
	private boolean loadTexture(GL10 gl) {
		PageInfo pi = pageInfo;
		Bitmap bitmap = pi == null ? null : pi.getBitmap();
		if (textureDirty) {
			if (bitmap != null && !bitmap.isRecycled()) {
				if (textureId == 0) {
					int[] ids = new int[1];
					gl.glGenTextures(1, ids, 0);
					textureId = ids[0];
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int potWidth = nextPowerOfTwo(width);
				int potHeight = nextPowerOfTwo(height);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				int format = GLUtils.getInternalFormat(bitmap);
				// Allocates the whole power-of-two texture without data, then copies the bitmap
				// into its top-left corner; a 600x1000 bitmap gets 1024x1024 and textureMaxU =
				// 600/1024 ≈ 0.586.
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, potWidth, potHeight, 0, format,
						GLUtils.getType(bitmap), null);
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
				textureMaxU = width / (float) potWidth;
				textureMaxV = height / (float) potHeight;
				texCoordsDirty = true;
				textureDirty = false;
			} else if (bitmap == null) {
				textureDirty = false;
				return false;
			}
		}
		// Textured only when a texture holds the current page's bitmap.
		return pi != null && textureId != 0 && !textureDirty;
	}

	private static int nextPowerOfTwo(int n) {
		int p = 1;
		// n <= 1 gives 1.
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	/**
	 * Rebuilds the flat grid for the current rect: meshX columns, rows in proportion to the page height.
	 */
	private void buildGrid() {
		float width = rect.width();
		// In render coordinates top is above bottom, so this is positive; a zero width or height
		// keeps the old grid.
		float height = rect.top - rect.bottom;
		if (width <= 0 || height == 0) {
			return;
		}
		// Rows follow the page proportions: 10 columns over a 600x1000 page give round(16.67) = 17
		// rows.
		int rows = Math.max(1, Math.round(meshX * Math.abs(height) / width));
		// Vertex indices must fit an unsigned short.
		while ((meshX + 1) * (rows + 1) > 65535 && rows > 1) {
			rows--;
		}
		int count = (meshX + 1) * (rows + 1);
		if (flatX == null || flatX.length != count) {
			flatX = new float[count];
			flatY = new float[count];
			texU = new float[count];
			texV = new float[count];
			vertexBuffer = newFloatBuffer(count * 3);
			texCoordBuffer = newFloatBuffer(count * 2);
			colorBuffer = newFloatBuffer(count);
		}
		// Indices depend only on meshX and meshY, so they are rebuilt only when the row count
		// changes.
		if (rows != meshY || indexBuffer == null) {
			meshY = rows;
			buildIndices();
		}
		for (int j = 0; j <= meshY; j++) {
			float fy = j / (float) meshY;
			for (int i = 0; i <= meshX; i++) {
				float fx = i / (float) meshX;
				int n = j * (meshX + 1) + i;
				// A turned-over page runs its columns from the right edge, so its flat triangles face away.
				flatX[n] = rightPage ? rect.right - fx * width : rect.left + fx * width;
				flatY[n] = rect.top - fy * height;
				texU[n] = rightPage ? 1f - fx : fx;
				texV[n] = fy;
			}
		}
		texCoordsDirty = true;
		// Lays the new grid flat, replacing any curled vertices of the old one.
		reset();
	}

	private void buildIndices() {
		indexCount = meshX * meshY * 6;
		ShortBuffer indices = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < meshY; j++) {
			for (int i = 0; i < meshX; i++) {
				int topLeft = j * (meshX + 1) + i;
				int bottomLeft = topLeft + meshX + 1;
				// Two triangles per cell with the same winding; the mirrored grid of a turned-over
				// page reverses which side is front.
				indices.put((short) topLeft);
				indices.put((short) bottomLeft);
				indices.put((short) (topLeft + 1));
				indices.put((short) (topLeft + 1));
				indices.put((short) bottomLeft);
				indices.put((short) (bottomLeft + 1));
			}
		}
		indices.position(0);
		indexBuffer = indices;
	}

	private static FloatBuffer newFloatBuffer(int size) {
		// Direct buffer in native order, 4 bytes per float, as the GL pointer calls take it.
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
