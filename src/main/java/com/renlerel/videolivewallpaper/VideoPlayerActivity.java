package com.renlerel.videolivewallpaper;

import a.b.k.g;
import a.b.k.r;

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

import androidx.appcompat.app.AlertController;

import app.menu.AdConfig;
import app.menu.BaseActivity;
import app.menu.FileEncryptor;
import app.menu.InterstitialAd;
import app.menu.PlayerControllerVisibilityListener;
import app.menu.PlayerEventListener;
import app.menu.VideoLoadErrorListener;
import app.player.binding.VideoPlayerBinding;
import app.model.VideoItem;
import b.e.b.b.b0.k;
import b.e.b.b.b0.m;
import b.e.b.b.b0.o;
import b.e.b.b.c0.q;
import b.e.b.b.p;
import b.e.b.b.x.e_2;
import b.e.b.b.z.c_2;

import java.io.File;
import java.io.FileInputStream;

public class VideoPlayerActivity extends BaseActivity {
    public VideoPlayerBinding binding;
    public InterstitialAd interstitialAd;
    public App app;
    public p player;
    public SimpleExoPlayerView playerView;
    public VideoItem videoItem;

    public static boolean hasStoragePermission(VideoPlayerActivity videoPlayerActivity) {
        if (videoPlayerActivity == null) {
            throw null;
        }
        // Below API 23 the permission is granted at install, so no runtime check is made.
        return Build.VERSION.SDK_INT < 23 || videoPlayerActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Both branches issue the same request with code 2, which onRequestPermissionsResult matches;
     * the rationale case only adds a toast first.
     */
    public static void requestStoragePermission(VideoPlayerActivity videoPlayerActivity) {
        if (videoPlayerActivity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(videoPlayerActivity, "Please Provide Permission for downloading wallpapers.", 1).show();
            videoPlayerActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        videoPlayerActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
    }

    public boolean isVideoDownloaded() {
        Environment.getExternalStorageDirectory();
        if (this.app != null) {
            // The check is by file name only under the app's hidden ".Videos" folder; a partial or
            // corrupt file still counts as downloaded, which the decrypt failure path handles.
            return new File("" + Environment.getExternalStorageDirectory() + "/Android/data/" + "VideoLiveWallpaper" + "/data/" + ".Videos" + "/" + this.videoItem.fileName).exists();
        }
        throw null;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        intent.getStringExtra("path");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never closes this screen by itself.
        f.a();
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
        this.app = App.instance;
        SharedPreferences preferences = this.app.preferences;
        this.playerView = this.binding.player;
        VideoItem videoItem = this.app.selectedItem;
        this.videoItem = videoItem;
        String url = videoItem.url;
        Log.d("play", "url playing=" + url);
        k bandwidthMeter = new k();
        c_2 trackSelector = new c_2(new b.e.b.b.z.a_2.a_3(bandwidthMeter));
        // The last argument is 5000 ms, passed to the player constructor together with the track
        // selector.
        this.player = new p(this, trackSelector, new b.e.b.b.c_2(), null, 0, 5000L);
        this.playerView.setPlayer(this.player);
        this.playerView.setResizeMode(2);
        k dataBandwidthMeter = new k();
        o httpDataSourceFactory = new o(q.a(this, "Full Screen Video"), dataBandwidthMeter);
        getApplicationContext();
        b.e.b.b.u.c_2 extractorsFactory = new b.e.b.b.u.c_2();
        Uri uri = Uri.parse(url);
        // The fallback HTTP source uses 8000 ms connect and read timeouts and the final flag set
        // to true.
        e_2 mediaSource = new e_2(new b.e.b.b.x.d_2(uri, new m(this, dataBandwidthMeter, new o("Full Screen Video", dataBandwidthMeter, 8000, 8000, true)), extractorsFactory, null, new VideoLoadErrorListener(this)));
        // The media source is prepared before playWhenReady is set, so playback starts as soon as
        // enough data is buffered.
        this.player.a.a(mediaSource);
        this.player.a.a(true);
        this.playerView.setControllerVisibilityListener(new PlayerControllerVisibilityListener(this));
        this.playerView.b();
        p currentPlayer = this.player;
        PlayerEventListener playerEventListener = new PlayerEventListener(this);
        currentPlayer.a.a(playerEventListener);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.load(AdConfig.bannerAdUnitId, true, new InterstitialAd.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed() {
            }
        });
        this.binding.name.setText(this.videoItem.title);
        this.binding.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoPlayerActivity.hasStoragePermission(VideoPlayerActivity.this)) {
                    r.a((Context) VideoPlayerActivity.this);
                    if (VideoPlayerActivity.this.isVideoDownloaded()) {
                        VideoPlayerActivity videoPlayerActivity = VideoPlayerActivity.this;
                        if (videoPlayerActivity == null) {
                            throw null;
                        }
                        try {
                            // The decrypted copy always goes to the same private path, so each
                            // successful set overwrites the previous wallpaper file.
                            String outputPath = videoPlayerActivity.getFilesDir().getPath() + File.separator + "wallpaper.mp4";
                            Environment.getExternalStorageDirectory();
                            if (videoPlayerActivity.app != null) {
                                File file = new File("" + Environment.getExternalStorageDirectory() + "/Android/data/" + "VideoLiveWallpaper" + "/data/" + ".Videos" + "/" + videoPlayerActivity.videoItem.fileName);
                                FileInputStream fileInputStream = new FileInputStream(file);
                                // Writes the stored video into the private file used by the wallpaper service.
                                boolean decryptToFile = new FileEncryptor().decryptToFile(fileInputStream, outputPath);
                                fileInputStream.close();
                                // On success the system live-wallpaper chooser is opened
                                // preselected on LiveWallpaperService, which reads the file
                                // written above.
                                if (decryptToFile) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                                    String packageName = LiveWallpaperService.class.getPackage().getName();
                                    String canonicalName = LiveWallpaperService.class.getCanonicalName();
                                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, canonicalName));
                                    videoPlayerActivity.startActivity(intent);
                                    return;
                                }
                                // A failed decrypt deletes the stored copy so isVideoDownloaded()
                                // turns false; the programmatic click then takes the download
                                // branch instead of looping on the same file.
                                Toast.makeText(videoPlayerActivity.getApplicationContext(), "Unable to process. Downloading again", 1).show();
                                file.delete();
                                videoPlayerActivity.binding.download.performClick();
                                return;
                            }
                            throw null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    VideoPlayerActivity activity = VideoPlayerActivity.this;
                    // DownloadProgressActivity reads the item to fetch from the shared App
                    // instance, so it is set back to this activity's item before starting it.
                    activity.app.selectedItem = activity.videoItem;
                    VideoPlayerActivity currentActivity = VideoPlayerActivity.this;
                    // Request code 1; onActivityResult ignores the returned "path", and the button
                    // label is refreshed in onResume when this activity returns.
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
        p currentPlayer = this.player;
        if (currentPlayer != null) {
            // The player is stopped before it is released so no buffering continues after the
            // activity is gone.
            currentPlayer.a.stop();
            this.player.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        p currentPlayer = this.player;
        if (currentPlayer != null) {
            // Pausing also sets volume to 0; onResume restores volume 1.0 and resumes playback, so
            // both must stay in step.
            currentPlayer.a.a(false);
            this.player.a(0.0f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i == 2) {
            // An empty result array means the request was cancelled and is treated like a denial.
            if (iArr.length <= 0 || iArr[0] != 0) {
                g.a_2 builder = new g.a_2(this);
                AlertController.b_2 params = builder.a_5;
                params.f = "Permission";
                params.h = "Provide Permission to download wallpapers";
                // The dialog icon is a platform drawable resource id.
                params.c = 17301543;
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Asking again from the dialog can repeat the denial and show this dialog
                        // once more.
                        VideoPlayerActivity.requestStoragePermission(VideoPlayerActivity.this);
                    }
                };
                AlertController.b_2 positiveParams = builder.a_5;
                positiveParams.i = "Provide Permission";
                positiveParams.j = positiveListener;
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), "Wallpaper will not be downloaded", 0).show();
                    }
                };
                AlertController.b_2 negativeParams = builder.a_5;
                negativeParams.k = "Cancel";
                negativeParams.l = negativeListener;
                builder.b();
                return;
            }
            // Once granted, the click is replayed so the user does not have to tap the button
            // again.
            this.binding.download.performClick();
            Toast.makeText(getApplicationContext(), "Thank you for providing permission.", 0).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        p currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.a(1.0f);
            this.player.a.a(true);
        }
        // Runs on every resume, so the label reflects a download finished in
        // DownloadProgressActivity.
        if (isVideoDownloaded()) {
            this.binding.download.setText("SET WALLPAPER");
        } else {
            this.binding.download.setText("DOWNLOAD");
        }
    }
}
