// Part of the sticker-view stand-in: the icon that deletes the selected sticker.
package stickers;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class RemoveIconEvent implements IconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
