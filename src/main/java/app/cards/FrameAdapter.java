/*
 * Shows frame thumbnails as square cells whose side is the width passed in; null list entries
 * appear as loading cells with a progress bar. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to bindFrame or
 * bindLoading. bindFrame reads a cached file from folderPath/.<packageId>/ when it holds at least
 * 1 KB. Otherwise loadImage decrypts the entry's URL, shows the remote image and downloads it to
 * that same cache file. Taps on frame cells reach FrameClickListener with the adapter position.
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

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no items. A null element marks a loading
     * placeholder at its position.
     */
    private ArrayList<FrameEntry> items;

    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;

    int width, height, type;
    String folderPath;
    Context context;

    private FrameClickListener listener;

    /**
     * type 1 caches under hiddenPathW; any other value uses hiddenPathF.
     */
    public FrameAdapter(ArrayList<FrameEntry> frames, Context context, int width, int type, FrameClickListener listener) {
        this.items = frames;
        this.context = context;
        this.width = width;
        // Cells are square: height always equals the width passed in.
        this.height = width;
        this.type = type;
        this.listener = listener;

        if (this.type == 1) {
            folderPath = Global.hiddenPathW;
        } else {
            folderPath = Global.hiddenPathF;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (items == null)
            return TYPE_LOADING;

        // Non-null entries become frame cells and null entries become loading cells, so appending
        // null shows a spinner at the end of the list.
        return (items.get(position) != null) ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class created in onCreateViewHolder rather than on the view
        // type again.
        if (holder instanceof FrameHolder) {
            bindFrame((FrameHolder) holder, position);
        } else if (holder instanceof LoadingHolder) {
            bindLoading((LoadingHolder) holder, position);
        }
    }

    private void bindFrame(FrameHolder holder, int position) {
        if (items == null)
            return;

        ImageView mFrame = holder.image;
        // The file name doubles as the image's accessibility description.
        mFrame.setContentDescription(items.get(position).getFileName());

        mFrame.getLayoutParams().height = height;
        mFrame.getLayoutParams().width = width;
        mFrame.requestLayout();

        // Cache path is folderPath/.<packageId>/<fileName>; the dot prefix makes the folder
        // hidden by convention.
        File cachedFile = new File(folderPath + "/." +  AppConfig.packageId +"/", items.get(position).getFileName());

        if (!cachedFile.exists()) {
            loadImage(position, mFrame);
        } else {
            // A cached file under 1 KB is fetched again
            int fileSize = (int) (cachedFile.length() / 1024);
            // Integer division: a 500-byte file gives 0 and is fetched again, while a 3000-byte
            // file gives 2 and is read from disk.
            if (fileSize == 0) {
                loadImage(position, mFrame);
            } else {
                // Same location as cachedFile written as a string; for example, folderPath "/f",
                // packageId "p" and file "a.png" give "/f/.p/a.png".
                String path = folderPath + "/." + AppConfig.packageId + "/" + items.get(position).getFileName();
                AppUtils.loadImage(context, AppUtils.placeholder, mFrame, path);
            }
        }
    }

    /**
     * Unlike the category adapters, the decrypted and trimmed URL is used whole, without appending
     * the file name; the file name only names the cache file. Any exception is printed and not
     * rethrown.
     */
    private void loadImage(int itemPosition, ImageView mImageview) {
        try {

            if (items == null)
                return;

            String pathUrl = items.get(itemPosition).getUrl();
            String imageUrl = AppUtils.buildUrl(new String(Global.cipher.decrypt(pathUrl)).trim());

            AppUtils.loadImage(context, AppUtils.placeholder, mImageview, imageUrl);
            File downloadPath = new File(folderPath + "/." + AppConfig.packageId + "/" + items.get(itemPosition).getFileName());

            AppUtils.downloadFile(context, downloadPath, imageUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loading cells take the same square size as frame cells, so the grid keeps its shape while
     * entries arrive.
     */
    private void bindLoading(LoadingHolder holder, int position) {
        holder.card.getLayoutParams().height = height;
        holder.card.getLayoutParams().width = width;
        holder.card.requestLayout();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM yields a loading cell.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_frames, parent, false);
            return new FrameHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_loading, parent, false);
            return new LoadingHolder(view);
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CardView card;

        public LoadingHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            card = (CardView) view.findViewById(R.id.llCards);
        }
    }

    public static class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        RelativeLayout container;
        FrameClickListener listener;

        public FrameHolder(View view, FrameClickListener listener) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_frames);
            container = (RelativeLayout) view.findViewById(R.id.rrFrames);

            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during layout changes and is
            // passed on as is.
            listener.onFrameItemClick(getAdapterPosition());
        }
    }

    public interface FrameClickListener {
        void onFrameItemClick(int position);
    }
}
