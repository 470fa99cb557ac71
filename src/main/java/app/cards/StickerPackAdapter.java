/*
 * Shows sticker packs as cards with a name and a square cover image whose side is the width passed
 * in. Each cover is cached in Global.accountPath under the pack's folder name. A cached file of at
 * least 1 KB is displayed from disk. Otherwise loadImage decrypts the pack's cover URL, appends
 * the folder name, shows the remote image and writes it to the cache file with Ion. Taps reach
 * StickerPackClickListener with the adapter position.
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
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackHolder> {

    /**
     * May be null, which getItemCount reports as an empty list; onBindViewHolder is then never
     * called.
     */
    private ArrayList<StickerPack> items;
    int width, height;
    Context context;

    private StickerPackClickListener listener;

    public StickerPackAdapter(ArrayList<StickerPack> stickerPacks, Context mContext,
                              int width, int height, StickerPackClickListener listener) {
        this.items = stickerPacks;
        this.context = mContext;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public StickerPackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_stickerpack, parent, false);
        return new StickerPackHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(StickerPackHolder holder, int position) {

        StickerPack currentItem = items.get(position);
        TextView mTxt = holder.title;
        ImageView mImageView = holder.image;
        View mCardView = holder.card;

        mCardView.getLayoutParams().width = width;
        mCardView.requestLayout();

        // The cover is square, using width for both sides.
        mImageView.getLayoutParams().height = width;
        mImageView.getLayoutParams().width = width;
        mImageView.requestLayout();

        mTxt.setText(currentItem.getName());
        // The pack name also serves as the image's accessibility description.
        mImageView.setContentDescription(currentItem.getName());

        File cachedFile = new File(Global.accountPath, currentItem.getFolderName());
        // A cached file under 1 KB is fetched again
        int fileSize = (int) (cachedFile.length() / 1024);

        // The size is read before the existence check. File.length() returns 0 for a missing file,
        // so this order makes no difference. A file of 1023 bytes also yields 0 and is fetched
        // again.
        if (!cachedFile.exists()) {
            loadImage(mImageView, currentItem);
        } else if (fileSize == 0) {
            loadImage(mImageView, currentItem);
        } else {
            String path = Global.accountPath + "/" + currentItem.getFolderName();
            AppUtils.loadImage(context, AppUtils.placeholder, mImageView, path);
        }
    }

    /**
     * The folder name is both the URL suffix and the cache file name, so the downloaded cover
     * lands where onBindViewHolder looks on the next bind.
     */
    private void loadImage(ImageView image, StickerPack stickerPack) {
        try {
            String path = stickerPack.getCoverUrl();
            String url = AppUtils.buildUrl(new String(Global.cipher.decrypt(path)).trim() + stickerPack.getFolderName());

            AppUtils.loadImage(context, AppUtils.placeholder, image, url);
            File storage = new File(Global.accountPath + "/" + stickerPack.getFolderName());

            // Ion fetches the URL and writes the response body to the cache file asynchronously.
            // The returned future is not kept, so the outcome is not checked here.
            Ion.with(context)
                    .load(url)
                    .write(storage);

        } catch (Exception e) {
            // Exceptions such as a decrypt failure are printed and not rethrown, so the bind still
            // completes.
            e.printStackTrace();
        }
    }

    public static class StickerPackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        CardView card;

        StickerPackClickListener listener;

        public StickerPackHolder(View view, StickerPackClickListener listener) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_category_name);
            image = (ImageView) view.findViewById(R.id.img_frame_type);
            card = (CardView) view.findViewById(R.id.llCategoryCards);

            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during layout changes and is
            // passed on unchanged.
            listener.onStickerPackClick(getAdapterPosition());
        }
    }

    public interface StickerPackClickListener {
        void onStickerPackClick(int position);
    }
}
