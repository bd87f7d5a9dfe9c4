// Stand-in for yuku.ambilwarna.AmbilWarnaDialog as the app's fork has it (the served 2.0.1 lacks onColorChanged;
// working): a colour picker dialog built in code.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A saturation/value square and a hue bar edit the colour, a strip shows the old and the new colour; the listener
 * hears every change, OK with the chosen colour, and cancel.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);

        void onColorChanged(AmbilWarnaDialog dialog, int color);
    }

    private final OnAmbilWarnaListener listener;
    private final float[] hsv = new float[3];
    private final AlertDialog dialog;
    private final View satValView;
    private final View hueView;
    private final View newColorView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, hsv);
        int dp = Math.round(context.getResources().getDisplayMetrics().density);

        satValView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                int w = getWidth(), h = getHeight();
                Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
                Shader sat = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1f, 1f}),
                        Shader.TileMode.CLAMP);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(new ComposeShader(value, sat, PorterDuff.Mode.MULTIPLY));
                canvas.drawRect(0, 0, w, h, paint);
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
                canvas.drawCircle(hsv[1] * w, (1f - hsv[2]) * h, 6 * getResources().getDisplayMetrics().density, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                hsv[1] = clamp(e.getX() / getWidth());
                hsv[2] = 1f - clamp(e.getY() / getHeight());
                changed();
                return true;
            }
        };
        hueView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                int w = getWidth(), h = getHeight();
                int[] colors = new int[7];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(new LinearGradient(0, 0, 0, h, colors, null, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, h, paint);
                paint.setShader(null);
                paint.setColor(Color.BLACK);
                float y = (1f - hsv[0] / 360f) * h;
                canvas.drawRect(0, y - 1, w, y + 1, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                hsv[0] = Math.min(359.9f, (1f - clamp(e.getY() / getHeight())) * 360f);
                changed();
                return true;
            }
        };
        View oldColorView = new View(context);
        oldColorView.setBackgroundColor(color);
        newColorView = new View(context);
        newColorView.setBackgroundColor(getColor());

        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(satValView, new LinearLayout.LayoutParams(240 * dp, 240 * dp));
        LinearLayout.LayoutParams hueLp = new LinearLayout.LayoutParams(30 * dp, 240 * dp);
        hueLp.leftMargin = 8 * dp;
        pickers.addView(hueView, hueLp);
        LinearLayout colors = new LinearLayout(context);
        colors.addView(oldColorView, new LinearLayout.LayoutParams(0, 30 * dp, 1f));
        colors.addView(newColorView, new LinearLayout.LayoutParams(0, 30 * dp, 1f));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        root.addView(pickers);
        LinearLayout.LayoutParams colorsLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        colorsLp.topMargin = 8 * dp;
        root.addView(colors, colorsLp);

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /**
     * Only show is offered here; the library also hands out the AlertDialog through getDialog.
     */
    public void show() {
        dialog.show();
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void changed() {
        newColorView.setBackgroundColor(getColor());
        satValView.invalidate();
        hueView.invalidate();
        listener.onColorChanged(this, getColor());
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
