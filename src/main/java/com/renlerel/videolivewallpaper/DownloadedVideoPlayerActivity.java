/*
 * Plays a downloaded wallpaper video muted and looping with ExoPlayer, and lets the user make it
 * the live wallpaper. onCreate reads the file path from the "video" extra and the "encrypted"
 * flag, then either decrypts the file into a private preview copy or plays the path directly. If
 * decryption fails, it shows a toast and finishes. The set-wallpaper button first checks storage
 * permission. It then decrypts or copies the file to wallpaper.mp4 in the app's files directory,
 * the fixed path that LiveWallpaperService reads, and opens the system live-wallpaper chooser. A
 * denied permission is re-requested through request code 2, and an interstitial ad loaded in
 * onCreate is shown after the chooser opens and on back.
 */
package com.renlerel.videolivewallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.menu.AdConfig;
import app.player.core.AdHelper;
import app.player.core.BaseActivity;
import app.menu.FileEncryptor;
import com.google.android.exoplayer2.ui.PlayerControlView;
import app.player.binding.VideoPlayerBinding;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadedVideoPlayerActivity extends BaseActivity {

    /**
     * Overwritten in onCreate from the "encrypted" extra, whose default is also true, so a file is
     * treated as plain only when the caller passes false explicitly.
     */
    public boolean encrypted=true;
    /**
     * Source file from the "video" extra; both the preview and the set-wallpaper handler read it
     * and write their results to other files, leaving it unchanged.
     */
    public String videoPath;
    public App app;
    public VideoPlayerBinding binding;
    /**
     * Null until playVideo runs, which onCreate skips when decryption fails; onPause, onResume and
     * onDestroy check for that.
     */
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public AdHelper adHelper;

    /**
     * Below API 23, permissions are granted at install time, so the runtime check only applies
     * from Marshmallow on.
     */
    public static boolean hasStoragePermission(DownloadedVideoPlayerActivity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches send the same request; the rationale case only adds a toast first. Request
     * code 2 is what onRequestPermissionsResult matches to resume the set-wallpaper flow.
     */
    public static void requestStoragePermission(DownloadedVideoPlayerActivity activity) {
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "Please Provide Permission for downloading wallpapers.", Toast.LENGTH_LONG).show();
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Builds a player with adaptive track selection and default buffering, attaches it to the
     * view, prepares a looping progressive source and starts it muted. onCreate calls it once,
     * with either a local file path or the given path.
     */
    public void playVideo(String url){
        Log.d("play", "url playing=" + url);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultLoadControl loadControl =
                new DefaultLoadControl();
        player =
                new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector)
                        .setLoadControl(loadControl)
                        .build();

        playerView.setPlayer(player);
        playerView.setResizeMode(2);
        DefaultBandwidthMeter bandwidthMeter2 = new DefaultBandwidthMeter();
        getApplicationContext();

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A plain path parses to a Uri with no scheme, which DefaultDataSourceFactory serves from
        // the file system; only http(s) URIs go to the HTTP factory below.
        Uri mainuri = Uri.parse(url);
        // Arguments are the user-agent string, the bandwidth listener, 8000 ms connect and read
        // timeouts, and true to follow redirects between http and https.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(
                "Full Screen Video",
                bandwidthMeter2,
                8000,
                8000,
                true
        );
        DefaultDataSourceFactory mediaSourcefactory =
                new DefaultDataSourceFactory(this, bandwidthMeter2, factory);
        MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaSourcefactory, extractorsFactory).createMediaSource(mainuri);
        // Load errors are only logged here; playback errors reach onPlayerError below, which also
        // only logs.
        videoSource.addEventListener(new Handler(), new MediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
                Log.d("play", "player error="+e);
            }
        });
        // With no count given, LoopingMediaSource repeats the clip without limit, so the preview
        // keeps cycling without user action.
        LoopingMediaSource mediaSource = new LoopingMediaSource(videoSource);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
            }
        });
        playerView.hideController();


        // Volume is set to zero here and again in onPause and onResume, so the preview never plays
        // sound.
        player.setVolume(0.0f);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // keep the screen on only while playing, not when idle (1) or ended (4)
                if(playbackState == 1 || playbackState == 4 || !playWhenReady){
                    playerView.setKeepScreenOn(false);
                } else {
                    playerView.setKeepScreenOn(true);
                }

                // rewind and pause once the video has ended
                if(playbackState == 4){
                    // Window 0, position 0: the start of the single looping timeline.
                    player.seekTo(0, 0L);
                    player.setPlayWhenReady(false);
                }

                // show the loading indicator while buffering
                if(playbackState == 2){
                    binding.loading.setVisibility(View.VISIBLE);
                }else {
                    binding.loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("play", "1player error="+error);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
        });
    }

    /**
     * ComponentName expects the application package as its first argument, so this relies on the
     * service's Java package matching the app's package. The chooser is started before the ad, so
     * an interstitial shows on top of the chooser once it is ready.
     */
    public void applyWallpaper() {
        Intent live = new Intent();
        live.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        final String pkg = LiveWallpaperService.class.getPackage().getName();
        final String cls = LiveWallpaperService.class.getCanonicalName();
        live.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
        startActivity(live);
        if(adHelper.isInterstitialReady()) {
            adHelper.showInterstitial();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = data.getStringExtra("path");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the interstitial, if loaded, still appears as the
        // activity goes away.
        super.onBackPressed();
        if(adHelper.isInterstitialReady()) {
            adHelper.showInterstitial();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        app = App.instance;
        SharedPreferences pref = app.prefs;

        playerView = binding.player;
        encrypted = getIntent().getBooleanExtra("encrypted",true);

        videoPath = getIntent().getStringExtra("video");
        if(encrypted) {
            // decrypt a preview copy of the video to play it
            try {
                File input = new File(videoPath);
                // The preview goes to a separate file from wallpaper.mp4, so watching a video does
                // not change what the running wallpaper service plays.
                String output = getFilesDir().getPath() + File.separator + "testwallpaper.mp4";
                FileInputStream fis = new FileInputStream(input);
                FileEncryptor encryptor = new FileEncryptor();
                // decryptToFile reports failure by returning false. Both that case and an
                // IOException finish the activity and return early, so no ad or button listeners
                // are set up for it.
                boolean decrypted = encryptor.decryptToFile(fis, output);
                fis.close();

                if (decrypted) {
                    playVideo(output);
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to install wallpaper. Please Re-download", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to install wallpaper. Please Re-download", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }else {
            playVideo(videoPath);
        }

        // Loaded only after playback has started. The callbacks are empty, so readiness is polled
        // later through isInterstitialReady.
        adHelper = new AdHelper(this);
        adHelper.loadInterstitial(AdConfig.interstitialAdUnitId, true, new AdHelper.AdCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        binding.name.setText("");
        binding.download.setText("SET WALLPAPER");
        binding.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission, this only requests it; a grant makes
                // onRequestPermissionsResult click the button again. If the source file no longer
                // exists, the click does nothing and shows no message.
                if (hasStoragePermission(DownloadedVideoPlayerActivity.this)) {
                    File videoFile = new File(videoPath);
                    if(videoFile.exists()) {

                        // the live wallpaper service plays this file
                        try {
                            // Fixed path that LiveWallpaperService opens each time its setup task
                            // runs. Overwriting it changes the live wallpaper once the engine is
                            // next shown.
                            String output = getFilesDir().getPath() + File.separator + "wallpaper.mp4";
                            File input = new File(videoPath);
                            FileInputStream fis = new FileInputStream(input);

                            // The encrypted branch writes the decrypted bytes straight into
                            // wallpaper.mp4. On failure the activity finishes; on success the
                            // chooser opens and this screen stays.
                            if (encrypted) {
                                FileEncryptor encryptor = new FileEncryptor();
                                boolean decrypted = encryptor.decryptToFile(fis, output);
                                fis.close();

                                if (decrypted) {
                                    applyWallpaper();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Unable to process. Download again", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } else {
                                // The first stream is closed unused here. The copy opens its own
                                // streams and overwrites wallpaper.mp4 in 1 KB chunks.
                                fis.close();
                                File fout = new File(output);
                                boolean copied = false;
                                try {
                                    InputStream in = new FileInputStream(input);
                                    OutputStream out = new FileOutputStream(fout);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    // read returns -1 at end of file, which stops the loop. A
                                    // 2500-byte file is written as 1024, 1024 and 452 bytes.
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    out.close();
                                    in.close();
                                    copied=true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (copied) {
                                    applyWallpaper();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Unable to process.", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable to process.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    requestStoragePermission(DownloadedVideoPlayerActivity.this);
                }
            }
        });
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(player!=null) {
            // Stops, then releases the player's decoders and threads; the player cannot be reused
            // after release.
            player.stop();
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing, so onResume can continue from the same position; the volume
        // stays at zero.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.setVolume(0.0f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant re-runs the button's click handler, which now passes the permission check and
        // carries on with the copy.
        if (requestCode == 2) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                binding.download.performClick();
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
            } else {
                // On denial, a dialog offers another request through the same helper and request
                // code; Cancel only shows a toast.
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadedVideoPlayerActivity.this);
                builder.setTitle("Permission");
                builder.setMessage("Provide Permission to download wallpapers");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission(DownloadedVideoPlayerActivity.this);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Wallpaper will not be downloaded", Toast.LENGTH_SHORT).show();
                    }
                });

                builder.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is null when onCreate finished early; otherwise playback restarts muted where
        // onPause left it.
        if (player != null) {
            player.setVolume(0.0f);
            player.setPlayWhenReady(true);

        }
    }
}
