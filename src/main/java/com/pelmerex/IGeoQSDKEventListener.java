package com.pelmerex;

import android.os.Bundle;

/**
 * Receives the events GeoQSDK emits to the application.
 */
public interface IGeoQSDKEventListener {

    void locationChangeEvent(String latitude, String longitude);

    void dataEvent(String name, String data);

    void pushEvent(Bundle data);

}
