/*
 * Draws a standard ProgressBar turned on its side: measuring swaps the width and height specs and
 * the result, size changes reach the parent with width and height swapped, and drawing rotates and
 * shifts the canvas so the parent's horizontal bar fills the upright view.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

   public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public VerticalProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public VerticalProgressBar(Context context) {
      super(context);
   }
   
   /**
    * After rotate(-90) and translate(-height, 0), a local point (x, y) lands on screen at (y,
    * height - x), so local x = 0 sits at the bottom edge and the fill grows upward.
    */
   @Override
   protected synchronized void onDraw(Canvas c) {
      c.rotate(-90);//将progressbar逆时针旋转90度，实现progressbar由上至下变化
      c.translate(-getHeight(), 0);//将旋转后得到的progressbar view平移到原来位置
      super.onDraw(c);//调用父类的progressbar进行进度条绘制
   }
   
   @Override
   protected synchronized void onMeasure(int width, int height) {
       super.onMeasure(height, width);//交换宽高后调用父类进行测量
       setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());//将新的高宽作为测量结果的值传入
   }
   
   //当宽和高发生改变之后，交换宽和高再交给父类处理
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(h, w, oldw, oldh);
   }

}
