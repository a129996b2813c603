package com.sydavo.bluradio.podcast;

import java.util.ArrayList;
import java.util.List;

/**
 * A podcast group of the catalogue. A group without episodes keeps an empty list.
 */
public class PodcastModel {

    String image, mName, tid;
    List<PodcastChildModel> mPodcastChildModel = new ArrayList<>();

    public void setImage(String image) {
        this.image = image;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public List<PodcastChildModel> getmPodcastChildModel() {
        return mPodcastChildModel;
    }

    public void setmPodcastChildModel(ArrayList<PodcastChildModel> mPodcastChildModel) {
        this.mPodcastChildModel = mPodcastChildModel;
    }
}
