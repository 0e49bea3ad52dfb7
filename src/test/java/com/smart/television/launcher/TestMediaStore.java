/*
 * Serves MediaStore image queries and deletes straight from the files under external storage,
 * listing them anew on each call. Query and delete share images(), so an id found by a query names
 * the same file in delete as long as no file is added or removed in between.
 */
package com.smart.television.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's MediaStore, as a device's media scanner keeps it: every image file in external
 * storage is a row of MediaStore.Images, its id its place in the listing. Register it with
 * Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY).
 */
public class TestMediaStore extends ContentProvider {

    private static List<File> images() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        return found;
    }

    private static void collect(File folder, List<File> found) {
        File[] files = folder.listFiles();
        // listFiles() returns null for an unreadable folder, which is then walked as empty.
        for (File file : files == null ? new File[0] : files) {
            // Case is ignored in the extension match, so photo.JPEG and a.png count while b.gif
            // does not.
            if (file.isDirectory()) collect(file, found);
            else if (file.getName().matches("(?i).*\\.(jpe?g|png)")) found.add(file);
        }
    }

    /** Understands the one selection the app sends: DATA like ? or DATA = ?. */
    private static boolean selected(File file, String selection, String[] args) {
        if (selection == null) return true;
        String arg = args[0];
        // For "like", each % becomes .* and the rest is quoted, so "/sdcard/DCIM/%" matches every
        // path under /sdcard/DCIM/. Only the first argument is read.
        return selection.contains("like")
                ? file.getPath().matches("\\Q" + arg.replace("%", "\\E.*\\Q") + "\\E")
                : file.getPath().equals(arg);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The projection and sort order are ignored; every row has these five columns.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> images = images();
        for (int id = 0; id < images.size(); id++) {
            File file = images.get(id);
            if (selected(file, selection, args)) {
                // DATE_ADDED is in seconds, so lastModified's milliseconds are divided by 1000.
                cursor.addRow(new Object[]{id, file.getName(), file.length(), file.lastModified() / 1000, file.getPath()});
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<File> images = images();
        // The id is the URI's last segment; deleting that file moves the ids of all later files
        // down by one.
        int id = (int) ContentUris.parseId(uri);
        return id < images.size() && images.get(id).delete() ? 1 : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
