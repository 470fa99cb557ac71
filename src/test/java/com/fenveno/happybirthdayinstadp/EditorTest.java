/*
 * Exercises PhotoFramesActivity, the editor that lays a downloaded frame over a photo. The tests
 * cover loading the photo from a file path or a content URI and toggling the panels. They cover
 * text and image stickers and the colour and font of text. They also check touch handling, saving,
 * the confirm-before-leaving flow, frame caching and colour filters. Each test sets the static
 * AppConfig fields the editor reads (package id, frame name and URL, screen width) before building
 * it; openEditor does this for the common case. Robolectric only records started activities, so
 * their results are fed back by hand with receiveResult.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.storage.AppUtils;
import app.styles.AppConfig;
import app.styles.RotatableImageView;
import stickers.ImageSticker;
import stickers.TextEntrySticker;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hosts() throws Exception {
        // Each test gets the content server, the font provider and a 480 px screen width.
        server.ContentServer.start();
        FontHost.install(app);
        AppConfig.screenWidth = 480;
    }

    static File photo(Application app) throws Exception {
        // Written to the app's files directory, so every call overwrites the same file.
        File file = new File(app.getFilesDir(), "photo.jpg");
        // A 300 × 300 solid red bitmap saved as JPEG at quality 90, so it decodes as an ordinary
        // photo.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Depth-first search; returns the first EditText found, or null if the tree has none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the latest text dialog and presses OK. */
    static void enterText(String text) {
        // Assumes the latest dialog is an appcompat AlertDialog that holds an EditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void photoUnderTheFrameWithTextIsSavedAndShared() throws Exception {
        AppConfig.packageId = 11;
        AppConfig.frameName = "frame_1101.png";
        AppConfig.frameUrl = "img/frame/frame_1101.png";
        // Index 0 goes with a file path for pic; the sticker test uses index 1 with a content URI.
        Intent open = new Intent().putExtra("pic", photo(app).getPath()).putExtra("index", 0);
        PhotoFramesActivity editor = Robolectric.buildActivity(PhotoFramesActivity.class, open).setup().get();
        FrameLayout preview = editor.findViewById(R.id.camera_preview1);
        assertTrue(preview.getChildAt(0) instanceof RotatableImageView);
        File frame = new File(Global.hiddenPathF + "/.11/frame_1101.png");
        // The frame is downloaded into the cache folder for package 11, and the wait ends once the
        // file reaches 1 KB.
        assertTrue(Wait.until(() -> frame.length() >= 1024));
        assertEquals(View.GONE, editor.findViewById(R.id.rvGallery).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rvFrame).getVisibility());
        // The effect button swaps the frame list for the effects list.
        editor.findViewById(R.id.effect).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rvGallery).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rvFrame).getVisibility());

        // The text button opens the text tools; btnTextAdd then shows the input dialog.
        editor.findViewById(R.id.text).performClick();
        editor.findViewById(R.id.btnTextAdd).performClick();
        enterText("Happy birthday");
        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        // The sticker can appear after the dialog closes, so the test waits for it.
        assertTrue(Wait.until(() -> stickers.getCurrentSticker() instanceof TextEntrySticker));
        assertEquals("Happy birthday", ((TextEntrySticker) stickers.getCurrentSticker()).getText());

        editor.findViewById(R.id.save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved name is eight digits, an underscore, six digits, then _FFS.jpg.
        assertTrue(share.getStringExtra("filename").matches("\\d{8}_\\d{6}_FFS\\.jpg"));
        assertEquals(1, share.getIntExtra("choice", 0));
    }

    /**
     * Builds the editor over a freshly written photo with frame_1101.png of package 11, the setup
     * most tests need.
     */
    private PhotoFramesActivity openEditor() throws Exception {
        AppConfig.packageId = 11;
        AppConfig.frameName = "frame_1101.png";
        AppConfig.frameUrl = "img/frame/frame_1101.png";
        Intent open = new Intent().putExtra("pic", photo(app).getPath()).putExtra("index", 0);
        return Robolectric.buildActivity(PhotoFramesActivity.class, open).setup().get();
    }

    @Test
    public void stickerFromThePickerAndColourAndFontOfTheSelectedText() throws Exception {
        // Installs MediaStoreHost so that saveToGallery and getImageUri have a media store to
        // write to and read from.
        MediaStoreHost.install();
        AppUtils.saveToGallery(app, null, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "gallery.jpg");
        // The editor is opened from a content URI with index 1.
        Intent fromGallery = new Intent().putExtra("pic", AppUtils.getImageUri("gallery.jpg", app).toString()).putExtra("index", 1);
        PhotoFramesActivity editor = Robolectric.buildActivity(PhotoFramesActivity.class, fromGallery).setup().get();
        assertTrue(((FrameLayout) editor.findViewById(R.id.camera_preview1)).getChildAt(0) instanceof RotatableImageView);
        // A URI the editor can resolve must not make it finish.
        assertTrue(!editor.isFinishing());
        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        // With no text sticker selected, the colour button only shows a toast.
        editor.findViewById(R.id.btnTextColor).performClick();
        assertEquals(app.getString(R.string.msg_select_text), ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.emoji_smily).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectStickerPackActivity.class.getName(), picker.getComponent().getClassName());
        File sticker = photo(app);
        // The picker's result carries the file path as imgPath; the editor adds it as an image
        // sticker and selects it.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imgPath", sticker.getPath()));
        assertTrue(stickers.getCurrentSticker() instanceof ImageSticker);

        editor.findViewById(R.id.btnTextAdd).performClick();
        // Blank text falls back to the enter_text string instead of adding an empty sticker.
        enterText("  ");
        assertTrue(Wait.until(() -> stickers.getCurrentSticker() instanceof TextEntrySticker));
        TextEntrySticker text = (TextEntrySticker) stickers.getCurrentSticker();
        assertEquals(app.getString(R.string.enter_text), text.getText());

        editor.findViewById(R.id.btnTextColor).performClick();
        android.app.AlertDialog colours = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the colour dialog without a change applies AppConfig.accentColor to the
        // selected text.
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AppConfig.accentColor, text.getTextPaintColor());

        Typeface before = text.getTypeface();
        RecyclerView fonts = editor.findViewById(R.id.rvFont);
        editor.findViewById(R.id.btnFontStyle).performClick();
        // Calls the font list callback directly with position 2. The new typeface arrives later,
        // so the test waits until it differs.
        editor.onItemClick(2);
        assertTrue(Wait.until(() -> text.getTypeface() != before));
        // The chosen position is kept in defaultMode, the family index the next test relies on for
        // new text.
        assertEquals(2, AppConfig.defaultMode);
        // One image sticker and one text sticker.
        assertEquals(2, stickers.getStickers().size());
    }

    /**
     * Sends a down, two moves (halfway and at the end) and an up, 10 ms apart, with meta state 0.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Reads RotatableImageView's private offset by reflection and returns it as x and y.
     */
    private static float[] photoOffset(View photo) throws Exception {
        java.lang.reflect.Field field = RotatableImageView.class.getDeclaredField("offset");
        field.setAccessible(true);
        app.styles.Vector2 offset = (app.styles.Vector2) field.get(photo);
        return new float[]{offset.getPosX(), offset.getPosY()};
    }

    @Test
    public void aDragOnThePhotoPansItAndADragOnAStickerMovesOnlyTheSticker() throws Exception {
        PhotoFramesActivity editor = openEditor();
        View square = editor.findViewById(R.id.galleryImageLayout);
        View photo = ((FrameLayout) editor.findViewById(R.id.camera_preview1)).getChildAt(0);
        float[] before = photoOffset(photo);
        // Dragging right and down from (20,20) to (50,40) must raise both offset coordinates.
        drag(square, 20, 20, 50, 40);
        float[] after = photoOffset(photo);
        assertTrue(after[0] > before[0] && after[1] > before[1]);
        long t = android.os.SystemClock.uptimeMillis();
        // A second drag goes down at x 20, jumps to 120, then moves 10 px more. The check below
        // expects the offset to grow by only 10, so the step from the down point to the first move
        // does not pan the photo.
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 20, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 30, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 130, 30, 0));
        assertEquals(after[0] + 10, photoOffset(photo)[0], 0.01f);
        after = photoOffset(photo);

        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        editor.findViewById(R.id.emoji_smily).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("imgPath", photo(app).getPath()));
        // Averaging corner values 0/1 and 6/7, two opposite corners, gives the sticker's centre,
        // so the drag starts on the sticker.
        float[] corners = stickers.getCurrentSticker().getCorners();
        float x = (corners[0] + corners[6]) / 2, y = (corners[1] + corners[7]) / 2;
        drag(square, x, y, x + 10, y + 10);
        // The sticker centre moves by the drag's 10 px while the photo offset stays where it was.
        assertEquals(x + 10, (stickers.getCurrentSticker().getCorners()[0] + stickers.getCurrentSticker().getCorners()[6]) / 2, 0.01f);
        assertEquals(after[0], photoOffset(photo)[0], 0.01f);
    }

    @Test
    public void anUnknownFontFamilyShowsRequestFailedAndAddsNoText() throws Exception {
        PhotoFramesActivity editor = openEditor();
        String[] families = app.getResources().getStringArray(R.array.family_names);
        // Setting defaultMode one past the resource array points it at the extra entry added
        // below.
        AppConfig.defaultMode = families.length;
        java.lang.reflect.Field list = PhotoFramesActivity.class.getDeclaredField("fontFamilies");
        list.setAccessible(true);
        // The private fontFamilies array is replaced by a copy one entry longer, whose last slot
        // names a family the font provider does not have.
        list.set(editor, java.util.Arrays.copyOf(families, families.length + 1));
        ((String[]) list.get(editor))[families.length] = "No Such Family";
        editor.findViewById(R.id.btnTextAdd).performClick();
        enterText("Hi");
        try {
            // The toast is the signal that the failed font request has been handled.
            assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        } finally {
            // defaultMode is static, so it is reset even if the wait throws.
            AppConfig.defaultMode = 1;
        }
        // request_failed is formatted with 1, and no text sticker is added.
        assertEquals(app.getString(R.string.request_failed, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((StickerView) editor.findViewById(R.id.sticker_view_new)).getStickers().size());
    }

    @Test
    public void leavingWithUnsavedWorkAsksToSaveOrLeave() throws Exception {
        PhotoFramesActivity editor = openEditor();
        // Back with unsaved work starts ConfirmLeaveBeforeSave instead of closing.
        editor.onBackPressed();
        Intent ask = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfirmLeaveBeforeSave.class.getName(), ask.getComponent().getClassName());

        ConfirmLeaveBeforeSave confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, ask).setup().get();
        confirm.findViewById(R.id.btnSave).performClick();
        // The confirm screen's result is forwarded by hand; Save leads to the share screen and
        // keeps the editor open.
        shadowOf(editor).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(PhotoShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!editor.isFinishing());

        PhotoFramesActivity unsaved = openEditor();
        unsaved.onBackPressed();
        Intent again = shadowOf(unsaved).getNextStartedActivity();
        ConfirmLeaveBeforeSave leave = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, again).setup().get();
        // Leave makes the editor finish and start nothing.
        leave.findViewById(R.id.btnLeave).performClick();
        shadowOf(unsaved).receiveResult(again, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
        assertTrue(unsaved.isFinishing());
        assertEquals(null, shadowOf(unsaved).getNextStartedActivity());
    }

    @Test
    public void aCachedFrameIsReadOnlyFromOneKilobyteUp() throws Exception {
        File cached = new File(Global.hiddenPathF + "/.11/frame_1101.png");
        // A 1023-byte file, one byte under the 1 KB limit, is treated as absent and downloaded
        // again.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1023]);
        }
        openEditor();
        assertTrue(Wait.until(() -> cached.length() > 1023));

        long served = cached.length();
        // With a full-size file in place, the modified time is set to 0 as a marker; if the editor
        // rewrote the file, the time would change.
        cached.setLastModified(0);
        openEditor();
        // Half a second plus an idle of the main looper gives any download time to land before the
        // check.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, cached.lastModified());
        assertEquals(served, cached.length());
    }

    @Test
    public void anEffectCodePicksItsFilter() throws Exception {
        PhotoFramesActivity editor = openEditor();
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Code 0 returns the input bitmap itself.
        assertTrue(red == editor.applyColorFilter(red, 0));
        // Codes 2 and 6 each give a new mutable bitmap of the same size.
        Bitmap grey = editor.applyColorFilter(red, 2);
        assertTrue(grey != red && grey.getWidth() == 4 && grey.isMutable());
        Bitmap tinted = editor.applyColorFilter(red, 6);
        assertTrue(tinted != red && tinted.getWidth() == 4 && tinted.getHeight() == 4 && tinted.isMutable());
    }
}
