/*
 * Home screen with two tabs, latest wallpapers and categories, over a ViewPager, plus a banner ad.
 * onCreate first stores the screen width and density. A "launch_url" extra opens a browser and
 * finishes instead. Otherwise it initializes Mobile Ads with test device IDs, inflates
 * activity_main, checks each required view, and builds the PagerBinding; the first missing view
 * throws a NullPointerException naming it. An intent with encrypted=false and a "video" path is
 * then forwarded to DownloadedVideoPlayerActivity. The options menu opens SettingsActivity.
 */
package com.renlerel.videolivewallpaper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.menu.AdConfig;
import app.menu.CategoryListFragment;
import app.menu.LatestFragment;
import app.player.core.AdHelper;
import app.player.core.BaseActivity;
import app.player.binding.PagerBinding;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    public App app;
    public PagerBinding binding;
    public SectionsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.instance;
        float width, density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        width = (float) displayMetrics.widthPixels;
        density = displayMetrics.density;
        // Width is stored in physical pixels, with density under its own key; the two separate
        // edits are each applied asynchronously.
        app.prefs.edit().putFloat("width", width).apply();
        app.prefs.edit().putFloat("density", density).apply();

        // If starting the browser throws, for example when no app handles the URI, the error is
        // logged and the normal home screen is built instead.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("launch_url")) {
            String url = getIntent().getExtras().getString("launch_url");
            try {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(launchBrowser);
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Builds on the existing request configuration, so only the test device IDs change.
        RequestConfiguration configuration =MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(AdConfig.testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Inflated with no parent. Each nested check below must pass to reach the return inside,
        // so the throws after it run only for a missing view, checked from the outermost first.
        View inflate = getLayoutInflater().inflate( R.layout.activity_main,null,false);
        int id = R.id.banner_container;
        RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(id);
        if (relativeLayout != null) {
            id = R.id.categories;
            TextView textView = (TextView) inflate.findViewById(id);
            if (textView != null) {
                id = R.id.latest;
                TextView textView2 = (TextView) inflate.findViewById(id);
                if (textView2 != null) {
                    ViewPager pager = (ViewPager) inflate.findViewById(R.id.pager);
                    if (pager != null) {
                        RoundedCornerLayout roundedcornerlayout = (RoundedCornerLayout) inflate.findViewById(R.id.rounded_layout);
                        if (roundedcornerlayout != null) {
                            // The layout root must be a LinearLayout for this cast to succeed.
                            binding = new PagerBinding((LinearLayout) inflate, relativeLayout, textView, textView2, pager,roundedcornerlayout);
                            setContentView(binding.tabLayout);
                            new AdHelper(MainActivity.this).loadBanner(binding.bannerContainer, AdConfig.bannerAdUnitId);
                            binding.roundedLayout.setBorderColor(Color.parseColor("#4c9991"));
                            pagerAdapter =new SectionsPagerAdapter(getSupportFragmentManager());
                            binding.pager.setAdapter(pagerAdapter);
                            // Keeps up to two pages on each side of the current one alive instead
                            // of recreating them when swiping.
                            binding.pager.setOffscreenPageLimit(2);
                            ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    Log.d("main","pager scrolled position="+position);

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    Log.d("main","pager selected position="+position);
                                    binding.latest.setBackground(null);
                                    binding.categories.setBackground(null);

                                    binding.latest.setTextColor(Color.BLACK);
                                    binding.categories.setTextColor(Color.BLACK);

                                    // highlight the tab of the selected page
                                    if(position == 0){
                                        binding.latest.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.blue_gradient));
                                        binding.latest.setTextColor(Color.WHITE);
                                    } else {
                                        binding.categories.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.blue_gradient));
                                        binding.categories.setTextColor(Color.WHITE);
                                    }


                                }
                            };
                            binding.pager.addOnPageChangeListener(pageListener);

                            // Tab clicks only move the pager; the styling follows from
                            // onPageSelected.
                            binding.latest.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    binding.pager.setCurrentItem(0);
                                }
                            });
                            binding.categories.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    binding.pager.setCurrentItem(1);
                                }
                            });
                            // Defaults to true, so forwarding needs an explicit false together
                            // with a path. The player screen opens on top, and this activity stays
                            // beneath it for back navigation.
                            boolean encrypted = getIntent().getBooleanExtra("encrypted",true);
                            String video = getIntent().getStringExtra("video");

                            if(!encrypted && video!=null){
                                Intent live = new Intent(MainActivity.this, DownloadedVideoPlayerActivity.class);
                                live.putExtra("encrypted",false);
                                live.putExtra("video",video);
                                startActivity(live);
                            }

                            // Successful setup ends here, skipping the NullPointerException throws
                            // for missing views.
                            return;
                        }
                        throw new NullPointerException("Missing required view with ID: ".concat("roundedLayout"));
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat("pager"));
                }
                throw new NullPointerException("Missing required view with ID: ".concat("latest"));
            }
            throw new NullPointerException("Missing required view with ID: ".concat("categories"));
        }
        throw new NullPointerException("Missing required view with ID: ".concat("bannerContainer"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menu item opens settings; other items go to the default handling.
        if(item.getItemId()==R.id.menu){
            startActivity(new Intent(this,SettingsActivity.class));
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs arguments containing "section_number", which getItem supplies. The number is formatted
     * into the section_format string resource.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(com.renlerel.videolivewallpaper.R.layout.fragment_video_home, container, false);
            Object[] objArr = new Object[1];
            objArr[0] = getArguments().getInt("section_number");
            ((TextView) rootView.findViewById(R.id.section_label)).setText(getResources().getString(R.string.section_format, objArr));
            return rootView;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page has no fragment in the manager yet, so
     * each position gets a new fragment at most once while its fragment is kept.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // page 0 the latest wallpapers, page 1 the categories, the others placeholders
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LatestFragment();
            }
            if (position == 1) {
                return new CategoryListFragment();
            }
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // One-based label: position 2 shows section 3.
            args.putInt("section_number", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Five pages: positions 2 to 4 are placeholders, reachable only by swiping, since the
            // tabs only select pages 0 and 1.
            return 5;
        }


    }
}
