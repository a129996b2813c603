/*
 * Shows gallery images, one NetworkImageView per model, each loaded from the model's image URL
 * through the shared Volley ImageLoader held by AppController. Rows have no click handling.
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.GallertModel;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    private List<GallertModel> list = new ArrayList<>();
    /**
     * The loader is taken from the AppController singleton once, when the adapter is built.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;

    /**
     * Holds the caller's list itself, so later changes to that list change what getItemCount
     * reports.
     */
    public GalleryAdapter(List<GallertModel> getlist, Context context) {
        this.list = getlist;
        this.context = context;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        protected NetworkImageView videoThumb;

        public DataObjectHolder(View itemView) {
            super(itemView);
            videoThumb = (NetworkImageView) itemView.findViewById(R.id.videoThumb);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_gallery, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Any exception while binding is swallowed, so a failing row keeps whatever image its
        // recycled view last showed.
        try {
            holder.videoThumb.setImageUrl(list.get(position).getImageUrl(), imageLoader);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
