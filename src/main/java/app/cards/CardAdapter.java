/*
 * Shows a grid of square frame thumbnails in a RecyclerView, with a loading cell for any null
 * entry in the list. Binding a thumbnail first checks a cache file under the chosen directory. If
 * that file holds at least 1024 bytes, the image is read from disk. Otherwise the entry's stored
 * string is decrypted and turned into an image source by AppUtils.buildUrl. That source is shown
 * and downloaded into the same cache file, so later binds can use it. Taps reach the
 * OnItemClickListener as adapter positions.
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
import app.storage.FrameEntry;
import app.styles.AppConfig;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * RecyclerView adapter responsible for rendering plain frame thumbnails.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so a caller that changes it must notify this
     * adapter. A null list shows no cells, and a null entry becomes a loading cell.
     */
    private ArrayList<FrameEntry> items;
    private OnItemClickListener listener;
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    Context context;
    int width;
    int height;
    /**
     * Root of the thumbnail cache, chosen once in the constructor. Every cache file lives at
     * directory + "/." + AppConfig.packageId + "/" + the entry's file name.
     */
    String directory;
    /**
     * Kept from the constructor. It only selects the cache directory and is not the per-row view
     * type that RecyclerView passes to onCreateViewHolder.
     */
    int viewType;

    /**
     * Constructor: stores the frames, sizes and click listener, and picks the storage directory.
     */
    public CardAdapter(ArrayList<FrameEntry> items, Context c, int width, int viewType, OnItemClickListener listener) {
        this.items = items;
        this.context = c;
        this.width = width;
        // Height copies width, so both real and loading cells are square.
        this.height = width;
        this.viewType = viewType;

        this.listener = listener;

        // A viewType of 1 uses Global.hiddenPathW; any other value, including 0, uses
        // Global.hiddenPathF.
        if (viewType == 1) {
            directory = Global.hiddenPathW;
        } else {
            directory = Global.hiddenPathF;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return TYPE_LOADING;
        }
        // A null entry marks a placeholder. For items [a, null], position 1 returns TYPE_LOADING
        // and gets the progress layout, while position 0 gets a thumbnail cell.
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This parameter shadows the viewType field and carries the value returned by
        // getItemViewType, not the directory selector.
        if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cards_layout_frames, parent, false);

            ItemHolder vh = new ItemHolder(v, listener);

            return vh;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cards_layout_loading, parent, false);

            LoadingHolder vh = new LoadingHolder(view);

            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Dispatch goes by holder class, so each holder gets the resize or bind that matches the
        // layout it inflated.
        if (holder instanceof ItemHolder) {
            ItemHolder vh = (ItemHolder) holder;

            bindItem(vh, position);
        } else if (holder instanceof LoadingHolder) {

            LoadingHolder vh = (LoadingHolder) holder;

            resizeLoading(vh, position);
        }
    }

    /**
     * Resizes loading placeholder views.
     */
    private void resizeLoading(LoadingHolder vh, int position) {
        CardView card = vh.card;
        card.getLayoutParams().height = this.height;
        card.getLayoutParams().width = this.width;

        card.requestLayout();
    }

    /**
     * Decrypts frame thumbnails, caching them locally when necessary.
     */
    private void loadThumbnail(int position, ImageView imageView) {
        try {
            if (items != null) {
                String cipherText = this.items.get(position).getUrl();
                // The entry's url string is passed through Global.cipher.decrypt. The resulting
                // bytes are read with the platform default charset and trimmed before
                // AppUtils.buildUrl makes the image source.
                byte[] plainText = Global.cipher.decrypt(cipherText);

                String framePath = new String(plainText);
                framePath = framePath.trim();
                String pic = AppUtils.buildUrl(framePath);

                // The remote image is shown at once, and the download to the cache file uses the
                // same source, so the next bind of this entry can read the local copy.
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, pic);

                File file = new File(directory+"/."+ AppConfig.packageId +"/"+items.get(position).getFileName());

                AppUtils.downloadFile(context, file, pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds frame thumbnail (decrypting and caching when needed).
     */
    private void bindItem(ItemHolder vh, final int position) {
        if (items == null) {
            return;
        }

        ImageView iv = vh.imageView;

        iv.setContentDescription(items.get(position).getFileName());
        iv.getLayoutParams().height = this.height;
        iv.getLayoutParams().width = this.width;

        iv.requestLayout();

        File file = new File(directory+"/."+ AppConfig.packageId +"/", items.get(position).getFileName());

        // A missing file, or one under 1024 bytes, takes the remote path. Only a file of 1 KB or
        // more is shown from disk.
        if (!file.exists()) {
            loadThumbnail(position, iv);
        } else {
            // Integer division rounds down. A 900-byte file gives 0 and is fetched again, while a
            // 2048-byte file gives 2 and is loaded locally.
            int size = (int) (file.length() / 1024); // Size in KB

            if (size == 0) { // If image correctly not downloaded, then again load thumbnail
                loadThumbnail(position, iv);
            } else {
                String pic = directory+"/."+ AppConfig.packageId +"/"+items.get(position).getFileName();
                AppUtils.loadImage(context, AppUtils.placeholder, iv, pic);
            }
        }

    }

    /**
     * View holder for regular frame thumbnails.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        RelativeLayout container;
        OnItemClickListener listener;

        public ItemHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_frames);
            container = itemView.findViewById(R.id.rrFrames);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed; the listener receives the value unchanged.
            int position = this.getAdapterPosition();
            listener.onItemClick(position);
        }
    }

    /**
     * View holder exposing the animated loading placeholder.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        CardView card;
        ProgressBar progressBar;


        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            card = itemView.findViewById(R.id.llCards);
        }
    }

    /**
     * Clickable interface for reporting which frame card was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
