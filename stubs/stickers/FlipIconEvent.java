// Part of the sticker-view stand-in: the icon that flips the selected sticker horizontally.
package stickers;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class FlipIconEvent implements IconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
