/*
 * Shows the newest wallpapers in a two-column grid, loaded page by page from the server with
 * Volley POST requests. The items list is shared with WallpaperAdapter and mixes three kinds of
 * entries: the banners list added as a single entry, Wallpaper objects, and a trailing null while
 * more pages may exist. The adapter's scroll callback requests the next page starting at offset,
 * which counts the wallpapers received so far, until a page arrives whose size is not pageSize.
 * Pull-to-refresh resets offset and sets refreshing, and the next successful response then clears
 * the old items before adding the new ones. Subclasses can add request parameters by overriding
 * addParams.
 */
package app.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Banner;
import app.model.Wallpaper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment {

    public RecyclerView recyclerView;
    public App app;
    public int columns=2;
    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Banner> banners = new ArrayList<>();
    public WallpaperAdapter adapter;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set by pull-to-refresh and consumed by the next successful response, which clears items and
     * endReached.
     */
    public boolean refreshing = false;
    /**
     * Set when a page is not exactly pageSize long; it stops further load-more requests until a
     * refresh clears it.
     */
    public boolean endReached = false;
    /**
     * Set by addMarker to whether the last response came from Volley's cache or from the network.
     */
    public boolean fromCache;
    /**
     * Start index of the next page, increased by the length of each wallpapers array received.
     */
    public int offset=0;
    public int pageSize= 26;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        app = App.instance;
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old items stay visible until the refreshed response arrives, because they
                // are cleared only on success.
                refreshing = true;
                offset =0;
                loadWallpapers(0,pageSize);
            }
        });

        // Created but never attached to the list
        new LinearSmoothScroller(getActivity()) {
            @Override
            public int getVerticalSnapPreference() {
                return -1;
            }
        };

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        // The adapter gets this same items list, so entries added here appear after
        // notifyDataSetChanged.
        adapter = new WallpaperAdapter(getActivity(), items, recyclerView);

        recyclerView.setAdapter(adapter);

        adapter.loadMoreListener = new Callback() {
            @Override
            public void onDone() {
                // Once the last page has been received, reaching the bottom of the list sends no
                // more requests.
                if(endReached)
                    return;

                Log.d("latest","start="+offset);
                loadWallpapers(offset, pageSize);

            }
        };

        loadWallpapers(0, pageSize);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.instance;
    }

    public void loadWallpapers(final int start,final  int limit) {
        String url;

        Log.d("Latest","start="+start+" limit="+limit);

        // The refresh spinner is shown only for a first page, not for load-more requests.
        if(start==0)
            swipeRefresh.setRefreshing(true);




        Log.d("app","package="+app.getPackageName());

        url = app.getUrl()+"apis/latest.php";

        Log.d("main","url="+url);
        // Marks any cached response for this URL as fully expired, so Volley has to fetch it from
        // the network again.
        app.getRequestQueue().getCache().invalidate(url, true);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        // The spinner stops as soon as any response arrives, before it is parsed.
                        swipeRefresh.setRefreshing(false);
                        try {

                            JSONObject result = new JSONObject(response);
                            // A response without a "success" status leaves the items and the
                            // adapter unchanged.
                            if (result.getString("status").equals("success")) {

                                // Clearing happens here rather than at refresh time, so a failed
                                // refresh keeps the current list.
                                if(refreshing){
                                    items.clear();
                                    refreshing = false;
                                    endReached = false;
                                }


                                // Banners are parsed only when "wallpapers" is also present and
                                // not "null"; getString throws if the key is missing, and the
                                // outer catch handles that.
                                if (result.has("banners") && result.getString("wallpapers")!=null && !result.getString("wallpapers").equals("null")) {

                                       JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(result.getString("banners"));
                                        // The old banners are cleared only after the array has
                                        // parsed, so malformed JSON keeps the previous ones.
                                        banners.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {


                                            JSONObject jsonObject = jsonArray.
                                                    getJSONObject(i);
                                            Banner banner = new Banner();
                                            banner.image = jsonObject.getString("image");
                                            banner.link = jsonObject.getString("link");
                                            banner.title = jsonObject.getString("title");
                                            banners.add(banner);

                                        }

                                        // The banners list is added as a single grid entry; each
                                        // page whose response has banners appends one more
                                        // reference to the same list.
                                        items.add(banners);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }






                                if (result.getString("wallpapers")!=null && !result.getString("wallpapers").equals("null")) {


                                    // The previous page's trailing null is removed first, so the
                                    // new entries follow the last wallpaper and the sentinel stays
                                    // last.
                                    if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                        items.remove(items.size() - 1);
                                    }

                                    JSONArray jsonArray = new JSONArray(result.getString("wallpapers"));

                                    // With limit 26, a full page of 26 leaves endReached false and
                                    // moves offset from 0 to 26; a following page of 10 sets
                                    // endReached and moves offset to 36.
                                    if(jsonArray.length()!=limit){
                                        endReached = true;
                                    }
                                    offset += jsonArray.length();

                                    for (int i = 0; i < jsonArray.length(); i++) {


                                        JSONObject jsonObject = jsonArray.
                                                getJSONObject(i);


                                        Wallpaper entry = new Wallpaper();


                                        entry.thumbUrl = jsonObject.getString("thumb_url");
                                        entry.isPremium = jsonObject.getInt("is_premium");
                                        entry.id = jsonObject.getInt("id");
                                        // The value is discarded, but the call throws
                                        // JSONException if "cid" is missing or not an int, which
                                        // stops parsing the rest of the page.
                                        jsonObject.getInt("cid");
                                        entry.categoryName = jsonObject.getString("cname");
                                        entry.videoUrl = jsonObject.getString("video_url");

                                        items.add(entry);
                                    }
                                    // A trailing null marks that more pages can be loaded
                                    if(!endReached) {
                                        items.add(null);

                                    }

                                    // Clearing isLoading lets the adapter's scroll listener
                                    // request the next page again.
                                    adapter.isLoading = false;
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // With no wallpapers returned, the trailing null is removed so
                                    // the last row no longer waits for more.
                                    if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                        items.remove(items.size() - 1);
                                    }

                                    adapter.notifyDataSetChanged();
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        swipeRefresh.setRefreshing(false);

                    }
                }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {
                    fromCache = false;
                }
                if (tag.equals("cache-hit")) {
                    fromCache = true;
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("key",app.getTrimmedHash());
                params.put("package",app.getPackageName());
                params.put("start", start+"");
                params.put("limit",limit+"");
                params.put("version","2");
                // Subclass parameters are added before logging, so they appear in the logged copy
                // as well.
                addParams(params);
                JSONObject loggedParams = new JSONObject(params);
                // The key is removed from the logged copy only, so its value stays out of the log
                // while the request still sends it.
                loggedParams.remove("key");
                Log.d("latest","params="+loggedParams);
                return params;
            }
        };
        app.addToRequestQueue(jsObjRequest);
        // The initial timeout is 18000 ms, with Volley's default retry count and backoff
        // multiplier.
        int backoff = 18000;
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(backoff, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    /** Adds the parameters of a filtered list; WallpaperListFragment sends its category id. */
    public void addParams(Map<String, String> params) {
    }




}
