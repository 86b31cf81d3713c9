/*
 * Dialog-style screen that downloads the selected wallpaper, stores an encrypted copy, and lets
 * the user set it as the live wallpaper. onCreate binds the views by hand, takes the wallpaper
 * from App.instance.selectedItem, starts DownloadTask and loads an ad. The task writes the video
 * as <id>.mp4 with progress updates, asks for a media scan, saves the thumbnail, then encrypts the
 * video into a file named just <id>. isVideoDownloaded and the Set button look only for that
 * encrypted file. The Set button decrypts it into internal storage and opens the system live
 * wallpaper picker. A successful download returns RESULT_OK with the encrypted path in the "path"
 * extra.
 */
package com.renlerel.videolivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.menu.AdConfig;
import app.player.core.AdHelper;
import app.wallpaper.menu.AdLoadListener;
import app.menu.FileEncryptor;
import app.menu.ProgressUpdater;
import app.player.binding.ListItemBinding;
import app.model.Wallpaper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadProgressActivity extends AppCompatActivity {
    public App app;
    public ListItemBinding binding;
    /**
     * Set once in onCreate from the shared App slot; every download path and file name below comes
     * from its id and URLs.
     */
    public Wallpaper wallpaper;
    public AsyncTask<String, String, String> downloadTask;
    /**
     * Plain .mp4 written by the task; it is the input to the encryption step.
     */
    public File downloadedFile;
    /**
     * Path of the encrypted copy, returned to the caller as the "path" extra.
     */
    public String downloadedPath;
    /**
     * Checks the encrypted file (no extension), not the .mp4. The encrypted file is written last,
     * so the plain video alone does not count as downloaded.
     */
    public boolean isVideoDownloaded() {
        String wallpaperPath = Environment.getExternalStorageDirectory()+"/Android/data/VideoLiveWallpaper/data/.Videos"+"/"+ wallpaper.id;
        final File videofile = new File(wallpaperPath);
        return  videofile.exists();
    }
    /**
     * Runs on the task's background thread after the video has been saved. Any I/O exception
     * passes up to doInBackground, whose catch marks the download as failed.
     */
    public void downloadImage() throws Exception {
        URL url = new URL(wallpaper.thumbUrl);
        URLConnection connection = url.openConnection();
        connection.connect();
        connection.getContentLength();
        InputStream input = new BufferedInputStream(url.openStream(), 8192);
        // DownloadedActivity scans this folder to build its list of saved wallpapers.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/VideoLiveWallpaper/data/.Image");
        if (!folder.exists()) {
            folder.mkdirs();
        }
         // Local variable, so the field downloadedFile still points at the video for the
         // encryption step.
         File downloadedFile = new File(folder.getAbsolutePath() + "/" + wallpaper.id + ".jpg");
        Log.e("path...", "" + downloadedFile.getAbsolutePath());
        OutputStream output = new FileOutputStream(downloadedFile);
        byte data[] = new byte[1024];
        int count;

        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Downloads the video, then the thumbnail, then writes an encrypted copy; any exception or a
     * failed encryption sets cancelled so onPostExecute reports failure.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground has returned.
         */
        public boolean cancelled = false;

        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                // The f_url arguments are not read; the URL always comes from the selected
                // wallpaper.
                URL url = new URL(wallpaper.videoUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // -1 when the server sends no length. Negative percentages are then dropped by
                // onProgressUpdate.
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/VideoLiveWallpaper/data/.Videos");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                downloadedFile = new File(folder.getAbsolutePath() + "/" + wallpaper.id + ".mp4");
                Log.e("path...", "" + downloadedFile.getAbsolutePath());
                OutputStream output = new FileOutputStream(downloadedFile);
                byte data[] = new byte[1024];
                // A long, so total*100 cannot overflow int for files over about 21 MB.
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Example: fileLength 2,000,000 and total 500,000 gives 500,000*100/2,000,000
                    // = 25. This is published once per 1 KB chunk.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Asks the media scanner to index the new file. If the broadcast throws, the code
                // falls back to MediaScannerConnection.scanFile with a listener that does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(downloadedFile));
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaScannerConnection.scanFile(DownloadProgressActivity.this,
                            new String[]{downloadedFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
                // The thumbnail is saved before encryption, so a failed encryption can leave a
                // thumbnail without an encrypted video.
                downloadImage();
                FileEncryptor fileE = new FileEncryptor();
                // Same folder as the .mp4 but with no extension. This is the name that
                // isVideoDownloaded, the Set button and DownloadedActivity look for.
                downloadedPath = folder.getAbsolutePath() + "/" + wallpaper.id;
                File destFile = new File(downloadedPath);
                // A false result from encryption counts as a failed download, just like an
                // exception.
                if (!fileE.encryptFile(downloadedFile, destFile)) cancelled = true;
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                cancelled = true;
            }

            // The result is not used; onPostExecute reads the outcome from cancelled.
            return null;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public void onProgressUpdate(String... progress) {
            // Updates for 0 percent (or negative ones, when the length is unknown) are skipped.
            // Only positive values are handed to ProgressUpdater on the UI thread.
            if (Integer.parseInt(progress[0]) > 0) {
                runOnUiThread(new ProgressUpdater(DownloadProgressActivity.this, progress));

            }
        }

        @Override
        public void onPostExecute(String file_url) {
            // On failure the screen closes without calling setResult, so the caller gets the
            // default RESULT_CANCELED.
            if (cancelled) {
                Toast.makeText(getApplicationContext(),
                        "Unable to download. Please Retry", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Wallpaper Downloaded and saved", Toast.LENGTH_SHORT).show();
                // Reuses the launching intent as the result data and adds the encrypted path to
                // it.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("path", downloadedPath);
                setResult(Activity.RESULT_OK, returnIntent);
                // Swaps the progress view for the finished view that holds the Set button.
                binding.progressLayout.setVisibility(View.GONE);
                binding.downloadedLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Once the encrypted file exists the screen closes at once; otherwise the user is asked to
        // confirm leaving a download that is still running.
        if(isVideoDownloaded()){
            finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cancel Download?");
            builder.setMessage("Do you really want to cancel Download?");
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Finishing leads to onDestroy, which cancels the running task.
                    DownloadProgressActivity.this.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the no-title feature to apply.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.activity_download_progress, null, false);
        // Each lookup stores its id and, if the view is absent, records its name. The first
        // missing view ends the chain and reaches the throw at the end.
        String missingId;
        int id = R.id.banner_container;
        RelativeLayout banner_container = view.findViewById(id);
        if (banner_container != null) {
            id = R.id.checked;
            ImageView checked = view.findViewById(id);
            if (checked != null) {
                id = R.id.cross1;
                ImageView cross1 = view.findViewById(id);
                if (cross1 != null) {
                    id = R.id.downloaded_layout;
                    LinearLayout downloaded_layout = view.findViewById(id);
                    if (downloaded_layout != null) {
                        id = R.id.progress_layout;
                        LinearLayout progress_layout = view.findViewById(id);
                        if (progress_layout != null) {
                            id = R.id.progress_text;
                            TextView progress_text = view.findViewById(id);
                            if (progress_text != null) {
                                id = R.id.set;
                                TextView set = view.findViewById(id);
                                if (set != null) {
                                    binding = new ListItemBinding( (RelativeLayout) view,banner_container, checked, cross1, downloaded_layout, progress_layout, progress_text, set);
                                    setContentView(binding.topLayout);

                                    // The task reads wallpaper's fields, so selectedItem must be
                                    // set before this activity starts.
                                    app = App.instance;
                                    wallpaper = app.selectedItem;
                                    // Stretches the window to full screen over a transparent
                                    // background so the layout appears as an overlay.
                                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    // Started from the main thread, as AsyncTask.execute requires.
                                    // The result is kept so that onDestroy can cancel it.
                                    downloadTask = new DownloadTask().execute();
                                    binding.progressLayout.setVisibility(View.VISIBLE);
                                    binding.downloadedLayout.setVisibility(View.GONE);
                                    binding.set.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The Set button works only on the encrypted copy;
                                            // otherwise it restarts this screen, which downloads
                                            // again.
                                            if(isVideoDownloaded()) {
                                                try {
                                                    // Fixed name in internal storage, so each set
                                                    // overwrites the previous decrypted video.
                                                    String newFile = getFilesDir().getPath() + File.separator + "wallpaper.mp4";
                                                    String wallpaperPath = Environment.getExternalStorageDirectory() + "/Android/data/VideoLiveWallpaper/data/.Videos" + "/" + wallpaper.id;
                                                    final File videofile = new File(wallpaperPath);
                                                    FileInputStream inputStream = new FileInputStream(videofile);
                                                    FileEncryptor fileE = new FileEncryptor();
                                                    // decryptToFile reports success as a boolean. The
                                                    // input stream is closed on both branches but not
                                                    // when an exception is thrown.
                                                    if (fileE.decryptToFile(inputStream, newFile)) {
                                                        inputStream.close();
                                                        Intent intent = new Intent();
                                                        // Opens the system preview for the live wallpaper
                                                        // component named below, so the user can confirm it.
                                                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                                        // Package and class names are taken from
                                                        // LiveWallpaperService itself, so they follow any
                                                        // rename of that class.
                                                        String pkg = LiveWallpaperService.class.getPackage().getName();
                                                        String cls = LiveWallpaperService.class.getCanonicalName();
                                                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
                                                        startActivity(intent);
                                                    } else {
                                                        inputStream.close();
                                                        Toast.makeText(getApplicationContext(), "Failed to set as wallpaper.", Toast.LENGTH_LONG).show();
                                                        // The encrypted file is deleted after a failed
                                                        // decrypt, so isVideoDownloaded becomes false and
                                                        // the next attempt downloads again.
                                                        videofile.delete();
                                                        finish();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                // Puts the wallpaper back in the shared slot,
                                                // because the new instance reads it in its onCreate.
                                                app.selectedItem = wallpaper;
                                                Intent intent = new Intent(DownloadProgressActivity.this, DownloadProgressActivity.class);
                                                startActivityForResult(intent, 1);
                                                DownloadProgressActivity.this.finish();
                                            }
                                        }
                                    });
                                    binding.cross1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The close icon uses the same confirm-or-finish logic
                                            // as the back button.
                                            onBackPressed();
                                        }
                                    });
                                    // Medium rectangle ad shown in the banner container
                                    AdHelper helper = new AdHelper(this);
                                    RelativeLayout adContainer = binding.bannerContainer;
                                    String adUnitId = AdConfig.videoAdUnitId;
                                    helper.listener = new AdHelper.Listener() {};
                                    AdView adView = new AdView(helper.context);
                                    // Medium-rectangle size (300x250 dp); the request also
                                    // registers the test device id from AdConfig.
                                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                                    adView.setAdUnitId(adUnitId);
                                    AdRequest.Builder adRequest = new AdRequest.Builder();
                                    adRequest.addTestDevice(AdConfig.testDeviceId);
                                    adView.loadAd(adRequest.build());
                                    // The listener is given the helper, the container and the ad
                                    // view, so it can act on the container once loading finishes.
                                    adView.setAdListener(new AdLoadListener(helper, adContainer, adView));
                                    // Returns before the throw below, which is reached only when a
                                    // view lookup fails.
                                    return;
                                }
                                missingId = "set";
                            } else {
                                missingId = "progressText";
                            }
                        } else {
                            missingId = "progressLayout";
                        }
                    } else {
                        missingId = "downloadedLayout";
                    }
                } else {
                    missingId = "cross1";
                }
            } else {
                missingId = "checked";
            }
        } else {
            missingId = "bannerContainer";
        }
        // Names the first view that was not found, e.g. "Missing required view with ID: set".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // cancel(true) interrupts the worker thread. A cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so leaving the screen shows no toast and sets no result.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
