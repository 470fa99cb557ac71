// Part of the sticker-view stand-in: an icon drawn at one corner of the selected sticker.
// Gravity: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
package stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class StickerIcon {
    public static final float RADIUS = 30f;
    private final Drawable drawable;
    private final int gravity;
    private IconEvent iconEvent;
    private float x, y;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(IconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public IconEvent getIconEvent() {
        return iconEvent;
    }

    /** Places the icon on its corner of the sticker. */
    public void place(Sticker sticker) {
        float[] corners = sticker.getCorners();
        x = corners[gravity * 2];
        y = corners[gravity * 2 + 1];
    }

    public boolean isHit(float touchX, float touchY) {
        return Math.hypot(touchX - x, touchY - y) <= RADIUS;
    }

    public void draw(Canvas canvas) {
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }
}
