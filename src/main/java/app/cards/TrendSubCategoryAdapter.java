/*
 * Binds trending subcategories to RecyclerView cards, sizing the whole card to itemWidth by
 * itemHeight. When exactly one item is given, the constructor overrides the passed size with one
 * derived from AppConfig.screenWidth. Each bind picks an image name, favoring getFallbackImage
 * over getImageName, shows the cached file under Global.accountPath when it is at least one
 * kilobyte, and otherwise lets loadCoverImage display the remote image and download it into that
 * file. Card taps go to the listener with the adapter position.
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
import app.storage.SubCategory;
import app.styles.AppConfig;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

public class TrendSubCategoryAdapter extends RecyclerView.Adapter<TrendSubCategoryAdapter.TrendSubCategoryViewHolder> {
    Context context;
    private ArrayList<SubCategory> subCategories;
    private OnTrendSubCategoryClickListener listener;
    int itemWidth, itemHeight;

    public TrendSubCategoryAdapter(ArrayList<SubCategory> subCategories, Context context,
                                   int itemWidth, int itemHeight, OnTrendSubCategoryClickListener listener) {
        this.subCategories = subCategories;
        this.context = context;
        // A single item is sized from the screen width instead of the given size
        if (subCategories != null && subCategories.size() == 1) {
            // Example: a screen width of 1080 gives 1080 / 1.1 = 981.8, cast to 981, and a height
            // of 981 / 1.66 = 590.96, cast to 590.
            this.itemWidth = (int) (AppConfig.screenWidth / 1.1);
            this.itemHeight = (int) (this.itemWidth / 1.66);
        } else {
            // A null list also lands here and keeps the given size.
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }
        this.listener = listener;
    }

    /**
     * Decrypts the stored image URL via Global.cipher, trims it, appends imageName and passes it
     * to AppUtils.buildUrl; the result is displayed and saved under the same name. Failures are
     * printed and swallowed.
     */
    private void loadCoverImage(ImageView imageView, SubCategory subCategory, String imageName) {
        try {
            String encryptedUrl = subCategory.getImageUrl();
            String baseUrl = new String(Global.cipher.decrypt(encryptedUrl));
            String imageUrl = AppUtils.buildUrl(baseUrl.trim() + imageName);
            AppUtils.loadImage(context, AppUtils.placeholder, imageView, imageUrl);
            File cachedFile = new File(Global.accountPath + "/" + imageName);
            AppUtils.downloadFile(context, cachedFile, imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TrendSubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_sub_category_trend, parent, false);
        return new TrendSubCategoryViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return subCategories != null ? subCategories.size() : 0;
    }

    @Override
    public void onBindViewHolder(TrendSubCategoryViewHolder holder, int position) {
        SubCategory subCategory = subCategories.get(position);
        TextView nameTextView = holder.nameText;
        ImageView imageView = holder.imageView;
        View cardView = holder.cardView;
        nameTextView.setText(subCategory.getTitle());
        imageView.setContentDescription(subCategory.getTitle());
        // Here the card gets both dimensions and the image view is left to the layout.
        cardView.getLayoutParams().height = itemHeight;
        cardView.getLayoutParams().width = itemWidth;
        cardView.requestLayout();
        // Fallback name first, primary name only when the fallback is empty.
        String imagePath = subCategory.getFallbackImage();
        if(AppUtils.isEmpty(imagePath)){
            imagePath = subCategory.getImageName();
        }
        File cachedFile = new File(Global.accountPath, imagePath);
        String filePath;
        // A missing or sub-kilobyte cached image is fetched again
        if (!cachedFile.exists()) {
            loadCoverImage(imageView, subCategory, imagePath);
        } else {
            // Kilobytes by integer division: 700 bytes gives 0 and refetches, 4096 bytes gives 4
            // and uses the cache.
            int fileSize = (int) (cachedFile.length() / 1024);
            if (fileSize == 0) {
                loadCoverImage(imageView, subCategory, imagePath);
            } else {
                filePath = Global.accountPath + "/" + imagePath;
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, filePath);
            }
        }
    }

    /**
     * Inner holder class: it retains its adapter, caches the card's views and forwards whole-card
     * taps.
     */
    public class TrendSubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView imageView;
        CardView cardView;
        OnTrendSubCategoryClickListener listener;

        public TrendSubCategoryViewHolder(View itemView, OnTrendSubCategoryClickListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_sub_category_name);
            imageView = itemView.findViewById(R.id.img_sub_category);
            cardView = itemView.findViewById(R.id.rrSubCategory);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may return RecyclerView.NO_POSITION (-1) during a pending update;
            // the listener gets it as is.
            listener.onTrendSubCategoryClick(getAdapterPosition());
        }
    }

    public interface OnTrendSubCategoryClickListener {
        void onTrendSubCategoryClick(int position);
    }
}
