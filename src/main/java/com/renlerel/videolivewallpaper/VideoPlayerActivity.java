/*
 * Plays the wallpaper held in App.instance.selectedItem as a looping full-screen video and offers
 * one button that either downloads it or sets it as the live wallpaper. onCreate reads the item's
 * URL, builds a progressive ExoPlayer source wrapped in a looping source, and starts playback. The
 * download button checks storage permission, then looks for the item's file under external
 * storage. If the file exists, it is converted into the app's private wallpaper.mp4 and the system
 * live-wallpaper chooser is opened. Otherwise DownloadProgressActivity is started. onResume
 * refreshes the button label from the same file check, and the pause and resume hooks mute or
 * restore playback.
 */
package com.renlerel.videolivewallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.menu.AdConfig;
import app.player.core.BaseActivity;
import app.menu.FileEncryptor;
import app.menu.InterstitialAd;
import app.menu.PlayerControllerVisibilityListener;
import app.menu.PlayerEventListener;
import app.menu.VideoLoadErrorListener;
import app.player.binding.VideoPlayerBinding;
import app.model.Wallpaper;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;

/**
 * Set up in onCreate. The fields stay null until then, so the lifecycle hooks below guard on
 * player before using it.
 */
public class VideoPlayerActivity extends BaseActivity {
    public VideoPlayerBinding binding;
    public InterstitialAd interstitialAd;
    public App app;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public Wallpaper videoItem;

