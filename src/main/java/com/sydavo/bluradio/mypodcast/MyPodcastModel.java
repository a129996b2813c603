package com.sydavo.bluradio.mypodcast;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved podcast group. A group without episodes keeps an empty list.
 */
public class MyPodcastModel implements ParentListItem {

    String image, mName, tid;
    List<MyPodcastChildModel> mPodcastChildModel = new ArrayList<>();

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

    public List<MyPodcastChildModel> getmPodcastChildModel() {
        return mPodcastChildModel;
    }

    public void setmPodcastChildModel(ArrayList<MyPodcastChildModel> mPodcastChildModel) {
        this.mPodcastChildModel = mPodcastChildModel;
    }

    @Override
    public List<?> getChildItemList() {
        return mPodcastChildModel;
    }
}
