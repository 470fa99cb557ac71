/*
 * Draws a bitmap that the user drags with one finger and scales and rotates with two. Each touch
 * event updates a PointerTracker, whose per-event movement changes offset, scale and rotation;
 * invalidate then leads to onDraw, which builds a matrix from those three values. The bitmap field
 * is static, so every instance draws the one last passed to a constructor or setBitmap.
 */
package app.styles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

@SuppressLint("ViewConstructor")
public class RotatableImageView extends View implements View.OnTouchListener {
    public static Bitmap sourceBitmap;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private Matrix transformMatrix = new Matrix();
    private boolean centered;
    private Vector2 offset;
    private float scale;
    private float rotation;
    private PointerTracker pointerTracker;

    public RotatableImageView(Context context, Bitmap bitmap) {
        super(context);
        offset = new Vector2();
        scale = 1.0f;
        rotation = 0f;
        pointerTracker = new PointerTracker(2);
        centered = false;
        sourceBitmap = bitmap;
        if (sourceBitmap != null) {
            bitmapWidth=sourceBitmap.getWidth();
            bitmapHeight=sourceBitmap.getHeight();
        }
        else
        {
            bitmapHeight=0;
            bitmapWidth=0;
        }
        setOnTouchListener(this);
    }



    private static float radiansToDegrees(float rad) {
        return (float) (rad * 180.0 / Math.PI);
    }

    public static void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on the first draw only, once the size is known: a 1080 by 1920 view centers the
        // offset at (540, 960).
        if (!centered) {
            int w = this.getWidth();
            int h = this.getHeight();


            if (w > 0 && h > 0) {

                offset.setPosition(w / 2, h / 2);
            }
            else {
                offset.setPosition(w, h);
            }
            centered = true;
        }

        Paint paint = new Paint();
        transformMatrix.reset();
        // Order matters: move the bitmap's center to the origin, rotate and scale around it, then
        // move it to offset.
        transformMatrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
        transformMatrix.postRotate(radiansToDegrees(rotation));
        transformMatrix.postScale(scale, scale);
        transformMatrix.postTranslate(offset.getPosX(), offset.getPosY());

        canvas.drawBitmap(sourceBitmap, transformMatrix, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try{
        pointerTracker.handleMotionEvent(event);

        if (pointerTracker.activePointerCount() == 1) {
            // Movement of pointer 0 since the last event; the tracker reports zero for jumps of 64
            // px or more.
            Vector2 pointerDisp = pointerTracker.getPointerPosition(0);
            offset.add(pointerDisp);
        }
        else if (pointerTracker.activePointerCount() == 2) {
            Vector2 d1 = pointerTracker.pointerDeltaRaw(0, 1);
            Vector2 d2 = pointerTracker.pointerDeltaOrigin(0, 1);

            float p1 = d1.length();
            float p2 = d2.length();

            // Scale only when the previous distance is non-zero
            if (p2 != 0.0f) {
                // Current finger distance over the previous one: fingers 100 px apart that move to
                // 120 px multiply scale by 1.2.
                float s = p1 / p2;
                scale *= s;
            }

            // angleBetween returns the previous angle minus the current one, so subtracting it
            // adds the turn of the fingers since the last event.
            rotation -= Vector2.angleBetween(d1, d2);
        }

        // Force Canvas redraw
        invalidate();
    }
    catch ( Exception err){
    // Errors such as the tracker's exception on a missing point go to Crashlytics instead of
    // crashing.
    FirebaseCrashlytics.getInstance().recordException(err);
    }
        return true;
    }

}
