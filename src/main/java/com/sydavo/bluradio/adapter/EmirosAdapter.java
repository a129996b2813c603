/*
 * Binds station models to rows whose colours alternate, and turns a tap on a row into a station
 * switch. The tap resets the playback keys in Preferences and stores the station's signal, name
 * and channel twice, once as the selected radio and once as the current station. It then updates
 * the static views on HomeActivity and starts playback through HomeActivity.letsPlayAudio. The
 * adapter writes straight to HomeActivity's static fields and methods, so those views must exist
 * before any row is tapped.
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.StationListModel;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class EmirosAdapter extends RecyclerView.Adapter<EmirosAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    private List<StationListModel> list = new ArrayList<>();
    Context context;

    /**
     * Keeps the caller's list reference rather than a copy, so items the caller adds later are
     * counted by getItemCount once the adapter is notified.
     */
    public EmirosAdapter(List<StationListModel> getlist, Context context) {
        this.list = getlist;
        this.context = context;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView stationName, FMname;
        LinearLayout linearMaster;
        ImageView imgNext;

        public DataObjectHolder(View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            FMname = (TextView) itemView.findViewById(R.id.FMname);
            linearMaster = (LinearLayout) itemView.findViewById(R.id.linearMaster);
            imgNext = (ImageView) itemView.findViewById(R.id.imgNext);

        }

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_emiros, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Even positions get the row colour with white text and a white arrow, and odd positions
        // get the reverse. So rows 0, 2 and 4 are coloured and rows 1, 3 and 5 are white. Both
        // branches set all four properties because a recycled holder may arrive styled for the
        // other parity.
        if (position % 2 == 0) {
            holder.linearMaster.setBackgroundColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.FMname.setTextColor(context.getResources().getColor(R.color.white));
            holder.stationName.setTextColor(context.getResources().getColor(R.color.white));
            holder.imgNext.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_white));
        } else {
            holder.linearMaster.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.FMname.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));
            holder.stationName.setTextColor(context.getResources().getColor(R.color.colorRowEmiros));

            holder.imgNext.setImageDrawable(context.getResources().getDrawable(R.drawable.goto_arrow_blue));
        }
        // The name is parsed as HTML here and for HomeActivity.stationName, but the tracking
        // event receives the raw string.
        holder.stationName.setText(Html.fromHtml(list.get(position).getStationName()));
        // The fonts use the application context from AppController, not the context passed to the
        // constructor, and they are applied again on every bind.
        Utils.setMontserratRegular(AppController.getContext(), holder.stationName);
        holder.FMname.setText(list.get(position).getFMname());
        Utils.setMontserratBold(AppController.getContext(), holder.FMname);

        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs in a fixed order: reset the play state, refresh and hide the
                // station list, record the chosen station, then start playback.
                Preferences.isPlay = true;

                // The three play keys are emptied and the adapter position is set to -2 before
                // HomeActivity.refreshList is called.
                Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                Preferences.setData(AppController.getContext(), "", Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
                Preferences.setIntData(AppController.getContext(), -2, Preferences.KEY_ADAPTER_POSITION);


                HomeActivity.refreshList();
                AppController.getInstance().trackEvent("Play", "Emisoras", list.get(position).getStationName());
                HomeActivity.hideStationList();
                // The station's signal is stored as the radio URL. The next lines read the three
                // RADIO keys back and copy them into the matching CURRENT keys, so both sets hold
                // the same station.
                Preferences.setData(context, list.get(position).getSignal(), Preferences.KEY_RADIO_URL);
                Preferences.setData(context, list.get(position).getStationName(), Preferences.KEY_RADIO_NAME);
                Preferences.setData(context, list.get(position).getFMname(), Preferences.KEY_RADIO_CHANNEL);
                Preferences.setData(context, Preferences.getData(context, Preferences.KEY_RADIO_NAME), Preferences.KEY_CURRENT_STATION_NAME);
                Preferences.setData(context, Preferences.getData(context, Preferences.KEY_RADIO_URL), Preferences.KEY_CURRENT_STATION_URL);
                Preferences.setData(context, Preferences.getData(context, Preferences.KEY_RADIO_CHANNEL), Preferences.KEY_CURRENT_RADIO_CHANNEL);

                HomeActivity.stationName.setText(Html.fromHtml(list.get(position).getStationName()));
                HomeActivity.lblFm.setText(list.get(position).getFMname());
                // Duration is reset to 0 before playback starts. The URL handed to letsPlayAudio
                // is read back from the KEY_RADIO_URL value just written.
                Preferences.setIntData(context, 0, Preferences.KEY_DURATION);
                HomeActivity.letsPlayAudio(Preferences.getData(context, Preferences.KEY_RADIO_URL), true);
                HomeActivity.imgLive.setVisibility(View.VISIBLE);
                // isPlayAudio is cleared only after playback has been requested and the live badge
                // has been made visible.
                HomeActivity.isPlayAudio = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
