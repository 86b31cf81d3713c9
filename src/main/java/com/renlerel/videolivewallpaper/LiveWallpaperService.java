/*
 * Runs the video live wallpaper. Each engine plays wallpaper.mp4 from the app's files directory on
 * its own surface: muted, looping and cropped to fill the screen. Visibility changes drive
 * playback: becoming visible posts a setup task that builds a new MediaPlayer, and becoming hidden
 * cancels that task and releases the player. Each engine also registers on the "bonksettings"
 * preferences, but it ignores changes.
 */
package com.renlerel.videolivewallpaper;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LiveWallpaperService extends WallpaperService {
    /**
     * Shared by the service and all its engines; each engine constructor sets it to the same
     * preferences and registers itself as a listener.
     */
    public SharedPreferences prefs = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class WallpaperEngine extends WallpaperService.Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        // each engine, the home screen's and the chooser's preview, plays and releases its own
        public MediaPlayer mediaPlayer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        public WallpaperEngine() {
            prefs = getSharedPreferences("bonksettings", MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cancels any setup still queued, so a new player is not bound to a surface that no
            // longer exists.
            handler.removeCallbacks(videoSetupTask);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Every switch to visible builds a fresh player from the current wallpaper.mp4, so a
            // file replaced while the engine was hidden is picked up on the next show.
            if (visible) {
                //resume
                handler.post(videoSetupTask);
            } else {
                //stop
                handler.removeCallbacks(videoSetupTask);
                if (mediaPlayer != null)
                    mediaPlayer.release();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        }

        /**
         * A no-argument Handler binds to the looper of the thread that constructs the engine, so
         * the setup task runs on that thread.
         */
        public final Handler handler = new Handler();

        // plays the saved wallpaper video muted and looping on the wallpaper surface
        public final Runnable videoSetupTask = new Runnable() {
            @Override
            public void run() {
                SurfaceHolder mVideoSurfaceHolder = WallpaperEngine.this
                        .getSurfaceHolder();

                // Replaces the field each run; the hidden branch of onVisibilityChanged releases
                // whichever player was stored last.
                mediaPlayer = new MediaPlayer();

                String path = new StringBuilder()
                        .append(getFilesDir()
                                .getPath())
                        .append(File.separator)
                        .append("wallpaper.mp4").toString();

                try {
                    FileInputStream fis = new FileInputStream(path);
                    // MediaPlayer keeps its own reference to the descriptor, so the stream can be
                    // closed right after setDataSource.
                    mediaPlayer.setDataSource(fis.getFD());
                    fis.close();

                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setVolume(0, 0);
                    // Prepares synchronously, blocking the handler's thread until the video is
                    // ready.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setScreenOnWhilePlaying(false);


                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // Runs after the try block, so the surface is attached even when opening or
                // preparing the file failed.
                mediaPlayer.setSurface(mVideoSurfaceHolder.getSurface());
            }

        };
    }
}
