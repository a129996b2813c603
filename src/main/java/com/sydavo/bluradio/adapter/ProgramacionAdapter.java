/*
 * Binds a list of ProgramacionModel entries into rows of the cardview_progmacion layout, each
 * showing a logo, program name and HTML-formatted schedule. onCreateViewHolder inflates a row and
 * caches its child views in DataObjectHolder, and onBindViewHolder styles and fills that row by
 * its position. Tapping a row hides HomeActivity's station list and replaces R.id.container with a
 * ProgramasDetailFragment. That fragment's arguments carry the row's id, title, plain-text
 * schedule and logo URL, and the transaction is added to the back stack.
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
import com.sydavo.bluradio.models.ProgramacionModel;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.ProgramacionFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class ProgramacionAdapter extends RecyclerView.Adapter<ProgramacionAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The constructor replaces this empty list; getItemCount and every bind index into that same
     * reference.
     */
    private List<ProgramacionModel> list = new ArrayList<>();
    /**
     * Shared image loader from AppController that NetworkImageView uses to fetch logos;
     * onBindViewHolder fetches it again if it is still null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Context context;
    /**
     * Its FragmentManager runs the transaction that opens the detail screen.
     */
    ProgramacionFragment mFragment ;

    /**
     * Finds each child view once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView programName,schedule;
        LinearLayout linearMaster;
        ImageView imgNext;
        NetworkImageView imgThumb;

        public DataObjectHolder(View itemView) {
            super(itemView);
            programName =  (TextView) itemView.findViewById(R.id.programName);
            schedule = (TextView) itemView.findViewById(R.id.schedule);
            linearMaster = (LinearLayout) itemView.findViewById(R.id.linearMaster);
            imgNext = (ImageView) itemView.findViewById(R.id.imgNext);
            imgThumb = (NetworkImageView) itemView.findViewById(R.id.imgThumb);
        }

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show up in the
     * rows when RecyclerView rebinds them.
     */
    public ProgramacionAdapter(List<ProgramacionModel> getlist, Context context, ProgramacionFragment mFragment) {
        this.list = getlist;
        this.context = context;
        this.mFragment = mFragment;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only to supply layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_progmacion, parent, false);
        ProgramacionAdapter.DataObjectHolder dataObjectHolder = new ProgramacionAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Even positions get a colorRowEmiros background with white text and arrow, and odd
        // positions get the reverse, so rows 0, 1 and 2 are coloured, white, coloured. Both
        // branches set all four properties because a recycled holder keeps the previous row's
        // styling.
        if(position % 2 == 0){
            holder.linearMaster.setBackgroundColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.programName.setTextColor(context.getResources().getColor(R.color.white));
            holder.schedule.setTextColor(context.getResources().getColor(R.color.white));
            holder.imgNext.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_white));
        }else{
            holder.linearMaster.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.programName.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.schedule.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.imgNext.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_blue));
        }
        // The field initializer may have returned null, so the loader is fetched again before it
        // is first used.
        if(imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // With an empty logo, setImageUrl("") clears any URL left over from a recycled row and the
        // placeholder drawable shows as the background. Otherwise the logo loads on a white
        // background.
        if(!list.get(position).getField_logo().equals("")){
            holder.imgThumb.setImageUrl(list.get(position).getField_logo(), imageLoader);
            holder.imgThumb.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            holder.imgThumb.setImageUrl("", imageLoader);
            holder.imgThumb.setBackground(context.getResources().getDrawable(R.drawable.logo_programas));
        }

        // The schedule is rendered as HTML here, and its plain text goes into the bundle.
        holder.schedule.setText(Html.fromHtml(list.get(position).getField_schedule()));

        // The typeface is applied on every bind, alongside the text.
        Utils.setMontserratRegular(AppController.getContext(),holder.schedule);
        holder.programName.setText(list.get(position).getProgram());
        Utils.setMontserratSemiBold(AppController.getContext(),holder.programName);

        // The listener captures the position at bind time and reads the list at that index when
        // tapped.
        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();

                Fragment fragment = new ProgramasDetailFragment();
                Bundle bundle = new Bundle();
                // ProgramasAdapter uses the same argument keys, and both pass "0" for isImageUrl.
                bundle.putString("Tid", list.get(position).getEntity_id());
                bundle.putString("title", list.get(position).getProgram());
                bundle.putString("schedule", Html.fromHtml(list.get(position).getField_schedule()).toString());
                bundle.putString("img", list.get(position).getField_logo());
                bundle.putString("isImageUrl", "0");
                fragment.setArguments(bundle);
                // The hosting fragment's manager swaps the detail screen into R.id.container, and
                // the back stack entry lets Back return to this list.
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
        // One row per list entry; an empty list shows no rows.
        return list.size();
    }

}
