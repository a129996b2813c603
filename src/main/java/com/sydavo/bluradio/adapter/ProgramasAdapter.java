/*
 * Binds a list of ProgramasModel entries into rows of the cardview_programas layout, each showing
 * a name, a schedule and either a remote image or a default picture. The flow matches
 * ProgramacionAdapter: onCreateViewHolder inflates a row and caches its child views,
 * onBindViewHolder styles and fills it by position, and a tap opens ProgramasDetailFragment in
 * R.id.container on the back stack. The colours repeat every four positions instead of every two.
 * The schedule is shown and passed on as plain text.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.ProgramasModel;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasFragment;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class ProgramasAdapter extends RecyclerView.Adapter<ProgramasAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The constructor replaces this empty list; every bind and getItemCount read that same
     * reference.
     */
    private List<ProgramasModel> list = new ArrayList<>();
    /**
     * Shared loader from AppController that imgProgram uses to fetch images; it is read once, when
     * the adapter is constructed.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    ProgramasFragment mFragment ;

    /**
     * Caches the row's views, including both image views, because a bind shows only one of them.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView name,schedule;
        protected NetworkImageView imgProgram;
        LinearLayout row,linearMaster,linearImageMaster;
        ImageView imgNavigate,imgUserdefault;

        public DataObjectHolder(View itemView) {
            super(itemView);
            name =  (TextView) itemView.findViewById(R.id.name);
            schedule = (TextView) itemView.findViewById(R.id.schedule);
            row = (LinearLayout) itemView.findViewById(R.id.row);
            linearMaster = (LinearLayout) itemView.findViewById(R.id.linearMaster);
            linearImageMaster = (LinearLayout) itemView.findViewById(R.id.linearImageMaster);
            imgProgram =  (NetworkImageView) itemView.findViewById(R.id.imgProgram);
            imgNavigate = (ImageView) itemView.findViewById(R.id.imgNavigate);
            imgUserdefault = (ImageView) itemView.findViewById(R.id.imgUserdefault);
        }

    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ProgramasAdapter(List<ProgramasModel> getlist, Context context, ProgramasFragment mFragment) {
        this.list = getlist;
        this.context = context;
        this.mFragment = mFragment;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_programas, parent, false);
        ProgramasAdapter.DataObjectHolder dataObjectHolder = new ProgramasAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Positions whose remainder mod 4 is 0 or 3 are coloured and the rest are white, giving
        // coloured, white, white, coloured, coloured, white for positions 0 to 5. Each branch
        // resets all four properties for recycled holders.
        if(position % 4 == 0 || position % 4 == 3){ //0 y 3
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.schedule.setTextColor(context.getResources().getColor(R.color.white));
            holder.imgNavigate.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_white));
        }else{
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.name.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.schedule.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.imgNavigate.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_blue));
        }


        // A non-empty image URL shows imgProgram full width at 250 pixels tall and hides the
        // default picture. An empty URL hides imgProgram and shows imgUserdefault. Both branches
        // set the visibility of both views, because a recycled row may have been in the other
        // state.
        if(!list.get(position).getImage_player().equals("")){
            holder.imgUserdefault.setVisibility(View.GONE);
            holder.imgProgram.setVisibility(View.VISIBLE);
            // The 250 is in raw pixels, so its on-screen size depends on screen density.
            holder.imgProgram.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250));
            holder.imgProgram.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.imgProgram.setImageUrl(list.get(position).getImage_player(), imageLoader);
        }else{
            holder.imgUserdefault.setVisibility(View.VISIBLE);
            holder.imgProgram.setVisibility(View.GONE);
        }
        holder.name.setText(list.get(position).getName());
        // The name uses the bold face and the schedule uses the regular face, both applied on
        // every bind.
        Utils.setMontserratBold(AppController.getContext(),holder.name);
        holder.schedule.setText(list.get(position).getSchedule());
        Utils.setMontserratRegular(AppController.getContext(),holder.schedule);

        // The click target is linearMaster, not the coloured row, and the handler reads the list
        // at the position captured when the row was bound.
        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Sacar station list al dar click en alguna de las radios

                HomeActivity.hideStationList();


                Fragment fragment = new ProgramasDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Tid", list.get(position).getTid());
                bundle.putString("title", list.get(position).getName());
                // The schedule string goes into the arguments as stored, without the HTML-to-text
                // step that ProgramacionAdapter applies.
                bundle.putString("schedule", list.get(position).getSchedule());
                bundle.putString("img", list.get(position).getImage_player());
                bundle.putString("isImageUrl", "0");
                fragment.setArguments(bundle);
                // Same transaction as ProgramacionAdapter, so Back returns to this list.
                FragmentManager fragmentManager =  mFragment.getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("ProgramasDetailAdapter")
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the held list.
        return list.size();
    }

}
