// Stand-in for the sticker library's view (not served): draws its stickers; a touch selects and
// drags one, and a touch elsewhere deselects and passes on; the corner icons of the selected sticker
// delete, flip and zoom/rotate it; when locked it hides border and icons and ignores touch.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stickers.StickerIcon;
import stickers.Sticker;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private boolean locked;
    private float downX, downY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(3f);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Stickers are not kept inside the view by this stand-in. */
    public void setConstrained(boolean constrained) {
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker in the middle, scaled down to half the view's width when larger, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1f;
        // Before the view has a size, getWidth() is 0, so this stub keeps scale 1 and places the
        // sticker at once, centred on the view's origin (a 200-wide sticker gets its left edge at
        // -100). The library's StickerView instead waits to add the sticker until the view is laid
        // out, and it scales every sticker, small ones too, to half the size that would fit the
        // view.
        if (getWidth() > 0 && sticker.getWidth() > getWidth() / 2f) {
            scale = getWidth() / 2f / sticker.getWidth();
        }
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /** Puts the sticker in the place of the selected one, keeping its position. */
    public void replace(Sticker sticker) {
        if (currentSticker == null) return;
        sticker.getMatrix().set(currentSticker.getMatrix());
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void removeCurrentSticker() {
        stickers.remove(currentSticker);
        currentSticker = null;
        invalidate();
    }

    public void flipCurrentSticker() {
        if (currentSticker == null) return;
        currentSticker.flip();
        invalidate();
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) return;
        Matrix start = new Matrix(downMatrix);
        float[] center = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
        start.mapPoints(center);
        double oldDistance = Math.hypot(downX - center[0], downY - center[1]);
        double newDistance = Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        double oldAngle = Math.toDegrees(Math.atan2(downY - center[1], downX - center[0]));
        double newAngle = Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0]));
        if (oldDistance == 0) return;
        float scale = (float) (newDistance / oldDistance);
        currentSticker.getMatrix().set(start);
        currentSticker.getMatrix().postScale(scale, scale, center[0], center[1]);
        currentSticker.getMatrix().postRotate((float) (newAngle - oldAngle), center[0], center[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) return;
        float[] c = currentSticker.getCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], border);
        canvas.drawLine(c[0], c[1], c[4], c[5], border);
        canvas.drawLine(c[2], c[3], c[6], c[7], border);
        canvas.drawLine(c[4], c[5], c[6], c[7], border);
        for (StickerIcon icon : icons) {
            icon.place(currentSticker);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                currentIcon = null;
                if (currentSticker != null) {
                    for (StickerIcon icon : icons) {
                        icon.place(currentSticker);
                        if (icon.isHit(downX, downY)) currentIcon = icon;
                    }
                }
                if (currentIcon == null) {
                    currentSticker = null;
                    for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                        if (stickers.get(i).contains(downX, downY)) currentSticker = stickers.get(i);
                    }
                }
                invalidate();
                // A touch on neither a sticker nor an icon is left to the views underneath.
                if (currentSticker == null) return false;
                downMatrix.set(currentSticker.getMatrix());
                if (currentIcon != null && currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionDown(this, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (currentSticker != null) {
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionUp(this, event);
                currentIcon = null;
                return true;
            // Other actions, including a second finger's ACTION_POINTER_DOWN, are consumed here
            // with no effect. The library's StickerView zooms and rotates the selected sticker
            // with a two-finger pinch.
            default:
                return true;
        }
    }
}
