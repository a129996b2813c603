package com.sydavo.bluradio.models;

import android.support.v4.app.Fragment;

/**
 * One news section: its tab title and the page fragment shown for it.
 */
public class GetAppSeccionesModel {

    String termId, name;
    Boolean isSelected;
    Fragment mFragment;

    public GetAppSeccionesModel(String termId, String name, Boolean isSelected, Fragment mFragment) {
        this.termId = termId;
        this.name = name;
        this.isSelected = isSelected;
        this.mFragment = mFragment;
    }

    public String getName() {
        return name;
    }

    public Fragment getmFragment() {
        return mFragment;
    }
}
