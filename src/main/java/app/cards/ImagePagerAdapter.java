/*
 * Supplies a ViewPager with one full-size ImageView per file path, decoding each file downsampled
 * toward 600 by 600 pixels before showing it. The path list lives in a static field, so every
 * instance reads whichever list the most recent constructor stored, and getCount and
 * instantiateItem both index into it. The pager builds pages with instantiateItem, removes them
 * with destroyItem and matches views to pages by identity.
 */
package app.cards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    public static ArrayList<String> imagePaths;
    Activity activity;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        // Writes the shared static list, so an adapter built earlier starts reporting this list's
        // size and paths too.
        ImagePagerAdapter.imagePaths = imagePaths;
        this.activity = activity;
    }

    /**
     * Two passes over the file. The first reads only the bounds, and the second decodes at a
     * power-of-two sample size. Returns null if the file cannot be opened or read.
     */
    public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight) {
        FileInputStream inputStream;
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // Halve the sample size while the result stays at least the requested size
            int sampleSize = 1;
            // Integer division throughout. Example: a 2400 by 1800 file at 600 by 600 gives 1200
            // and 900 at sample 1, so it doubles to 2; then 600 and 450 fail the height test, so
            // the image decodes at 1200 by 900.
            for(; options.outWidth/sampleSize/ 2  >= reqWidth && options.outHeight/sampleSize/2 >= reqHeight; sampleSize *= 2) {}
            // Fresh options clear inJustDecodeBounds so this pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            inputStream = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bmp;
        } catch(IOException ioException) {
            // A missing file lands here too, since FileNotFoundException is an IOException.
            FirebaseCrashlytics.getInstance().recordException(ioException);
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView = new ImageView(activity);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the bitmap to the page, ignoring its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        File f = new File(imagePaths.get(position));
        // When the file is missing, the view is still returned but is never added to the
        // container.
        if (f.exists()) {
            // A null bitmap from a failed decode leaves the view empty.
            mImageView.setImageBitmap(decodeSampledBitmap(imagePaths.get(position), 600, 600));
            ((ViewPager) container).addView(mImageView, 0);
        }
        return mImageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
