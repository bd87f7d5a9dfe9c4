/*
 * Plays a looping sound-wave animation of four vertical bars as the view's image drawable.
 * ensureFrameDrawables builds one WaveDrawable frame per height step, with bars one and three
 * moving against bars two and four, and installs the resulting AnimationDrawable. start and stop
 * drive it. Sizes are fixed dp values converted with the screen density in init, and they must be
 * set before the frames are built.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 音波 控件
 */
public class SpectrumView extends AppCompatImageView {

    /** 动画颜色 */
    private int mAnimationColor = Color.WHITE;
    /** 每一帧动画的时间间隔 */
    private int mFrequency;
    /** 音波的宽、间隔、最高、最低高度 */
    private int mWaveWidth, mWaveSpace, mWaveMinHeight, mWaveMaxHeight;
    /** 帧动画 */
    private AnimationDrawable mAnimationDrawable;

    public SpectrumView(Context context) {
        super(context);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Each frame shows for 20 ms.
        mFrequency = 20;
        mWaveWidth = getPxFromDensity(2, density);
        mWaveSpace = getPxFromDensity(3, density);
        mWaveMinHeight = getPxFromDensity(7, density);
        mWaveMaxHeight = getPxFromDensity(15, density);

        // Built after the sizes because the frame count and bar heights come from them.
        ensureFrameDrawables();
    }

