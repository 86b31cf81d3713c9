package app.menu;

import java.util.Map;

/**
 * One category's wallpapers: LatestFragment's list, with the category id sent as cid.
 */
public class WallpaperListFragment extends LatestFragment {

    public final int categoryId;

    public WallpaperListFragment(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void addParams(Map<String, String> params) {
        params.put("cid", categoryId + "");
    }
}