    /**
     * Below API 23 install-time permissions apply, so this returns true without asking. On newer
     * versions, 0 is PackageManager.PERMISSION_GRANTED.
     */
    public static boolean hasStoragePermission(VideoPlayerActivity videoPlayerActivity) {
        if (videoPlayerActivity == null) {
            throw null;
        }
        return Build.VERSION.SDK_INT < 23 || videoPlayerActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Request code 2 is what onRequestPermissionsResult matches on. The toast only adds an
     * explanation when the system says a rationale is due. The request itself is made in both
     * branches.
     */
    public static void requestStoragePermission(VideoPlayerActivity videoPlayerActivity) {
        if (videoPlayerActivity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(videoPlayerActivity, "Please Provide Permission for downloading wallpapers.", 1).show();
            videoPlayerActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        videoPlayerActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
    }

    /**
     * The file name is the wallpaper id under a fixed hidden folder. For example, id 42 maps to
     * <external storage>/Android/data/VideoLiveWallpaper/data/.Videos/42. This needs onCreate to
     * have set app and videoItem first. If app is null, the method throws a NullPointerException.
     */
    public boolean isVideoDownloaded() {
        Environment.getExternalStorageDirectory();
        if (this.app != null) {
            return new File("" + Environment.getExternalStorageDirectory() + "/Android/data/" + "VideoLiveWallpaper" + "/data/" + ".Videos" + "/" + this.videoItem.id).exists();
        }
        throw null;
    }

    /**
     * Request code 1 comes from the download screen launched by the download button. The path
     * extra is read but not stored.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (intent != null) intent.getStringExtra("path");
    }

    @Override
    public void onBackPressed() {
        // super runs before the ad check, so the activity is already finishing when a loaded
        // interstitial is shown.
        super.onBackPressed();
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VideoPlayerBinding inflate = VideoPlayerBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.root);
        // selectedItem must be set before this activity starts. Otherwise reading videoUrl throws.
        this.app = App.instance;
        this.playerView = this.binding.player;
        Wallpaper videoItem = this.app.selectedItem;
        this.videoItem = videoItem;
        String url = videoItem.videoUrl;
        Log.d("play", "url playing=" + url);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // The player is built with the track selector and a default load control.
        this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
        this.playerView.setPlayer(this.player);
        this.playerView.setResizeMode(2);
        DefaultBandwidthMeter dataBandwidthMeter = new DefaultBandwidthMeter();
        getApplicationContext();
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(url);
        // The HTTP factory is built with 8000 ms connect and read timeouts and cross-protocol
        // redirects allowed. The DefaultDataSourceFactory around it also handles local and content
        // URIs. The same bandwidth meter is shared by both layers.
        MediaSource progressiveSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, dataBandwidthMeter, new DefaultHttpDataSourceFactory("Full Screen Video", dataBandwidthMeter, 8000, 8000, true)), extractorsFactory).createMediaSource(uri);
        // Load errors from the progressive source go to VideoLoadErrorListener on a Handler for
        // the current thread, which is the main thread here.
        progressiveSource.addEventListener(new Handler(), new VideoLoadErrorListener(this));
        // Looping is applied around the progressive source, so the clip restarts without a
        // separate seek when it ends.
        LoopingMediaSource mediaSource = new LoopingMediaSource(progressiveSource);
        this.player.prepare(mediaSource);
        this.player.setPlayWhenReady(true);
        this.playerView.setControllerVisibilityListener(new PlayerControllerVisibilityListener(this));
        // Hidden right after the visibility listener is attached, so the video opens without
        // controls on screen.
        this.playerView.hideController();
        PlayerEventListener playerEventListener = new PlayerEventListener(this);
        this.player.addListener(playerEventListener);
        this.interstitialAd = new InterstitialAd(this);
        // The empty callbacks mean nothing reloads the ad after it closes or fails. isLoaded is
        // checked before each show.
        this.interstitialAd.load(AdConfig.interstitialAdUnitId, true, new InterstitialAd.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed() {
            }
        });
        this.binding.name.setText(this.videoItem.categoryName);
        this.binding.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes. Without permission it asks for permission. With the
                // file already present it installs the wallpaper. Otherwise it starts a download.
                if (VideoPlayerActivity.hasStoragePermission(VideoPlayerActivity.this)) {
                    if (VideoPlayerActivity.this.isVideoDownloaded()) {
                        VideoPlayerActivity videoPlayerActivity = VideoPlayerActivity.this;
                        if (videoPlayerActivity == null) {
                            throw null;
                        }
                        try {
                            // This is the fixed target in the app's internal files directory.
                            // Every wallpaper overwrites the same wallpaper.mp4.
                            String outputPath = videoPlayerActivity.getFilesDir().getPath() + File.separator + "wallpaper.mp4";
                            Environment.getExternalStorageDirectory();
                            if (videoPlayerActivity.app != null) {
                                File file = new File("" + Environment.getExternalStorageDirectory() + "/Android/data/" + "VideoLiveWallpaper" + "/data/" + ".Videos" + "/" + videoPlayerActivity.videoItem.id);
                                FileInputStream fileInputStream = new FileInputStream(file);
                                // Writes the stored video into the private file used by the wallpaper service.
                                boolean decryptToFile = new FileEncryptor().decryptToFile(fileInputStream, outputPath);
                                fileInputStream.close();
                                // A true result opens the system's live-wallpaper preview for
                                // LiveWallpaperService, built from this app's package and the
                                // service's class name.
                                if (decryptToFile) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                                    String packageName = LiveWallpaperService.class.getPackage().getName();
                                    String canonicalName = LiveWallpaperService.class.getCanonicalName();
                                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, canonicalName));
                                    videoPlayerActivity.startActivity(intent);
                                    return;
                                }
                                Toast.makeText(videoPlayerActivity.getApplicationContext(), "Unable to process. Downloading again", 1).show();
                                // Deleting the file makes isVideoDownloaded false. The
                                // performClick below then takes the download branch, so a bad file
                                // is fetched again instead of looping here.
                                file.delete();
                                videoPlayerActivity.binding.download.performClick();
                                return;
                            }
                            throw null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(videoPlayerActivity.getApplicationContext(), "Unable to process.", 1).show();
                            return;
                        }
                    }
                    VideoPlayerActivity activity = VideoPlayerActivity.this;
                    // The current item is stored back into the shared App state, where the
                    // download screen can read which wallpaper to fetch.
                    activity.app.selectedItem = activity.videoItem;
                    VideoPlayerActivity currentActivity = VideoPlayerActivity.this;
                    // The interstitial is shown right after the download screen is launched, so
                    // the ad appears above the download progress.
                    currentActivity.startActivityForResult(new Intent(currentActivity, DownloadProgressActivity.class), 1);
                    if (VideoPlayerActivity.this.interstitialAd.isLoaded()) {
                        VideoPlayerActivity.this.interstitialAd.show();
                        return;
                    }
                    return;
                }
                VideoPlayerActivity.requestStoragePermission(VideoPlayerActivity.this);
            }
        });
        this.binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayerActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            // stop is called before release. release frees the codecs and network resources, so
            // the player must not be used after onDestroy.
            currentPlayer.stop();
            this.player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            // Playback is paused and muted together, so no audio is heard while the activity is in
            // the background. onResume undoes both.
            currentPlayer.setPlayWhenReady(false);
            this.player.setVolume(0.0f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i == 2) {
            // An empty result array, or a first result other than 0 (granted), counts as a denial.
            // A denial shows a dialog that can ask again through requestStoragePermission.
            if (iArr.length <= 0 || iArr[0] != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("Provide Permission to download wallpapers");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VideoPlayerActivity.requestStoragePermission(VideoPlayerActivity.this);
                    }
                };
                builder.setPositiveButton("Provide Permission", positiveListener);
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), "Wallpaper will not be downloaded", 0).show();
                    }
                };
                builder.setNegativeButton("Cancel", negativeListener);
                builder.show();
                return;
            }
            // On a grant, the original tap is replayed so the download or install continues
            // without a second tap.
            this.binding.download.performClick();
            Toast.makeText(getApplicationContext(), "Thank you for providing permission.", 0).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setVolume(1.0f);
            this.player.setPlayWhenReady(true);

        }
        // The label is recomputed on each resume, so a file that finished downloading while
        // another screen was in front switches the button to SET WALLPAPER.
        if (isVideoDownloaded()) {
            this.binding.download.setText("SET WALLPAPER");
        } else {
            this.binding.download.setText("DOWNLOAD");
        }
    }
}
