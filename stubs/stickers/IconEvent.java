// Part of the sticker-view stand-in: what a corner icon does with a touch.
package stickers;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public interface IconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