    private int getPxFromDensity(int dp, float density) {
        // Rounds to the nearest pixel; e.g. 7 dp at density 2.75 gives (int) 19.75 = 19.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 设置动画颜色
     *
     * @param animationColor
     *            动画颜色
     */
    public void setAnimationColor(int animationColor) {
        mAnimationColor = animationColor;
        // Rebuilding replaces the drawable with a stopped one, so a running animation halts until
        // start is called again.
        ensureFrameDrawables();
    }

    /**
     * 开始动画
     */
    public void start() {
        // Does nothing if no animation has been built.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /** 创建动画 */
    private void ensureFrameDrawables() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.setOneShot(false);
        // count is the number of height steps: frames rise over count steps, then fall over count
        // - 2. Example at density 1: min 7 and max 15 give count 8 and 14 frames; bar one goes 7
        // to 14 and back to 9, while bar two goes 15 to 8 and back up to 13. When max minus min is
        // 1 or less, no frames are added.
        int count = mWaveMaxHeight - mWaveMinHeight;
        int newCount = count * 2 - 2;
        for (int i = 0; i < newCount; ++i) {
            boolean ascending = i < count;
            int offset1 = ascending ? (mWaveMinHeight + i) : (mWaveMaxHeight - (i - count + 1));
            int offset2 = ascending ? (mWaveMaxHeight - i) : (mWaveMinHeight + (i - count + 1));
            // WaveBar takes height before offset, so the changing value sets each bar's length and
            // the minimum height sets how far it reaches below the centre.
            WaveBar[] waves = {
                    new WaveBar(mWaveSpace, mWaveWidth, offset1, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, offset2, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, offset1, mWaveMinHeight),
                    new WaveBar(mWaveSpace, mWaveWidth, offset2, mWaveMinHeight) };
            WaveDrawable waveDrawable = new WaveDrawable(waves, mAnimationColor);
            mAnimationDrawable.addFrame(waveDrawable, mFrequency);
        }
        setImageDrawable(mAnimationDrawable);
    }

    /** 音波，用于绘制音波 */
    static class WaveDrawable extends Drawable {
        /** 画笔 */
        private final Paint paint;
        /** 音波们 */
        private WaveBar[] waves;
        /** 音波总宽度 */
        private int totalWidth;
        /** 音波颜色 */
        private int color;
        /** 设置的音波颜色，未乘 setAlpha 的透明度 */
        private int baseColor;

        /**
         * 创建音波
         *
         * @param waves
         *            音波们
         */
        public WaveDrawable(WaveBar[] waves) {
            // With this constructor the colour is 0, so nothing draws until setColor is called or
            // a colour filter is set.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            initWaves(waves, 0);
        }

        /**
         * 创建音波
         *
         * @param waves
         *            音波们
         * @param color
         *            音波颜色
         */
        public WaveDrawable(WaveBar[] waves, int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            initWaves(waves, color);
        }

        /** 初始化音波 */
        private void initWaves(WaveBar[] waves, int color) {
            // color is what gets drawn; baseColor is the unscaled colour that setAlpha works from.
            this.baseColor = this.color = color;
            this.waves = waves;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (this.waves != null && this.waves.length > 0) {
                for (WaveBar wave : this.waves) {
                    // totalWidth adds up the width and space of every bar; at density 1, four bars
                    // give 4 × (2 + 3) = 20.
                    totalWidth += wave.width + wave.space;
                }
            }
        }

        /**
         * 设置颜色
         *
         * @param color
         *            要设置的颜色
         */
        public void setColor(int color) {
            // Resets both colours, which drops any alpha scaling applied earlier by setAlpha.
            this.baseColor = this.color = color;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            ColorFilter colorFilter = paint.getColorFilter();
            // Nothing is drawn when the colour is fully transparent and no colour filter is set.
            if (waves != null && waves.length > 0 && ((color >>> 24) != 0 || colorFilter != null)) {
                paint.setColor(color);
                Rect rect = getBounds();
                float centerX = rect.centerX();
                float centerY = rect.centerY();
                // Bars are laid out around the centre, starting one bar width to the right of the
                // left edge of totalWidth.
                float left = centerX - (totalWidth / 2.0f) + waves[0].width;
                for (WaveBar wave : waves) {
                    paint.setStrokeWidth(wave.width);
                    // Each bar spans from offset below the centre to height minus offset above it,
                    // so its length is height; e.g. height 12 with offset 7 runs from centerY + 7
                    // to centerY - 5.
                    canvas.drawLine(left, centerY + wave.offset, left, centerY - (wave.height - wave.offset), paint);
                    left += wave.width + wave.space;
                }
                paint.setColorFilter(colorFilter);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Scales the set colour's alpha by alpha/255 using (alpha>>7)+alpha as a 0..256 factor,
            // keeping RGB; the set colour stays as it is, so repeated calls do not compound. Example:
            // alpha 255 gives factor 256, so the colour is unchanged.
            int newColor = (((baseColor >>> 24) * ((alpha >> 7) + alpha) >> 8) << 24) | ((baseColor << 8) >>> 8);
            if (color != newColor) {
                color = newColor;
                invalidateSelf();
            }
        }

        @Override
        public int getAlpha() {
            // Reports the alpha of the drawn colour, after any setAlpha scaling.
            return color >>> 24;
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Returns PixelFormat codes: -3 (translucent) when a filter is set or the alpha is
            // partial, -1 (opaque) at alpha 255, and -2 (transparent) at alpha 0.
            int alpha;
            if (paint.getColorFilter() != null) {
                alpha = -3;
            } else {
                switch (color >>> 24) {
                case 255:
                    alpha = -1;
                    break;
                case 0:
                    alpha = -2;
                    break;
                default:
                    alpha = -3;
                    break;
                }
            }
            return alpha;
        }

        @Override
        public void getOutline(@NonNull Outline outline) {
            // Above Lollipop the outline is the full bounds rectangle, with the drawable's alpha
            // given as a 0–1 fraction.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                outline.setRect(getBounds());
                outline.setAlpha(getAlpha() / 255f);
            } else {
                super.getOutline(outline);
            }
        }

    }

    /** 音波 */
    static class WaveBar {
        /** 音波间隔 */
        int space;
        /** 音波宽度 */
        int width;
        /** 音波高度 */
        int height;
        /** 音波偏移 */
        int offset;

        /**
         * As ensureFrameDrawables uses it, height is the bar's length and offset is how far the
         * bar reaches below the centre.
         */
        public WaveBar(int space, int width, int height, int offset) {
            this.space = space;
            this.width = width;
            this.height = height;
            this.offset = offset;
        }
    }

}
