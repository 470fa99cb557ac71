/*
 * Shows a list of AppCategory entries as cards, each with a name and an image sized to the width
 * and height given at construction. For each bound card, the image comes from a cache file under
 * Global.accountPath when that file holds at least 1 KB. Otherwise loadImage decrypts the
 * category's stored URL, shows the remote image and downloads it to that same cache path, so a
 * later bind reads the local copy. Taps go from CategoryHolder to the CategoryClickListener with
 * the adapter position.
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

import app.storage.AppCategory;
import app.storage.AppUtils;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder > {

    /**
     * Held by reference and never null-checked, so it must be non-null before getItemCount calls
     * size().
     */
    private ArrayList<AppCategory> items;
    /**
     * width sizes both the card and the image; height sizes only the image.
     */
    int width, height;

    private CategoryClickListener listener;

    public CategoryAdapter(ArrayList<AppCategory> mAppCategories, Context mContext, int width, int height, CategoryClickListener listener) {
        this.items = mAppCategories;
        this.context = mContext;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_category_normal, parent, false);
        return new CategoryHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {

        AppCategory currentItem = items.get(position);
        TextView mTxt = holder.title;
        ImageView mImageView = holder.image;


        mTxt.setText(currentItem.getName());
        holder.card.getLayoutParams().width = width;
        holder.card.requestLayout();

        mImageView.getLayoutParams().height = height;
        mImageView.getLayoutParams().width = width;
        mImageView.requestLayout();

        String fileName = currentItem.getFileName();
        // Categories with an empty file name fall back to getFallbackName. The chosen name serves
        // both as the cache file name and as the suffix of the remote URL.
        if (AppUtils.isEmpty(fileName))
            fileName = currentItem.getFallbackName();

        File cachedFile = new File(Global.accountPath, fileName);
        if (!cachedFile.exists()) {
            loadImage(mImageView, currentItem, fileName);
        } else {
            // A cached file under 1 KB is fetched again
            int fileSize = (int) (cachedFile.length() / 1024);
            // Integer division: a 900-byte file gives 0 and triggers a fetch, while a 2048-byte
            // file gives 2 and the cached path is used.
            if (fileSize == 0) {
                loadImage(mImageView, currentItem, fileName);
            } else {
                String path = Global.accountPath + "/" + fileName;
                AppUtils.loadImage(context, AppUtils.placeholder, mImageView, path);
            }
        }
    }

    /**
     * Passed to the image loading and download helpers.
     */
    Context context;

    /**
     * Decrypts getEncodedUrl, trims whitespace and appends fileName before buildUrl, then starts
     * both the display and the download to accountPath/fileName. Both use one URL, so the cached
     * copy matches what was shown.
     */
    private void loadImage(ImageView mImageview, AppCategory mCategory, String fileName) {
        try {
            String pathUrl = mCategory.getEncodedUrl();
            String imageUrl = AppUtils.buildUrl(new String(Global.cipher.decrypt(pathUrl)).trim() + fileName);

            AppUtils.loadImage(context, AppUtils.placeholder, mImageview, imageUrl);
            File downloadPath = new File(Global.accountPath + "/" + fileName);

            AppUtils.downloadFile(context, downloadPath, imageUrl);

        } catch (Exception mException) {
            // Any exception, such as a decrypt failure, is only printed; binding continues without
            // rethrowing.
            mException.printStackTrace();
        }
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        CardView card;

        CategoryClickListener listener;

        public CategoryHolder(View view, CategoryClickListener listener) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_category_name);
            image = (ImageView) view.findViewById(R.id.img_category);
            card = (CardView) view.findViewById(R.id.rrCategory);

            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or a layout is pending, and that value is passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public interface CategoryClickListener {
        void onItemClick(int position);
    }
}
