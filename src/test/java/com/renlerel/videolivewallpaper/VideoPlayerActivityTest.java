/*
 * These tests check VideoPlayerActivity, which previews the wallpaper in
 * App.instance.selectedItem. They cover ExoPlayer playback of the server's video, the controller
 * overlay and loading indicator, the interstitial on back, and the storage-permission flow before
 * a download. They also cover setting an already stored wallpaper, which is decrypted to
 * wallpaper.mp4 in the files dir before the live-wallpaper chooser opens, and a damaged stored
 * file being deleted and downloaded again. The helpers build a Wallpaper the way the latest list
 * does and store an encrypted copy under .Videos/<id> with FileEncryptor, the layout the activity
 * checks.
 */
package com.renlerel.videolivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.menu.FileEncryptor;
import app.menu.PlayerEventListener;
import app.model.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The path under external storage where downloads are kept; SettingsActivityTest imports
     * STORAGE from here.
     */
    static final String STORE = "/Android/data/VideoLiveWallpaper/data/";
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    /** The server's wallpaper of that id, as the latest list makes it. */
    static Wallpaper wallpaper(int id, String video) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.id = id;
        wallpaper.categoryName = "Nature";
        // Both URLs point under App.url() + "files/", where the server serves its stored files.
        wallpaper.videoUrl = App.url() + "files/" + video;
        wallpaper.thumbUrl = App.url() + "files/t1.jpg";
        return wallpaper;
    }

    static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory() + STORE + path);
    }

    /** Stores the server's video as the download does: encrypted, under the bare id. */
    static byte[] storeEncrypted(int id) throws Exception {
        File plain = File.createTempFile("plain", ".mp4");
        byte[] video = Files.readAllBytes(new File("stubs/server/data/files/v1.mp4").toPath());
        Files.write(plain.toPath(), video);
        stored(".Videos").mkdirs();
        // encryptFile must report success, or the "stored" case below would not hold.
        assertTrue(new FileEncryptor().encryptFile(plain, stored(".Videos/" + id)));
        return video;
    }

    static void assertStartsLiveWallpaperChooser(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName("com.renlerel.videolivewallpaper", LiveWallpaperService.class.getName()),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    VideoPlayerActivity open(Wallpaper wallpaper) {
        // The activity reads its wallpaper from the shared selectedItem, so it must be set before
        // the activity is built.
        App.instance.selectedItem = wallpaper;
        return Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
    }

    @Test
    public void previewPlaysTheServersVideoAndFollowsThePlayer() throws Exception {
        VideoPlayerActivity activity = open(wallpaper(4, "v1.mp4"));
        assertEquals("Nature", activity.binding.name.getText().toString());
        // A wallpaper with no stored file shows DOWNLOAD.
        assertEquals("DOWNLOAD", activity.binding.download.getText().toString());
        assertSame(activity.player, activity.playerView.getPlayer());
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(App.url() + "files/v1.mp4", activity.player.getCurrentMediaItem().playbackProperties.uri.toString());

        activity.playerView.showController();
        // The overlay follows the controller: visible while it shows, gone when it hides.
        assertEquals(View.VISIBLE, activity.binding.overlayLayout.getVisibility());
        activity.playerView.hideController();
        assertEquals(View.GONE, activity.binding.overlayLayout.getVisibility());

        // A fresh PlayerEventListener bound to the activity feeds player states directly:
        // buffering shows the loading view; ready hides it and keeps the screen on.
        PlayerEventListener events = new PlayerEventListener(activity);
        events.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        assertEquals(View.VISIBLE, activity.binding.loading.getVisibility());
        events.onPlayerStateChanged(true, Player.STATE_READY);
        assertEquals(View.GONE, activity.binding.loading.getVisibility());
        assertTrue(activity.playerView.getKeepScreenOn());

        // Once the interstitial has loaded, back finishes the activity, and the ad no longer
        // reports itself loaded.
        TestServer.waitFor(() -> activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(activity.interstitialAd.isLoaded());
    }

    @Test
    public void withoutPermissionItAsksAndADenialExplains() throws Exception {
        VideoPlayerActivity activity = open(wallpaper(5, "v2.mp4"));
        activity.binding.download.performClick();
        // Without the permission, download asks for storage with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Provide Permission", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // the grant replays the click: not downloaded yet, so the download starts
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadProgressActivity.class.getName(), download.getComponent().getClassName());
        // The download screen gets the wallpaper through selectedItem, the same object the preview
        // holds.
        assertSame(activity.videoItem, App.instance.selectedItem);

        // a failed or cancelled download returns no data: the preview stays open
        shadowOf(activity).receiveResult(download, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals("DOWNLOAD", activity.binding.download.getText().toString());
    }

    @Test
    public void aDownloadedWallpaperIsSetAndADamagedOneDownloadedAgain() throws Exception {
        // Granting first lets the click act at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        byte[] video = storeEncrypted(6);
        VideoPlayerActivity activity = open(wallpaper(6, "v1.mp4"));
        // A stored file under the wallpaper's id switches the button to SET WALLPAPER.
        assertEquals("SET WALLPAPER", activity.binding.download.getText().toString());
        activity.binding.download.performClick();
        // Decrypting the stored copy must yield the original bytes exactly.
        assertArrayEquals(video, Files.readAllBytes(new File(activity.getFilesDir(), "wallpaper.mp4").toPath()));
        assertStartsLiveWallpaperChooser(shadowOf(activity).getNextStartedActivity());

        // Three arbitrary bytes cannot decrypt, so the click deletes the file and starts the
        // download again.
        Files.write(stored(".Videos/6").toPath(), new byte[]{1, 2, 3});
        activity.binding.download.performClick();
        assertFalse(stored(".Videos/6").exists());
        assertEquals(DownloadProgressActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
