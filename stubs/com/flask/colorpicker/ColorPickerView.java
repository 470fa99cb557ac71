// Stand-in for the colour picker library's view: a hue and saturation wheel at a given lightness.
// A touch picks the colour under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * The wheel here is a continuous gradient and any touched point can be picked, unlike the
 * library's view, which draws its wheel as discrete colour circles; WHEEL_TYPE here has only
 * CIRCLE, while the library also offers FLOWER.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE {CIRCLE}

    private final Paint wheel = new Paint(Paint.ANTI_ALIAS_FLAG), shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight((int) (240 * context.getResources().getDisplayMetrics().density));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    public void setSelectedColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** Lightness from 0 (black) to 1 (full colour). */
    public void setLightness(float value) {
        hsv[2] = value;
        invalidate();
        if (listener != null) listener.onColorSelected(getSelectedColor());
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) return;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{360f - i * 60f % 360f, 1f, 1f});
        wheel.setShader(new SweepGradient(cx, cy, hues, null));
        canvas.drawCircle(cx, cy, r, wheel);
        shade.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, shade);
        canvas.drawColor(Color.argb((int) ((1f - hsv[2]) * 255), 0, 0, 0), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float r = radius();
        if (r <= 0) return false;
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360);
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        invalidate();
        if (listener != null) listener.onColorSelected(getSelectedColor());
        return true;
    }
}
