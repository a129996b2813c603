/*
 * Shows the station list as rows with an HTML-rendered name and a dial label. A tap on a row's
 * name or body, unless it is the "---select---" placeholder row, saves that station's stream URL,
 * name and channel in Preferences as both the radio and the current-station keys. It then resets
 * the duration and playback keys, updates the labels passed in and HomeActivity's static views,
 * and starts the stream through HomeActivity.letsPlayAudio. All this state lives in HomeActivity
 * statics and Preferences. Order matters: the current-station keys are copied from the radio keys,
 * and playback reads KEY_RADIO_URL, so both steps must run after those keys are written.
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.StationListModel;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import static com.sydavo.bluradio.utils.Preferences.getData;
import static com.sydavo.bluradio.utils.Preferences.setData;
import static com.sydavo.bluradio.utils.Preferences.setIntData;
import static com.sydavo.bluradio.volley.AppController.getContext;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The empty list is replaced by the constructor argument; a null list passed in makes
     * getItemCount throw.
     */
    private List<StationListModel> list = new ArrayList<>();
    Context context;
    /**
     * Labels and the recycler come from the caller and are written directly on a tap, so they must
     * be the views the screen actually shows.
     */
    TextView setFm, setStationName;
    RecyclerView recyclerStationListData;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView stationName;
        TextView FMname;
        RelativeLayout relativeLayout, relChild;

        public DataObjectHolder(View itemView) {
            super(itemView);
            stationName = itemView.findViewById(R.id.stationName);
            FMname = itemView.findViewById(R.id.FMname);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            relChild = itemView.findViewById(R.id.relChild);
        }
    }

    public StationListAdapter(List<StationListModel> getlist, Context context, TextView lblFm,
                              TextView stationName, RecyclerView recyclerStationListData) {
        this.list = getlist;
        this.context = context;
        this.setFm = lblFm;
        this.setStationName = stationName;
        this.recyclerStationListData = recyclerStationListData;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row gets its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_station_list, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Only the displayed name is rendered as HTML; the raw string is what gets compared,
        // stored and tracked.
        holder.stationName.setText(Html.fromHtml(list.get(position).getStationName()));
        holder.FMname.setText(list.get(position).getFMname());

        holder.stationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the recycler's visibility flip together: a visible list (true)
                // becomes false and GONE, a hidden one becomes true and VISIBLE.
                if (!HomeActivity.isStationListVisible) {
                    HomeActivity.isStationListVisible = true;
                    recyclerStationListData.setVisibility(View.VISIBLE);
                } else {
                    HomeActivity.isStationListVisible = false;
                    recyclerStationListData.setVisibility(View.GONE);
                }

                // The placeholder row only toggles visibility; it saves nothing, plays nothing and
                // leaves the recycler as the toggle set it.
                if (!list.get(position).getStationName().
                        equals("---" + context.getResources().getString(R.string.select) + "---")) {

                    // When offline, only a toast appears and no key changes, but the recycler is
                    // still hidden below.
                    if (!CheckConnection.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().
                                getString(R.string.InternetNotAvailabel), Toast.LENGTH_SHORT).show();
                    } else {
                        HomeActivity.hideStationList();
                        setFm.setText(list.get(position).getFMname());
                        setStationName.setText(Html.fromHtml(list.get(position).getStationName()));
                        setData(context, list.get(position).getSignal(), Preferences.KEY_RADIO_URL);
                        setData(context, list.get(position).getStationName(), Preferences.KEY_RADIO_NAME);
                        setData(context, list.get(position).getFMname(), Preferences.KEY_RADIO_CHANNEL);
                        // A new station starts with duration 0 and isPlayAudio false before the
                        // detail buttons are reset.
                        setIntData(context, 0, Preferences.KEY_DURATION);
                        HomeActivity.isPlayAudio = false;
                        HomeActivity.imgLive.setVisibility(View.VISIBLE);
                        HomeActivity.resetButtonInDetailView();
                        HomeActivity.stationName.setText(Html.fromHtml(list.get(position).getStationName()));
                        HomeActivity.lblFm.setText(list.get(position).getFMname());
                        setData(context, getData(context, Preferences.KEY_RADIO_NAME), Preferences.KEY_CURRENT_STATION_NAME);
                        setData(context, getData(context, Preferences.KEY_RADIO_URL), Preferences.KEY_CURRENT_STATION_URL);
                        setData(context, getData(context, Preferences.KEY_RADIO_CHANNEL), Preferences.KEY_CURRENT_RADIO_CHANNEL);
                        // Blank play/pause and NID keys and position -2 are written through the
                        // application context, before refreshList() and letsPlayAudio() run.
                        setData(getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                        setData(getContext(), "", Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                        setData(getContext(), "", Preferences.KEY_NID_NOT_NULL);
                        setIntData(getContext(), -2, Preferences.KEY_ADAPTER_POSITION);
                        AppController.getInstance().trackEvent("Play", "Emisoras", list.get(position).getStationName());
                        Preferences.isPlay = true;
                        HomeActivity.refreshList();
                        // The URL is read back from KEY_RADIO_URL, which now holds this row's
                        // getSignal() value.
                        HomeActivity.letsPlayAudio(getData(context, Preferences.KEY_RADIO_URL), true);
                    }
                    // Any non-placeholder tap, online or not, ends with the recycler hidden. The
                    // flag keeps the value set above, so a name tap on a shown list leaves it
                    // false and GONE.
                    recyclerStationListData.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the rest of the row selects the same way but leaves isStationListVisible
        // unchanged.
        holder.relChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(position).getStationName().
                        equals("---" + context.getResources().getString(R.string.select) + "---")) {

                    if (!CheckConnection.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().
                                getString(R.string.InternetNotAvailabel), Toast.LENGTH_SHORT).show();
                    } else {
                        HomeActivity.hideStationList();
                        setFm.setText(list.get(position).getFMname());
                        setStationName.setText(Html.fromHtml(list.get(position).getStationName()));
                        // The steps run in a different order and write the current name and URL
                        // twice, but the keys and statics end up with the same values as after a
                        // name tap.
                        setData(context, list.get(position).getSignal(), Preferences.KEY_RADIO_URL);
                        setData(context, list.get(position).getStationName(), Preferences.KEY_RADIO_NAME);
                        setData(context, list.get(position).getFMname(), Preferences.KEY_RADIO_CHANNEL);
                        setData(context, getData(context, Preferences.KEY_RADIO_NAME), Preferences.KEY_CURRENT_STATION_NAME);
                        setData(context, getData(context, Preferences.KEY_RADIO_URL), Preferences.KEY_CURRENT_STATION_URL);
                        setData(context, getData(context, Preferences.KEY_RADIO_CHANNEL), Preferences.KEY_CURRENT_RADIO_CHANNEL);
                        Preferences.isPlay = true;
                        setIntData(context, 0, Preferences.KEY_DURATION);
                        HomeActivity.isPlayAudio = false;
                        HomeActivity.imgLive.setVisibility(View.VISIBLE);
                        HomeActivity.resetButtonInDetailView();
                        HomeActivity.stationName.setText(Html.fromHtml(list.get(position).getStationName()));
                        HomeActivity.lblFm.setText(list.get(position).getFMname());
                        setData(context, getData(context, Preferences.KEY_RADIO_NAME), Preferences.KEY_CURRENT_STATION_NAME);
                        setData(context, getData(context, Preferences.KEY_RADIO_URL), Preferences.KEY_CURRENT_STATION_URL);
                        AppController.getInstance().trackEvent("Play", "Emisoras", list.get(position).getStationName());
                        setData(getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                        setData(getContext(), "", Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                        setData(getContext(), "", Preferences.KEY_NID_NOT_NULL);
                        setIntData(getContext(), -2, Preferences.KEY_ADAPTER_POSITION);
                        HomeActivity.refreshList();
                        HomeActivity.letsPlayAudio(getData(context, Preferences.KEY_RADIO_URL), true);
                    }
                    recyclerStationListData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The count includes the placeholder row when the list holds one.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }
}
