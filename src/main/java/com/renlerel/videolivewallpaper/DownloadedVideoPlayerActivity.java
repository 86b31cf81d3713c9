package com.renlerel.videolivewallpaper;

import a.b.k.r;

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
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import app.menu.AdConfig;
import app.player.core.AdHelper;
import app.player.core.BaseActivity;
import app.menu.FileEncryptor;
import app.player.core.VideoControllerView;
import app.player.binding.VideoPlayerBinding;

import b.e.b.b.b0.k;
import b.e.b.b.b0.m;
import b.e.b.b.b0.o;
import b.e.b.b.c0.q;
import b.e.b.b.p;
import b.e.b.b.x.e_2;
import b.e.b.b.x.l;
import b.e.b.b.z.c_2;
import b.e.b.b.z.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadedVideoPlayerActivity extends BaseActivity {

    public boolean encrypted=true;
    public String videoPath;
    public App app;
    public VideoPlayerBinding binding;
    public p player;
    public SimpleExoPlayerView playerView;
    public AdHelper adHelper;

    public static boolean hasStoragePermission(DownloadedVideoPlayerActivity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(DownloadedVideoPlayerActivity activity) {
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "Please Provide Permission for downloading wallpapers.", Toast.LENGTH_LONG).show();
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    public void playVideo(String url){
        Log.d("play", "url playing=" + url);

        k bandwidthMeter = new k();
        b.e.b.b.z.a_2.a_3 videoTrackSelectionFactory =
                new b.e.b.b.z.a_2.a_3(bandwidthMeter);
        c_2 trackSelector =
                new c_2(videoTrackSelectionFactory);

        b.e.b.b.c_2 loadControl =
                new b.e.b.b.c_2();
        player =
                new p(this, trackSelector,
                        loadControl,
                        null,
                        0,
                        5 * 1000L);

        playerView.setPlayer(player);
        playerView.setResizeMode(2);
        k bandwidthMeter2 = new k();
        o dataSourceFactory = new o(q.a(this, "Full Screen Video"), bandwidthMeter2);
        getApplicationContext();

        b.e.b.b.u.c_2 extractorsFactory = new b.e.b.b.u.c_2();
        Uri mainuri = Uri.parse(url);
        o factory = new o(
                "Full Screen Video",
                bandwidthMeter2,
                8000,
                8000,
                true
        );
        m mediaSourcefactory =
                new m(this, bandwidthMeter2, factory);
        b.e.b.b.x.d_2 videoSource = new b.e.b.b.x.d_2(mainuri, mediaSourcefactory, extractorsFactory, null, new b.e.b.b.x.d_2.a_2() {
            @Override
            public void a(IOException e) {
                Log.d("play", "player error="+e);
            }
        });
        e_2 ex = new e_2(videoSource);
        player.a.a(ex);
        player.a.a(true);
        playerView.setControllerVisibilityListener(new VideoControllerView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
            }
        });
        playerView.b();


        player.a(0.0f);
        player.a.a(new b.e.b.b.e_2.a_2() {
            @Override
            public void a(b.e.b.b.q timeline, Object manifest) {

            }

            @Override
            public void a(boolean isLoading) {

            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {

                // keep the screen on only while playing, not when idle (1) or ended (4)
                if(playbackState == 1 || playbackState == 4 || !playWhenReady){
                    playerView.setKeepScreenOn(false);
                } else {
                    playerView.setKeepScreenOn(true);
                }

                // rewind and pause once the video has ended
                if(playbackState == 4){
                    player.a.a(0, 0L);
                    player.a.a(false);
                }

                // show the loading indicator while buffering
                if(playbackState == 2){
                    binding.loading.setVisibility(View.VISIBLE);
                }else {
                    binding.loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void a(b.e.b.b.d_2 error) {
                Log.d("play", "1player error="+error);
            }

            @Override
            public void a() {

            }

            @Override
            public void a(l trackGroups, g trackSelections) {

            }
        });
    }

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
        BackPressHelper.onBackPressed();
        if(adHelper.isInterstitialReady()) {
            adHelper.showInterstitial();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);

        app = App.instance;
        SharedPreferences pref = app.prefs;

        playerView = binding.player;
        encrypted = getIntent().getBooleanExtra("encrypted",true);

        videoPath = getIntent().getStringExtra("video");
        if(encrypted) {
            // decrypt a preview copy of the video to play it
            try {
                File input = new File(videoPath);
                String output = getFilesDir().getPath() + File.separator + "testwallpaper.mp4";
                FileInputStream fis = new FileInputStream(input);
                FileEncryptor encryptor = new FileEncryptor();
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
                if (hasStoragePermission(DownloadedVideoPlayerActivity.this)) {
                    File videoFile = new File(videoPath);
                    if(videoFile.exists()) {
                        r.a((Context) DownloadedVideoPlayerActivity.this);

                        // the live wallpaper service plays this file
                        try {
                            String output = getFilesDir().getPath() + File.separator + "wallpaper.mp4";
                            File input = new File(videoPath);
                            FileInputStream fis = new FileInputStream(input);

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
                                File fout = new File(output);
                                boolean copied = false;
                                try {
                                    InputStream in = new FileInputStream(input);
                                    OutputStream out = new FileOutputStream(fout);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    out.close();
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
            player.a.stop();
            player.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.a.a(false);
            player.a(0.0f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                binding.download.performClick();
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
            } else {
                a.b.k.g.a_2 builder = new a.b.k.g.a_2(DownloadedVideoPlayerActivity.this);
                AlertController.b_2 params = builder.a_5;
                params.f = "Permission";
                params.h = "Provide Permission to download wallpapers";
                params.c = android.R.drawable.ic_dialog_alert;
                params.i = "Provide Permission";
                params.j = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission(DownloadedVideoPlayerActivity.this);
                    }
                };
                params.k = "Cancel";
                params.l = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Wallpaper will not be downloaded", Toast.LENGTH_SHORT).show();
                    }
                };

                builder.b();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.a(0.0f);
            player.a.a(true);
        }
    }
}
