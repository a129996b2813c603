/*
 * Holds one list entry's five strings, with latitude and longitude kept as text. The one-argument
 * constructor fills only the name, and setters fill the rest.
 */
package com.sydavo.bluradio.models;

public class StationListModel {

    String latitude,longitude, stationName, signal,FMname;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    // Empty constructor
    public StationListModel() {
    }

    // constructor(s)
    public StationListModel(String stationName) {
        // Only stationName is set here; latitude, longitude, signal and FMname stay null until
        // their setters run.
        this.stationName = stationName;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * The parameter is named ID, but it writes stationName, the same field getStationName returns.
     */
    public void setStationName(String ID) {
        this.stationName = ID;
    }

    public String getFMname() {
        return FMname;
    }

    public void setFMname(String FMname) {
        this.FMname = FMname;
    }
}
