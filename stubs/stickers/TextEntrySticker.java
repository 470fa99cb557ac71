// Part of the sticker-view stand-in: text laid out inside its drawable with its typeface, colour or
// shader and alignment; resizeText picks the largest size at which the text fits the drawable.
package stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextEntrySticker extends Sticker {
    private static final float MAX_TEXT_SIZE = 200f, MIN_TEXT_SIZE = 8f;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextEntrySticker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(MAX_TEXT_SIZE);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public int getTextPaintColor() {
        return paint.getColor();
    }

    private int padding() {
        return (int) (4 * density);
    }

    private StaticLayout makeLayout() {
        int width = Math.max(1, getWidth() - 2 * padding());
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
    }

    public void resizeText() {
        int room = getHeight() - 2 * padding();
        float size = MAX_TEXT_SIZE;
        paint.setTextSize(size);
        layout = makeLayout();
        while (size > MIN_TEXT_SIZE && layout.getHeight() > room) {
            size = Math.max(MIN_TEXT_SIZE, size - 2f);
            paint.setTextSize(size);
            layout = makeLayout();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        if (layout == null) layout = makeLayout();
        canvas.save();
        canvas.translate(padding(), (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
