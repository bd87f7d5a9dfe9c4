package com.pelverix.util;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.Random;

/**
 * 锯齿形状得path
 */
public final class ZigzagPathUtil {
    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param start 起始点位置
     * @param end   结束点
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(PointF start, PointF end) {
        return createZigzagPath(null, start.x, start.y, end.x, end.y, 0, 0, 0);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param start 起始点位置
     * @param end   结束点
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(Path path, PointF start, PointF end) {
        return createZigzagPath(path, start.x, start.y, end.x, end.y, 0, 0, 0);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param start     起始点位置
     * @param end       结束点
     * @param minStep   延伸步长
     * @param maxStep   最大步长即一段折线和x轴形成得角度决定
     * @param amplitude 幅度
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(PointF start, PointF end, float minStep, float maxStep, int amplitude) {
        return createZigzagPath(null, start.x, start.y, end.x, end.y, minStep, maxStep, amplitude);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param start     起始点位置
     * @param end       结束点
     * @param minStep   延伸步长
     * @param maxStep   最大步长即一段折线和x轴形成得角度决定
     * @param amplitude 幅度
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(Path path, PointF start, PointF end, float minStep, float maxStep, int amplitude) {
        return createZigzagPath(path, start.x, start.y, end.x, end.y, minStep, maxStep, amplitude);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param startX 起始点位位置x
     * @param startY 起始点位置y
     * @param endX   结束点x
     * @param endY   结束点位置y
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(float startX, float startY, float endX, float endY) {
        return createZigzagPath(null, startX, startY, endX, endY, 0, 0, 0);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param startX 起始点位位置x
     * @param startY 起始点位置y
     * @param endX   结束点x
     * @param endY   结束点位置y
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(Path path, float startX, float startY, float endX, float endY) {
        return createZigzagPath(path, startX, startY, endX, endY, 0, 0, 0);
    }

    /**
     * 功能描述：根据指定起始位置和结束点生成指定的折线形Path<br>
     *
     * @param startX    起始点位位置x
     * @param startY    起始点位置y
     * @param endX      结束点x
     * @param endY      结束点位置y
     * @param minStep   延伸步长
     * @param maxStep   最大步长即一段折线和x轴形成得角度决定
     * @param amplitude 幅度
     * @return 折线为和结束点指定余地
     */
    public static final Path createZigzagPath(Path path, float startX, float startY, float endX, float endY, float minStep, float maxStep, int amplitude) {
        //初始化参数
        if (amplitude <= 0) {
            amplitude = 3;
        }
        if (!(minStep > 0)) {
            minStep = 3;
        }
        if (!(maxStep > minStep)) {
            maxStep = 30;
        }
        if (path == null) {
            path = new Path();
        }
        // A new unseeded Random per call means each call draws a different zigzag.
        Random rand = new Random();

        path.moveTo(startX, startY);
        float curX = startX, curY = startY;
        float stepX = 0;
        // Points go left to right only; if endX is not greater than startX, the path holds just
        // the moveTo.
        while (curX < endX) {
            stepX = randomStepWithin(rand, minStep, maxStep, endX - curX);
            curX += stepX;
            // Y oscillates around endY rather than following a line from startY, so the first
            // segment jumps from startY to near endY.
            curY = endY + randomOffset(rand, amplitude);
            path.lineTo(curX, curY);
        }
        return path;
    }

    /**
     * Returns a value in the open range from -amplitude to amplitude, with each sign taken half
     * the time.
     */
    private static float randomOffset(Random rand, int amplitude) {
        float v = 0;
        if (rand.nextFloat() < 0.5) {
            v = rand.nextFloat() * amplitude;
        } else {
            v = -(rand.nextFloat() * amplitude);
        }
        return v;
    }

    /**
     * The final step is clamped to the remaining distance, so the last point lands exactly on
     * endX. For example, min 3, max 30, dist 10: a draw of 25 returns 10.
     */
    private static float randomStepWithin(Random rand, float min, float max, float dist) {
        if (dist <= min) {
            return dist;
        }
        float step = rand.nextFloat() * (max - min) + min;
        if (step > dist) {
            return dist;
        } else {
            return step;
        }
    }

}
