/*
 * Runs the wallpaper editor through one session with the content server up and two frames stored
 * for package 51. It downloads the chosen frame and checks the overlay's alpha and its place in
 * the layer stack. It then swaps frames, adds an image sticker from the picker and a styled text
 * sticker, and saves, expecting the share screen to open with a new file name. The FontHost and
 * AppConfig values set first are inputs the editor reads when it starts.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.xiaopo.flying.sticker.StickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.styles.AppConfig;
import stickers.ImageSticker;
import stickers.TextEntrySticker;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundWithOverlayStickerAndTextIsSavedAndShared() throws Exception {
        server.ContentServer.start();
        FontHost.install(app);
        AppConfig.screenWidth = 480;
        AppConfig.packageId = 51;
        // Saves two frame records, ids 5101 and 5102, with matching file names under
        // img/wallpaper/, passing 1 and 51; 51 equals the packageId set above.
        for (int n = 1; n <= 2; n++) {
            Global.adRepository.saveFrame(new JSONObject().put("frame_id", 5100 + n).put("frame_name", "frame_510" + n + ".png")
                    .put("frame_path", "img/wallpaper/frame_510" + n + ".png"), 1, 51);
        }
        // The first frame is selected before launch, so the editor fetches it as soon as it
        // starts.
        AppConfig.frameName = "frame_5101.png";
        AppConfig.frameUrl = "img/wallpaper/frame_5101.png";
        PhotoBackgroundActivity editor = Robolectric.buildActivity(PhotoBackgroundActivity.class).setup().get();
        // The frame file is written to the hidden wallpaper folder under .51; 1024 bytes or more
        // means the download finished.
        assertTrue(Wait.until(() -> new File(Global.hiddenPathW + "/.51/frame_5101.png").length() >= 1024));

        ImageView overlay = editor.findViewById(R.id.imgOverlay);
        ViewGroup square = editor.findViewById(R.id.galleryImageLayout);
        // The overlay starts at alpha 0.1 and sits above the frame image but below the sticker
        // view.
        assertEquals(0.1f, overlay.getAlpha(), 0.001f);
        assertTrue(square.indexOfChild(overlay) > square.indexOfChild(editor.findViewById(R.id.imgFrames)));
        assertTrue(square.indexOfChild(overlay) < square.indexOfChild(editor.findViewById(R.id.sticker_view_new)));
        editor.findViewById(R.id.actionBG).performClick();
        ((SeekBar) editor.findViewById(R.id.seekOverlay)).setProgress(5);
        // Progress 5 on the overlay seek bar must set the overlay's alpha to 0.5.
        assertEquals(0.5f, overlay.getAlpha(), 0.001f);

        // Index 1 is the second stored frame, so the name switches to frame_5102.png and that file
        // is downloaded too.
        editor.onFrameItemClick(1);
        assertEquals("frame_5102.png", AppConfig.frameName);
        assertTrue(Wait.until(() -> new File(Global.hiddenPathW + "/.51/frame_5102.png").length() >= 1024));

        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        editor.findViewById(R.id.emoji_smily).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The picker's answer is replaced by an OK result carrying a local photo path in imgPath,
        // the extra the sticker picker returns, and it must become an image sticker.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imgPath", EditorTest.photo(app).getPath()));
        assertTrue(stickers.getCurrentSticker() instanceof ImageSticker);

        editor.findViewById(R.id.btnTextAdd).performClick();
        EditorTest.enterText("Party");
        // The text sticker is added asynchronously, so the test waits until it becomes the current
        // sticker.
        assertTrue(Wait.until(() -> stickers.getCurrentSticker() instanceof TextEntrySticker));
        TextEntrySticker text = (TextEntrySticker) stickers.getCurrentSticker();
        assertEquals("Party", text.getText());
        editor.findViewById(R.id.btnTextColor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the color dialog without making a choice applies the accent color.
        assertEquals(AppConfig.accentColor, text.getTextPaintColor());
        android.graphics.Typeface before = text.getTypeface();
        editor.findViewById(R.id.btnFontStyle).performClick();
        // Choosing the fourth font changes the typeface only once it has loaded, so the test waits
        // for a different Typeface object.
        editor.onItemClick(3);
        assertTrue(Wait.until(() -> text.getTypeface() != before));

        editor.findViewById(R.id.save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // Saving opens the share screen with a file name of eight digits, an underscore, six
        // digits and _FFS.jpg, the same form as the names ShareTest saves.
        assertTrue(share.getStringExtra("filename").matches("\\d{8}_\\d{6}_FFS\\.jpg"));
    }
}
