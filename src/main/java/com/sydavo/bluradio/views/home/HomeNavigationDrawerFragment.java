package com.sydavo.bluradio.views.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydavo.bluradio.R;

import java.util.ArrayList;

/**
 * The drawer menu. A tap highlights the row, tells the activity which position was chosen and
 * closes the drawer.
 */
public class HomeNavigationDrawerFragment extends Fragment {

    // Static so HomeFragment can move the highlight back to Inicio.
    public static HomeNavigationDrawerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ArrayList<NavigationItem> items = new ArrayList<>();
        for (String label : getResources().getStringArray(R.array.drawer_items))
            items.add(new NavigationItem(label));
        adapter = new HomeNavigationDrawerAdapter(getActivity(), items);
        ListView drawerList = (ListView) view.findViewById(R.id.drawerList);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                adapter.setSelectedIndex(position);
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(0, position);
                ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
            }
        });
        return view;
    }
}
