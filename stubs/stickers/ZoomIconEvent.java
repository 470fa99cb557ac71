// Part of the sticker-view stand-in: the icon that zooms and rotates the selected sticker.
package stickers;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class ZoomIconEvent implements IconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }
}
