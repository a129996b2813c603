package com.sydavo.bluradio.mypodcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.sydavo.bluradio.R;

/**
 * Group row (podcast_expandable_master): the podcast name and an arrow that points up while open.
 */
public class MyPodcastParentViewHolder extends ParentViewHolder {
    private TextView mRecipeTextView;
    private ImageView mArrowExpandImageView;

    public MyPodcastParentViewHolder(View itemView) {
        super(itemView);
        mRecipeTextView = (TextView) itemView.findViewById(R.id.recipe_textview);
        mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bind(MyPodcastModel mPodcastModel) {
        mRecipeTextView.setText(mPodcastModel.getmName());
        mArrowExpandImageView.setRotation(isExpanded() ? 180 : 0);
    }
}
