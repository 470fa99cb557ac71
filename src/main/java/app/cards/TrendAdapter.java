/*
 * Shows AppCategory entries as trend cards with a name and an image, caching image files in
 * Global.accountPath by file name. When exactly one category is given, its card is enlarged to
 * most of the screen width. Binding uses the cached file when it holds at least 1 KB. Otherwise
 * loadImage decrypts the category URL, appends the file name, shows the remote image and downloads
 * it to the cache path that the next bind checks.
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
import app.styles.AppConfig;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Same loading as CategoryAdapter, but the whole card is sized, a trend layout is used and clicks
 * go to onTrendItemClick.
 */
public class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.TrendHolder> {

    /**
     * Must be non-null once bound, since getItemCount calls size() without a check; only the
     * constructor tolerates null.
     */
    private ArrayList<AppCategory> items;
    int width, height;

    private TrendClickListener listener;

    public TrendAdapter(ArrayList<AppCategory> mAppCategories, Context mContext, int width, int height, TrendClickListener listener) {
        this.items = mAppCategories;
        this.context = mContext;

        // A lone trend fills most of the width. For example, with screenWidth 1080, width is
        // 1080/1.1 = 981 after truncation and height is 981/1.66 = 590, a card of about 5:3.
        if(items != null && items.size() == 1){
            this.width = (int) (AppConfig.screenWidth/1.1);
            this.height = (int) (this.width/1.66);
        }else{
            this.width = width;
            this.height = height;
        }

        this.listener = listener;
    }

    @Override
    public TrendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_category_trend, parent, false);
        return new TrendHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TrendHolder holder, int position) {

        AppCategory currentItem = items.get(position);
        TextView mTxt = holder.title;
        ImageView mImageView = holder.image;


        mTxt.setText(currentItem.getName());

        // Only the card receives the size here; the image view's layout parameters are left as
        // inflated.
        holder.card.getLayoutParams().height = height;
        holder.card.getLayoutParams().width = width;
        holder.card.requestLayout();

        String fileName = currentItem.getFileName();
        // Empty file names fall back to getFallbackName. The chosen name is both the cache file
        // name and the URL suffix.
        if(AppUtils.isEmpty(fileName))
            fileName = currentItem.getFallbackName();

        File cachedFile = new File(Global.accountPath, fileName);
        if (!cachedFile.exists()) {
            loadImage(mImageView, currentItem, fileName);
        } else {
            // A cached file under 1 KB is fetched again
            int fileSize = (int) (cachedFile.length() / 1024);
            // Integer division: a 1000-byte file gives 0 and triggers a refetch, while 4096 bytes
            // gives 4 and uses the disk copy.
            if (fileSize == 0) {
                loadImage(mImageView, currentItem, fileName);
            } else {
                String path = Global.accountPath + "/" + fileName;
                AppUtils.loadImage(context, AppUtils.placeholder, mImageView, path);
            }
        }
    }

    Context context;

    /**
     * Display and download share one URL, built from the decrypted, trimmed base plus fileName, so
     * the cached file matches the shown image. Exceptions are printed only.
     */
    private void loadImage(ImageView mImageview, AppCategory mCategory, String fileName) {
        try {
            String pathUrl = mCategory.getEncodedUrl();
            String imageUrl = AppUtils.buildUrl(new String(Global.cipher.decrypt(pathUrl)).trim() + fileName);

            AppUtils.loadImage(context, AppUtils.placeholder, mImageview, imageUrl);
            File downloadPath = new File(Global.accountPath + "/" + fileName);

            AppUtils.downloadFile(context, downloadPath, imageUrl);

        } catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    public static class TrendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        CardView card;
        TrendClickListener listener;

        public TrendHolder(View view, TrendClickListener listener) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_category_name);
            image = (ImageView) view.findViewById(R.id.img_category);
            card = (CardView) view.findViewById(R.id.rrCategory);

            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during layout changes and is
            // passed through as is.
            listener.onTrendItemClick(getAdapterPosition());
        }
    }

    public interface TrendClickListener {
        void onTrendItemClick(int position);
    }
}
