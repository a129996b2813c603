/*
 * Renders home news stories as cards with a shortened plain-text title and a thumbnail whose URL
 * is read from a JSON image field. A tap hides the station list and adds a DetailVIewFragment over
 * the container through the HomeFragment's fragment manager. Unlike the content adapter, it passes
 * the raw JSON image string with isImageUrl "0".
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.HomeStoryModel;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InicioNewsListAdapter extends RecyclerView.Adapter<InicioNewsListAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    private List<HomeStoryModel> list = new ArrayList<>();
    /**
     * The loader is fetched once at construction. Unlike the other list adapters, this one never
     * fetches it again at bind time.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    HomeFragment mFragment;

    public InicioNewsListAdapter(List<HomeStoryModel> getlist, Context context, HomeFragment mFragment) {
        this.list = getlist;
        this.context = context;
        this.mFragment = mFragment;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        protected NetworkImageView videoThumb;
        RelativeLayout relMaster;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            videoThumb = (NetworkImageView) itemView.findViewById(R.id.videoThumb);
            relMaster = (RelativeLayout) itemView.findViewById(R.id.relMaster);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_newslist_home, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Titles longer than 46 characters are cut to their first 40 plus "...". A 47-character
        // title shows as 43 characters, while a 46-character title is shown whole. Titles are set
        // as plain text and are not parsed as HTML.
        if (list.get(position).getNode_title().length() > 46) {
            holder.txtTitle.setText(list.get(position).getNode_title().substring(0, 40) + "...");
        } else {
            holder.txtTitle.setText(list.get(position).getNode_title());
        }
        Utils.setMontserratRegular(AppController.getContext(),holder.txtTitle);
        // The image field holds a JSON object whose "src" is the thumbnail URL
        holder.videoThumb.setImageUrl(null, imageLoader);
        try {
            // Unparsable JSON or a missing "src" throws and is caught silently, leaving the
            // thumbnail empty.
            JSONObject mJsonObj = new JSONObject(list.get(position).getImagen());
            // An empty "src" also leaves the thumbnail cleared, because only a non-empty value is
            // loaded.
            if (!mJsonObj.getString("src").equals(""))
                holder.videoThumb.setImageUrl(mJsonObj.getString("src"), imageLoader);
        } catch (Exception e) {
        }
        holder.relMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();
                Fragment fragment = new DetailVIewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Nid", list.get(position).getNid());
                bundle.putString("title", context.getResources().getString(R.string.inicio));
                // The image argument is the unparsed JSON string, not the extracted "src" URL,
                // which matches the "0" flag below.
                bundle.putString("img", list.get(position).getImagen());
                bundle.putString("type", list.get(position).getType());
                bundle.putString("isImageUrl", "0");
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = mFragment.getFragmentManager();
                fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("BackToPreviousFragment").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
