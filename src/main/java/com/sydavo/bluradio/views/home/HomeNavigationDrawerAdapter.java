/*
 * Fills a list view with navigation items, reusing recycled rows through a view holder so each
 * row's child views are looked up only once. Every bind sets the item's text in the regular font
 * and paints the row at selectedIndex grey and every other row white. Calling setSelectedIndex
 * stores the new index and asks the list to redraw, which moves the highlight without changing the
 * data.
 */
package com.sydavo.bluradio.views.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.volley.AppController;

import java.util.List;

public class HomeNavigationDrawerAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    Context oContext;
    List<NavigationItem> list;

    public HomeNavigationDrawerAdapter(Context oContext, List<NavigationItem> list) {
        this.oContext = oContext;
        this.list = list;
    }

    /**
     * Any int is accepted; an index outside the list simply leaves every row white.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows a row's place in the list rather than
        // the item in it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available; the row is inflated against the parent
        // without attaching it, as the adapter contract requires.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_home_navigation_drawer, viewGroup, false);
            viewHolder.textView_title = (TextView) view.findViewById(R.id.lblListItem);
            viewHolder.imageview_title = (ImageView) view.findViewById(R.id.imageview_title);
            viewHolder.layout_linear = (LinearLayout) view.findViewById(R.id.layout_linear);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

            // Binding runs for both new and recycled rows. Both background colours must be set
            // here because a recycled row can still carry the grey it had at its previous
            // position.
            NavigationItem wp = list.get(i);
            viewHolder.textView_title.setText(wp.getText());
            Utils.setMontserratRegular(AppController.getContext(), viewHolder.textView_title);

            // Highlight the selected row
            if (i == selectedIndex)
                viewHolder.layout_linear.setBackgroundColor(oContext.getResources().getColor(R.color.grey));
            else
                viewHolder.layout_linear.setBackgroundColor(oContext.getResources().getColor(R.color.white));

        return view;
    }

    static class ViewHolder {
        TextView textView_title;
        ImageView imageview_title;
        LinearLayout layout_linear;
    }
}
