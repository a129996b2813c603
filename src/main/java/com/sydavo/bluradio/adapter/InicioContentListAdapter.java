/*
 * Renders home-screen content items as cards showing an HTML-parsed title, the post date, a
 * thumbnail and, for audio items, a play icon. A tap hides the station list and layers a
 * DetailVIewFragment over the container through the HomeFragment's fragment manager. The detail
 * receives the item's Nid, image and type together with the fixed inicio title. The image string
 * is used directly as a URL here, and the detail fragment is told so with isImageUrl "1".
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.ContentDataModel;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class InicioContentListAdapter extends RecyclerView.Adapter<InicioContentListAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    private List<ContentDataModel> list = new ArrayList<>();
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    /**
     * Supplies the fragment manager used by the click handler, so navigation depends on this
     * fragment rather than on the Context.
     */
    HomeFragment mFragment;

    public InicioContentListAdapter(List<ContentDataModel> getlist, Context context, HomeFragment mFragment) {
        this.list = getlist;
        this.context = context;
        this.mFragment = mFragment;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, time;
        protected NetworkImageView videoThumb;
        LinearLayout linearMaster;
        ImageView imgPlay;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            videoThumb = (NetworkImageView) itemView.findViewById(R.id.videoThumb);
            linearMaster = (LinearLayout) itemView.findViewById(R.id.linearMaster);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_content_list_data, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // The title is parsed as HTML, and the font is reapplied on every bind.
        holder.txtTitle.setText(Html.fromHtml(list.get(position).getNode_title()));
        Utils.setMontserratRegular(AppController.getContext(), holder.txtTitle);
        // The loader is fetched again at bind time if it was null when the adapter was
        // constructed.
        if (imageLoader == null) imageLoader = AppController.getInstance().getImageLoader();
        // An empty image string skips loading. The view is cleared, so a recycled holder does not
        // keep its earlier image.
        if (!list.get(position).getImagen().equals(""))
            holder.videoThumb.setImageUrl(list.get(position).getImagen(), imageLoader);
        else
            holder.videoThumb.setImageUrl(null, imageLoader);
        // The play icon shows only when the type is exactly "Audio". The match is case-sensitive,
        // so "audio" hides the icon.
        if (list.get(position).getType().equals("Audio"))
            holder.imgPlay.setVisibility(View.VISIBLE);
        else
            holder.imgPlay.setVisibility(View.GONE);
        holder.time.setText(list.get(position).getPostdate());
        Utils.setMontserratRegular(AppController.getContext(), holder.time);
        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();
                Fragment fragment = new DetailVIewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Nid", list.get(position).getNid());
                // Every detail opened from this list gets the fixed inicio string as its title,
                // not the item's own title.
                bundle.putString("title", context.getResources().getString(R.string.inicio));
                bundle.putString("img", list.get(position).getImagen());
                bundle.putString("type", list.get(position).getType());
                bundle.putString("isImageUrl", "1");
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = mFragment.getFragmentManager();
                // add keeps the home fragment under the detail. The back-stack entry lets Back
                // remove the detail and show the home fragment again.
                fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("BackToPreviousFragment").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
