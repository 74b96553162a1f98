/*
 * Shows the user's agenda in a list and opens ViewAbstractActivity with the tapped item's abs_id.
 * Each load copies the stored login details from the "MyPref" preferences into static
 * MyApplication fields and shows a login prompt when no user id is set. It then starts an
 * AsyncTaskResultLoader that fills the list in its "AGENDA" mode.
 */
package com.zenrivik.apos;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class AgendaFragment extends Fragment {

    private View v = null;

    ListView listView;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Database_v1 db;
    ArrayList<Abstract_v1> abstractList = null;
    private boolean shouldExecuteOnResume;

    Intent nextActivity = null;
    AlertDialog  dlg;
    AlertDialog.Builder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_agenda, null);
        listView = (ListView) v.findViewById(R.id.listView);

        // Records this screen as the last one shown; the same value is sent as the "lastShown"
        // extra when an item is tapped.
        MyApplication.G_lastShown= "Agenda";

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        builder = new AlertDialog.Builder(getActivity());

        // This instance is the one handed to the loader; DatabaseManager receives a separate
        // Database_v1 below.
        db = new Database_v1(v.getContext());

        // Reinitialised with a new Database_v1, the class this screen queries, each time the view
        // is created.
        DatabaseManager.initializeInstance(new Database_v1(v.getContext()));

        getData();

        // One Intent is reused for every tap, and putExtra overwrites the same two keys each time.
        nextActivity = new Intent(v.getContext(), ViewAbstractActivity.class);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come from the adapter the loader installs, so each is cast to Abstract_v1;
                // only its abs_id is passed on.
                Abstract_v1 obj = (Abstract_v1) listView.getItemAtPosition(position);

                try {

                    nextActivity.putExtra("abs_id",obj.abs_id);
                    nextActivity.putExtra("lastShown",MyApplication.G_lastShown);

                    startActivity(nextActivity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    private void loadDataFromLocal() {
        // Login details are copied only when an email is stored; otherwise the MyApplication
        // fields keep whatever they held.
        if (!pref.getString("email", "").isEmpty()) {

            try {
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
                MyApplication.email = pref.getString("email", null);

                MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
                // When never stored, UserId defaults to 0 and isFirstSync to 1.
                MyApplication.isFirstSync = pref.getInt("isFirstSync", 1);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume after creation is skipped, since onCreateView has just loaded the data;
        // every later resume reloads it.
        if (shouldExecuteOnResume) {

            Log.e("Replay","calling Resume");
            getData();
        } else{
            shouldExecuteOnResume = true;
        }
    }

    public void getData()
    {

        loadDataFromLocal();
        // The dialog does not stop the load: the loader below runs whether or not a user id is
        // set.
        if(MyApplication.UserId<=0) {

            new AlertDialog.Builder(getActivity()).setTitle("").setMessage("Login by tapping on Settings icon at the botttom of the screen to know your agenda / commitments.")
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                    }
                    }).show();
        }

        new AsyncTaskResultLoader(getActivity(), listView,"AGENDA",abstractList, db, MyApplication.Abstracts_type.ListAgenda,"ANY", true).execute();
    }


}
