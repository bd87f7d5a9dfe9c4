/*
 * RelativeLayout that reports touches to an optional listener and lets that listener take over
 * move gestures. dispatchTouchEvent asks the listener first and stores its answer.
 * onInterceptTouchEvent then intercepts MOVE events while that answer is true, and it reports DOWN
 * and UP to the listener.
 */
package com.pelverix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BookShelfRelLayout extends RelativeLayout {
    public BookShelfRelLayout(Context context) {
        super(context);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }





    /**
     * 触摸事件监听器
     */
    public interface TouchEventListener {
        void onTouchUp();
        void onTouchDown();

        /** 返回 true 时拦截之后的 MOVE 事件 */
         boolean onDispatchTouch(MotionEvent ev);

    }

    private TouchEventListener touchEventListener = null;

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    /**
     * The listener's answer for the latest event. It is refreshed on each dispatch only while a
     * listener is set, so it keeps its last value after the listener is removed.
     */
    boolean dispathed = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventListener != null) {
            dispathed = touchEventListener.onDispatchTouch(ev);
        }
        boolean r = false;
        try {
            // Exceptions from dispatching to children are logged, and the event is then reported
            // as not handled.
            r = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (dispathed) {
                // Returning true here takes the rest of the gesture from the children.
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(touchEventListener!=null){
                touchEventListener.onTouchDown();
            }
        }else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if(touchEventListener!=null){
                touchEventListener.onTouchUp();
            }
        }

        return super.onInterceptTouchEvent(ev);
    }


}
