/*
 * Draws translucent blue rectangles over text of the page whose PageInfo and text Paint were
 * supplied; both setters must be called before the first draw. reDraw stores a character-range
 * record that is highlighted on every draw until it is replaced. reDrawForYunYin queues records,
 * and each onDraw highlights one whole line per record, invalidating again while more remain. The
 * last dequeued record is kept in lastTmp and painted once more on the next draw not requested
 * through either method, detected with forceReDraw, which draw() clears after each pass.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class SelectionView extends View {

    private String TAG = SelectionView.class.getSimpleName();

    private PageInfo pageInfo;

    private Paint textPaint;

    /**
     * Range selection drawn by onDraw on every pass while non-null; it takes priority over
     * lastTmp.
     */
    PageInfoPositionRecord tmpRecord = null;

    /**
     * Last record taken from the queue, repainted once on a later unrequested draw and then
     * dropped.
     */
    PageInfoPositionRecord lastTmp = null;

    /**
     * True from a reDraw/reDrawForYunYin call until the draw it triggers finishes.
     */
    private boolean forceReDraw = false;

    /**
     * Pending line-highlight requests, consumed one per onDraw in FIFO order.
     */
    Queue<PageInfoPositionRecord> que = new LinkedBlockingDeque<>();

    public SelectionView(Context context) {
        super(context);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Cleared only after the full draw pass, so onDraw sees true during a requested draw and
        // false on any later one.
        this.forceReDraw = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Queued requests are served before the range selection, one per frame.
        PageInfoPositionRecord poll = que.poll();

        if (poll != null) {
            drawForYunYin(canvas, poll);
            this.lastTmp = poll;
            if (!que.isEmpty()) {
                // More requests remain, so schedule another frame to take the next one.
                invalidate();
            }
            return;
        }
        if (tmpRecord != null) {
            int startSI = tmpRecord.getStartShowableIndex();
            int endSI = tmpRecord.getEndShowableIndex();
            ArrayList<ShowableItem> contentList = pageInfo.getContentList();
            try {
                // Each item from start to end is one text line; its rectangle spans from the
                // line's height value to that value plus the font height.
                for (int i = startSI; i <= endSI; i++) {
                    ShowableItem showableItem = contentList.get(i);
                    String path = showableItem.getPath();
                    float fontHeight = pageInfo.getFontHeight();
                    float top = showableItem.getHeight();
                    float bottom = top + fontHeight;
                    float left = 0, right = 0;

                    if (startSI == endSI) {// 起始位置是同一个位置
                        String first = path.substring(0, tmpRecord.getStartIndexOfShowable());
                        String last = path.substring(0, tmpRecord.getEndIndexOfShowable());

                        // x positions are padding plus measured text width plus the item's
                        // progress for each gap between characters; e.g. padding 20, prefix width
                        // 30, prefix length 3, progress 2 gives 20 + 30 + 2×2 = 54.
                        left = pageInfo.getPaddingLeft() + textPaint.measureText(first) + (first.length() - 1) * showableItem.getProgress();
                        right = pageInfo.getPaddingLeft() + textPaint.measureText(last) + (last.length() - 1) * showableItem.getProgress();
                    } else if (startSI < endSI) {// 起始位置不是同一个位置
                        if (i == startSI) {// 第一个位置
                            String first = path.substring(0, tmpRecord.getStartIndexOfShowable());
                            left = pageInfo.getPaddingLeft() + textPaint.measureText(first) + (first.length() - 1) * showableItem.getProgress();
                            right = pageInfo.getPaddingLeft() + textPaint.measureText(path) + (path.length() - 1) * showableItem.getProgress();
                        } else if (i == endSI) {// 最后一个位置
                            String last = path.substring(0, tmpRecord.getEndIndexOfShowable());
                            right = pageInfo.getPaddingLeft() + textPaint.measureText(last) + (last.length() - 1) * showableItem.getProgress();
                            left = pageInfo.getPaddingLeft();
                        } else if (i < endSI) {// 中间位置
                            left = pageInfo.getPaddingLeft();
                            right = pageInfo.getPaddingLeft() + textPaint.measureText(path) + (path.length() - 1) * showableItem.getProgress();
                        }

                    } else {
                        // A start item after the end item draws nothing.
                        break;
                    }
                    RectF rect = new RectF(left, top, right, bottom);

                    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setAntiAlias(true);
                    mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setARGB(100, 82, 155, 255);
                    canvas.drawRect(rect, mPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "绘制选中的文字的时候出错！");
            }

        } else if (!forceReDraw && lastTmp != null) {
            drawForYunYin(canvas, lastTmp);
            lastTmp = null;
        }
    }


    /**
     * Highlights whole lines rather than a character range, padded 5 px above and 5 px below the
     * font height.
     */
    private void drawForYunYin(Canvas canvas, PageInfoPositionRecord poll) {
        ArrayList<ShowableItem> contentList = pageInfo.getContentList();
        int paintWidth = SupperApplication.getScreenWidth()
                - (pageInfo.getPaddingLeft() + pageInfo.getPaddingRight());
        try {
            for (int i = 0; i < contentList.size(); i++) {
                ShowableItem showableItem = contentList.get(i);
                // Only items whose getIndent() equals the record's start showable index are drawn,
                // so more than one item can match.
                if(showableItem.getIndent()!=poll.getStartShowableIndex()) continue;
                String path = showableItem.getPath();
                float fontHeight = pageInfo.getFontHeight();
                float top = showableItem.getHeight() - 5;
                float bottom = top + (fontHeight + 10);
                float left = pageInfo.getPaddingLeft();
                // A line starting with two full-width spaces is highlighted from after that
                // indent.
                if (path.startsWith("　　")) {
                    left += textPaint.measureText("　　");
                }
                char[] chars = path.toCharArray();
                float allWith = textPaint.measureText(chars, 0, chars.length);
                float right = pageInfo.getPaddingLeft() + allWith;
                // Stretch to the right edge when the line nearly fills the width
                if (paintWidth - allWith <= (allWith / chars.length) * 2) {
                    right = SupperApplication.getScreenWidth() - pageInfo.getPaddingRight();
                }

                RectF rect = new RectF(left, top, right, bottom);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setAntiAlias(true);
                mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setARGB(100, 82, 155, 255);
                canvas.drawRect(rect, mPaint);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "绘制选中的文字的时候出错！", e);
        }

    }

    /**
     * Replaces the range selection; pass null to stop drawing it.
     */
    public void reDraw(PageInfoPositionRecord tmpRecord) {
        forceReDraw = true;
        this.tmpRecord = tmpRecord;
        invalidate();
    }

    /**
     * Requests can queue faster than frames draw; each is drawn in turn on successive frames.
     */
    public void reDrawForYunYin(PageInfoPositionRecord tmpRecord) {
        forceReDraw = true;
        que.offer(tmpRecord);
        invalidate();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

}
