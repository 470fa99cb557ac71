// Part of the sticker-view stand-in: a sticker that shows an image.
package stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageSticker extends Sticker {
    private final Drawable drawable;

    public ImageSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
