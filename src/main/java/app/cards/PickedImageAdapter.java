/*
 * Shows a grid of images, one per ImageItem, by setting each cell's picture from the item's Uri. A
 * recycled cell keeps its picture view in a tag keyed by R.id.picture, so findViewById runs only
 * when the cell is first inflated.
 */
package app.cards;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import app.storage.ImageItem;

import com.fenveno.happybirthdayinstadp.R;

import java.util.ArrayList;

/**
 * Grid adapter that shows the given images.
 */
public class PickedImageAdapter extends BaseAdapter {

    private ArrayList<ImageItem> items;
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Constructor that keeps references to the hosting context and data set.
     */
    public PickedImageAdapter(Context context, ArrayList<ImageItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list is null, in which case getCount is also 0.
     */
    @Override
    public Object getItem(int i) {
        if (items != null) {
            return items.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }

        AppCompatImageView picture = (AppCompatImageView) view.getTag(R.id.picture);

        // There is no null check here because the grid only asks for positions below getCount,
        // which is 0 for a null list.
        Uri uri = items.get(position).getUri();

        picture.setImageURI(uri);

        return view;
    }
}
