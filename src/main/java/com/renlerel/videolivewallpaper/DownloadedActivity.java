/*
 * Grid of downloaded wallpapers. After binding the views and loading a banner ad, onCreate scans
 * the thumbnail folder on the main thread. It keeps each thumbnail whose encrypted video exists in
 * the videos folder and deletes the others. The names match how DownloadProgressActivity stores
 * files: <id>.jpg for the thumbnail and <id> with no extension for the encrypted video. The kept
 * pairs go to DownloadedAdapter in a two-column grid.
 */
package com.renlerel.videolivewallpaper;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.AdConfig;
import app.player.core.AdHelper;
import app.player.core.BaseActivity;
import app.menu.DownloadedAdapter;
import app.player.binding.RecyclerBinding;
import app.model.DownloadedWallpaper;

import java.io.File;
import java.util.ArrayList;

public class DownloadedActivity extends BaseActivity {
    public App app;
    /**
     * The same list instance is given to the adapter before it is filled, and filled entries reach
     * the screen through notifyDataSetChanged.
     */
    public ArrayList<DownloadedWallpaper> items = new ArrayList<>();
    public DownloadedAdapter adapter;
    public RecyclerBinding binding;
    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation takes the same path as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        int id = R.layout.activity_downloaded;
        View inflate = layoutInflater.inflate(id, null, false);
        // Each view lookup records its name when it fails, so the throw at the end names the first
        // missing view.
        String missingId;
        id = R.id.activity_category;
        LinearLayout Layout = inflate.findViewById(id);
        if (Layout != null) {
            id = R.id.banner_container;
            RelativeLayout bannerContainer = inflate.findViewById(id);
            if (bannerContainer != null) {
                id = R.id.recyclerview;
                RecyclerView recyclerView = inflate.findViewById(id);
                if (recyclerView != null) {
                    LinearLayout linearLayout = (LinearLayout) inflate;
                    binding = new RecyclerBinding(linearLayout, Layout, bannerContainer, recyclerView);
                    setContentView(binding.topLayout);
                    app = App.instance;
                    AdHelper helper = new AdHelper(this);
                    // Loads into the banner container using the interstitial unit id from
                    // AdConfig.
                    helper.loadAd(binding.bannerContainer, AdConfig.interstitialAdUnitId);

                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                    binding.recyclerView.setLayoutManager(layoutManager);
                    // Created with the empty list so the grid is attached before the file scan.
                    adapter = new DownloadedAdapter(this, items, binding.recyclerView);
                    binding.recyclerView.setAdapter(adapter);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle("Downloaded Wallpapers");
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/VideoLiveWallpaper/data/.Image");
                        File[] listOfFiles = folder.listFiles();
                        // listFiles returns null when the folder is missing or cannot be read,
                        // which shows the toast. An existing empty folder gives an empty array, an
                        // empty grid and no toast.
                        if(listOfFiles!=null) {
                            Log.d("Files", "Size: " + listOfFiles.length);
                            for (int i = 0; i < listOfFiles.length; i++) {
                                Log.d("Files", "FileName:" + listOfFiles[i].getName());
                                // Example: "42.jpg" becomes "42", which is looked up as
                                // .Videos/42, the encrypted copy. replace removes every ".jpg" in
                                // the name, not only the suffix.
                                String fileName = listOfFiles[i].getName().replace(".jpg", "");
                                String wallpaperPath = Environment.getExternalStorageDirectory() + "/Android/data/VideoLiveWallpaper/data/.Videos" + "/" + fileName;
                                final File videofile = new File(wallpaperPath);
                                if (videofile.exists()) {
                                    DownloadedWallpaper obj = new DownloadedWallpaper();
                                    obj.thumbPath = listOfFiles[i].getAbsolutePath();

                                    obj.videoPath = videofile.getAbsolutePath();
                                    items.add(obj);
                                } else {
                                    // A thumbnail with no encrypted video is deleted. This
                                    // happens, for example, after encryption failed during a
                                    // download, because the thumbnail is saved before the
                                    // encryption step.
                                    listOfFiles[i].delete();
                                }
                            }
                            // Reassigns the same list and refreshes the grid once, after all files
                            // have been checked.
                            adapter.items = items;
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getApplicationContext(),"No Downloaded Wallpaper Found", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                missingId = "recyclerview";
            } else {
                missingId = "bannerContainer";
            }
        } else {
            missingId = "activityCategory";
        }
        // Reached only when a required view is missing from activity_downloaded, e.g. "Missing
        // required view with ID: recyclerview".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
