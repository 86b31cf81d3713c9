package app.menu;

import android.os.Bundle;

import java.util.Map;

/**
 * One category's wallpapers: LatestFragment's list, with the category id sent as cid.
 */
public class WallpaperListFragment extends LatestFragment {

    public WallpaperListFragment() {
    }

    public WallpaperListFragment(int categoryId) {
        Bundle arguments = new Bundle();
        arguments.putInt("cid", categoryId);
        setArguments(arguments);
    }

    @Override
    public void addParams(Map<String, String> params) {
        params.put("cid", getArguments().getInt("cid") + "");
    }
}
