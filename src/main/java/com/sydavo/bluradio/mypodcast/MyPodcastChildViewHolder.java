/*
 * Holds one episode row's views and sets their state from the model and the local database. The
 * add/added pair depends on whether a stored row for the episode has a file path. The play/pause
 * pair depends on the model's play flag. Each bind opens and closes a PodcastChild connection
 * through CheckPodcastIsDownload.
 */
package com.sydavo.bluradio.mypodcast;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.database.PodcastChild;
import com.sydavo.bluradio.volley.AppController;

import java.util.ArrayList;
import java.util.List;

public class MyPodcastChildViewHolder extends ChildViewHolder {
    private TextView mIngredientTextView;
    /**
     * Fetched when the holder is built; bind fetches it again if this came back null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ImageView btn_play, btn_add, btn_added, btn_pause,btn_delete;
    NetworkImageView img;
    LinearLayout linearMasterRoot;
    public MyPodcastChildViewHolder(View itemView) {
        super(itemView);
        mIngredientTextView = (TextView) itemView.findViewById(R.id.ingredient_textview);
        btn_play =  itemView.findViewById(R.id.btn_play);
        img = itemView.findViewById(R.id.img);
        btn_add = itemView.findViewById(R.id.btn_add);
        btn_added = itemView.findViewById(R.id.btn_added);
        btn_pause = itemView.findViewById(R.id.btn_pause);
        btn_delete = itemView.findViewById(R.id.btn_delete);
        linearMasterRoot = itemView.findViewById(R.id.linearMasterRoot);
    }

    public void bind(MyPodcastChildModel mPodcastChildModel) {
        mIngredientTextView.setText(mPodcastChildModel.getTitle());
        Boolean isAddedButtonVisible = CheckPodcastIsDownload(mPodcastChildModel.getField_audio_brightcove_brightcove_id());
        if (isAddedButtonVisible){
            btn_add.setVisibility(View.GONE);
            btn_added.setVisibility(View.VISIBLE);
        }else
        {
            btn_add.setVisibility(View.VISIBLE);
            btn_added.setVisibility(View.GONE);
        }
        // A flag of 0 shows pause, and any other value, including 1, shows play.
        if (mPodcastChildModel.getIsPlayButtonVisible() == 0){
            btn_pause.setVisibility(View.VISIBLE);
            btn_play.setVisibility(View.GONE);
        }else
        {
            btn_pause.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // An empty image string clears the image by passing null. A null from getImage would throw
        // NullPointerException on this line.
        if (!mPodcastChildModel.getImage().equals(""))
            img.setImageUrl(mPodcastChildModel.getImage(), imageLoader);
        else
            img.setImageUrl(null, imageLoader);


    }

    public Boolean CheckPodcastIsDownload(String brightCoveId){
        PodcastChild mPodcastChild = new PodcastChild(AppController.getContext());
        mPodcastChild.open();
        String WHERE = "brightcoveId=" + DatabaseUtils.sqlEscapeString(brightCoveId) + "  ";
        ArrayList<PodcastChild> mList = mPodcastChild.getList(WHERE);
        // No stored row means the episode is not downloaded, and the connection is closed before
        // each return.
        if (mList.size() == 0) {
            mPodcastChild.close();
            return false;
        } else {
            // only the first stored entry decides whether the file was downloaded
            boolean isDownloaded = !mList.get(0).getPath().equals("");
            mPodcastChild.close();
            return isDownloaded;
        }
    }

    /**
     * Sets flag 1 on every model in mList, so each of those rows shows play the next time it is
     * bound.
     */
    public void setPlayButton(List<MyPodcastChildModel> mList,MyPodcastChildModel mPodcastChildModel) {
        for (int k = 0; k < mList.size(); k++) {
            mList.get(k).setIsPlayButtonVisible(1);
        }
    }


}
