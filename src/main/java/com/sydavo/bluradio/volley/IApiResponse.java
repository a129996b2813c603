package com.sydavo.bluradio.volley;

import com.android.volley.VolleyError;

public interface IApiResponse {
    //Interface to call string format api response in the application by using Volley
    void onErrorResponse(VolleyError error, String requestFlag);

    /**
     * Called with the raw response body. requestFlag tells the listener which request produced it.
     */
    void onResultReceived(String response, String requestFlag);
}
