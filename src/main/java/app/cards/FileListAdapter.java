package app.cards;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenveno.happybirthdayinstadp.R;
import com.fenveno.happybirthdayinstadp.ViewFilesActivity;

import java.io.File;

/**
 * Grid adapter that shows the image files listed by ViewFilesActivity.
 */
public class FileListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;


    public FileListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Adds a single file path to the backing collection.
     *
     * @param path absolute file path to show in the list
     */
    public void addPath(String path) {
        // Every instance shares the static ViewFilesActivity.imagePaths list, so a path added here is
        // seen by all adapters and by the activity. Neither this method nor clearPaths notifies
        // observers, so call notifyDataSetChanged afterwards.
        ViewFilesActivity.imagePaths.add(path);
    }

    /**
     * Clears all stored paths so the adapter can be refreshed.
     */
    public void clearPaths() {
        ViewFilesActivity.imagePaths.clear();
    }

    @Override
    public String getItem(int position) {
        return ViewFilesActivity.imagePaths.get(position);
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.imagePaths.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when paths are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);
            // The child view is cached in a tag so that recycled cells skip findViewById.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }

        AppCompatImageView picture = (AppCompatImageView) view.getTag(R.id.picture);

        String path = getItem(position);

        picture.setImageURI(Uri.fromFile(new File(path)));

        return view;
    }
}
