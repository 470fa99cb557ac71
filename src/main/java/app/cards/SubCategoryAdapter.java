/*
 * Binds subcategories to RecyclerView cards with a title and an image sized itemWidth by
 * itemHeight. The image name comes from getImageName, or from getFallbackImage when that is empty,
 * and the same name is used for the cached file under Global.accountPath and for the remote URL. A
 * cached file of at least one kilobyte is shown directly; otherwise loadCoverImage displays the
 * remote image and downloads it to that file. Taps are reported to the listener with the adapter
 * position.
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

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    Context context;
    private ArrayList<SubCategory> subCategories;
    private OnSubCategoryClickListener listener;
    int itemWidth, itemHeight;

    public SubCategoryAdapter(ArrayList<SubCategory> subCategories, Context context,
                              int itemWidth, int itemHeight, OnSubCategoryClickListener listener) {
        this.subCategories = subCategories;
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    /**
     * imageName is appended to the decrypted, trimmed base from getImageUrl before
     * AppUtils.buildUrl, so the remote name and the cache file name match. Exceptions are printed
     * and ignored.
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
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_sub_category, parent, false);
        return new SubCategoryViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        // A null list yields no items.
        return subCategories != null ? subCategories.size() : 0;
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        SubCategory subCategory = subCategories.get(position);
        TextView nameTextView = holder.nameText;
        ImageView imageView = holder.imageView;
        View cardView = holder.cardView;
        nameTextView.setText(subCategory.getTitle());
        imageView.setContentDescription(subCategory.getTitle());
        // Only the card's width is set; the image takes both itemWidth and itemHeight.
        cardView.getLayoutParams().width = itemWidth;
        cardView.requestLayout();
        imageView.getLayoutParams().height = itemHeight;
        imageView.getLayoutParams().width = itemWidth;
        imageView.requestLayout();
        String imagePath = subCategory.getImageName();
        // Primary name first, fallback second; the trend adapter checks them in the opposite
        // order.
        if(AppUtils.isEmpty(imagePath)){
            imagePath = subCategory.getFallbackImage();
        }
        File cachedFile = new File(Global.accountPath, imagePath);
        String filePath;
        // A missing or sub-kilobyte cached image is fetched again
        if (!cachedFile.exists()) {
            loadCoverImage(imageView, subCategory, imagePath);
        } else {
            // Floors to whole kilobytes, so a 900-byte file reads as 0 and is refetched while a
            // 1500-byte file reads as 1.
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
     * Inner, not static, so each holder keeps a reference to its adapter; it holds the card's
     * views and forwards whole-card taps.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView imageView;
        CardView cardView;
        OnSubCategoryClickListener listener;

        public SubCategoryViewHolder(View itemView, OnSubCategoryClickListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_sub_category_name);
            imageView = itemView.findViewById(R.id.img_sub_category);
            cardView = itemView.findViewById(R.id.rrSubCategory);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) if the tap lands while an update
            // is pending.
            listener.onSubCategoryClick(getAdapterPosition());
        }
    }

    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(int position);
    }
}
