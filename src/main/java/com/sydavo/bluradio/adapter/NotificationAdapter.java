/*
 * Displays notification descriptions in a list and styles each row by its model's selected flag.
 * Selected rows get blue text with the blue icon, and the others get black text with the white
 * icon, so each row shows exactly one of the two icons. The adapter handles no clicks, so changing
 * a selection means updating the models and rebinding.
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.NotificationModel;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Replaced by the constructor with the caller's own list, so the initial empty list is never
     * used.
     */
    private List<NotificationModel> list = new ArrayList<>();
    Context context;

    public NotificationAdapter(List<NotificationModel> getlist, Context context) {
        this.list = getlist;
        this.context = context;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView lblNew;
        ImageView imgNewWhite;
        LinearLayout lin;
        ImageView imgNewBlue;

        public DataObjectHolder(View itemView) {
            super(itemView);
            lblNew = (TextView) itemView.findViewById(R.id.lblNew);
            imgNewWhite = (ImageView) itemView.findViewById(R.id.imgNewWhite);
            lin = (LinearLayout) itemView.findViewById(R.id.lin);
            imgNewBlue = (ImageView) itemView.findViewById(R.id.imgNewBlue);

        }

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_notification, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Both branches set the text colour and the visibility of both icons, so a recycled holder
        // never keeps the other row's state.
        if (list.get(position).getIsSelected()) {
            // Colours are resolved through AppController's context rather than the context field
            // held by the adapter.
            holder.lblNew.setTextColor(AppController.getContext().getResources().getColor(R.color.blue));
            holder.imgNewWhite.setVisibility(View.GONE);
            holder.imgNewBlue.setVisibility(View.VISIBLE);
        } else {
            holder.lblNew.setTextColor(AppController.getContext().getResources().getColor(R.color.black));
            holder.imgNewWhite.setVisibility(View.VISIBLE);
            holder.imgNewBlue.setVisibility(View.GONE);
        }
        // The description is set after the styling and is shown as plain text without HTML
        // parsing.
        holder.lblNew.setText(list.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
