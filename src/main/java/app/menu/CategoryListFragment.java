/*
 * Shows the server's categories as a plain text list and opens CategoryActivity for the tapped
 * one. onCreateView builds the ListView over the names list and starts loadCategories. The Volley
 * response refills the parallel ids and names lists and tells the adapter. A tap reads both lists
 * at the same position, so they must stay the same length and order.
 */
package app.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.CategoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories page: the server's categories; a tap opens CategoryActivity with that category.
 */
public class CategoryListFragment extends Fragment {

    /**
     * Set from App.instance in onCreateView, which must run before loadCategories, since the URL,
     * the key and the request queue all come from it.
     */
    public App app;
    public ArrayList<Integer> ids = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = App.instance;
        ListView list = new ListView(getActivity());
        // The adapter holds the names list itself, so the response refills that list in place
        // rather than replacing it.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                // The position indexes ids as well as names; the activity gets the id and the
                // title as its "id" and "title" extras.
                intent.putExtra("id", ids.get(position));
                intent.putExtra("title", names.get(position));
                startActivity(intent);
            }
        });
        // Runs on every onCreateView, so a recreated view fetches the categories again.
        loadCategories();
        return list;
    }

    public void loadCategories() {
        // A POST to apis/categories.php under the app's base URL; getParams below supplies its
        // form fields.
        StringRequest request = new StringRequest(Request.Method.POST, app.getUrl() + "apis/categories.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray categories = new JSONObject(response).getJSONArray("categories");
                            // Both lists are cleared before refilling, so a repeated load replaces
                            // the categories instead of appending duplicates.
                            ids.clear();
                            names.clear();
                            for (int i = 0; i < categories.length(); i++) {
                                ids.add(categories.getJSONObject(i).getInt("id"));
                                names.add(categories.getJSONObject(i).getString("name"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the stack trace is printed, and the
                        // list keeps whatever it showed.
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getTrimmedHash());
                params.put("package", app.getPackageName());
                return params;
            }
        };
        app.addToRequestQueue(request);
    }
}
