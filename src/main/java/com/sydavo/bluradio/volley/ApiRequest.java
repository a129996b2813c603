package com.sydavo.bluradio.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * Sends string requests through the application's queue and hands each reply, with the caller's
 * tag unchanged, to the IApiResponse on the main thread.
 */
public class ApiRequest {

    private IApiResponse mApiResponse;

    /**
     * The context is not kept: every request goes through the application's queue.
     */
    public ApiRequest(Context context, IApiResponse apiResponse) {
        mApiResponse = apiResponse;
    }

    public void callApiRequest(String url, String requestFlag, int method) {
        addRequest(url, requestFlag, method);
    }

    public void postRequest(String url, String requestFlag, int method) {
        addRequest(url, requestFlag, method);
    }

    /**
     * Same request; the caller shows its own progress.
     */
    public void callApiRequestForBackground(String url, String requestFlag, int method) {
        addRequest(url, requestFlag, method);
    }

    private void addRequest(String url, final String requestFlag, int method) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mApiResponse.onResultReceived(response, requestFlag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mApiResponse.onErrorResponse(error, requestFlag);
            }
        }) {
            // The feeds are UTF-8 whatever the Content-Type says (Volley's default is ISO-8859-1).
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, Charset.forName("UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        AppController.getInstance().addToRequestQueue(request, requestFlag);
    }
}
