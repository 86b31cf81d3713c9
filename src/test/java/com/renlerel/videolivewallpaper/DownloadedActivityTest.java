/*
 * Tests the downloaded wallpapers screen and its preview against files placed in the stored
 * folders. DownloadedActivity lists a thumbnail only when the video with its id exists and deletes
 * the rest, shows a toast when nothing is stored, and removes both files after a confirmed delete.
 * DownloadedVideoPlayerActivity plays a decrypted copy or a plain file muted, asks for storage
 * permission before setting, and closes on a damaged file.
 */
package com.renlerel.videolivewallpaper;

import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.STORAGE;
import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.assertStartsLiveWallpaperChooser;
import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.storeEncrypted;
import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.menu.DownloadedAdapter;

@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {

    /**
     * Copies a sample image to .Image/<id>.jpg; the folder is made first because Files.copy
     * creates no parent folders, and the copy fails if the target already exists.
     */
    static void storeThumbnail(int id) throws Exception {
        stored(".Image").mkdirs();
        Files.copy(new File("stubs/server/data/files/t1.jpg").toPath(), stored(".Image/" + id + ".jpg").toPath());
    }

    /**
     * Measures and lays out the list in a 480 by 2000 px box, since a RecyclerView makes no view
     * holders until a layout pass; the holder is null for a position that was not laid out.
     */
    DownloadedAdapter.DownloadedViewHolder row(DownloadedActivity activity, int position) {
        activity.binding.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.binding.recyclerView.layout(0, 0, 480, 2000);
        return (DownloadedAdapter.DownloadedViewHolder) activity.binding.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listPairsThumbnailsWithTheirVideosAndDropsTheRest() throws Exception {
        storeEncrypted(11);
        storeThumbnail(11);
        // Id 11 has both files and id 12 only a thumbnail, so one entry is expected and the lone
        // thumbnail is deleted.
        storeThumbnail(12);
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        assertEquals(1, activity.items.size());
        assertEquals(stored(".Image/11.jpg").getPath(), activity.items.get(0).thumbPath);
        assertEquals(stored(".Videos/11").getPath(), activity.items.get(0).videoPath);
        assertFalse(stored(".Image/12.jpg").exists());
        assertEquals("Downloaded Wallpapers", activity.getSupportActionBar().getTitle());
        final RelativeLayout banner = activity.findViewById(R.id.banner_container);
        // The banner is put in its container once it has loaded, hence the wait.
        TestServer.waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        row(activity, 0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadedVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The row hands its video path to the preview in the "video" extra.
        assertEquals(stored(".Videos/11").getPath(), intent.getStringExtra("video"));
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoFolderItSaysNothingIsDownloaded() {
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        assertTrue(activity.items.isEmpty());
        // With no stored folder the list is empty and a toast says so.
        assertEquals("No Downloaded Wallpaper Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstAndYesRemovesBothFiles() throws Exception {
        storeEncrypted(13);
        storeThumbnail(13);
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        row(activity, 0).deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No leaves both files and the row in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.waitFor(() -> !dialog.isShowing());
        assertTrue(stored(".Videos/13").exists() && stored(".Image/13.jpg").exists());
        assertEquals(1, activity.adapter.getItemCount());

        row(activity, 0).deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes removes the row and both files and shows a toast; the adapter count is waited for
        // before the files are checked.
        TestServer.waitFor(() -> activity.adapter.getItemCount() == 0);
        assertFalse(stored(".Videos/13").exists() || stored(".Image/13.jpg").exists());
        assertEquals("Wallpaper Deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the preview with the path in "video" and whether the file is encrypted in "encrypted".
     */
    DownloadedVideoPlayerActivity play(String video, boolean encrypted) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadedVideoPlayerActivity.class)
                .putExtra("video", video).putExtra("encrypted", encrypted);
        return Robolectric.buildActivity(DownloadedVideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void downloadedPreviewPlaysADecryptedCopyAndSetsTheWallpaper() throws Exception {
        // storeEncrypted returns the plain bytes it stored, for comparing with each decrypted
        // copy.
        byte[] video = storeEncrypted(14);
        DownloadedVideoPlayerActivity activity = play(stored(".Videos/14").getPath(), true);
        // The preview plays a decrypted copy, files/testwallpaper.mp4, muted.
        File preview = new File(activity.getFilesDir(), "testwallpaper.mp4");
        assertArrayEquals(video, Files.readAllBytes(preview.toPath()));
        assertEquals(preview.getPath(), activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(0f, activity.player.getVolume(), 0);
        assertEquals("SET WALLPAPER", activity.binding.download.getText().toString());

        activity.binding.download.performClick();
        // Without storage permission the first click only asks for it, with request code 2; after
        // the grant a second click writes wallpaper.mp4.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.binding.download.performClick();
        assertArrayEquals(video, Files.readAllBytes(new File(activity.getFilesDir(), "wallpaper.mp4").toPath()));
        assertStartsLiveWallpaperChooser(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainVideoPlaysAsItIsAndIsCopied() throws Exception {
        // Permission is granted up front, so a single click sets the wallpaper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // An absolute path, since the player's URI is compared with it as a string.
        File plain = new File("stubs/server/data/files/v3.mp4").getAbsoluteFile();
        DownloadedVideoPlayerActivity activity = play(plain.getPath(), false);
        assertEquals(plain.getPath(), activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.binding.download.performClick();
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(activity.getFilesDir(), "wallpaper.mp4").toPath()));
        assertStartsLiveWallpaperChooser(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDamagedVideoAsksForADownloadAgain() throws Exception {
        stored(".Videos").mkdirs();
        // Three bytes cannot be decrypted, so the preview shows a toast and finishes instead of
        // playing.
        Files.write(stored(".Videos/15").toPath(), new byte[]{4, 5, 6});
        DownloadedVideoPlayerActivity activity = play(stored(".Videos/15").getPath(), true);
        assertEquals("Unable to install wallpaper. Please Re-download", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
