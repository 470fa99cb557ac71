/*
 * Shows square sticker thumbnails in a RecyclerView, with a loading cell for any null entry in the
 * list. Binding a sticker checks a cache file named after it under Global.hiddenPathS and
 * AppConfig.packId. A file of at least 1024 bytes is shown from disk. A missing or smaller file
 * sends the sticker's decrypted path, prefixed with Global.key and Global.folder, to AppUtils for
 * display and for download into that cache file. Taps reach OnStickerClickListener as adapter
 * positions.
 */
package app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppUtils;
import app.storage.Sticker;
import app.styles.AppConfig;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * RecyclerView adapter that renders sticker thumbnails.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. A null list yields no cells, and a null entry becomes a loading cell, as
     * getItemViewType decides.
     */
    private ArrayList<Sticker> stickers;
    private OnStickerClickListener listener;
    Context context;
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    int width;
    /**
     * Set equal to width in the constructor, giving square cells.
     */
    int height;

    /**
     * Constructor that stores the stickers along with UI parameters.
     */
    public StickerAdapter(ArrayList<Sticker> stickers, Context context, int width, OnStickerClickListener listener) {
        this.stickers = stickers;
        this.context = context;
        this.width = width;
        this.height = width;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers != null ? stickers.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (stickers == null) {
            return TYPE_LOADING;
        }
        // For stickers [s, null, t], position 1 returns TYPE_LOADING and gets the progress layout,
        // while positions 0 and 2 get sticker cells.
        return stickers.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cards_layout_sticker, parent, false);

            StickerHolder vh = new StickerHolder(v, this.listener);

            return vh;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_loading, parent, false);

            StickerLoadingHolder vh = new StickerLoadingHolder(view);

            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so the loading layout is only resized and never bound
        // with sticker data.
        if (holder instanceof StickerHolder) {
            StickerHolder vh = (StickerHolder) holder;

            bindItem(vh, position);
        } else if (holder instanceof StickerLoadingHolder) {

            StickerLoadingHolder vh = (StickerLoadingHolder) holder;

            resizeLoading(vh, position);
        }
    }

    /**
     * Resizes all loading placeholder items.
     */
    private void resizeLoading(StickerLoadingHolder vh, int position) {
        CardView card = vh.card;
        card.getLayoutParams().height = this.height;
        card.getLayoutParams().width = this.width;

        card.requestLayout();
    }

    /**
     * Ensures sticker artwork is decrypted, cached locally, and displayed.
     */
    private void loadSticker(ImageView imageView, Sticker sticker) {
        // A null sticker is skipped without touching the image view.
        if (sticker != null) {
            try {
                String cipherText = sticker.getPath();
                // The sticker's path string goes through Global.cipher.decrypt, and the bytes are
                // read with the platform default charset before trimming.
                byte[] plainText = Global.cipher.decrypt(cipherText);

                String base = new String(plainText);
                // The decrypted, trimmed path is appended to Global.key and Global.folder to form
                // the source handed to loadImage and downloadFile.
                String pic = Global.key+ Global.folder+base.trim();

                // Display and caching use the same source: the image is shown now, and the
                // download fills the cache file that later binds check.
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, pic);

                File file = new File(Global.hiddenPathS+"/."+ AppConfig.packId +"/"+sticker.getName());

                AppUtils.downloadFile(context, file, pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the sticker thumbnail, falling back to remote loading when cache is missing or empty.
     */
    private void bindItem(StickerHolder vh, final int position) {
        if (stickers == null) {
            return;
        }

        // Only TYPE_ITEM rows reach here, so the entry at this position is non-null.
        Sticker sticker = stickers.get(position);

        ImageView iv = vh.imageView;

        iv.setContentDescription(sticker.getName());
        iv.getLayoutParams().height = this.height;
        iv.getLayoutParams().width = this.width;

        iv.requestLayout();

        // This is the same path as the download target in loadSticker, built with the two-argument
        // File constructor. Both resolve to hiddenPathS + "/." + packId + "/" + name.
        File file = new File(Global.hiddenPathS+"/."+ AppConfig.packId +"/", sticker.getName());
        // CALCULATE IMAGE SIZE WHICH IS ALREADY SAVED
        if (!file.exists()) {
            loadSticker(iv, sticker);
        } else {
            // Integer division rounds down. A 700-byte file gives 0 and is fetched again, while a
            // 5000-byte file gives 4 and is loaded from disk.
            int size = (int) (file.length() / 1024); // Size in KB

            if (size == 0) { // If image correctly not downloaded, then again load thumbnail
                loadSticker(iv, sticker);
            } else {
                String pic = Global.hiddenPathS+"/."+ AppConfig.packId +"/"+sticker.getName();
                AppUtils.loadImage(context, AppUtils.placeholder, iv, pic);
            }
        }
    }

    /**
     * Simple holder for actual sticker thumbnails and container.
     */
    public static class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        RelativeLayout container;
        OnStickerClickListener listener;

        public StickerHolder(View itemView, OnStickerClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_frames);
            container = itemView.findViewById(R.id.rrFrames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while the item is being removed;
            // the listener receives it unchanged.
            int position = this.getAdapterPosition();
            listener.onStickerClick(position);
        }
    }

    /**
     * Loading state holder showing a progress indicator.
     */
    private class StickerLoadingHolder extends RecyclerView.ViewHolder {
        CardView card;
        ProgressBar progressBar;

        public StickerLoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            card = itemView.findViewById(R.id.llCards);
        }
    }

    /**
     * Notifies when a sticker is tapped.
     */
    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }
}
