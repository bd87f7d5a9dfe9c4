package com.pelverix.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws moving sine waves filled towards one edge of the view, the layers in the order they were added.
 * With Orientation.UP the waves rise from the bottom edge, with DOWN they hang from the top edge.
 */
public class WaveView extends View {

    public enum Orientation {
        UP, DOWN
    }

    private final List<WaveLayer> waves = new ArrayList<WaveLayer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private Orientation orientation = Orientation.UP;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void addWave(WaveLayer wave) {
        waves.add(wave);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn on a zero-sized view or with no layers. Returning here also stops the
        // animation, because the next frame is only requested at the end.
        if (width == 0 || height == 0 || waves.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (WaveLayer wave : waves) {
            // Fraction 0..1 of the current period, taken from the uptime clock, so each layer
            // moves at its own rate. For example, a period of 4 s at 5000 ms gives 0.25.
            double moved = (now % (wave.periodSeconds * 1000L)) / (wave.periodSeconds * 1000.0);
            double phase = Math.toRadians(wave.phaseDegrees) + moved * 2 * Math.PI;
            float half = wave.waveHeight / 2f;
            path.reset();
            float edge = orientation == Orientation.UP ? height : 0;
            // The line swings between middle - half and middle + half, so it stays within
            // waveHeight px of the edge. The path fills from the line to that edge.
            float middle = orientation == Orientation.UP ? height - half : half;
            path.moveTo(0, edge);
            // Samples every 4 px. The last sample may fall short of width; the lineTo after the
            // loop reaches it.
            for (int x = 0; x <= width; x += 4) {
                double y = middle - half * Math.sin(2 * Math.PI * x / wave.waveLength + phase);
                path.lineTo(x, (float) y);
            }
            path.lineTo(width, edge);
            path.close();
            paint.setColor(wave.color);
            canvas.drawPath(path, paint);
        }
        // Asks for the next frame, so the waves keep moving for as long as the view draws.
        postInvalidateOnAnimation();
    }
}
