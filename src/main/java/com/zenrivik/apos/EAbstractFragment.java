/*
 * Shows the E-Abstract menu as a white ListView of three MenuList entries and opens a screen for
 * the tapped entry. onCreateView builds the entries and binds them through CustomListMenuAdapter.
 * It then installs a click listener that compares the tapped entry's id string with a chain of
 * known ids, each mapped to an activity and its extras. It also creates a Database_v1 and
 * initialises DatabaseManager with another Database_v1 on the view's context.
 */
package com.zenrivik.apos;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class EAbstractFragment extends Fragment
{

    private View v = null;
    MainActivity mainActivity;
    Database_v1 db;
    CustomListMenuAdapter adapter;
    ArrayList<MenuList> menulst = new ArrayList<MenuList>();
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // mainActivity stays null when the fragment is hosted by any other activity.
        if (getActivity() instanceof MainActivity)
        {
            mainActivity = (MainActivity) getActivity();
        }

        v = inflater.inflate(R.layout.fragment_eabstract, container, false);
        // Color.WHITE is the ARGB int 0xFFFFFFFF, opaque white.
        v.setBackgroundColor(Color.WHITE);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setBackgroundColor(Color.WHITE);

        View vi = inflater.inflate(R.layout.fragment_eabstract, container, false);

        db = new Database_v1(v.getContext());
        // A separate Database_v1 is built for DatabaseManager, so it and db are distinct objects.
        DatabaseManager.initializeInstance(new Database_v1(v.getContext()));

        // menulst is a field that survives repeated onCreateView calls, so clearing it first keeps
        // the list at three entries when the view is recreated.
        menulst.clear();
        // The second argument is the id the click listener matches on; "PS", "SE" and
        // "ProgramOverview" each have a branch below.
        menulst.add(new MenuList("Program Search", "PS", "call", "", null, null));
        menulst.add(new MenuList("Search E-Abstract", "SE", "call", "", null, null));
        menulst.add(new MenuList("Program Overview", "ProgramOverview", "call", "", null, null));

        adapter = new CustomListMenuAdapter(getActivity(), menulst);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                long id)
            {

                try
                {

                    // The position indexes menulst directly, which is the same list the adapter
                    // displays, so row order and list order agree.
                    if (menulst.get(position).id.equals("SE"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SearchActivity.class);
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("SP"))
                    {
                        // This branch opens the image viewer with Menu "ProgramSheet", the same
                        // extra key the topic image adapters use with other values.
                        Intent intent = new Intent(getActivity(),
                            ImageViewActivity.class);
                        intent.putExtra("Menu", "ProgramSheet");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("WN"))
                    {
                        // The ProgramSheet and SectionActivity branches pass the matched id itself
                        // as the "Type" extra, so one activity class serves several ids.
                        Intent intent = new Intent(getActivity(),
                            ProgramSheet.class);
                        intent.putExtra("Type", "WN");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("IC"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SectionActivity.class);
                        intent.putExtra("Type", "IC");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("FP"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SectionActivity.class);
                        intent.putExtra("Type", "FP");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("PP"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SectionActivity.class);
                        intent.putExtra("Type", "PP");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("EP"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SectionActivity.class);
                        intent.putExtra("Type", "EP");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("SYMPOSIUM"))
                    {
                        Intent intent = new Intent(getActivity(),
                            SectionActivity.class);
                        intent.putExtra("Type", "SYMPOSIUM");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("VT"))
                    {
                        Intent intent = new Intent(getActivity(),
                            ProgramSheet.class);
                        intent.putExtra("Type", "VT");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("GP"))
                    {
                        Intent intent = new Intent(getActivity(),
                            ProgramSheet.class);
                        intent.putExtra("Type", "GP");
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("PS"))
                    {
                        // Program Search opens PS_Screens_Activity with no extras.
                        Intent intent = new Intent(getActivity(),
                            PS_Screens_Activity.class);
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("ProgramOverview"))
                    {
                        // The web screen receives the document address under "url" and its heading
                        // under "titletext", both in one Bundle.
                        Intent intent = new Intent(getActivity(), StaticWebActivity.class);                        
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "https://www.event-host.example/files/program-schedule.pdf");
                        bundle.putString("titletext", "Program Overview");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else if (menulst.get(position).id.equals("ProgramBook"))
                    {
                        Intent intent = null;
                                   
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "http://www.event-host.example/files/scientific_program.pdf");
                        bundle.putString("titletext", "Program Book");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
                catch (Exception e)
                {
                    // Any exception thrown while building or starting an intent is printed and
                    // swallowed, so the menu stays on screen.
                    e.printStackTrace();
                }
            }

        });

        // The first inflated view is the one returned, and it holds the list and adapter set up
        // above.
        return v;
    }
}
