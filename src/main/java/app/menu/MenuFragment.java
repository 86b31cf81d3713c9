/*
 * Fragment that shows the app's menu buttons: pick a local video, rate the app, see more apps,
 * send a suggestion, open downloaded wallpapers, and share the app. The gallery flow runs in this
 * order. A click checks the storage permission and then opens a video chooser with request code
 * 10; otherwise it asks for the permission with request code 2. When the permission is granted,
 * onRequestPermissionsResult clicks the gallery button again. onActivityResult turns the chosen
 * Uri into a file path through getRealPathFromURI and getDataColumn. It then rejects files of 20
 * MB or more and opens the rest in DownloadedVideoPlayerActivity.
 */
package app.menu;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.DownloadedActivity;
import com.renlerel.videolivewallpaper.DownloadedVideoPlayerActivity;
import com.renlerel.videolivewallpaper.R;

import java.io.File;

public class MenuFragment extends Fragment {


    /**
     * Shared App singleton, copied from App.instance in onCreate.
     */
    public App app;
    /**
     * Filesystem path resolved from the last picked video; null when the Uri could not be
     * resolved.
     */
    public String filePath;
    /**
     * Raw path part of the picked Uri, kept for the log line in onActivityResult.
     */
    public String selectedPath;
    /**
     * Kept in a field so that onRequestPermissionsResult can re-trigger the pick through
     * performClick.
     */
    public TextView galleryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // prefs is read from app, which onCreate() sets, so onCreate() must run before this view is built.
        View rootView = inflater.inflate(
                R.layout.fragment_menu, container, false);
        SharedPreferences prefs = app.prefs;
        galleryButton = rootView.findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, this click only starts the request; the chooser opens
                // later, from the granted branch of onRequestPermissionsResult.
                if(checkPermission()){
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 10 must match the check in onActivityResult, or the picked
                    // video is ignored.
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 10);
                }else
                    requestStoragePermission(MenuFragment.this);
            }
        });

        rootView.findViewById(R.id.rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renlerel.videolivewallpaper")));
            }
        });




        rootView.findViewById(R.id.moreapps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Any failure to start the viewer, such as having no app that handles the link, is
                // only logged.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        rootView.findViewById(R.id.suggestion).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Suggestions!");
                builder.setMessage("Do you have Suggestions for us?");
                builder.setPositiveButton("Mail us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle
                        // email; the body is left empty.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "suggestions@mail.example", null));
                        email.putExtra(Intent.EXTRA_SUBJECT, "Video Live Wallpapers Suggestion");
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(email, "Send email..."));
                    }
                });
                // The button only closes the dialog, which the dialog does by itself when a button
                // is pressed.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
            }
        });

        rootView.findViewById(R.id.downloaded_wallpaper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DownloadedActivity.class);
                startActivity(i);
            }
        });

        rootView.findViewById(R.id.shareapp).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Plain-text ACTION_SEND opens the system share targets, with the store link in
                // the message.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this awesome app for Live Wallpapers\nhttps://play.google.com/store/apps/details?id=com.renlerel.videolivewallpaper");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set here, because onCreateView reads app.prefs right away.
        app = App.instance;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one that requestStoragePermission uses; results for any other code are
        // ignored.
        switch (requestCode) {
            case 2: {
                // An empty result array, as happens when the request is interrupted, is handled as
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Clicking again runs checkPermission, which now passes, so the video chooser
                    // opens.
                    galleryButton.performClick();
                    Toast.makeText(getActivity(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
                } else {
                    // On denial, the dialog lets the user ask again, which loops back here, or
                    // cancel with a toast.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Permission");
                    builder.setMessage("Provide Permission to open gallery");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestStoragePermission(MenuFragment.this);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "Wallpaper will not be downloaded", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();
                }
            }

        }
    }

    private boolean checkPermission() {
        // Below Android M the permission is granted at install time
        int result = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any result other than RESULT_OK, changes nothing.
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == 10){
                String selectedImageUri;
                Uri  selectedPath = data.getData();
                this.selectedPath=selectedPath.getPath();
                // May return null for Uris with an unknown scheme or provider, and nothing happens
                // then.
                selectedImageUri=getRealPathFromURI(selectedPath, getActivity());
                filePath=selectedImageUri;
                Log.d("upload", "path="+filePath+" path2="+this.selectedPath+" url="+selectedPath);

                if(filePath!=null){
                    // Integer division rounds down at each step. A file of 20,971,519 bytes gives
                    // 20479 KB and then 19 MB, so it is accepted; 20,971,520 bytes gives exactly
                    // 20 and is rejected. A file that cannot be read reports length 0 and passes.
                    long length = new File(filePath).length() / 1024 / 1024;
                    if(length >= 20){
                        Toast.makeText(getActivity(), "Please select video less than 20mb for better performance", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DownloadedVideoPlayerActivity.class);
                    // The player receives a plain file path, with "encrypted" set to false.
                    intent.putExtra("encrypted", false);
                    intent.putExtra("video", filePath);
                    startActivity(intent);
                }
            }
        }
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        // On API 19 and up, media-provider document Uris are looked up by their row id. Other
        // content Uris are asked for their own DATA column, and file Uris give their path.
        if (Build.VERSION.SDK_INT >= 19) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "video:42" splits into the type "video" and the row id
                // "42".
                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUri = null;
                // Types other than image, video and audio leave contentUri null.
                if ("image".equals(type)) {
                    contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[] {
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the filesystem path.
            return uri.getPath();
        }

        return null;
    }

    /**
     * Queries only the DATA column and returns the first row's value. It returns null when the
     * query gives no cursor or no rows. The finally block closes the cursor even when the query or
     * the read throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        String filePath = null;

        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        final String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(
                    uri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result lacks the DATA column.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                filePath = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return filePath;
    }



    /**
     * Both branches send the same request with code 2, whose result arrives in
     * onRequestPermissionsResult. The rationale case only adds a toast first.
     */
    public static void requestStoragePermission(MenuFragment fragment) {
        // Whether a rationale should be shown before asking again
        boolean result = false;
        // The rationale check is made only when the fragment's host is non-null.
        if(fragment.getHost()!=null){
            result = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), WRITE_EXTERNAL_STORAGE);
        }
        if (result) {
            Toast.makeText(fragment.getActivity(), "Please Provide Permission for opening gallery.", Toast.LENGTH_LONG).show();

            fragment.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            fragment.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        }
    }
}
