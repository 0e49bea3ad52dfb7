/*
 * Lets the user choose a launcher background from two sources. One is a random page of landscape
 * photos fetched from an image search API through Retrofit. The other is JPEG files saved in a
 * public Pictures subfolder and listed through MediaStore. updateRecords starts both loads: a
 * background scan whose result replaces mediaList, and a queued search whose hits replace
 * wallpapers. Each result rebuilds its grid adapter, and updateLayout then sets the headings and
 * empty view. Choosing an item saves its URL or file path with a gallery flag in AppSettings,
 * which applyWallpaper reads back to draw the background with Glide, while downloads and imports
 * pass a storage permission check and end in saveWallpaper.
 */
package com.smart.television.launcher.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.smart.television.launcher.MyExecutorTasks;
import com.smart.television.launcher.MyGridLayoutManager;
import com.smart.television.launcher.MyImagePicker;
import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.AdapterMediaFile;
import com.smart.television.launcher.adapters.AdapterWallpaper;
import com.smart.television.launcher.fragments.FragmentSponsors;
import com.smart.television.launcher.listeners.ClickListener;
import com.smart.television.launcher.models.ItemMediaFile;
import com.smart.television.launcher.models.PixabayEntity;
import com.smart.television.launcher.models.PixabayHits;
import com.smart.television.launcher.toolbox.AppSettings;
import com.smart.television.launcher.toolbox.RetrofitApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds both wallpaper lists and their adapters as shared state: the search callback, the
 * background gallery task and the click listeners all read and replace these fields, and
 * updateLayout derives the headings and the empty view from both lists together.
 */
public class ActivityWallpaper extends FragmentActivity {

    /**
     * Rebuilt on every search response that has at least one hit, so a reference kept from an
     * earlier response may no longer be the adapter attached to recycler_default.
     */
    public AdapterWallpaper adapterDefault;
    /**
     * Rebuilt by the newest gallery task when its scan found images; the delete handler removes an
     * entry from mediaList and then notifies this adapter of the removed position.
     */
    public AdapterMediaFile adapterGallery;
    /**
     * Hits of the latest successful search, replaced by a new list rather than cleared, and read
     * by position in the click handlers, so positions must match the adapter built from the same
     * response.
     */
    private ArrayList<PixabayHits> wallpapers = new ArrayList<>();
    /**
     * Images from the latest gallery scan, newest first; replaced wholesale by the gallery task
     * and shrunk in place by the delete handler.
     */
    private List<ItemMediaFile> mediaList = new ArrayList<>();
    /** The latest gallery reload. Only its scan is shown. */
    private MyExecutorTasks galleryTask;

    private RecyclerView recycler_default, recycler_gallery;
    private ClickListener listenerDefault, listenerGallery;
    /**
     * Progress dialog of the most recent updateRecords call; the search callbacks dismiss it only
     * while it is showing, so an earlier dismissal on the no-network path is not repeated.
     */
    private ProgressDialog dialog;
    private ImageButton btnReload, btnUpload;
    private AppSettings settings;
    public TextView txt_default, txt_gallery;
    public LinearLayout empty_layout;
    /**
     * Set in onCreate; its path must keep containing SmartLauncherTv/Wallpapers, because
     * loadGallery finds images by that text in the MediaStore DATA column, not by listing this
     * directory.
     */
    private File galleryFolder;
    /**
     * URL chosen in the download dialog, kept in a field because a permission prompt can interrupt
     * the flow and onRequestPermissionsResult later calls downloadImage without arguments.
     */
    private String download;
    /**
     * Null until an ad loads and again after it is dismissed or fails to show, so onBackPressed
     * shows each loaded ad at most once.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Root view whose background applyWallpaper replaces, whether with the bundled drawable, a
     * remote image, a gallery file or transparency after a failed load.
     */
    private LinearLayout layout;

    /**
     * Starts a background gallery scan only when the folder is a directory with at least one
     * entry; a missing or empty folder leaves mediaList and the gallery grid as they were.
     */
    private void LoadMediaFiles() {
        String[] list = galleryFolder.list();
        if (galleryFolder != null) {
            if (galleryFolder.isDirectory() && list != null && list.length > 0) {
                ImageAsyncTask();
            }
        }
    }

