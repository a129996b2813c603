/*
 * Lists the news items of one tab as cards with a title capped at 50 characters, a post date, and
 * a thumbnail that falls back to a bundled default image. A tap builds a DetailVIewFragment titled
 * with the tab's header name. It adds that fragment to the activity's container through the
 * activity's support fragment manager. The manager is reached through the owning tab fragment, and
 * only while that fragment is attached.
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
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.NotificiasListTabFragment;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class NoticiasAdapter extends RecyclerView.Adapter<NoticiasAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    private List<ContentDataModel> list = new ArrayList<>();
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    NotificiasListTabFragment mFragment;
    /**
     * The header shown by the tab, reused as the title argument for every detail opened from this
     * list.
     */
    String headerName;

    public NoticiasAdapter(List<ContentDataModel> getlist, Context context, NotificiasListTabFragment mFragment, String headerName) {
        this.list = getlist;
        this.context = context;
        this.mFragment = mFragment;
        this.headerName = headerName;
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

        // Titles over 50 characters are cut to 50 plus "...". Joining the parsed HTML with a String
        // keeps only its text, so any styling is dropped.
        String titleText = Html.fromHtml(list.get(position).getNode_title()).toString();
        // Length is measured on the parsed text, so tags don't count. A 60-character text shows
        // its first 50 plus "..." as plain text, while a text of 50 characters or fewer keeps its
        // HTML styling through the second parse.
        if (titleText.length() > 50) {
            holder.txtTitle.setText(titleText.substring(0, 50) + "...");
        } else {
            holder.txtTitle.setText(Html.fromHtml(list.get(position).getNode_title()));
        }
        // The loader is fetched again at bind time if it was null when the adapter was built.
        if (imageLoader == null) imageLoader = AppController.getInstance().getImageLoader();
        // With an empty image the default resource is shown, and no new URL is requested.
        if (!list.get(position).getImagen().equals(""))
            holder.videoThumb.setImageUrl(list.get(position).getImagen(), imageLoader);
        else {
            holder.videoThumb.setDefaultImageResId(R.drawable.playstoreicon);
            holder.videoThumb.setImageUrl(null, imageLoader);
        }
        // Both branches hide the play icon, so it stays hidden whatever the item type.
        if (list.get(position).getType().equals("Audio"))
            holder.imgPlay.setVisibility(View.GONE);
        else
            holder.imgPlay.setVisibility(View.GONE);
        // The post date is shown as received. Unlike the home adapters, this adapter applies no
        // Montserrat font.
        holder.time.setText(list.get(position).getPostdate());

        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();
                Fragment fragment = new DetailVIewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Nid", list.get(position).getNid());
                // The tab's header name, not a fixed string, becomes the detail title.
                bundle.putString("title", headerName);
                bundle.putString("img", list.get(position).getImagen());
                bundle.putString("type", list.get(position).getType());
                bundle.putString("isImageUrl", "1");
                fragment.setArguments(bundle);
                // If the tab fragment is gone or detached, the click does nothing. The detail goes
                // into the activity's container, so it uses the activity's manager.
                // commitAllowingStateLoss lets the transaction run after state is saved, at the
                // cost that it may not survive a restore.
                if (mFragment != null) {
                    // isAdded is checked first because getActivity belongs to the fragment only
                    // while it is attached. A detached fragment yields a null manager, and the
                    // transaction is skipped.
                    FragmentManager fragmentManager = mFragment.isAdded() ? mFragment.getActivity().getSupportFragmentManager() : null;
                    if (fragmentManager != null)
                        fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("BackToPreviousFragment").commitAllowingStateLoss();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
