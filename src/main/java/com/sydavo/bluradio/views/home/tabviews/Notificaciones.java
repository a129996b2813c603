/*
 * Lists the user's groups and lets a tap on a row join or leave that group. onCreateView calls
 * listGroups, which fetches every group into mList and then calls userSubscriptions, which marks
 * the subscribed ones in mUpdatedList and attaches the adapter. Both service calls pass their
 * result back through a "groups" parameter on a CallbackListenerData instance that is read as soon
 * as execute returns. A tap stores the row's resource id, position and a join or leave code in
 * fields, then JoinLeaveVideo runs joinGroup or leaveGroup and redraws the list when it finishes.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmerex.CallbackListener;
import com.pelmerex.CallbackListenerData;
import com.pelmerex.GeoQSDK;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.NotificationAdapter;
import com.sydavo.bluradio.models.NotificationModel;
import com.sydavo.bluradio.utils.AlertManager;
import com.sydavo.bluradio.utils.RecyclerItemClickListener;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import soa.api.group.Data;
import soa.api.group.UserGroup_JoinService;
import soa.api.group.UserGroup_LeaveService;
import soa.api.group.UserGroup_ListService;
import soa.api.group.UserGroup_SubscriptionService;

/**
 * Fragment whose list rows act as toggles for group membership.
 */
public class Notificaciones extends Fragment implements View.OnClickListener {
    RecyclerView notificationlistView;
    Button btnBack;

    /**
     * mList holds the groups as fetched, all unselected; mUpdatedList is what the adapter shows,
     * and when there are no subscriptions it is the same object as mList.
     */
    ArrayList<NotificationModel> mList;
    ArrayList<NotificationModel> mUpdatedList;
    ProgressDialog mPdialog;
    NotificationAdapter mAdapter;
    /**
     * resourceId and myposition carry the tapped row to JoinLeaveVideo, whose doInBackground takes
     * no arguments.
     */
    String resourceId;
    int myposition;

