/*
 * Lists the photos the app saved, newest first. loadFiles runs from onCreate and again when
 * request 1 comes back with RESULT_OK. On Android 10 and up it rebuilds the static imageItems from
 * a MediaStore query; before that it lists the .jpg files of the app folder into a new
 * FileListAdapter. The tapped grid position is passed as an extra, so it indexes the order the
 * loader produced.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.cards.FileListAdapter;
import app.cards.PickedImageAdapter;
import app.storage.ImageItem;

/**
 * My work: a grid of the photos the app saved. A tap opens the share screen at that photo, and a
 * return after a delete reloads the grid. From Android 10 the photos come from MediaStore
 * (imageItems), before it from the app's folder (imagePaths).
 */
public class ViewFilesActivity extends Activity {
    /**
     * The list is public and static, so it outlives this activity. Each load on Android 10+
     * replaces it with a new list rather than clearing it, so anything still holding the old list
     * keeps its old items.
     */
    public static ArrayList<ImageItem> imageItems = new ArrayList<>();
    public static ArrayList<String> imagePaths = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_files);
        findViewById(R.id.llBack).setOnClickListener(v -> finish());
        grid = findViewById(R.id.gridFiles);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, PhotoShareActivity.class);
            intent.putExtra("choice", 2);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1);
        });
        loadFiles();
    }

    private void loadFiles() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageItems = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
            // Because the LIKE pattern ends in %, it also matches subfolders under app_path; rows
            // come back newest added first.
            try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?", new String[]{getString(R.string.app_path) + "%"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                // A null cursor leaves the list empty, and the grid then shows nothing.
                while (c != null && c.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                    item.setDisplayName(c.getString(1));
                    imageItems.add(item);
                }
            }
            grid.setAdapter(new PickedImageAdapter(this, imageItems));
        } else {
            FileListAdapter adapter = new FileListAdapter(this);
            adapter.clearPaths();
            // listFiles returns null when the folder is missing or unreadable; the null check
            // skips the loop in that case, and the grid stays empty.
            File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_path)).listFiles();
            if (files != null) {
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    // The suffix match is case-sensitive, so a name ending in ".JPG" is skipped,
                    // and subfolders are not searched.
                    if (file.getName().endsWith(".jpg")) adapter.addPath(file.getAbsolutePath());
                }
            }
            grid.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadFiles();
        }
    }
}
