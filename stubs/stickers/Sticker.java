// Part of the sticker-view stand-in (the sticker library is not served): a drawable placed on the
// view by its own matrix, optionally flipped horizontally.
package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;

    public abstract Drawable getDrawable();

    public int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    public int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void flip() {
        flipped = !flipped;
    }

    /** Draws the sticker in its own coordinates: 0,0 to getWidth(),getHeight(). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1f, 1f, getWidth() / 2f, 0f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The four corners on the view: left-top, right-top, left-bottom, right-bottom. */
    public float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public float[] getCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
