/*
 * Holds one content item as six plain strings plus a Fragment reference. The strings are filled
 * together by the six-argument constructor or one at a time through setters. No getter or setter
 * converts or checks its value, so nulls and empty strings pass through as given.
 */
package com.sydavo.bluradio.models;

import android.support.v4.app.Fragment;

public class ContentDataModel {
    String nid, imagen, type, postdate, sección, node_title;
    /**
     * Neither constructor sets this; it stays null until setmFragment is called.
     */
    Fragment mFragment;

    /**
     * Leaves every field null, for callers that fill the item through the setters afterwards.
     */
    public ContentDataModel() {
    }

    public ContentDataModel(String nid, String imagen, String type, String postdate, String sección, String node_title) {
        this.nid=nid;;
        this.imagen = imagen;
        this.type = type;
        this.postdate = postdate;
        this.sección = sección;
        this.node_title = node_title;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getSección() {
        return sección;
    }

    public void setSección(String sección) {
        this.sección = sección;
    }

    public String getNode_title() {
        return node_title;
    }

    public void setNode_title(String node_title) {
        this.node_title = node_title;
    }

    public String getPostdate() {
        return postdate;
    }

    public void setPostdate(String postdate) {
        this.postdate = postdate;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Fragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }
}
