/*
 * Supplies a ViewPager with one full-size ImageView per ImageItem, loading each page from the
 * item's URI. Like the file-path pager, the list is a static field overwritten by each
 * constructor, and pages are matched to views by identity.
 */
package app.cards;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.storage.ImageItem;

import java.util.ArrayList;

public class ImageUriPagerAdapter extends PagerAdapter {

    Activity activity;
    public static ArrayList<ImageItem> imageUris;

    public ImageUriPagerAdapter(Activity activity, ArrayList<ImageItem> imageUris) {
        // Replaces the list for every instance, since the field is static.
        ImageUriPagerAdapter.imageUris = imageUris;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView = new ImageView(activity);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageItem item = imageUris.get(position);
        // A null entry still returns a view, but it is neither filled nor added to the container.
        if (item != null) {
            mImageView.setImageURI(item.getUri());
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
