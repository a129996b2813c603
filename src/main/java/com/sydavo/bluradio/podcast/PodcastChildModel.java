package com.sydavo.bluradio.podcast;

/**
 * An episode of the catalogue, with its parent group's image, name and tid.
 */
public class PodcastChildModel {

    String nid, created, field_audio_mediastream__id, title, image, parentImage, parentName, parentTid;
    int button;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getField_audio_mediastream__id() {
        return field_audio_mediastream__id;
    }

    public void setField_audio_mediastream__id(String field_audio_mediastream__id) {
        this.field_audio_mediastream__id = field_audio_mediastream__id;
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

    public String getParentImage() {
        return parentImage;
    }

    public void setParentImage(String parentImage) {
        this.parentImage = parentImage;
    }

    public String getParentName() {
        return parentName;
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
}
