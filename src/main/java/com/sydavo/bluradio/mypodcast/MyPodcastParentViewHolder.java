package com.sydavo.bluradio.mypodcast;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.sydavo.bluradio.R;

/**
 * Group row (podcast_expandable_master): the podcast name.
 */
public class MyPodcastParentViewHolder extends ParentViewHolder {
    private TextView mRecipeTextView;

    public MyPodcastParentViewHolder(View itemView) {
        super(itemView);
        mRecipeTextView = (TextView) itemView.findViewById(R.id.recipe_textview);
    }

    public void bind(MyPodcastModel mPodcastModel) {
        mRecipeTextView.setText(mPodcastModel.getmName());
    }
}
