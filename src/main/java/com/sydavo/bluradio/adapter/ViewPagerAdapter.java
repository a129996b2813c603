/*
 * Serves one tab per list entry, with the fragment and title taken from that entry. The page count
 * comes from the constructor, not the list, so it must not exceed the list size or getItem throws.
 */
package com.sydavo.bluradio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydavo.bluradio.models.GetAppSeccionesModel;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<GetAppSeccionesModel> list;
    int NumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<GetAppSeccionesModel> list, int mNumbOfTabsumb) {
        super(fm);
        this.list = list;
        this.NumbOfTabs = mNumbOfTabsumb;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position).getmFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public int getCount() {
        // Example: with a list of three and a count of four, swiping to page four calls
        // list.get(3) and throws.
        return NumbOfTabs;
    }

}
