/*
 * Holds a single image URL string behind a plain getter and setter.
 */
package com.sydavo.bluradio.models;

public class GallertModel {
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
