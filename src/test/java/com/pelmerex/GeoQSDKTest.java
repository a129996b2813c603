package com.pelmerex;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelmerex.database.LocalDatabaseWithSharedPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import geoqserver.GeoQServer;
import soa.api.layer.Layer_CreateService;
import soa.api.user.Account;
import soa.api.user.Data;
import soa.api.user.User_CountService;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_CreateService;
import soa.api.user.User_InfoService;
import soa.api.user.location.UserLocation_UpdateLocationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The GeoQ SDK's connections, logins, device registration, events and callbacks, called as the app
 * calls them, against the GeoQ server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoQSDKTest {

    private static final String API = "bluradio";

    private static final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    private final GeoQSDK sdk = GeoQSDK.getInstance();

    private GeoQServer server;

    @Before
    public void initialize() throws Exception {
        results.clear();
        server = GeoQServer.start();
        // documented for all connections: named ones, initDevice's included, use it too
        sdk.setEnvironment(server.baseUrl());
        sdk.initialize(API, GeoQServer.APIKEY, listener());
        assertEquals("OK", next());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void connectionsAndLogins() throws Exception {
        assertEquals(4, sdk.getConfig().getAuth().getUserType());
        sdk.initialize("radio", API, GeoQServer.APIKEY, listener());
        assertEquals("OK", next());
        assertTrue(sdk.getConnectionNames().contains("radio") && sdk.isInitialized());
        sdk.loginAsApplication(GeoQServer.SECRETKEY, listener());
        assertEquals("OK", next());
        assertEquals(1, sdk.getConfig().getAuth().getUserType());
        User_CreateService.NewInstance.getInputData().setUsername("ana").setPassword("clave")
                .execute(sdk.getConfig().getAuth(), listener());
        Data account = ((User_CreateService.ParametersOut) next()).getMessage().getData();
        sdk.loginAsUser("ana", "clave", listener());
        assertEquals("OK", next());
        assertEquals(2, sdk.getConfig().getAuth().getUserType());
        assertEquals(account.getResourceId(), sdk.getConfig().getDeviceId());
        sdk.loginAsDevice("radio", account.getRefreshToken(), listener());
        assertEquals("OK", next());
        assertEquals(3, sdk.getConfig("radio").getAuth().getUserType());
        assertEquals(account.getResourceId(), sdk.getConfig("radio").getDeviceId());
    }

    @Test
    public void failedLoginsReachTheListener() throws Exception {
        sdk.loginAsUser("ana", "mala", listener());
        assertEquals("-1: 1004: wrong user or password", next());
        // a background login reports its failure by default, not in synchronous mode
        sdk.initialize("otra", API, "desconocida", listener());
        assertEquals("-1: 1004: unknown apikey", next());
        sdk.setSynchronousMode("otra");
        sdk.initialize("otra", API, "desconocida", listener());
        assertNull(results.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void loginsSendTheSecretKeyAndThePasswordInTheBodyNotInTheUrl() throws Exception {
        StringBuffer urls = new StringBuffer();
        StringBuffer bodies = new StringBuffer();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            urls.append(exchange.getRequestURI()).append('\n');
            bodies.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        recorder.start();
        sdk.setEnvironment("http://127.0.0.1:" + recorder.getAddress().getPort(), "recorded");
        sdk.initialize("recorded", API, GeoQServer.APIKEY, listener());
        next();
        sdk.loginAsApplication("recorded", GeoQServer.SECRETKEY, listener());
        next();
        sdk.loginAsUser("recorded", "ana", "clave", listener());
        next();
        recorder.stop(0);
        assertTrue(bodies.toString(), bodies.indexOf("secretkey=" + GeoQServer.SECRETKEY) >= 0 && bodies.indexOf("password=clave") >= 0);
        assertFalse(urls.toString(), urls.indexOf(GeoQServer.SECRETKEY) >= 0 || urls.indexOf("clave") >= 0);
    }

    @Test
    public void expiredTokenLogsInAgainAndRetriesOnce() throws Exception {
        GeoQAuthenticate auth = sdk.getConfig().getAuth();
        auth.setToken("caducado");
        User_CountService.NewInstance.getInputData().execute(auth, listener());
        assertEquals("0", ((User_CountService.ParametersOut) next()).getMessage().getData().getTotalItems());
        assertNotEquals("caducado", auth.getToken());
        assertEquals(4, auth.getUserType());
        // a POST service retries by POST
        auth.setToken("caducado");
        Layer_CreateService.NewInstance.getInputData().setName("Noticias").execute(auth, listener());
        assertNotNull(((Layer_CreateService.ParametersOut) next()).getMessage().getData().getResourceId());
    }

    @Test
    public void initDeviceRegistersANewDeviceAndLogsInAsItLater() throws Exception {
        ILocalDatabase database = database("geoq");
        sdk.initDevice(API, GeoQServer.APIKEY, database, "android-1", "Pixel 8", "14", "push-1");
        waitFor(() -> database.readData("_notificationToken" + GeoQServer.APIKEY) != null);
        String accountId = database.readData("_accountId" + GeoQServer.APIKEY);
        assertNotNull(database.readData("_refreshToken" + GeoQServer.APIKEY));
        assertEquals(3, database.getAll().size());
        Account account = info(accountId);
        assertEquals("android-1 android push-1", account.getMobileDeviceId() + " " + account.getMobilePlatform() + " " + account.getMobileToken());
        assertEquals(4, sdk.getConfig(GeoQServer.APIKEY).getAuth().getUserType());
        sdk.initDevice(API, GeoQServer.APIKEY, database, "android-1", "Pixel 8", "14", "push-1");
        waitFor(() -> sdk.getConfig(GeoQServer.APIKEY).getAuth().getUserType() == 3);
        assertEquals(accountId, sdk.getConfig(GeoQServer.APIKEY).getDeviceId());
    }

    @Test
    public void initDeviceOnAKnownDeviceLogsInSendsThePushTokenAndReadsTheProfile() throws Exception {
        GeoQAuthenticate auth = sdk.getConfig().getAuth();
        User_CreateAnonymousService.NewInstance.getInputData().setDeviceId("android-2").execute(auth, listener());
        String accountId = ((User_CreateAnonymousService.ParametersOut) next()).getMessage().getData().getResourceId();
        // the stand-in answers active-profile with the extra of the account's location
        UserLocation_UpdateLocationService.NewInstance.getInputData().setResourceId(accountId)
                .setExtra("[{\"name\":\"profileMinUpdateTime\",\"value\":\"60000\"},{\"name\":\"profileMinDistance\",\"value\":\"25.5\"},"
                        + "{\"name\":\"profilePeriodicTaskTime\",\"value\":\"300\"}]").execute(auth, listener());
        next();
        ILocalDatabase database = database("reinstalled");
        sdk.initDevice(API, GeoQServer.APIKEY, database, "android-2", "Pixel 8", "14", "push-2");
        Configuration config = sdk.getConfig(GeoQServer.APIKEY);
        waitFor(() -> database.readData("_notificationToken" + GeoQServer.APIKEY) != null
                && (int) ReflectionHelpers.getField(config, "checkingTime") == 300000);
        assertEquals(accountId, database.readData("_accountId" + GeoQServer.APIKEY));
        assertEquals(3, config.getAuth().getUserType());
        assertEquals("push-2", info(accountId).getMobileToken());
        assertEquals(60000L, (long) ReflectionHelpers.getField(config.getTrackingProfile(), "minUpdateTime"));
        assertEquals(25.5f, (float) ReflectionHelpers.getField(config.getTrackingProfile(), "minDistance"), 0);
    }

    @Test
    public void listenersGetTheEvents() {
        List<String> events = new ArrayList<String>();
        sdk.addListener(new IGeoQSDKEventListener() {
            public void locationChangeEvent(String latitude, String longitude) {
                events.add(latitude + "," + longitude);
            }
            public void dataEvent(String name, String data) {
                events.add(name + "=" + data);
            }
            public void pushEvent(Bundle data) {
                events.add(data.getString("gType"));
            }
        });
        Bundle push = new Bundle();
        push.putString("gType", "text");
        sdk.emitLocationChangeEvent("4.61", "-74.08");
        sdk.emitDataEvent("estado", "listo");
        sdk.emitPushEvent(push);
        assertEquals("[4.61,-74.08, estado=listo, text]", events.toString());
    }

    @Test
    public void callbackListenerRunsOnTheCallersThreadAndAsyncOnItsOwn() throws Exception {
        Thread caller = Thread.currentThread();
        CallbackListenerData data = CallbackListenerData.getInstance();
        User_CountService.NewInstance.getInputData().execute(sdk.getConfig().getAuth(), new CallbackListener(data) {
            public void onSuccess(Object res) {
                getParameters().addParameter("thread", Thread.currentThread());
            }
            public void onError(Error error) {
            }
        });
        assertEquals(caller, data.getParameter("thread"));
        User_CountService.NewInstance.getInputData().execute(sdk.getConfig().getAuth(), new AsyncCallbackListener(new CallbackParameter("caller", caller)) {
            public void onSuccess(Object res) {
                results.add(getCallbackParameter("caller").getValue() != Thread.currentThread());
            }
            public void onError(Error error) {
            }
        });
        assertEquals(true, next());
    }

    private static ILocalDatabase database(String name) {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
        return new LocalDatabaseWithSharedPreferences(preferences);
    }

    private Account info(String accountId) throws InterruptedException {
        User_InfoService.NewInstance.getInputData().setResourceId(accountId).execute(sdk.getConfig().getAuth(), listener());
        return ((User_InfoService.ParametersOut) next()).getMessage().getData();
    }

    /** A listener that hands the result ("OK" for a login) or "code: message" of the error to next(). */
    private static CallbackListener listener() {
        return new CallbackListener() {
            public void onSuccess(Object res) {
                results.add(res == null ? "OK" : res);
            }
            public void onError(Error error) {
                results.add(error.getCode() + ": " + error.getMessage());
            }
        };
    }

    private static Object next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
