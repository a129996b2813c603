package com.sydavo.bluradio.mypodcast;

/**
 * A saved episode. isPlayButtonVisible is 1 when play shows and 0 when pause shows.
 */
public class MyPodcastChildModel {

    String field_audio_brightcove_brightcove_id, title, image, parentImage, parentName, parentTid, nid;
    int button, isPlayButtonVisible;

    public String getField_audio_brightcove_brightcove_id() {
        return field_audio_brightcove_brightcove_id;
    }

    public void setField_audio_brightcove_brightcove_id(String field_audio_brightcove_brightcove_id) {
        this.field_audio_brightcove_brightcove_id = field_audio_brightcove_brightcove_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * A drawable resource id.
     */
    public void setButton(int button) {
        this.button = button;
    }

    public void setParentImage(String parentImage) {
        this.parentImage = parentImage;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentTid() {
        return parentTid;
    }

    public void setParentTid(String parentTid) {
        this.parentTid = parentTid;
    }

    public int getIsPlayButtonVisible() {
        return isPlayButtonVisible;
    }

    public void setIsPlayButtonVisible(int isPlayButtonVisible) {
        this.isPlayButtonVisible = isPlayButtonVisible;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }
}
