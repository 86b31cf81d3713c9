/*
 * Shows MenuFragment under a "Menu" action bar with an up arrow, using the frameLayout of the
 * activity_category layout as the fragment's container.
 */
package com.renlerel.videolivewallpaper;

import android.os.Bundle;

import app.menu.MenuFragment;
import app.player.core.BaseActivity;

/**
 * The menu screen: hosts MenuFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, so it leaves the screen the way the back key does,
        // before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Menu");
        // A re-created activity gets its menu back from the fragment manager.
        if (savedInstanceState != null) return;
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new MenuFragment()).commit();
    }
}
