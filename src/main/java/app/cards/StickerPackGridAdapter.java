/*
 * Binds a list of sticker packs to RecyclerView cards showing a square cover, a name, a sticker
 * count and, for downloaded packs, a badge and a remove button. Each bind first looks for the
 * cover on disk under Global.accountPath, named by the pack's folder name; if that file is absent
 * or under one kilobyte, loadCoverImage builds the remote URL, shows it and downloads it into that
 * same file for later binds. Taps go to the OnStickerPackGridListener passed to the constructor,
 * split between whole-card and remove-button callbacks.
 */
package app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppUtils;
import app.storage.StickerPack;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StickerPackGridAdapter extends RecyclerView.Adapter<StickerPackGridAdapter.StickerPackGridViewHolder> {
    Context context;
    private ArrayList<StickerPack> stickerPacks;
    private OnStickerPackGridListener listener;
    int itemWidth, itemHeight;

    public StickerPackGridAdapter(ArrayList<StickerPack> stickerPacks, Context context,
                                  int itemWidth, int itemHeight, OnStickerPackGridListener listener) {
        this.stickerPacks = stickerPacks;
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    /**
     * Turns the pack's stored cover URL into a fetchable one: the value goes through
     * Global.cipher.decrypt, is trimmed, gets the folder name appended and is passed to
     * AppUtils.buildUrl. The same URL is both displayed and saved to the cache path that
     * onBindViewHolder checks. Any exception, including one from decryption, is printed and
     * swallowed so one bad pack does not stop binding.
     */
    private void loadCoverImage(ImageView imageView, StickerPack stickerPack) {
        try {
            String encryptedUrl = stickerPack.getCoverUrl();
            String baseUrl = new String(Global.cipher.decrypt(encryptedUrl));
            String imageUrl = AppUtils.buildUrl(baseUrl.trim() + stickerPack.getFolderName());
            AppUtils.loadImage(context, AppUtils.placeholder, imageView, imageUrl);
            File cachedFile = new File(Global.accountPath + "/" + stickerPack.getFolderName());
            AppUtils.downloadFile(context, cachedFile, imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StickerPackGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack_store, parent, false);
        return new StickerPackGridViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid.
        return stickerPacks != null ? stickerPacks.size() : 0;
    }

    @Override
    public void onBindViewHolder(StickerPackGridViewHolder holder, int position) {
        StickerPack stickerPack = stickerPacks.get(position);
        TextView nameTextView = holder.nameText;
        TextView totalTextView = holder.totalText;
        View downloadTextView = holder.downloadBadge;
        ImageView stickerImageView = holder.stickerImage;
        ImageView removeButton = holder.removeButton;
        View cardView = holder.cardView;
        // Card width and both cover dimensions use itemWidth, keeping covers square whatever the
        // card height.
        cardView.getLayoutParams().width = itemWidth;
        cardView.requestLayout();
        stickerImageView.getLayoutParams().height = itemWidth;
        stickerImageView.getLayoutParams().width = itemWidth;
        stickerImageView.requestLayout();
        // Reads, for example, "12 " followed by the total_sticker string; the default locale picks
        // the digits.
        totalTextView.setText(String.format(Locale.getDefault(), "%d %s", stickerPack.getTotalStickers(), context.getResources().getString(R.string.total_sticker)));
        nameTextView.setText(stickerPack.getName());
        stickerImageView.setContentDescription(stickerPack.getName());
        if (stickerPack.isDownloaded()) {
            downloadTextView.getLayoutParams().height = itemWidth;
            downloadTextView.getLayoutParams().width = itemWidth;
            downloadTextView.requestLayout();
            downloadTextView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because recycled holders may carry a previous pack's
            // state.
            downloadTextView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }
        File cachedFile = new File(Global.accountPath, stickerPack.getFolderName());
        String filePath;
        // A missing or sub-kilobyte cached cover is fetched again
        if (!cachedFile.exists()) {
            loadCoverImage(stickerImageView, stickerPack);
        } else {
            // Whole kilobytes by integer division: 1023 bytes gives 0 and triggers a refetch, 1024
            // gives 1 and uses the cache.
            int fileSize = (int) (cachedFile.length() / 1024);
            if (fileSize == 0) {
                loadCoverImage(stickerImageView, stickerPack);
            } else {
                filePath = Global.accountPath + "/" + stickerPack.getFolderName();
                // Loads from the local path; no network fetch happens on this branch.
                AppUtils.loadImage(context, AppUtils.placeholder, stickerImageView, filePath);
            }
        }
    }

    /**
     * Static nested holder: it caches the card's child views once per inflation and forwards taps,
     * keeping no reference to the adapter.
     */
    public  static class StickerPackGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView totalText;
        TextView downloadBadge;
        ImageView stickerImage, removeButton;
        CardView cardView;
        OnStickerPackGridListener listener;

        public StickerPackGridViewHolder(View itemView, OnStickerPackGridListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_category_name);
            downloadBadge = itemView.findViewById(R.id.txt_download_badge);
            totalText = itemView.findViewById(R.id.txt_category_total);
            stickerImage = itemView.findViewById(R.id.img_category);
            removeButton = itemView.findViewById(R.id.btnRemoveStickerPack);
            cardView = itemView.findViewById(R.id.llCategoryCards);
            this.listener = listener;
            // Remove taps go to onPackDeleted and whole-card taps go to onPackSelected. Both pass
            // the value of getAdapterPosition() as the position.
            removeButton.setOnClickListener(v -> onRemoveClicked(listener, v));
            // The remove button handles its own clicks, so a tap on it does not also fire onClick.
            itemView.setOnClickListener(this);
        }

        private void onRemoveClicked(OnStickerPackGridListener listener, View v) {
            int position = getAdapterPosition();
            listener.onPackDeleted(position);
        }

        @Override
        public void onClick(View view) {
            listener.onPackSelected(getAdapterPosition());
        }
    }

    public interface OnStickerPackGridListener {
        void onPackDeleted(int position);
        void onPackSelected(int position);
    }
}
