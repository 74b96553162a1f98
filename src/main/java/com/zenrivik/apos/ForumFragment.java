/*
 * Shows the forum categories as a list and opens the chosen category's topics. On creation it
 * copies the saved login values from shared preferences into MyApplication. If the device is
 * online, it reuses the category list already held in MyApplication or fetches it. The fetch runs
 * through ForumAsyncTask, which hands the JSON back to taskResult; taskResult builds the list,
 * stores it in MyApplication and attaches the adapter. A blocking "Please wait" dialog stays up
 * from loaddata until taskResult dismisses it.
 */
package com.zenrivik.apos;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumFragment extends Fragment implements TaskDelegate {

    private static final String TAG_category_id = "category_id";
    private static final String TAG_name = "name";
    private static final String TAG_color = "color_code";
    private static final String TAG_image_url = "image_url";
    private static final String TAG_description = "description";

    private int index;
    private View v = null;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    private ListView mainListView;
    private ArrayAdapter<String> listAdapter;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    List<CatImageData> oslist = new ArrayList<CatImageData>();

    Intent nextActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been created with an arguments bundle holding "idx".
        index = getArguments().getInt("idx");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_forum, container, false);

        mainListView = (ListView) v.findViewById(R.id.homeListView);

        builder = new AlertDialog.Builder(getActivity());

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Must run before loaddata, because loaddata reads MyApplication.UserId to decide whether
        // to add the user_id query.
        loadDataFromLocal();

        if (isOnline()) {
            // A non-empty list in MyApplication from an earlier fetch is shown directly, without a
            // new request or wait dialog.
            if (MyApplication.catImageDatas.size() > 0) {
                oslist = MyApplication.catImageDatas;
                CustomForumSectionListAdapter adapter = new CustomForumSectionListAdapter(getActivity(), oslist);
                mainListView.setAdapter(adapter);
            } else {
                mainListView.setAdapter(listAdapter);
                loaddata();
            }
        } else {
            // Offline, no adapter is set and no fetch starts, so the list stays empty.
            Toast.makeText(v.getContext(), "You are offline", Toast.LENGTH_LONG).show();
        }

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position 0 is the header entry
                if (position > 0) {
                    nextActivity = new Intent(getActivity(), TopicsActivity.class);
                    // Row positions map straight onto oslist indexes because taskResult puts the
                    // header entry at index 0.
                    nextActivity.putExtra("CatId", oslist.get(position).cat_id.toString());
                    nextActivity.putExtra("cat_name", oslist.get(position).name);
                    startActivity(nextActivity);
                }
            }
        });
        return v;
    }

    private void loadDataFromLocal() {
        // The copy only happens when a non-empty email was saved; otherwise the MyApplication
        // values are left as they are.
        if (!pref.getString("email", "").isEmpty()) {
            try {
                // A missing UserId reads as 0, which keeps loaddata from adding the user_id
                // parameter.
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
                MyApplication.email = pref.getString("email", null);
                MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
                MyApplication.show_beta = pref.getInt("show_beta", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loaddata() {
        // The dialog is not cancelable, so the user waits until taskResult dismisses it on either
        // branch.
        builder.setMessage("Please wait...");
        builder.setCancelable(false);
        dlg = builder.create();
        dlg.show();
        String cat_url = "forum/categories";
        // For example, UserId 42 gives "forum/categories?user_id=42"; 0 or less sends the bare
        // path.
        if (MyApplication.UserId.intValue() > 0) {
            cat_url = cat_url + "?user_id=" + MyApplication.UserId;
        }
        // Passes this fragment as the TaskDelegate, so the response arrives in taskResult.
        new ForumAsyncTask(pref, this).execute(cat_url, null);
    }

    private Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // The flag is stored so taskResult can later decide whether to parse the response or
            // show the offline toast.
            MyApplication.isOnline = true;
            return true;
        }
        MyApplication.isOnline = false;
        return false;
    }

    @Override
    public void taskResult(String Name, String res, String flag) {
        // Uses the flag from the last isOnline call rather than checking the network again.
        if (MyApplication.isOnline) {
            if (Name.equals("Forum")) {
                try {
                    JSONArray jsonArray = new JSONArray(res);
                    // Header entry at index 0 with no category id; the click listener ignores
                    // position 0. The fourth argument, oslist.size() before the add, equals the
                    // index the item lands at, e.g. 0 for the header and 1 for the first category.
                    oslist.add(new CatImageData(null, null, null, oslist.size(), null, null, null, null, null));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        // Storing each json item in variable
                        String category_id = c.getString(TAG_category_id);
                        String name = c.getString(TAG_name);
                        String color = c.getString(TAG_color);
                        String image_url = c.getString(TAG_image_url);
                        // The "moderators" value goes into the moderators argument; the
                        // "description" key is read separately below.
                        String moderators = c.getString("moderators");
                        // Any missing key makes getString throw, which ends parsing at the catch;
                        // items added before that stay in oslist.
                        String unread_relpy_count = c.getString("unread_reply_count");
                        String category_description = c.getString(TAG_description);

                        oslist.add(new CatImageData(null, Integer.parseInt(category_id), name, oslist.size(), color, image_url, moderators, unread_relpy_count, category_description));
                    }
                    // Shares the same list object, so a later onCreateView reuses it without
                    // fetching again.
                    MyApplication.catImageDatas = oslist;
                    CustomForumSectionListAdapter adapter = new CustomForumSectionListAdapter(getActivity(), oslist);
                    mainListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // On a parse error the adapter is not replaced, but the dialog is still
                    // dismissed below.
                    e.printStackTrace();
                }
            }
            // Results with any name other than "Forum" only close the dialog.
            dlg.dismiss();
        } else {
            dlg.dismiss();
            Toast.makeText(getActivity(), "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
        }
    }
}
