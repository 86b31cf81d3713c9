/*
 * Drives DownloadProgressActivity against the test server from download to live wallpaper. The
 * stored copy is encrypted, Set writes a plain wallpaper.mp4 and starts the chooser, and
 * LiveWallpaperService's engines play that file. Other tests cover a failed download, a failed
 * encryption, the cancel dialog on back, and a FileEncryptor round trip with a wrong key and a
 * truncated file. The wallpaper, stored and chooser helpers come from VideoPlayerActivityTest.
 */
package com.renlerel.videolivewallpaper;

import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.assertStartsLiveWallpaperChooser;
import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.stored;
import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.wallpaper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.menu.FileEncryptor;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {

    /**
     * The screen starts downloading as soon as setup runs, so the server must be up first in every
     * test.
     */
    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * The screen reads its wallpaper from App.instance.selectedItem, so that is set before the
     * activity is built and set up.
     */
    DownloadProgressActivity download(int id, String video) {
        App.instance.selectedItem = wallpaper(id, video);
        return Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
    }

    @Test
    public void downloadStoresTheVideoEncryptedAndSetsIt() throws Exception {
        final DownloadProgressActivity activity = download(7, "v2.mp4");
        // The download runs as an AsyncTask; the checks below only hold once it has finished.
        TestServer.waitFor(() -> activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("100%", activity.binding.progressText.getText().toString());
        assertEquals(View.GONE, activity.binding.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.downloadedLayout.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result path is the encrypted file named by the id alone; the .mp4 download it was
        // made from must be gone.
        assertEquals(stored(".Videos/7").getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertFalse(stored(".Videos/7.mp4").exists());
        assertTrue(stored(".Image/7.jpg").length() > 0);
        byte[] video = Files.readAllBytes(new File("stubs/server/data/files/v2.mp4").toPath());
        // ISO-8859-1 maps each byte to one char, so comparing the strings compares the bytes: the
        // stored file must differ from the served video.
        assertFalse(new String(video, "ISO-8859-1").equals(new String(Files.readAllBytes(stored(".Videos/7").toPath()), "ISO-8859-1")));

        RelativeLayout adContainer = activity.findViewById(R.id.banner_container);
        // This screen's ad is a medium rectangle, not the plain banner size.
        assertSame(AdSize.MEDIUM_RECTANGLE, ((AdView) adContainer.getChildAt(0)).adSize);

        // Set decrypts the stored file back into files/wallpaper.mp4, byte for byte the served
        // video.
        activity.binding.set.performClick();
        File wallpaper = new File(activity.getFilesDir(), "wallpaper.mp4");
        assertArrayEquals(video, Files.readAllBytes(wallpaper.toPath()));
        assertStartsLiveWallpaperChooser(shadowOf(activity).getNextStartedActivity());

        // the live wallpaper plays that file while it is visible
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        LiveWallpaperService.WallpaperEngine preview = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        // Gives every data source a 2000 ms duration and no preparing delay, so the shadow player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        engine.onVisibilityChanged(true);

        // The engine's player appears some time after the engine becomes visible, hence the wait.
        TestServer.waitFor(() -> engine.mediaPlayer != null);
        ShadowMediaPlayer player = shadowOf(engine.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(engine.mediaPlayer.isLooping());
        // the chooser's preview engine runs beside it with a player of its own
        preview.onVisibilityChanged(true);
        TestServer.waitFor(() -> preview.mediaPlayer != null);
        preview.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Hiding the engine releases its player, which ShadowMediaPlayer reports as END.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aFailedDownloadSaysSoAndCloses() throws Exception {
        // With a video the server cannot deliver, the screen shows a toast, finishes and stores no
        // video under the id.
        final DownloadProgressActivity activity = download(8, "missing.mp4");
        TestServer.waitFor(() -> activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Unable to download. Please Retry", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(stored(".Videos/8").exists());
    }

    @Test
    public void aFailedEncryptionSaysSoAndKeepsTheVideo() throws Exception {
        // With this token encryption fails; the toast is the same as for a failed download, and
        // the plain .mp4 is left in place.
        App.instance.lastToken = "bad key";
        final DownloadProgressActivity activity = download(10, "v1.mp4");
        TestServer.waitFor(() -> activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Unable to download. Please Retry", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(".Videos/10.mp4").length() > 0);
    }

    @Test
    public void backBeforeTheEndAsksToCancel() throws Exception {
        // A server socket that never answers keeps the download running, so back can be pressed
        // before the end; closing the socket releases its port.
        try (ServerSocket silent = new ServerSocket(0)) {
            App.instance.selectedItem = wallpaper(9, "v1.mp4");
            App.instance.selectedItem.videoUrl = "http://localhost:" + silent.getLocalPort() + "/v1.mp4";
            DownloadProgressActivity activity = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
            activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The negative button dismisses the dialog and keeps the download screen open; the
            // positive one below finishes it.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestServer.waitFor(() -> !dialog.isShowing());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> activity.isFinishing());
        }
    }

    @Test
    public void fileEncryptorNeedsItsKeyAndAnIntactFile() throws Exception {
        File plain = File.createTempFile("plain", ".mp4"), encrypted = File.createTempFile("enc", "");
        byte[] data = "a wallpaper video of some length".getBytes("UTF-8");
        Files.write(plain.toPath(), data);
        FileEncryptor encryptor = new FileEncryptor();
        // encryptFile reports success with true and deletes the plain file it encrypted.
        assertTrue(encryptor.encryptFile(plain, encrypted));
        assertFalse(plain.exists());
        File out = File.createTempFile("out", ".mp4");
        assertTrue(encryptor.decryptToFile(new FileInputStream(encrypted), out.getPath()));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        // A different key, or a file cut short by three bytes, makes decryptToFile return false.
        FileEncryptor other = new FileEncryptor();
        other.key = "otherkey";
        assertFalse(other.decryptToFile(new FileInputStream(encrypted), out.getPath()));
        byte[] damaged = Files.readAllBytes(encrypted.toPath());
        assertFalse(encryptor.decryptToFile(new ByteArrayInputStream(damaged, 0, damaged.length - 3), out.getPath()));
    }
}