    /**
     * Resource ids of the groups the user is subscribed to, filled by userSubscriptions.
     */
    ArrayList<String> resourceIdList = new ArrayList<>();
    /**
     * Tells JoinLeaveVideo what to do: "1" join, "2" leave, "0" nothing.
     */
    String isGroupClicked = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_notification,container,false);
        init(view);

        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        // A placeholder only; onPreExecute replaces it with a dialog built on the activity before
        // anything is shown.
        mPdialog=new ProgressDialog(AppController.getContext());
        // Both lists must exist before listGroups runs, because it adds to mList and
        // userSubscriptions adds to mUpdatedList.
        mUpdatedList =new ArrayList<>();
        mList=new ArrayList<>();

        // The GeoQ calls below run synchronously on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Without a network, no service call is made and the list stays empty apart from the
        // toast.
        if (CheckConnection.isNetworkAvailable(AppController.getContext())) {
            listGroups();
        }else {
            AlertManager.showToast(AppController.getContext(),AppController.getContext().getString(R.string.InternetNotAvailabel));
        }

        notificationlistView
                .addOnItemTouchListener(new RecyclerItemClickListener(AppController.getContext(),
                        notificationlistView,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                // A selected row means the user is subscribed, so a tap leaves
                                // ("2"); an unselected row joins ("1").
                                if (mUpdatedList.get(position).getIsSelected()) {
                                    resourceId=mUpdatedList.get(position).getResourceId();
                                    myposition=position;
                                    isGroupClicked="2";
                                    new JoinLeaveVideo().execute();
                                } else {
                                    resourceId=mUpdatedList.get(position).getResourceId();
                                    myposition=position;
                                    isGroupClicked="1";
                                    new JoinLeaveVideo().execute();
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        }));
        // The view must hold focus, or the key listener below never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down of back is handled and consumed; every other key, and the
                // matching key-up, returns false and passes on.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    HomeActivity.letsshare.setVisibility(View.GONE);
                    com.sydavo.bluradio.utils.Utils.ReplaceToHomeFragment(getActivity());
                    return true;

                }
                return false;
            }
        } );
        return view;
    }

    /**
     * Binds the back button and header, gives the list a vertical layout, and sets the header
     * font; the header tap also returns to the home fragment.
     */
    public void init(View view) {
        btnBack=(Button) view.findViewById(R.id.btnBack);
        notificationlistView = (RecyclerView) view.findViewById(R.id.notificationlistView);
        LinearLayoutManager llm = new LinearLayoutManager(AppController.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        notificationlistView.setLayoutManager(llm);
        btnBack.setOnClickListener(this);
        TextView headerText=(TextView) view.findViewById(R.id.headerText);
        com.sydavo.bluradio.utils.Utils.setMontserratRegular(AppController.getContext(),headerText);

        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.sydavo.bluradio.utils.Utils.ReplaceToHomeFragment(getActivity());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                com.sydavo.bluradio.utils.Utils.ReplaceToHomeFragment(getActivity());
                break;
        }
    }

    /**
     * Returns the fetched group data, or null when nothing came back or an exception was caught;
     * onCreateView ignores the return value.
     */
    public java.util.List<soa.api.group.Data> listGroups(){
        java.util.List<soa.api.group.Data> lGroups = null;
        try {
            CallbackListenerData data = CallbackListenerData.getInstance();
            // The callback is built on data, so onSuccess stores the group list under "groups",
            // where the check below reads it.
            UserGroup_ListService.NewInstance.getInputData().execute(GeoQSDK.getInstance().getConfig("YOUR_GEOQ_APP_KEY").getAuth(),
                    new CallbackListener(data) {
                        @Override
                        public void onSuccess(Object res) {
                            com.sydavo.bluradio.utils.Utils.printData("groups",((UserGroup_ListService.ParametersOut)res).getMessage().getData().toString());
                            getParameters().addParameter("groups", ((UserGroup_ListService.ParametersOut)res).getMessage().getData());
                        }
                        @Override
                        public void onError(com.pelmerex.Error err) {
                            com.sydavo.bluradio.utils.Utils.printData("groups","onError");
                            System.out.println(err.getCode().toString() + " - " + err.getMessage());
                        }
                    });
            if(data.getParameter("groups")!=null){
                lGroups = (List<Data>) data.getParameter("groups");
                // With an empty result, userSubscriptions is never called and no adapter is
                // attached.
                if(lGroups.size()>0){
                    for (int i=0;i<lGroups.size();i++){
                        NotificationModel mModel=new NotificationModel();
                        mModel.setDescription(lGroups.get(i).getDescription());
                        mModel.setName(lGroups.get(i).getName());
                        mModel.setResourceId(lGroups.get(i).getResourceId());
                        // Every row starts unselected; userSubscriptions decides which ones are
                        // subscribed.
                        mModel.setIsSelected(false);
                        mList.add(mModel);
                    }

                    userSubscriptions();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return lGroups;
    }

    /**
     * A joined reply marks the row. Failures only show a toast and are logged.
     */
    public void joinGroup(String resourceId,final int position) {
        try {
            CallbackListenerData.getInstance();
            UserGroup_JoinService.NewInstance.getInputData()
                    .setResourceId(resourceId)
                    .execute(GeoQSDK.getInstance().getConfig("YOUR_GEOQ_APP_KEY").getAuth(),
                            new CallbackListener() {
                                @Override
                                public void onSuccess(Object res) {
                                    mUpdatedList.get(position).setIsSelected(true);
                                }
                                @Override
                                public void onError(com.pelmerex.Error error) {
                                    AlertManager.showToast(AppController.getContext(),AppController.getContext().getString(R.string.somethingwentwrong));
                                    System.out.println(error.getCode() + " - " + error.getMessage());
                                }
                            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A left reply unmarks the row. Failures only show a toast and are logged.
     */
    public void leaveGroup(String resourceId,final int position) {
        try {
            CallbackListenerData.getInstance();
            UserGroup_LeaveService.NewInstance.getInputData()
                    .setResourceId(resourceId)
                    .execute(GeoQSDK.getInstance().getConfig("YOUR_GEOQ_APP_KEY").getAuth(),
                            new CallbackListener() {
                                @Override
                                public void onSuccess(Object res) {
                                    mUpdatedList.get(position).setIsSelected(false);
                                }
                                @Override
                                public void onError(com.pelmerex.Error error) {
                                    AlertManager.showToast(AppController.getContext(),AppController.getContext().getString(R.string.somethingwentwrong));
                                    System.out.println(error.getCode() + " - " + error.getMessage());
                                }
                            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's subscriptions, builds mUpdatedList from mList with each row's flag set,
     * and attaches a new NotificationAdapter.
     */
    public java.util.List<soa.api.group.Data> userSubscriptions(){
        java.util.List<soa.api.group.Data> lGroups = null;
        try {
            CallbackListenerData data = CallbackListenerData.getInstance();
            UserGroup_SubscriptionService.NewInstance.getInputData().execute(GeoQSDK.getInstance().getConfig("YOUR_GEOQ_APP_KEY").getAuth(),
                    new CallbackListener(data) {
                        @Override
                        public void onSuccess(Object res) {
                            // The same "groups" key as in listGroups is used, and the check below
                            // reads whatever value that key holds.
                            getParameters().addParameter("groups", ((UserGroup_SubscriptionService.ParametersOut)res).getMessage().getData());
                            System.out.println("");
                        }
                        @Override
                        public void onError(com.pelmerex.Error error) {
                            System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                    });
            if(data.getParameter("groups")!=null){
                lGroups = (List<Data>) data.getParameter("groups");
                if(lGroups.size()>0){
                    for (int i=0;i<lGroups.size();i++){
                        resourceIdList.add(lGroups.get(i).getResourceId());
                    }
                }

                // Example: groups with ids 10, 20 and 30 and subscribed ids [20] give rows 10
                // unselected, 20 selected and 30 unselected.
                if(resourceIdList!=null && resourceIdList.size()>0){
                    for (int j=0;j<mList.size();j++){
                        NotificationModel mModel=new NotificationModel();
                        mModel.setDescription(mList.get(j).getDescription());
                        mModel.setName(mList.get(j).getName());
                        mModel.setResourceId(mList.get(j).getResourceId());

                        // A group counts as subscribed when its resource id is one of the subscribed ids.
                        if(resourceIdList.contains(mList.get(j).getResourceId())){
                            mModel.setIsSelected(true);
                        }
                        else {
                            mModel.setIsSelected(false);
                        }
                        mUpdatedList.add(mModel);
                    }
                } else {
                    // With no subscribed ids, the adapter shows mList itself, where every row is
                    // unselected.
                    mUpdatedList =mList;
                }
                mAdapter = new NotificationAdapter(mUpdatedList, AppController.getContext());
                notificationlistView.setAdapter(mAdapter);
            } else {
                // With no subscription result, the adapter likewise shows every group unselected.
                mUpdatedList =mList;
                mAdapter = new NotificationAdapter(mUpdatedList, AppController.getContext());
                notificationlistView.setAdapter(mAdapter);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return lGroups;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the app's tracker each time the fragment resumes.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.Notificaciones));
    }

    /**
     * Shows a progress dialog, runs the join or leave call off the main thread, then redraws the
     * rows. It returns "1" for join, "2" for leave or on exception, and "0" when neither was
     * requested.
     */
    class JoinLeaveVideo extends AsyncTask<Void,Integer,String>{

        @Override
        protected void onPreExecute() {
            mPdialog=new ProgressDialog(getActivity());
            mPdialog.setMessage(getActivity().getResources().getString(R.string.Loading));
            mPdialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            try {
               // Join and leave run on the background thread; the service callback sets the row's
               // flag on mUpdatedList at myposition.
               if(isGroupClicked.equals("1")){
                    joinGroup(resourceId,myposition);
                   return "1";
                }
               else if(isGroupClicked.equals("2")){
                    leaveGroup(resourceId,myposition);
                   return "2";
                }
            }catch (Exception e){
                e.printStackTrace();
                return "2";
            }
            // Reached when isGroupClicked is neither "1" nor "2", as with its initial "0".
            return "0";

        }

        @Override
        protected void onPostExecute(String o) {

            // The tapped row's flag was set from the service reply, in joinGroup or leaveGroup.
            if(mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
            // Hides the dialog created in onPreExecute, which runs once for each task.
            mPdialog.hide();
        }
    }
}