    /**
     * Builds a random query so each reload can show different photos: one of 34 categories, one of
     * 13 color values and one of two orders, each picked with nextInt over the array length.
     */
    private void LoadWallpapers() {
        String[] categories = {"background", "places", "music", "abstract",
                "nature", "travel", "animals", "space", "art",
                "india", "galaxy", "car", "bike", "automobile",
                "flower", "sunset", "sunrise", "mountain", "rivers",
                "lake", "gaming", "movie", "marvel", "cartoon",
                "anime", "weather", "wildlife", "environment", "beaches",
                "highways", "roadways", "ocean", "sea", "snow"};
        String[] colors = {"black", "grayscale", "red", "orange",
                "yellow", "green", "turquoise", "blue",
                "lilac", "pink", "gray", "brown", ""};
        String[] orders = {"popular", "latest"};
        Random random = new Random();
        String category = categories[random.nextInt(categories.length)];
        String color = colors[random.nextInt(colors.length)];
        String order = orders[random.nextInt(orders.length)];
        // getRandomNumber(1, 3) returns nextInt(3) + 1, so the page is 1, 2 or 3 with equal
        // chance.
        int page = getRandomNumber(1, 3);
        // The call is queued asynchronously; its callback is the only place this path fills
        // wallpapers and closes the progress dialog, and the remaining arguments are passed as
        // fixed values.
        RetrofitApi.getClient().getSearchList("YOUR_PIXABAY_API_KEY", "", 30, page, category, "horizontal",
                "photo", color, 1920, 1080, true,
                order).enqueue(new Callback<PixabayEntity>() {
            @Override
            public void onResponse(Call<PixabayEntity> call, Response<PixabayEntity> response) {
                // A non-success code or a null body takes the else branch, which only logs and
                // closes the dialog, leaving the previous wallpapers list and adapter in place.
                if (response.isSuccessful() && response.body() != null) {
                    // A new list replaces the old one, so hits from earlier reloads never
                    // accumulate.
                    wallpapers = new ArrayList<>();
                    wallpapers.addAll(response.body().getHits());
                    // With zero hits the adapter is not rebuilt, yet updateLayout still runs and
                    // shows the empty view when the gallery list is empty too.
                    if (wallpapers.size() > 0) {
                        adapterDefault = new AdapterWallpaper(wallpapers, ActivityWallpaper.this, listenerDefault);
                        recycler_default.setAdapter(adapterDefault);
                        adapterDefault.notifyDataSetChanged();
                    }
                    if (dialog != null)
                        if (dialog.isShowing())
                            dialog.dismiss();
                    updateLayout();
                } else {
                    Log.d("ActivityWallpaper", "Error : " + response.message());
                    if (dialog != null)
                        if (dialog.isShowing())
                            dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<PixabayEntity> call, Throwable t) {
                // Network errors and failures to convert the response body arrive here; only the
                // log and the dialog change, so the grid keeps its earlier content.
                Log.d("ActivityWallpaper", "Error : " + t.getLocalizedMessage());
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();
            }
        });
    }

    /**
     * Draws the saved choice onto the root layout: a null or empty path falls back to the bundled
     * wallpaper drawable, a gallery image is loaded from its file, and any other path is handed to
     * Glide as a plain string.
     */
    private void applyWallpaper() {
        if (settings.getWallpaperPath() != null && !settings.getWallpaperPath().isEmpty()) {
            // The gallery flag decides how the stored string is read, either as a file system path
            // wrapped in a file Uri or passed to Glide as it is; in both chains
            // override(Integer.MIN_VALUE) is Glide's SIZE_ORIGINAL value, asking for the source
            // size rather than the 100 by 100 given to the target.
            if (settings.isGalleryImage()) {
                Uri uri = Uri.fromFile(new File(settings.getWallpaperPath()));
                if (uri == null) {
                    settings.setWallpaperPath("");
                    settings.setGalleryImage(false);
                    settings.save();
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                } else
                    Glide.with(getApplicationContext())
                            .load(uri)
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .override(Integer.MIN_VALUE))
                            .into(new CustomTarget<Drawable>(100, 100) {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    layout.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load wipes and saves the stored choice, so the next
                                    // opening of this screen shows the bundled wallpaper instead
                                    // of retrying the same file; the current screen turns
                                    // transparent.
                                    settings.setWallpaperPath("");
                                    settings.setGalleryImage(false);
                                    settings.save();
                                    layout.setBackgroundColor(Color.TRANSPARENT);
                                    Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                                }
                            });
            } else
                Glide.with(getApplicationContext())
                        .load(settings.getWallpaperPath())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .override(Integer.MIN_VALUE))
                        .into(new CustomTarget<Drawable>(100, 100) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                layout.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // Same reset as the gallery branch: a remote image that cannot be
                                // loaded is forgotten, so it is not retried on the next open.
                                settings.setWallpaperPath("");
                                settings.setGalleryImage(false);
                                settings.save();
                                layout.setBackgroundColor(Color.TRANSPARENT);
                                Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                            }
                        });
        } else
            layout.setBackgroundResource(R.drawable.wallpaper);
    }

    /**
     * Gates the download on storage access: it checks the permissions the running API level uses,
     * creates the gallery folder when any one is granted and then downloads; otherwise it requests
     * them with code 9 and returns, and onRequestPermissionsResult resumes with downloadImage.
     */
    private void checkPermission() {
        // API 33 and later use the media read permissions, 23 to 32 use the external storage pair,
        // and below 23 permissions are granted at install, so no runtime check runs.
        if (Build.VERSION.SDK_INT >= 33) {
            int read_image_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int read_video_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            int media_location_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
            // Any one grant is enough; for example, with only ACCESS_MEDIA_LOCATION granted the
            // folder is still created and the download starts.
            if (read_image_permission == PackageManager.PERMISSION_GRANTED || read_video_permission == PackageManager.PERMISSION_GRANTED ||
                    media_location_permission == PackageManager.PERMISSION_GRANTED) {
                if (!galleryFolder.exists())
                    galleryFolder.mkdirs();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION}, 9);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            int write_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (write_permission == PackageManager.PERMISSION_GRANTED || read_permission == PackageManager.PERMISSION_GRANTED) {
                if (!galleryFolder.exists())
                    galleryFolder.mkdirs();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 9);
                return;
            }
        } else {
            if (!galleryFolder.exists())
                galleryFolder.mkdirs();
        }
        downloadImage();
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the item's path and deletes it
     * through its content Uri; only the first match is deleted, and no match deletes nothing.
     */
    private void deleteMediaFile(ItemMediaFile item) {
        String where = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{item.getFilePath()};
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        try {
            Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, where, selectionArgs, null);
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
                contentResolver.delete(deleteUri, null, null);
            }
            c.close();
        } catch (Exception e) {
            // Any failure, including a null cursor, is only logged, and the caller still removes
            // the entry from mediaList.
            Log.e("ActivityWallpaper", "Failed to delete wallpaper");
        }
    }

    /**
     * Loads the URL in download as a bitmap with Glide and passes it to saveWallpaper; it relies
     * on download having been set by the long-click dialog before checkPermission or the
     * permission callback calls it.
     */
    private void downloadImage() {
        Toast.makeText(this, "Wait, Downloading..", Toast.LENGTH_SHORT).show();
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(download)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition transition) {
                        saveWallpaper(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Toast.makeText(ActivityWallpaper.this, "Unable to download", Toast.LENGTH_SHORT).show();
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * Inclusive on both ends: the bound is (max - min) + 1 values wide, so (1, 3) draws
     * nextInt(3), which gives 0 to 2, and adds 1. A max below min makes the bound zero or
     * negative, and nextInt throws.
     */
    public static int getRandomNumber(int min, int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Requests one interstitial ad; the loaded ad is kept in mInterstitialAd, and the full screen
     * callback clears it after it is dismissed or fails to show, so another ad would need another
     * load call.
     */
    private void initInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_key), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Chooses the window setup in onCreate; true only when the current UI mode type is television,
     * and false if the service is unavailable.
     */
    private boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Runs on the background task. It reads only images whose path contains the wallpaper folder
     * name, newest first by DATE_ADDED, and appends them to the given list, which belongs to one
     * reload. An exception stops the scan but keeps the items already added.
     */
    private void loadGallery(List<ItemMediaFile> found) {
        try {
            final String[] column = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATA};
            // LIKE with % on both sides matches any DATA path containing the folder text, so
            // images in subfolders of it are included too.
            String selection = MediaStore.Images.Media.DATA + " like ? ";
            String[] selectionArg = {"%SmartLauncherTv/Wallpapers%"};
            final String orderBy = MediaStore.Images.Media.DATE_ADDED;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Ordered by DATE_ADDED descending so the newest saved wallpaper comes first; a null
            // cursor throws at getCount and ends the scan with nothing added.
            Cursor cursor = getContentResolver().query(uri, column, selection, selectionArg, orderBy + " DESC");
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                Log.d("ActivityWallpaper", "No of total images " + count);
                ItemMediaFile item = new ItemMediaFile();
                int colName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                cursor.moveToPosition(i);
                String imageName = cursor.getString(colName);
                int colPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToPosition(i);
                String imagePath = cursor.getString(colPath);
                int colSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                cursor.moveToPosition(i);
                String imageSize = cursor.getString(colSize);
                // SIZE is read as text and parsed, so a null or non-numeric value, or a size
                // beyond int range, throws and ends the scan.
                int Size = Integer.parseInt(imageSize);
                // Decimal units with truncation: 2,345,678 bytes gives kb 2345 and mb 2, then kb
                // becomes 345, so the size reads 2.345mb; files under 1000 bytes read 0.000mb.
                int kb = Size / 1000;
                int mb = kb / 1000;
                kb = kb % 1000;
                // Fractional part padded to three digits so that e.g. 1050 KB reads 1.050mb
                String fileSize = String.format(Locale.US, "%03d", kb);
                String totalFileSize = Integer.toString(mb) + "." + fileSize + "mb";
                item.setFileName(imageName);
                item.setFileSize(totalFileSize);
                item.setFilePath(imagePath);
                // Every item is typed image because the query covers only the Images table.
                item.setFileType("image");
                found.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named IMG plus the current time in milliseconds,
     * into the gallery folder, asks the media scanner to index it, and reloads the gallery; any
     * exception leaves the Not Saved toast.
     */
    private void saveWallpaper(Bitmap bitmap) {
        String fileName = "IMG" + System.currentTimeMillis() + ".jpg";
        File image = new File(galleryFolder, fileName);
        try {
            OutputStream fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // The scan request comes before LoadMediaFiles because loadGallery lists files through
            // MediaStore, not the directory, so a file that is never indexed would not appear in
            // the grid.
            scanMedia(image);
            LoadMediaFiles();
            updateLayout();
            Toast.makeText(this, "Wallpaper Saved", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ActivityWallpaper", "saveWallpaper: " + e.getLocalizedMessage());
            Toast.makeText(this, "Wallpaper Not Saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With a file, it scans that one path and also broadcasts a scan request for its FileProvider
     * Uri; with null, as the gallery task passes, it scans the whole folder path with no MIME
     * type.
     */
    private void scanMedia(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
            // getUriForFile needs this authority to match a FileProvider declared for the app
            // whose configured paths cover the file.
            Uri imageUri = FileProvider.getUriForFile(this, "com.smart.television.launcher.provider", file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
        } else
            MediaScannerConnection.scanFile(this, new String[]{galleryFolder.getAbsolutePath()}, null, null);
    }

    /**
     * Builds the listener for the online grid: a click offers Apply, Default or Later, and a long
     * click offers to download the photo into the gallery folder.
     */
    private void setDefaultClick() {
        this.listenerDefault = new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Ignores clicks that arrive before any hits have loaded; the position is then
                // read against the current wallpapers list.
                if (wallpapers == null || wallpapers.size() == 0)
                    return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityWallpaper.this);
                alertDialogBuilder.setTitle("Apply Wallpaper");
                alertDialogBuilder.setMessage("Are you sure you want to apply this wallpaper?");
                alertDialogBuilder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int id) {
                        settings.setRefreshApps(true);
                        // Stores the large image URL with the gallery flag off, so applyWallpaper
                        // passes it to Glide as a string rather than as a file.
                        settings.setWallpaperPath(wallpapers.get(position).getLargeImageURL());
                        settings.setGalleryImage(false);
                        settings.save();
                        dialog1.dismiss();
                        applyWallpaper();
                        Toast.makeText(ActivityWallpaper.this, "Wallpaper Applied", Toast.LENGTH_LONG).show();
                        // The screen closes right after applying; the choice persists through
                        // settings.save.
                        finish();
                    }
                });
                // Default clears the path, so applyWallpaper falls back to the bundled drawable,
                // and the screen stays open.
                alertDialogBuilder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settings.setRefreshApps(true);
                        settings.setWallpaperPath("");
                        settings.setGalleryImage(false);
                        settings.save();
                        ActivityWallpaper.this.dialog.dismiss();
                        applyWallpaper();
                        Toast.makeText(ActivityWallpaper.this, "Wallpaper Default", Toast.LENGTH_LONG).show();
                    }
                });
                alertDialogBuilder.setNegativeButton("Later", null);
                final AlertDialog dialogDefault = alertDialogBuilder.create();
                // The neutral Default button is colored red in the show listener, since
                // AlertDialog creates its buttons only when the dialog is shown.
                dialogDefault.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        final Button negativeButton = dialogDefault.getButton(AlertDialog.BUTTON_NEUTRAL);
                        negativeButton.setTextColor(Color.RED);
                    }
                });
                dialogDefault.show();
            }

            @Override
            public void onLongClick(View view, int position) {
                if (wallpapers == null || wallpapers.size() == 0)
                    return;
                final PixabayHits photo = wallpapers.get(position);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityWallpaper.this);
                alertDialogBuilder.setTitle("Download Wallpaper");
                // The message credits the hit's user name.
                alertDialogBuilder.setMessage("Wallpaper by " + photo.getUser() + ", " + "Pixabay");
                alertDialogBuilder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int id) {
                        // download is set before checkPermission because a permission prompt
                        // defers downloadImage to onRequestPermissionsResult, which reads this
                        // field.
                        download = photo.getLargeImageURL();
                        checkPermission();
                        dialog1.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton("Later", null);
                final AlertDialog dialogDownload = alertDialogBuilder.create();
                dialogDownload.show();
            }
        };
    }

    /**
     * Builds the listener for the saved-images grid: a click offers to apply the file as
     * wallpaper, and a long click shows its name, path and size with a Delete option.
     */
    private void setGalleryClick() {
        this.listenerGallery = new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (mediaList == null || mediaList.size() == 0)
                    return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityWallpaper.this);
                alertDialogBuilder.setTitle("Apply Wallpaper");
                alertDialogBuilder.setMessage("Are you sure you want to apply this wallpaper?");
                alertDialogBuilder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int id) {
                        settings.setRefreshApps(true);
                        // The file path is stored with the gallery flag on, so applyWallpaper
                        // loads it through a file Uri.
                        settings.setWallpaperPath(mediaList.get(position).getFilePath());
                        settings.setGalleryImage(true);
                        settings.save();
                        dialog1.dismiss();
                        applyWallpaper();
                        Toast.makeText(ActivityWallpaper.this, "Wallpaper Applied", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialogBuilder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        settings.setRefreshApps(true);
                        settings.setWallpaperPath("");
                        settings.setGalleryImage(false);
                        settings.save();
                        ActivityWallpaper.this.dialog.dismiss();
                        applyWallpaper();
                        Toast.makeText(ActivityWallpaper.this, "Wallpaper Default", Toast.LENGTH_LONG).show();
                    }
                });
                alertDialogBuilder.setNegativeButton("Later", null);
                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        negativeButton.setTextColor(Color.RED);
                    }
                });
                dialog.show();
            }

            @Override
            public void onLongClick(View view, final int position) {
                if (mediaList == null || mediaList.size() == 0)
                    return;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityWallpaper.this);
                alertDialogBuilder.setTitle("" + mediaList.get(position).getFileName())
                        .setMessage("File Path : " + mediaList.get(position).getFilePath() + '\n' +
                                "File Size : " + mediaList.get(position).getFileSize());
                alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int id) {
                        boolean deleted = true;
                        // Bounds are checked against the list as it is when Delete is pressed,
                        // since a reload may have replaced mediaList after the dialog opened; a
                        // shorter list reports that deletion is not possible.
                        if (mediaList.size() > position) {
                            String file_name = mediaList.get(position).getFilePath();
                            // If the stored wallpaper path contains this file's path and the flag
                            // marks a gallery image, the choice is reset to the default before the
                            // file is removed.
                            if (settings.isGalleryImage() && settings.getWallpaperPath().contains(file_name)) {
                                settings.setRefreshApps(true);
                                settings.setWallpaperPath("");
                                settings.setGalleryImage(false);
                                settings.save();
                                applyWallpaper();
                            }
                            // The MediaStore row is deleted using the item before it is removed
                            // from mediaList, and the adapter is notified only after the removal.
                            deleteMediaFile(mediaList.get(position));
                            mediaList.remove(position);
                            adapterGallery.notifyItemRemoved(position);
                            adapterGallery.notifyDataSetChanged();
                            updateLayout();
                            deleted = true;
                        } else
                            deleted = false;
                        Toast.makeText(ActivityWallpaper.this, (deleted ? "Wallpaper Deleted" : "Unable to delete, try later"), Toast.LENGTH_SHORT).show();
                    }
                })
                        .setNegativeButton("Cancel", null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };
    }

    /**
     * Shown when updateRecords finds no network: Check Settings opens Wi-Fi settings, Later closes
     * this screen, and Retry runs updateRecords again, which opens a new progress dialog.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("No Internet");
        alertDialogBuilder.setMessage("Internet connection not available to fetch wallpapers");
        alertDialogBuilder.setPositiveButton("Check Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateRecords();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Colors the neutral Retry button red once the dialog has created its buttons.
                final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                negativeButton.setTextColor(Color.RED);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The headings show only when both lists have items; for example, 30 hits and 0 images hides
     * both. The empty view shows only when both lists are null or empty.
     */
    private void updateLayout() {
        if ((wallpapers != null && wallpapers.size() > 0) && (mediaList != null && mediaList.size() > 0)) {
            txt_gallery.setVisibility(View.VISIBLE);
            txt_default.setVisibility(View.VISIBLE);
        } else {
            txt_gallery.setVisibility(View.GONE);
            txt_default.setVisibility(View.GONE);
        }

        if (wallpapers == null || (wallpapers.size() <= 0))
            if (mediaList == null || (mediaList.size() <= 0))
                empty_layout.setVisibility(View.VISIBLE);
            else
                empty_layout.setVisibility(View.GONE);

        else
            empty_layout.setVisibility(View.GONE);
    }

    /**
     * The progress dialog opens first, then the gallery scan and the search start; the network
     * check runs after the search is queued, and when it fails this method closes the dialog and
     * shows the network dialog.
     */
    private void updateRecords() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(Html.fromHtml("<big>Please wait, Loading ...</big>"));
        dialog.show();
        LoadMediaFiles();
        LoadWallpapers();
        if (!isNetworkAvailable()) {
            dialog.dismiss();
            showNetworkDialog();
        }
        // Runs with whatever lists exist now; the asynchronous results call updateLayout again
        // when they succeed.
        updateLayout();
    }

    /**
     * Each reload scans into a list of its own, which onPostExecute swaps in when no later reload
     * has started, so results never pile up across reloads. The gallery adapter is rebuilt only
     * when the scan found at least one image.
     */
    public void ImageAsyncTask() {
        MyExecutorTasks task = new MyExecutorTasks() {
            // Owned by this task alone, so a scan from an older reload never writes into the list
            // a newer reload shows.
            private final List<ItemMediaFile> found = new ArrayList<>();

            @Override
            public void doInBackground() {
                try {
                    // The folder rescan is requested before the query so MediaStore can pick up
                    // files added to the folder.
                    scanMedia(null);
                    loadGallery(found);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                // A task that finishes after a newer reload started drops its results; only the
                // newest task updates mediaList and the grid.
                if (galleryTask != this) {
                    shutdown();
                    return;
                }
                mediaList = found;
                if (null != mediaList && mediaList.size() > 0) {
                    adapterGallery = new AdapterMediaFile(ActivityWallpaper.this, mediaList, listenerGallery);
                    recycler_gallery.setAdapter(adapterGallery);
                    adapterGallery.notifyDataSetChanged();
                    updateLayout();
                    shutdown();
                } else {
                    Log.e("ActivityWallpaper", "Failed to fetch data!");
                }

            }

            @Override
            public void onPreExecute() {
                // Records this task as the newest reload, which the check in onPostExecute
                // compares against.
                galleryTask = this;
            }
        };
        task.execute();
    }

    // Select Images from Gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled, and within it only request code 99; other codes do
        // nothing. Each chosen image is decoded by Glide into a bitmap and saved into the gallery
        // folder.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 99:
                    // getData is checked first; when it is null the ClipData branch handles a
                    // multiple selection, and if both are null nothing is saved.
                    if (data.getData() != null) {
                        Uri image = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, data.getData()).getUri();
                        Glide.with(getApplicationContext()).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition transition) {
                                saveWallpaper(resource);
                                LoadMediaFiles();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                    } else {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            int count = clipData.getItemCount();
                            // Each selected item starts its own Glide load, and each finished
                            // bitmap goes through saveWallpaper, which also reloads the gallery.
                            for (int currentItem = 0; currentItem < count; currentItem++) {
                                Uri image = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, clipData.getItemAt(currentItem).getUri()).getUri();
                                Glide.with(getApplicationContext()).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition transition) {
                                        saveWallpaper(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                            }
                            LoadMediaFiles();
                        }
                    }
                    break;
            }
        } else {
            // Also reached with RESULT_OK and null data, which gives the failure message;
            // RESULT_CANCELED gives the not-picked message.
            String result = (resultCode == RESULT_CANCELED) ? "You haven't picked Image" : "Sorry! " + "Failed to" + " load image";
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown, then finish runs at once either way; the ad's callback clears
        // mInterstitialAd after dismissal.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
        finish();
    }

    /**
     * Shared by the reload button and the try-again button in the empty view.
     */
    public void onClickReload(View view) {
        updateRecords();
    }

    /**
     * Uses the same permission check as checkPermission but with request code 1, which
     * onRequestPermissionsResult maps to opening the picker instead of downloading.
     */
    public void onClickUpload(View view) {
        if (Build.VERSION.SDK_INT >= 33) {
            int read_image_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES);
            int read_video_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO);
            int media_location_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION);

            if (read_image_permission == PackageManager.PERMISSION_GRANTED || read_video_permission == PackageManager.PERMISSION_GRANTED ||
                    media_location_permission == PackageManager.PERMISSION_GRANTED) {
                if (!galleryFolder.exists()) {
                    galleryFolder.mkdirs();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION}, 1);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            int write_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read_permission = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (write_permission == PackageManager.PERMISSION_GRANTED || read_permission == PackageManager.PERMISSION_GRANTED) {
                if (!galleryFolder.exists()) {
                    galleryFolder.mkdirs();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return;
            }
        } else {
            if (!galleryFolder.exists()) {
                galleryFolder.mkdirs();
            }
        }
        // Reached only when a permission is already granted or none is needed; the picker's result
        // arrives in onActivityResult.
        MyImagePicker.openMediaSelector(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a television the layout may extend under the system bars with stable insets;
        // elsewhere the title is removed and full screen is set, and requestWindowFeature must run
        // before setContentView.
        if (isTelevision()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_wallpaper);
        // Pictures/SmartLauncherTv/Wallpapers on shared storage; it is created only after a
        // storage permission check passes, not here.
        galleryFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SmartLauncherTv/Wallpapers");
        layout = findViewById(R.id.layout);
        recycler_default = findViewById(R.id.recycler_view_default);
        recycler_gallery = findViewById(R.id.recycler_view_gallery);
        recycler_default.setLayoutManager(new MyGridLayoutManager(this, 3));
        recycler_gallery.setLayoutManager(new MyGridLayoutManager(this, 3));
        // Settings are loaded before applyWallpaper reads the saved path and gallery flag.
        settings = AppSettings.getSettings(this);
        settings.load();
        btnReload = findViewById(R.id.btn_reload);
        btnUpload = findViewById(R.id.btn_upload);
        txt_default = findViewById(R.id.text_view_default);
        txt_gallery = findViewById(R.id.text_view_gallery);
        empty_layout = findViewById(R.id.empty_view);
        txt_gallery.setVisibility(View.GONE);
        txt_default.setVisibility(View.GONE);
        empty_layout.setVisibility(View.VISIBLE);
        applyWallpaper();
        // Listeners are built before updateRecords, so the adapters made from its results receive
        // non-null listeners.
        setGalleryClick();
        setDefaultClick();
        updateRecords();
        // The sponsor fragment fills ad_container_walls; replace swaps out any fragment already
        // there.
        FragmentSponsors mFragment = new FragmentSponsors();
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.ad_container_walls, mFragment).commit();
        initInterstitialAds();
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickReload(view);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUpload(view);
            }
        });
        Button btnTryAgain = findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickReload(view);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, which by request order is READ_MEDIA_IMAGES or
        // WRITE_EXTERNAL_STORAGE. When it is granted, code 9 resumes the download, and any other
        // code, including the upload code 1, opens the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!galleryFolder.exists())
                galleryFolder.mkdirs();
            if (requestCode == 9)
                downloadImage();
            else
                MyImagePicker.openMediaSelector(this);
        } else
            Toast.makeText(this, "No Storage Access Permission", Toast.LENGTH_LONG).show();
    }
}
