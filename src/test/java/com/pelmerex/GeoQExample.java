package com.pelmerex;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import geoqserver.GeoQServer;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_ListService;

/**
 * The README's example of the GeoQ SDK: starts the GeoQ stand-in, points a connection at it,
 * initializes, logs in as the application and makes two calls, printing what comes back.
 * Run with: mvn -B -q test -Dtest=GeoQExample
 */
@RunWith(RobolectricTestRunner.class)
public class GeoQExample {

    @Test
    public void example() throws Exception {
        GeoQServer server = GeoQServer.start();
        GeoQSDK sdk = GeoQSDK.getInstance();
        sdk.setEnvironment(server.baseUrl(), "radio");
        CountDownLatch initialized = new CountDownLatch(1);
        sdk.initialize("radio", "bluradio", GeoQServer.APIKEY, new CallbackListener() {
            public void onSuccess(Object res) {
                System.out.println("initialize: OK");
                initialized.countDown();
            }
            public void onError(Error error) {
                System.out.println("initialize: " + error.getCode() + " " + error.getMessage());
            }
        });
        initialized.await(10, TimeUnit.SECONDS);
        sdk.loginAsApplication("radio", GeoQServer.SECRETKEY, print("loginAsApplication"));
        GeoQAuthenticate auth = sdk.getConfig("radio").getAuth();
        UserGroup_CreateService.NewInstance.getInputData().setName("Noticias").setDescription("Alertas de última hora")
                .execute(auth, print("group.create"));
        UserGroup_ListService.NewInstance.getInputData().execute(auth, print("group.list"));
        server.stop();
    }

    /** Prints the reply a call hands its listener (null for a login), or its error. */
    private static CallbackListener print(String call) {
        return new CallbackListener() {
            public void onSuccess(Object res) {
                System.out.println(call + ": OK" + (res == null ? "" : " " + new Gson().toJson(res)));
            }
            public void onError(Error error) {
                System.out.println(call + ": " + error.getCode() + " " + error.getMessage());
            }
        };
    }
}
