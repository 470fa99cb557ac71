/*
 * Builds 59 colour versions of one bitmap and shows them as square cells in a RecyclerView. The
 * constructor calls buildVariants, which runs applyVariant for codes 0 through 58. Code 0 keeps
 * the bitmap as given, code 2 removes saturation, and every other code multiplies the pixels by a
 * fixed colour through a LightingColorFilter. The altered variants are full-size ARGB_8888 copies
 * held in memory, and binding only sets the precomputed bitmap on the cell. Taps report the cell
 * position, which equals the variant code, to OnFrameClickListener.
 */
package app.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.happybirthdayinstadp.R;

import java.util.ArrayList;

public class ColorFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnFrameClickListener listener;

    /**
     * Receives the tapped position. Variants are stored in code order, so position n is the bitmap
     * made by applyVariant with code n.
     */
    public interface OnFrameClickListener {
        void onFrameClick(int position);
    }

    Context context;
    int width;
    int height;
    /**
     * Stored from the constructor; sizing and binding here read only width and height.
     */
    int gridSize;

    /**
     * The index in this list equals the variant code passed to applyVariant, so the list holds 59
     * entries after buildVariants.
     */
    ArrayList<Bitmap> variants;
    /**
     * The unfiltered bitmap. Variant 0 in the list is this same object rather than a copy.
     */
    Bitmap source;
    /**
     * Constructor: initializes array with frame Bitmaps
     */
    public ColorFrameAdapter(Bitmap source, Context context, int width, int gridSize, OnFrameClickListener listener) {
        this.context = context;
        this.width = width;
        // Height copies width, so every cell is square. ScaleType.FIT_XY in bindFrame then
        // stretches each bitmap to fill that square.
        this.height = width;
        this.gridSize = gridSize;
        this.listener = listener;
        this.source = source;

        buildVariants(source);
    }

    /**
     * Creates all color variations for the provided bitmap and stores them locally.
     */
    public void buildVariants(Bitmap source) {
        // A fresh list replaces any previous one, so calling this again with a new bitmap rebuilds
        // all variants. The caller must then notify the adapter for the grid to show them.
        this.variants = new ArrayList<>();

        // iterate through color codes
        for (int i = 0; i <= 58; i++) {
            // Each code except 0 allocates a new full-size bitmap. A 1000x1000 source at 4 bytes
            // per pixel costs about 4 MB per variant, close to 232 MB for the 58 copies.
            Bitmap bmp = applyVariant(source, i);
            variants.add(bmp);
        }
    }

    /**
     * Returns a bitmap filtered according to the requested variant code.
     */
    public Bitmap applyVariant(Bitmap source, int i) {
        // Codes outside 0 to 58 match no case and, like code 0, return the input bitmap itself
        // unchanged.
        switch (i) {
            case 0: // original
                break;
            case 1:
                // Each tint case multiplies red, green and blue by the given colour's channel over
                // 255. Lighter colours change the frame less, while darker ones such as rgb(128,
                // 139, 150) in code 58 darken it most.
                source = tint(source, Color.rgb(213, 216, 220));
                break;
            case 2: // grey scale
                source = toGrayscale(source);
                break;
            case 3:
                // Color.LTGRAY is a platform constant, used here as a multiplier in the same way
                // as the rgb values in the other cases.
                source = tint(source, Color.LTGRAY);
                break;
            case 4:
                source = tint(source, Color.rgb(242, 215, 213));
                break;
            case 5:
                source = tint(source, Color.rgb(230, 176, 170));
                break;
            case 6:
                source = tint(source, Color.rgb(217, 136, 128));
                break;
            case 7:
                source = tint(source, Color.rgb(250, 219, 216));
                break;
            case 8:
                source = tint(source, Color.rgb(245, 183, 177));
                break;
            case 9:
                source = tint(source, Color.rgb(241, 148, 138));
                break;
            case 10:
                source = tint(source, Color.rgb(235, 222, 240));
                break;
            case 11:
                source = tint(source, Color.rgb(215, 189, 226));
                break;
            case 12:
                source = tint(source, Color.rgb(232, 218, 239));
                break;
            case 13:
                source = tint(source, Color.rgb(210, 180, 222));
                break;
            case 14:
                source = tint(source, Color.rgb(187, 143, 206));
                break;
            case 15:
                source = tint(source, Color.rgb(212, 230, 241));
                break;
            case 16:
                source = tint(source, Color.rgb(169, 204, 227));
                break;
            case 17:
                source = tint(source, Color.rgb(127, 179, 213));
                break;
            case 18:
                source = tint(source, Color.rgb(214, 234, 248));
                break;
            case 19:
                source = tint(source, Color.rgb(174, 214, 241));
                break;
            case 20:
                source = tint(source, Color.rgb(133, 193, 233));
                break;
            case 21:
                source = tint(source, Color.rgb(209, 242, 235));
                break;
            case 22:
                source = tint(source, Color.rgb(163, 228, 215));
                break;
            case 23:
                source = tint(source, Color.rgb(118, 215, 196));
                break;
            case 24:
                source = tint(source, Color.rgb(208, 236, 231));
                break;
            case 25:
                source = tint(source, Color.rgb(162, 217, 206));
                break;
            case 26:
                source = tint(source, Color.rgb(115, 198, 182));
                break;
            case 27:
                source = tint(source, Color.rgb(212, 239, 223));
                break;
            case 28:
                source = tint(source, Color.rgb(169, 223, 191));
                break;
            case 29:
                source = tint(source, Color.rgb(125, 206, 160));
                break;
            case 30:
                source = tint(source, Color.rgb(213, 245, 227));
                break;
            case 31:
                source = tint(source, Color.rgb(171, 235, 198));
                break;
            case 32:
                source = tint(source, Color.rgb(130, 224, 170));
                break;
            case 33:
                source = tint(source, Color.rgb(252, 243, 207));
                break;
            case 34:
                source = tint(source, Color.rgb(249, 231, 159));
                break;
            case 35:
                source = tint(source, Color.rgb(247, 220, 111));
                break;
            case 36:
                source = tint(source, Color.rgb(253, 235, 208));
                break;
            case 37:
                source = tint(source, Color.rgb(250, 215, 160));
                break;
            case 38:
                source = tint(source, Color.rgb(248, 196, 113));
                break;
            case 39:
                source = tint(source, Color.rgb(250, 229, 211));
                break;
            case 40:
                source = tint(source, Color.rgb(245, 203, 167));
                break;
            case 41:
                source = tint(source, Color.rgb(240, 178, 122));
                break;
            case 42:
                source = tint(source, Color.rgb(246, 221, 204));
                break;
            case 43:
                source = tint(source, Color.rgb(237, 187, 153));
                break;
            case 44:
                source = tint(source, Color.rgb(229, 152, 102));
                break;
            case 45:
                source = tint(source, Color.rgb(242, 243, 244));
                break;
            case 46:
                source = tint(source, Color.rgb(229, 231, 233));
                break;
            case 47:
                source = tint(source, Color.rgb(215, 219, 221));
                break;
            case 48:
                source = tint(source, Color.rgb(234, 237, 237));
                break;
            case 49:
                source = tint(source, Color.rgb(213, 219, 219));
                break;
            case 50:
                source = tint(source, Color.rgb(191, 201, 202));
                break;
            case 51:
                source = tint(source, Color.rgb(229, 232, 232));
                break;
            case 52:
                source = tint(source, Color.rgb(204, 209, 209));
                break;
            case 53:
                source = tint(source, Color.rgb(178, 186, 187));
                break;
            case 54:
                source = tint(source, Color.rgb(214, 219, 223));
                break;
            case 55:
                source = tint(source, Color.rgb(174, 182, 191));
                break;
            case 56:
                source = tint(source, Color.rgb(133, 146, 158));
                break;
            case 57:
                source = tint(source, Color.rgb(171, 178, 185));
                break;
            case 58:
                source = tint(source, Color.rgb(128, 139, 150));
                break;
        }
        // Only the local parameter is reassigned in each case, so the caller's variable still
        // points at the original bitmap; only the returned object differs.
        return source;

    }

    /**
     * Converts a bitmap into grayscale.
     */
    private Bitmap toGrayscale(Bitmap source) {
        // remove color and apply grey
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 replaces each pixel's colour with a weighted luminance in all three
        // channels and leaves alpha unchanged.
        cm.setSaturation(0);


        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        // The mutable copy is what the Canvas draws into, so the source bitmap itself is never
        // drawn over.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        Canvas c = new Canvas(bitmap);
        // The copy is drawn onto itself through the filtered paint, so the filter output replaces
        // its pixels without a second bitmap.
        c.drawBitmap(bitmap, 0, 0, paint);

        return bitmap;
    }

    /**
     * Applies a lighting color tint to the provided bitmap.
     */
    public Bitmap tint(Bitmap sourceBitmap, int color) {
        // A mutable full-size copy, so a Canvas can draw the tint into it.
        Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint p = new Paint();

        // LightingColorFilter multiplies each channel by the mul colour's channel divided by 255,
        // then adds the add colour's channel. With an add of 1, only blue gains 1. For mul
        // rgb(213, 216, 220), a white pixel (255, 255, 255) becomes (213, 216, 221), clamped at
        // 255.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(resultBitmap);
        // This is the same self-draw as in toGrayscale: the mutable copy is both source and
        // target.
        canvas.drawBitmap(resultBitmap, 0, 0, p);

        return resultBitmap;
    }

    @Override
    public int getItemCount() {
        // The list is filled by the constructor, so this returns 59 after construction.
        return variants != null ? variants.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates FrameHolder, so this cast holds for every holder
        // this adapter binds.
        FrameHolder vh = (FrameHolder) holder;
        bindFrame(vh, position);

    }

    /**
     * Updates the cell view with the bitmap at the given index.
     */
    private void bindFrame(FrameHolder vh, int position) {
        if (variants == null) {
            return;
        }
        ImageView iv = vh.imageView;

        iv.getLayoutParams().height = this.height;
        iv.getLayoutParams().width = this.width;

        iv.requestLayout();

        // The bitmap is set straight from memory, so binding does no file or network work.
        iv.setImageBitmap(variants.get(position));

        iv.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reuses the frame thumbnail layout, with img_frames as the image view.
        View view = inflater.inflate(R.layout.cards_layout_frames, parent, false);

        FrameHolder vh = new FrameHolder(view, listener);
        return vh;
    }

    /**
     * ViewHolder for frame items.
     */
    public static class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        OnFrameClickListener listener;

        public FrameHolder(View itemView, OnFrameClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_frames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while an item change is in
            // progress; it is passed to the listener unchanged.
            int position = this.getAdapterPosition();
            listener.onFrameClick(position);
        }
    }
}
