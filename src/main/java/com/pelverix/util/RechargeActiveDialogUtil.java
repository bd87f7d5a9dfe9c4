/*
 * Shows a full-screen dialog holding a RechargeActiveWidget, fills the widget with the given data,
 * and returns the shown dialog. On the widget's first layout pass it drops in from above over 1000
 * ms with a custom interpolator, then startWheelToIndex(0, 3000) is called. The close image
 * dismisses the dialog.
 */
package com.pelverix.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelverix.R;
import com.pelverix.widget.RechargeActiveWidget;

public class RechargeActiveDialogUtil {

    public static Dialog showRechargeActiveDialog(final Context context , int baseShock , long buyedCount , String info){
         final LinearLayout layout = (LinearLayout)View.inflate(context , R.layout.layout_recharge_active_dialog , null);
        RechargeActiveWidget rechargeActiveWidget = (RechargeActiveWidget)layout.findViewById(R.id.dialog_recharge_dialog_raw);
        final RechargeActiveWidget w = rechargeActiveWidget;

        // The listener removes itself on the first layout pass, so later layout passes of the
        // widget do not restart the drop animation and the wheel.
        w.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                w.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The drop distance is the widget's bottom measured from the layout's top, so the
                // widget starts fully above the layout. For example, top 0 and bottom 600 give a
                // start offset of -600.
                int h =(w.getBottom()-layout.getTop());
                TranslateAnimation animation = new TranslateAnimation(0 , 0, -h , 0);
                animation.setInterpolator(new RechargeActiveWidget.PiecewiseInterpolator());
                animation.setDuration(1000);
                w.startAnimation(animation);
                w.startWheelToIndex(0,3000);
            }
        });
        ImageView imgClose = (ImageView)layout.findViewById(R.id.dialog_recharge_dialog_close);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final  AlertDialog dialog =    builder.create();
        Window window=null;
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // An empty FrameLayout is set before show. After show, the window content is replaced by
        // the inflated layout.
        dialog.setView( fl);

        // The window is fetched and configured after show: content, transparent background and
        // full-screen size are applied in that order.
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(layout);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        // Data is set after the layout is attached to the window. The layout listener above then
        // starts the animation and the wheel on the next layout pass.
        w.setData(baseShock,buyedCount,info,true);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
