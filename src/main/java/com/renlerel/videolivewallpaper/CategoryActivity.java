/*
 * Screen for one wallpaper category: it takes the title and category id from the launching intent,
 * shows a back arrow, and puts a WallpaperListFragment for that id into the frame layout.
 */
package com.renlerel.videolivewallpaper;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.core.BaseActivity;

import app.menu.WallpaperListFragment;

public class CategoryActivity extends BaseActivity {

    public FrameLayout contentFrame;
    @Override
    public boolean onSupportNavigateUp(){
        // The up arrow follows the same path as the system back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        contentFrame = (FrameLayout) findViewById(R.id.frameLayout);
        // A re-created activity gets its list back from the fragment manager.
        if (savedInstanceState != null) return;

        // A missing "id" extra falls back to category 1.
        WallpaperListFragment wallpaperListFragment = new WallpaperListFragment(getIntent().getIntExtra("id",1));
        FragmentManager fr = getSupportFragmentManager();
        FragmentTransaction ft = fr.beginTransaction();
        ft.add(R.id.frameLayout, wallpaperListFragment);

        ft.commit();
    }
}
