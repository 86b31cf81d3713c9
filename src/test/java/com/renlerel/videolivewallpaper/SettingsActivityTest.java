/*
 * These tests check the menu in SettingsActivity: picking a gallery video and its 20 MB limit, the
 * storage-permission flow, and the rate, more-apps, share, downloaded and suggestion entries.
 * MediaStoreProvider, registered under the "media" authority, answers queries for video 42 with
 * the path of the last temp file, so the test can check how a picked Uri is turned into a file
 * path. pick creates that file, clicks the gallery button, hands the chosen Uri back as the
 * chooser's result, and returns whatever activity that result starts.
 */
package com.renlerel.videolivewallpaper;

import static com.renlerel.videolivewallpaper.VideoPlayerActivityTest.STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.Function;

import app.menu.MenuFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The device's media store: video row 42, by id or by its own Uri, is the file of the last picked video. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by pick before each pick; static so the provider instance Robolectric creates can
         * read it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Uses the caller's projection and adds a one-value row, so it answers a single-column
            // lookup; any other query gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches either a "_id=?" selection with argument 42 or a Uri ending in /42, and only
            // when the Uri mentions video.
            if (uri.toString().contains("video") && ("_id=?".equals(selection) && "42".equals(args[0]) || uri.toString().endsWith("/42"))) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    SettingsActivity activity;
    MenuFragment menu;

    void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The MenuFragment is taken as the first fragment the activity's manager lists.
        menu = (MenuFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    Intent pick(long size) throws Exception {
        // By default the picked Uri is a documents-provider Uri whose document id is "video:42".
        return pick(size, video -> DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:42"));
    }

    Intent pick(long size, Function<File, Uri> uriOf) throws Exception {
        File video = File.createTempFile("picked", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // setLength alone sets the size the app checks; the contents never matter.
            file.setLength(size);
        }
        MediaStoreProvider.path = video.getPath();
        menu.galleryButton.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits, where the request code the menu passed sits, and 10 is
        // that code.
        assertEquals(10, chooser.requestCode & 0xffff);
        assertEquals("video/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = uriOf.apply(video);
        // Clearing first means the activity read back afterwards can only be one the result
        // started, or null if none was.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryOpensAPickedVideoUnder20MB() throws Exception {
        // The provider must be registered before the activity opens so the app's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        open();
        Intent player = pick(20 * 1024 * 1024 - 1);
        assertEquals(DownloadedVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertFalse(player.getBooleanExtra("encrypted", true));
        assertEquals(MediaStoreProvider.path, player.getStringExtra("video"));

        // Exactly 20 * 1024 * 1024 = 20971520 bytes is rejected: nothing starts and a toast
        // explains; one byte less is accepted above.
        assertNull(pick(20 * 1024 * 1024));
        assertEquals("Please select video less than 20mb for better performance", ShadowToast.getTextOfLatestToast());

        // pickers other than the documents UI hand back the media store's own Uri or a file Uri
        player = pick(1024, video -> Uri.parse("content://media/external/video/media/42"));
        assertEquals(MediaStoreProvider.path, player.getStringExtra("video"));
        player = pick(1024, Uri::fromFile);
        assertEquals(MediaStoreProvider.path, player.getStringExtra("video"));
    }

    @Test
    public void galleryAsksForPermissionAndExplainsADenial() throws Exception {
        open();
        // Without the storage permission, the click asks for it with request code 2 instead of
        // opening the chooser.
        menu.galleryButton.performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // A denial shows a dialog whose positive button reads "Provide Permission".
        menu.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Provide Permission", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Once granted, the result replays the gallery click, and the chooser starts with code 10.
        menu.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    String clickAndGetData(int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns the action plus the intent's data, or its EXTRA_TEXT when it has no data, as in
        // a share.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuItemsOpenTheirPlaces() throws Exception {
        open();
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.renlerel.videolivewallpaper", clickAndGetData(R.id.rate));
        assertTrue(clickAndGetData(R.id.moreapps).startsWith(Intent.ACTION_VIEW + " http://play.google.com/store/apps/developer?id="));
        assertTrue(clickAndGetData(R.id.shareapp).startsWith(Intent.ACTION_SEND + " Check this awesome app"));

        activity.findViewById(R.id.downloaded_wallpaper).performClick();
        assertEquals(DownloadedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.suggestion).performClick();
        // The positive button closes the dialog and starts a chooser wrapping an ACTION_SENDTO
        // mail intent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> !dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:suggestions@mail.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());

        // a rotation re-creates the screen with its one menu
        SettingsActivity rotated = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        // Re-creation must keep exactly one MenuFragment, not add a second.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MenuFragment).count());
    }
}
