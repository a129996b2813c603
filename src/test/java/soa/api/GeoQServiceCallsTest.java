package soa.api;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.CallbackListener;
import com.pelmerex.Error;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.GeoQSDK;
import com.pelmerex.ICallbackListener;
import com.sun.net.httpserver.HttpServer;

import geoqserver.GeoQServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import soa.api.common.services.ResourceId;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_DeleteService;
import soa.api.group.UserGroup_FindGroupnameService;
import soa.api.group.UserGroup_JoinService;
import soa.api.group.UserGroup_LeaveService;
import soa.api.group.UserGroup_ListService;
import soa.api.group.UserGroup_SubscriptionService;
import soa.api.layer.Layer_CountService;
import soa.api.layer.Layer_CreateService;
import soa.api.layer.Layer_DeleteService;
import soa.api.layer.Layer_GenerateKmlService;
import soa.api.layer.Layer_InfoService;
import soa.api.layer.Layer_ListService;
import soa.api.layer.Layer_SubscribeService;
import soa.api.layer.Layer_SubscriptionService;
import soa.api.layer.Layer_UnsubscribeService;
import soa.api.layer.Layer_UpdateService;
import soa.api.place.Place;
import soa.api.place.Place_CountService;
import soa.api.place.Place_CreateService;
import soa.api.place.Place_DeleteListService;
import soa.api.place.Place_DeleteService;
import soa.api.place.Place_FindPlacenameService;
import soa.api.place.Place_InfoService;
import soa.api.place.Place_ListService;
import soa.api.place.Place_NearbyService;
import soa.api.place.Place_UpdateService;
import soa.api.storage.Storage_GetFileService;
import soa.api.trigger.Trigger_CreateService;
import soa.api.trigger.Trigger_DeleteService;
import soa.api.trigger.Trigger_ListService;
import soa.api.user.User_CountService;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_CreateService;
import soa.api.user.User_DeleteService;
import soa.api.user.User_FindUsernameService;
import soa.api.user.User_HeatGeohashesService;
import soa.api.user.User_InfoService;
import soa.api.user.User_ListInGroupService;
import soa.api.user.User_ListService;
import soa.api.user.User_NearbyService;
import soa.api.user.User_PasswordChangeService;
import soa.api.user.User_PasswordLostService;
import soa.api.user.User_UpdateService;
import soa.api.user.location.UserLocation_ActiveProfileService;
import soa.api.user.location.UserLocation_FindGeocellsService;
import soa.api.user.location.UserLocation_NotifyDeviceService;
import soa.api.user.location.UserLocation_UpdateBulkService;
import soa.api.user.location.UserLocation_UpdateLocationBulkService;
import soa.api.user.location.UserLocation_UpdateLocationFastService;
import soa.api.user.location.UserLocation_UpdateLocationService;
import soa.api.user.location.UserLocation_UpdateService;
import soa.api.common.services.BatchService;
import soa.api.message.Message;
import soa.api.messaging.Messaging_ListService;
import soa.api.messaging.Messaging_SendService;
import soa.api.scheduler.Scheduler_InfoAsyncService;
import soa.api.storage.Node;
import soa.api.storage.Storage_AddFileToFolderService;
import soa.api.storage.Storage_AddPropertiesFileService;
import soa.api.storage.Storage_CreateFolderService;
import soa.api.storage.Storage_DeleteFileService;
import soa.api.storage.Storage_ListService;
import soa.api.storage.Storage_UploadFileService;
import soa.api.template.Template_ApplyService;
import soa.api.template.Template_CreateService;
import soa.api.template.Template_DeleteService;
import soa.api.template.Template_FindNameService;
import soa.api.template.Template_InfoService;
import soa.api.template.Template_ListService;
import soa.api.template.Template_UpdateService;
import soa.api.trackingevents.TrackingEvent_CountEventsService;
import soa.api.trackingevents.TrackingEvent_CountSourceService;
import soa.api.trackingevents.TrackingEvent_CountTargetService;
import soa.api.trackingevents.TrackingEvent_CreateService;
import soa.api.trackingevents.TrackingEvent_FindService;
import soa.api.trackingevents.TrackingEvent_FindSourceService;
import soa.api.trackingevents.TrackingEvent_FindTargetService;
import soa.api.trackingevents.TrackingEvent_InfoService;
import soa.api.voilapp.Voilapp_FindLocationCellService;
import soa.api.voilapp.Voilapp_FindLocationService;
import soa.api.voilapp.Voilapp_FindPostalCodeService;
import soa.api.voilapp.Voilapp_InfoAppService;
import soa.api.voilapp.Voilapp_LoginAppService;
import soa.api.voilapp.Voilapp_SendFormService;
import soa.api.voilapp.Voilapp_TrackingInfoService;
import soa.api.voilapp.ui.Voilapp_DeployService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

/**
 * The services of soa.api (users, user location, groups, places, layers, triggers, messaging,
 * templates, storage, tracking events, scheduler and voilapp), each called as a caller does
 * (getInputData().set..().execute(auth, listener)) against the GeoQ stand-in.
 */
public class GeoQServiceCallsTest {

    private static int connections = 0;

    private GeoQServer server;

    private String connection;

    private GeoQAuthenticate auth;

    /** the device account the session belongs to */
    private String device;

    /** A new server and connection; an anonymous login, then the device registered as GeoQSDK.initDevice does. */
    @Before
    public void logIn() throws Exception {
        server = GeoQServer.start();
        connection = "svc-" + (++connections);
        CountDownLatch loggedIn = new CountDownLatch(1);
        GeoQSDK.getInstance().setEnvironment(server.baseUrl(), connection).initialize(connection, "blu", GeoQServer.APIKEY,
                new AsyncCallbackListener() {
                    public void onSuccess(Object res) {
                        loggedIn.countDown();
                    }

                    public void onError(Error error) {
                    }
                });
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        auth = GeoQSDK.getInstance().getConfig(connection).getAuth();
        User_CreateAnonymousService.ParametersOut registered = call(listener -> User_CreateAnonymousService.NewInstance
                .getInputData().setDeviceId("D1").setPlatform("android").execute(auth, listener));
        device = registered.getMessage().getData().getResourceId();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs a service with a synchronous listener; returns its ParametersOut, or the Error of onError. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ICallbackListener> service) {
        Object[] reply = new Object[1];
        service.accept(new CallbackListener() {
            public void onSuccess(Object res) {
                reply[0] = res;
            }

            public void onWarning(Object res) {
                reply[0] = res;
            }

            public void onError(Error error) {
                reply[0] = error;
            }
        });
        return (T) reply[0];
    }

    private static List<String> ids(List<? extends ResourceId> resources) {
        List<String> ids = new ArrayList<String>();
        for (ResourceId resource : resources) {
            ids.add(resource.getResourceId());
        }
        return ids;
    }

    private String createPlace(String name, String latitude, String longitude, String layerId) {
        Place_CreateService.ParametersOut created = call(listener -> Place_CreateService.NewInstance.getInputData()
                .setName(name).setLatitude(latitude).setLongitude(longitude).setLayerId(layerId).execute(auth, listener));
        return created.getMessage().getData().getResourceId();
    }

    /** The places of the layer; all of them for null, asked without any input as TestGeoQ does. */
    private List<String> placesOfLayer(String layerId) {
        Place_ListService.ParametersOut places = call(listener -> Place_ListService.NewInstance.getInstance()
                .execute(auth, layerId == null ? null : Place_ListService.NewInstance.getInputData().setLayerId(layerId), listener));
        return ids(places.getMessage().getData());
    }

    @Test
    public void users() {
        User_CreateAnonymousService.ParametersOut again = call(listener -> User_CreateAnonymousService.NewInstance
                .getInputData().setDeviceId("D1").execute(auth, listener));
        assertEquals("WARNING", again.getMessage().getResponse());
        User_CreateService.ParametersOut created = call(listener -> User_CreateService.NewInstance.getInputData()
                .setUsername("ana").setPassword("p1").setEmail("ana@example.com").setPlatform("ios").execute(auth, listener));
        String ana = created.getMessage().getData().getResourceId();
        Error taken = call(listener -> User_CreateService.NewInstance.getInputData().setUsername("ana").execute(auth, listener));
        assertEquals("1005", taken.getCode());

        call(listener -> User_UpdateService.NewInstance.getInputData().setResourceId(ana).setEmail("ana@example.org").execute(auth, listener));
        User_InfoService.ParametersOut info = call(listener -> User_InfoService.NewInstance.getInputData().setResourceId(ana).execute(auth, listener));
        assertEquals("ana@example.org", info.getMessage().getData().getEmail());
        User_CountService.ParametersOut count = call(listener -> User_CountService.NewInstance.getInputData().setPlatform("ios").execute(auth, listener));
        assertEquals("1", count.getMessage().getData().getTotalItems());
        User_ListService.ParametersOut list = call(listener -> User_ListService.NewInstance.getInputData()
                .setAccounts(ana + "," + device).setItems("1").setOffset("1").execute(auth, listener));
        assertEquals(Arrays.asList(ana), ids(list.getMessage().getData()));
        assertEquals("2", list.getMessage().getPaging().getTotalItems());
        User_FindUsernameService.ParametersOut found = call(listener -> User_FindUsernameService.NewInstance.getInputData().setName("AN").execute(auth, listener));
        assertEquals(Arrays.asList(ana), ids(found.getMessage().getData()));
        User_ListService.ParametersOut all = call(listener -> User_ListService.NewInstance.getInstance().execute(auth, null, listener));
        assertEquals(Arrays.asList(device, ana), ids(all.getMessage().getData()));

        UserGroup_CreateService.ParametersOut group = call(listener -> UserGroup_CreateService.NewInstance.getInputData().setName("Oyentes").execute(auth, listener));
        String groupId = group.getMessage().getData().getResourceId();
        call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId(groupId).setId(ana).execute(auth, listener));
        User_ListInGroupService.ParametersOut members = call(listener -> User_ListInGroupService.NewInstance.getInputData().setGroupId(groupId).execute(auth, listener));
        assertEquals(Arrays.asList(ana), ids(members.getMessage().getData()));

        // a position of March 2024 at 9:00 UTC
        call(listener -> UserLocation_UpdateLocationFastService.NewInstance.getInputData().setResourceId(ana)
                .setLatitude("40.4168").setLongitude("-3.7038").setTimestamp("1709629200000").execute(auth, listener));
        User_NearbyService.ParametersOut nearby = call(listener -> User_NearbyService.NewInstance.getInputData()
                .setLatitude("40.42").setLongitude("-3.70").setDistance("1000").execute(auth, listener));
        assertEquals(ana, nearby.getMessage().getData().get(0).getAccount().getResourceId());
        User_HeatGeohashesService.ParametersOut heat = call(listener -> User_HeatGeohashesService.NewInstance.getInputData()
                .setResourceId(ana).setYear("2024").setMonth("3").execute(auth, listener));
        assertEquals(Arrays.asList("ezjmgtw"), heat.getMessage().getData().getMorningHeats());

        User_PasswordLostService.ParametersOut lost = call(listener -> User_PasswordLostService.NewInstance.getInputData().setEmail("ana@example.org").execute(auth, listener));
        String ticket = lost.getMessage().getTicket();
        call(listener -> User_PasswordChangeService.NewInstance.getInputData().setTicket(ticket).setPassword("p2").execute(auth, listener));
        Error used = call(listener -> User_PasswordChangeService.NewInstance.getInputData().setTicket(ticket).setPassword("p3").execute(auth, listener));
        assertEquals("1004", used.getCode());
        GeoQSDK.getInstance().loginAsUser(connection, "ana", "p2", new CallbackListener() {
            public void onSuccess(Object res) {
            }

            public void onError(Error error) {
            }
        });
        assertEquals(ana, GeoQSDK.getInstance().getConfig(connection).getDeviceId());

        call(listener -> User_DeleteService.NewInstance.getInputData().setResourceId(device).execute(auth, listener));
        Error deleted = call(listener -> User_InfoService.NewInstance.getInputData().setResourceId(device).execute(auth, listener));
        assertEquals("1004", deleted.getCode());
    }

    private String latitude() {
        UserLocation_ActiveProfileService.ParametersOut profile = call(listener -> UserLocation_ActiveProfileService.NewInstance
                .getInputData().execute(auth, listener));
        return profile.getMessage().getData().getLatitude();
    }

    @Test
    public void userLocation() {
        call(listener -> UserLocation_UpdateService.NewInstance.getInputData().setResourceId(device).setLatitude("40.1")
                .setLongitude("-3.7").setDeviceId("D1").setApikey(GeoQServer.APIKEY)
                .setExtra("[{\"name\":\"profileMinDistance\",\"value\":\"25.5\"}]").execute(auth, listener));
        UserLocation_ActiveProfileService.ParametersOut profile = call(listener -> UserLocation_ActiveProfileService.NewInstance
                .getInputData().setLatitude("40.1").setLongitude("-3.7").execute(auth, listener));
        assertEquals("25.5", profile.getMessage().getData().getExtra().get(0).getValue());
        assertEquals("40.1", profile.getMessage().getData().getLatitude());
        call(listener -> UserLocation_UpdateLocationService.NewInstance.getInputData().setResourceId(device)
                .setLatitude("40.2").setLongitude("-3.7").execute(auth, listener));
        assertEquals("40.2", latitude());
        call(listener -> UserLocation_UpdateLocationFastService.NewInstance.getInputData().setResourceId(device)
                .setLatitude("40.3").setLongitude("-3.7").setTimestamp("1709629200000").execute(auth, listener));
        assertEquals("40.3", latitude());
        call(listener -> UserLocation_NotifyDeviceService.NewInstance.getInputData().setResourceId(device)
                .setLatitude("40.4").setLongitude("-3.7").execute(auth, listener));
        assertEquals("40.4", latitude());
        call(listener -> UserLocation_UpdateBulkService.NewInstance.getInputData().setResourceId(device)
                .setUpdates("[{\"latitude\":\"40.5\",\"longitude\":\"-3.7\"},{\"latitude\":\"40.6\",\"longitude\":\"-3.7\"}]").execute(auth, listener));
        assertEquals("40.6", latitude());
        call(listener -> UserLocation_UpdateLocationBulkService.NewInstance.getInputData().setResourceId(device)
                .setUpdates("[{\"latitude\":\"40.4168\",\"longitude\":\"-3.7038\"}]").execute(auth, listener));
        assertEquals("40.4168", latitude());

        String sol = createPlace("Puerta del Sol", "40.4168", "-3.7038", null);
        UserLocation_FindGeocellsService.ParametersOut cells = call(listener -> UserLocation_FindGeocellsService.NewInstance
                .getInputData().setLatitude("40.4168").setLongitude("-3.7038").setDepth("6").execute(auth, listener));
        assertEquals(Arrays.asList("ezjmgt"), ids(cells.getMessage().getData()));
        assertEquals(sol, cells.getMessage().getData().get(0).getPlaceId());
    }

    /** The groups of the account; of the session's for null, asked without any input as TestGeoQ does. */
    private List<String> groupsOf(String id) {
        UserGroup_SubscriptionService.ParametersOut groups = call(listener -> UserGroup_SubscriptionService.NewInstance.getInstance()
                .execute(auth, id == null ? null : UserGroup_SubscriptionService.NewInstance.getInputData().setId(id), listener));
        return ids(groups.getMessage().getData());
    }

    @Test
    public void groups() {
        UserGroup_CreateService.ParametersOut noticias = call(listener -> UserGroup_CreateService.NewInstance.getInputData()
                .setName("Noticias").setDescription("Última hora").execute(auth, listener));
        String news = noticias.getMessage().getData().getResourceId();
        UserGroup_CreateService.ParametersOut deportes = call(listener -> UserGroup_CreateService.NewInstance.getInputData()
                .setName("Deportes").execute(auth, listener));
        String sports = deportes.getMessage().getData().getResourceId();
        UserGroup_ListService.ParametersOut list = call(listener -> UserGroup_ListService.NewInstance.getInputData()
                .setItems("1").execute(auth, listener));
        assertEquals("Última hora", list.getMessage().getData().get(0).getDescription());
        assertEquals("2", list.getMessage().getPaging().getTotalItems());
        UserGroup_FindGroupnameService.ParametersOut found = call(listener -> UserGroup_FindGroupnameService.NewInstance
                .getInputData().setName("dep").execute(auth, listener));
        assertEquals(Arrays.asList(sports), ids(found.getMessage().getData()));

        // without an id, join, leave and subscription take the session's account (as Notificaciones calls them)
        call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId(news).execute(auth, listener));
        call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId(sports).execute(auth, listener));
        call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId(sports).setId("user-9").execute(auth, listener));
        assertEquals(Arrays.asList(news, sports), groupsOf(null));
        call(listener -> UserGroup_LeaveService.NewInstance.getInputData().setResourceId(news).execute(auth, listener));
        assertEquals(Arrays.asList(sports), groupsOf(null));
        call(listener -> UserGroup_LeaveService.NewInstance.getInputData().setResourceId(sports).setId("user-9").execute(auth, listener));
        assertEquals(Arrays.asList(), groupsOf("user-9"));
        assertEquals(Arrays.asList(sports), groupsOf(device));

        call(listener -> UserGroup_DeleteService.NewInstance.getInputData().setResourceId(sports).execute(auth, listener));
        assertEquals(Arrays.asList(), groupsOf(null));
        list = call(listener -> UserGroup_ListService.NewInstance.getInstance().execute(auth, null, listener));
        assertEquals(Arrays.asList(news), ids(list.getMessage().getData()));
        Error gone = call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId(sports).execute(auth, listener));
        assertEquals("1004", gone.getCode());
    }

    /** An expired token (1006), a re-login, then a retry that fails (HTTP 500) ends in onError, as on the first request. */
    @Test
    public void failedRetryAfterReloginReachesOnError() throws Exception {
        HttpServer expired = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] requests = {0};
        expired.createContext("/", exchange -> {
            byte[] body = "{\"response\":\"ERROR\",\"messageCode\":\"1006\",\"message\":\"Token expired\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(requests[0]++ == 0 ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        expired.start();
        try {
            GeoQAuthenticate stale = new GeoQAuthenticate("http://127.0.0.1:" + expired.getAddress().getPort(), "1.0");
            stale.setApi(connection);
            stale.setToken("expired");
            stale.setUserType(auth.getUserType());
            stale.setLogin(auth.getLogin());
            Object reply = call(listener -> UserGroup_JoinService.NewInstance.getInputData().setResourceId("group-1").execute(stale, listener));
            assertEquals(2, requests[0]);
            assertTrue(reply instanceof Error);
        } finally {
            expired.stop(0);
        }
    }

    /** A listener whose onSuccess throws (as Notificaciones' does on a reply without data) gets no onError as well. */
    @Test
    public void throwingOnSuccessGetsNoOnError() {
        List<Object> calls = new ArrayList<Object>();
        UserGroup_ListService.NewInstance.getInputData().execute(auth, new CallbackListener() {
            public void onSuccess(Object res) {
                calls.add(res);
                throw new IllegalStateException();
            }

            public void onError(Error error) {
                calls.add(error);
            }
        });
        assertEquals(1, calls.size());
        assertTrue(calls.get(0) instanceof UserGroup_ListService.ParametersOut);
    }

    @Test
    public void places() {
        Place_CreateService.ParametersOut created = call(listener -> Place_CreateService.NewInstance.getInputData()
                .setName("Puerta del Sol").setLatitude("40.4168").setLongitude("-3.7038").setLayerId("layer-a").setRadius("50")
                .setEvents("[{\"from\":\"2024-01-01 00:00:00\",\"to\":\"2030-01-01 00:00:00\"}]").execute(auth, listener));
        Place place = created.getMessage().getData();
        assertEquals("2030-01-01 00:00:00", place.getEvents().get(0).getTo());
        String sol = place.getResourceId();
        String bernabeu = createPlace("Bernabéu", "40.4531", "-3.6883", "layer-a");
        String barcelona = createPlace("Sagrada Família", "41.4036", "2.1744", "layer-b");

        call(listener -> Place_UpdateService.NewInstance.getInputData().setResourceId(sol).setDescription("Km 0").execute(auth, listener));
        Place_InfoService.ParametersOut info = call(listener -> Place_InfoService.NewInstance.getInputData().setResourceId(sol).execute(auth, listener));
        assertEquals("Km 0", info.getMessage().getData().getDescription());
        assertEquals("50", info.getMessage().getData().getRadius());
        assertEquals(Arrays.asList(sol, bernabeu), placesOfLayer("layer-a"));
        Place_CountService.ParametersOut count = call(listener -> Place_CountService.NewInstance.getInputData().setLayerId("layer-b").execute(auth, listener));
        assertEquals("1", count.getMessage().getData().getTotalItems());
        Place_NearbyService.ParametersOut nearby = call(listener -> Place_NearbyService.NewInstance.getInputData()
                .setLatitude("40.42").setLongitude("-3.70").setDistance("5000").execute(auth, listener));
        assertEquals(Arrays.asList(sol, bernabeu), ids(nearby.getMessage().getData()));
        Place_FindPlacenameService.ParametersOut found = call(listener -> Place_FindPlacenameService.NewInstance.getInputData()
                .setName("sagrada").execute(auth, listener));
        assertEquals(Arrays.asList(barcelona), ids(found.getMessage().getData()));

        call(listener -> Place_DeleteService.NewInstance.getInputData().setResourceId(barcelona).execute(auth, listener));
        assertEquals(Arrays.asList(sol, bernabeu), placesOfLayer(null));
        Place_DeleteListService.ParametersOut deleted = call(listener -> Place_DeleteListService.NewInstance.getInputData().execute(auth, listener));
        assertEquals(Arrays.asList(sol, bernabeu), ids(deleted.getMessage().getData()));
        count = call(listener -> Place_CountService.NewInstance.getInstance().execute(auth, null, listener));
        assertEquals("0", count.getMessage().getData().getTotalItems());
    }

    @Test
    public void layers() {
        Layer_CreateService.ParametersOut created = call(listener -> Layer_CreateService.NewInstance.getInputData()
                .setName("Museos").setIcon("museo.png").execute(auth, listener));
        String museums = created.getMessage().getData().getResourceId();
        created = call(listener -> Layer_CreateService.NewInstance.getInputData().setName("Estadios").execute(auth, listener));
        String stadiums = created.getMessage().getData().getResourceId();
        String prado = createPlace("Prado", "40.4138", "-3.6921", null);
        String reina = createPlace("Reina Sofía", "40.4086", "-3.6945", null);

        call(listener -> Layer_UpdateService.NewInstance.getInputData().setResourceId(museums).setName("Museos de Madrid")
                .setAddPlacesIds(prado + "," + reina).execute(auth, listener));
        assertEquals(Arrays.asList(prado, reina), placesOfLayer(museums));
        call(listener -> Layer_UpdateService.NewInstance.getInputData().setResourceId(museums).setDeletePlacesIds(prado).execute(auth, listener));
        assertEquals(Arrays.asList(reina), placesOfLayer(museums));
        Layer_InfoService.ParametersOut info = call(listener -> Layer_InfoService.NewInstance.getInputData().setResourceId(museums).execute(auth, listener));
        assertEquals("Museos de Madrid", info.getMessage().getData().getName());
        assertEquals("museo.png", info.getMessage().getData().getIcon());
        Layer_ListService.ParametersOut list = call(listener -> Layer_ListService.NewInstance.getInputData().setOffset("1").execute(auth, listener));
        assertEquals(Arrays.asList(stadiums), ids(list.getMessage().getData()));

        call(listener -> Layer_SubscribeService.NewInstance.getInputData().setResourceId(museums).execute(auth, listener));
        call(listener -> Layer_SubscribeService.NewInstance.getInputData().setResourceId(stadiums).setId("user-9").execute(auth, listener));
        Layer_SubscriptionService.ParametersOut subscribed = call(listener -> Layer_SubscriptionService.NewInstance.getInputData().execute(auth, listener));
        assertEquals(Arrays.asList(museums), ids(subscribed.getMessage().getData()));
        call(listener -> Layer_UnsubscribeService.NewInstance.getInputData().setResourceId(museums).execute(auth, listener));
        subscribed = call(listener -> Layer_SubscriptionService.NewInstance.getInputData().setId(device).execute(auth, listener));
        assertEquals(Arrays.asList(), ids(subscribed.getMessage().getData()));

        Layer_GenerateKmlService.ParametersOut kml = call(listener -> Layer_GenerateKmlService.NewInstance.getInputData().setResourceId(museums).execute(auth, listener));
        String file = kml.getMessage().getData().getResourceId();
        Storage_GetFileService.ParametersOut node = call(listener -> Storage_GetFileService.NewInstance.getInputData().setResourceId(file).execute(auth, listener));
        assertEquals("/" + museums + ".kml", node.getMessage().getData().getPath());

        call(listener -> Layer_DeleteService.NewInstance.getInputData().setResourceId(stadiums).execute(auth, listener));
        Layer_CountService.ParametersOut count = call(listener -> Layer_CountService.NewInstance.getInputData().execute(auth, listener));
        assertEquals("1", count.getMessage().getData().getTotalItems());
    }

    @Test
    public void triggers() {
        Trigger_CreateService.ParametersOut created = call(listener -> Trigger_CreateService.NewInstance.getInputData()
                .setName("Bienvenida").setPlaceId("place-1").setLayerId("layer-a").setText("Hola")
                .setEvents("[{\"from\":\"2024-01-01 00:00:00\",\"to\":\"2030-01-01 00:00:00\"}]").setDays("1,2,3").execute(auth, listener));
        String welcome = created.getMessage().getData().getResourceId();
        created = call(listener -> Trigger_CreateService.NewInstance.getInputData().setName("Despedida").setLayerId("layer-b").execute(auth, listener));
        String farewell = created.getMessage().getData().getResourceId();
        Trigger_ListService.ParametersOut list = call(listener -> Trigger_ListService.NewInstance.getInputData().setPlaceId("place-1").execute(auth, listener));
        assertEquals("Hola", list.getMessage().getData().get(0).getText());
        assertEquals("2024-01-01 00:00:00", list.getMessage().getData().get(0).getEvents().get(0).getFrom());

        call(listener -> Trigger_DeleteService.NewInstance.getInputData().setResourceId(welcome).execute(auth, listener));
        list = call(listener -> Trigger_ListService.NewInstance.getInputData().execute(auth, listener));
        assertEquals(Arrays.asList(farewell), ids(list.getMessage().getData()));
    }

    @Test
    public void messagingSendsAndListsMessages() {
        Messaging_SendService.ParametersOut sent = call(l -> Messaging_SendService.NewInstance.getInputData().setGroupId("group-1").setText("Hola").execute(auth, l));

        Messaging_ListService.ParametersOut all = call(l -> Messaging_ListService.NewInstance.getInputData().execute(auth, l));
        Message first = all.getMessage().getData().get(0);
        assertEquals(sent.getMessage().getData().getResourceId(), first.getResourceId());
        assertEquals("group-1", first.getGroupId());
    }

    @Test
    public void templateUploadedWithItsNameIsUpdatedFoundAppliedAndDeleted() throws Exception {
        File body = File.createTempFile("plantilla", ".txt");
        Files.write(body.toPath(), "Bienvenida a Blu Radio".getBytes("UTF-8"));
        Template_CreateService.ParametersOut created = call(l -> Template_CreateService.NewInstance.getInputData()
                .setName("bienvenida").setType("push").setSubType("texto").execute(auth, body, l));
        String id = created.getMessage().getData().getResourceId();
        assertEquals("bienvenida", created.getMessage().getData().getName());

        call(l -> Template_UpdateService.NewInstance.getInputData().setResourceId(id).setDescription("Saludo").execute(auth, l));
        Template_InfoService.ParametersOut info = call(l -> Template_InfoService.NewInstance.getInputData().setResourceId(id).execute(auth, l));
        assertEquals("Saludo", info.getMessage().getData().getDescription());
        Template_ListService.ParametersOut pushes = call(l -> Template_ListService.NewInstance.getInputData().setType("push").execute(auth, l));
        assertEquals(id, pushes.getMessage().getData().get(0).getResourceId());
        Template_FindNameService.ParametersOut found = call(l -> Template_FindNameService.NewInstance.getInputData().setName("BIENV").execute(auth, l));
        assertEquals(id, found.getMessage().getData().get(0).getResourceId());

        Template_ApplyService.ParametersOut applied = call(l -> Template_ApplyService.NewInstance.getInputData().setName("bienvenida").setType("push").execute(auth, l));
        assertEquals("Bienvenida a Blu Radio", applied.getMessage().getData().getValue());

        call(l -> Template_DeleteService.NewInstance.getInputData().setResourceId(id).execute(auth, l));
        assertEquals("1004", ((Error) call(l -> Template_InfoService.NewInstance.getInputData().setResourceId(id).execute(auth, l))).getCode());
    }

    @Test
    public void storageKeepsATreeOfFoldersAndUploadedFiles() throws Exception {
        File body = File.createTempFile("guia", ".txt");
        Files.write(body.toPath(), "Guía".getBytes("UTF-8"));
        call(l -> Storage_CreateFolderService.NewInstance.getInputData().setAppname("radio").setPath("/docs").setFileFolderType("folder").execute(auth, l));
        Storage_UploadFileService.ParametersOut uploaded = call(l -> Storage_UploadFileService.NewInstance.getInputData()
                .setAppname("radio").setPath("/docs/guia.txt").execute(auth, body, l));
        String id = uploaded.getMessage().getData().getResourceId();
        call(l -> Storage_AddPropertiesFileService.NewInstance.getInputData().setAppname("radio").setPath("/docs/guia.txt")
                .setExtra("[{\"name\":\"autor\",\"value\":\"Ana\"}]").execute(auth, l));
        call(l -> Storage_AddFileToFolderService.NewInstance.getInputData().setAppname("radio").setFromPath("/docs/guia.txt").setToPath("/copias").execute(auth, l));

        Storage_ListService.ParametersOut root = call(l -> Storage_ListService.NewInstance.getInputData().setAppname("radio").setPath("/").execute(auth, l));
        Node docs = root.getMessage().getData().getChildren().get(0);
        assertEquals("folder", docs.getFileFolderType());
        assertEquals(id, docs.getChildren().get(0).getResourceId());
        Storage_ListService.ParametersOut copies = call(l -> Storage_ListService.NewInstance.getInputData().setAppname("radio").setPath("/copias").execute(auth, l));
        assertEquals("/copias/guia.txt", copies.getMessage().getData().getChildren().get(0).getPath());
        Storage_GetFileService.ParametersOut file = call(l -> Storage_GetFileService.NewInstance.getInputData().setResourceId(id).execute(auth, l));
        assertEquals("Ana", file.getMessage().getData().getExtra().get(0).getValue());

        call(l -> Storage_DeleteFileService.NewInstance.getInputData().setResourceId(id).execute(auth, l));
        assertEquals("1004", ((Error) call(l -> Storage_GetFileService.NewInstance.getInputData().setResourceId(id).execute(auth, l))).getCode());
    }

    @Test
    public void trackingEventsAreFoundAndCountedBySourceAndTarget() {
        String[][] events = {{"home", "radio-1"}, {"home", "podcast-2"}, {"alarma", "radio-1"}};
        String id = null;
        for (String[] event : events) {
            TrackingEvent_CreateService.ParametersOut created = call(l -> TrackingEvent_CreateService.NewInstance.getInputData().setAppName("bluradio")
                    .setCategory("audio").setType("play").setSource(event[0]).setTarget(event[1]).execute(auth, l));
            id = created.getMessage().getData().getResourceId();
        }
        String last = id;
        TrackingEvent_InfoService.ParametersOut info = call(l -> TrackingEvent_InfoService.NewInstance.getInputData().setResourceId(last).setAppName("bluradio").execute(auth, l));
        assertEquals("alarma", info.getMessage().getData().getSource());
        TrackingEvent_FindService.ParametersOut all = call(l -> TrackingEvent_FindService.NewInstance.getInputData().setAppName("bluradio").setCategory("audio").execute(auth, l));
        assertEquals(3, all.getMessage().getData().size());
        TrackingEvent_FindSourceService.ParametersOut fromHome = call(l -> TrackingEvent_FindSourceService.NewInstance.getInputData().setAppName("bluradio").setSource("home").setItems("1").execute(auth, l));
        assertEquals("radio-1", fromHome.getMessage().getData().get(0).getTarget());
        assertEquals(1, fromHome.getMessage().getData().size());
        TrackingEvent_FindTargetService.ParametersOut toRadio = call(l -> TrackingEvent_FindTargetService.NewInstance.getInputData().setAppName("bluradio").setTarget("radio-1").execute(auth, l));
        assertEquals(2, toRadio.getMessage().getData().size());

        TrackingEvent_CountEventsService.ParametersOut count = call(l -> TrackingEvent_CountEventsService.NewInstance.getInputData().setAppName("bluradio").setType("play").execute(auth, l));
        TrackingEvent_CountSourceService.ParametersOut countHome = call(l -> TrackingEvent_CountSourceService.NewInstance.getInputData().setAppName("bluradio").setSource("home").execute(auth, l));
        TrackingEvent_CountTargetService.ParametersOut countPodcast = call(l -> TrackingEvent_CountTargetService.NewInstance.getInputData().setAppName("bluradio").setTarget("podcast-2").execute(auth, l));
        assertEquals("3", count.getMessage().getData().getTotalItems());
        assertEquals("2", countHome.getMessage().getData().getTotalItems());
        assertEquals("1", countPodcast.getMessage().getData().getTotalItems());
    }

    @Test
    public void asynchronousCallsRunAndScheduledOnesWaitUnderTheirTicket() {
        TrackingEvent_CreateService.ParametersOut async = call(l -> TrackingEvent_CreateService.NewInstance.getInputData().setAppName("asincrona")
                .withAsynchronousExecution().execute(auth, l));
        TrackingEvent_CreateService.ParametersOut scheduled = call(l -> TrackingEvent_CreateService.NewInstance.getInputData().setAppName("programada")
                .withScheduleCron("0 8 * * *").withTimeZone("Europe/Madrid").execute(auth, l));
        assertNull(async.getMessage().getData());

        BatchService done = ((Scheduler_InfoAsyncService.ParametersOut) call(l -> Scheduler_InfoAsyncService.NewInstance.getInputData()
                .setTicket(async.getMessage().getTicket()).execute(auth, l))).getMessage().getData();
        BatchService waiting = ((Scheduler_InfoAsyncService.ParametersOut) call(l -> Scheduler_InfoAsyncService.NewInstance.getInputData()
                .setTicket(scheduled.getMessage().getTicket()).execute(auth, l))).getMessage().getData();
        assertEquals("OK", done.getResponse());
        assertEquals(async.getMessage().getTicket(), done.getTicket());
        assertEquals("0 8 * * *", waiting.getScheduled());
        assertEquals("Europe/Madrid", waiting.getTimezone());
        assertEquals("1", ((TrackingEvent_CountEventsService.ParametersOut) call(l -> TrackingEvent_CountEventsService.NewInstance.getInputData()
                .setAppName("asincrona").execute(auth, l))).getMessage().getData().getTotalItems());
        assertEquals("0", ((TrackingEvent_CountEventsService.ParametersOut) call(l -> TrackingEvent_CountEventsService.NewInstance.getInputData()
                .setAppName("programada").execute(auth, l))).getMessage().getData().getTotalItems());
        assertEquals("1004", ((Error) call(l -> Scheduler_InfoAsyncService.NewInstance.getInputData().setTicket("ticket-0").execute(auth, l))).getCode());
    }

    @Test
    public void voilappLogsInReadsTheAppAndLooksUpStoredPlaces() throws Exception {
        User_CreateService.ParametersOut user = call(l -> User_CreateService.NewInstance.getInputData().setUsername("ana").setPassword("secreta").execute(auth, l));
        Voilapp_LoginAppService.ParametersOut login = call(l -> Voilapp_LoginAppService.NewInstance.getInputData().setUsername("ana").setPassword("secreta").execute(auth, l));
        assertEquals(user.getMessage().getData().getResourceId(), login.getMessage().getData().get(0).getValue());
        assertEquals("1004", ((Error) call(l -> Voilapp_LoginAppService.NewInstance.getInputData().setUsername("ana").setPassword("otra").execute(auth, l))).getCode());

        call(l -> Storage_AddPropertiesFileService.NewInstance.getInputData().setAppname("demo").setPath("/config")
                .setExtra("[{\"name\":\"color\",\"value\":\"azul\"}]").execute(auth, l));
        Voilapp_InfoAppService.ParametersOut app = call(l -> Voilapp_InfoAppService.NewInstance.getInputData().setAppname("demo").execute(auth, l));
        assertEquals("azul", app.getMessage().getData().get(0).getValue());

        String cell = "[{\"name\":\"postalCode\",\"value\":\"28013\"},{\"name\":\"countryCode\",\"value\":\"ES\"},{\"name\":\"mcc\",\"value\":\"214\"},{\"name\":\"cell\",\"value\":\"2001\"}]";
        Place_CreateService.ParametersOut place = call(l -> Place_CreateService.NewInstance.getInputData().setName("Estudio Central").setLatitude("40.4168")
                .setLongitude("-3.7038").setRadius("500").setExtra(cell).execute(auth, l));
        String placeId = place.getMessage().getData().getResourceId();
        Voilapp_FindLocationService.ParametersOut byName = call(l -> Voilapp_FindLocationService.NewInstance.getInputData().setLocation("central").setCountryCode("ES").execute(auth, l));
        Voilapp_FindPostalCodeService.ParametersOut byCode = call(l -> Voilapp_FindPostalCodeService.NewInstance.getInputData().setPostalCode("28013").setCountryCode("ES").execute(auth, l));
        Voilapp_FindLocationCellService.ParametersOut byCell = call(l -> Voilapp_FindLocationCellService.NewInstance.getInputData().setMcc("214").setCell("2001").execute(auth, l));
        Voilapp_TrackingInfoService.ParametersOut tracking = call(l -> Voilapp_TrackingInfoService.NewInstance.getInputData().setLatitude("40.4190").setLongitude("-3.7038").execute(auth, l));
        assertEquals(placeId, byName.getMessage().getData().get(0).getResourceId());
        assertEquals(placeId, byCode.getMessage().getData().get(0).getResourceId());
        assertEquals("40.4168", byCell.getMessage().getData().getLatitude());
        assertEquals(placeId, tracking.getMessage().getData().getResourceId());

        Voilapp_SendFormService.ParametersOut form = call(l -> Voilapp_SendFormService.NewInstance.getInputData().setForm("{\"nombre\":\"Ana\"}").execute(auth, l));
        Voilapp_DeployService.ParametersOut deployed = call(l -> Voilapp_DeployService.NewInstance.getInputData().execute(auth, l));
        // the form as it was sent, read back from the server under the id the SDK parsed
        URLConnection sent = new URL(auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.voilapp.info/"
                + form.getMessage().getData().get(0).getResourceId()).openConnection();
        sent.setRequestProperty("token", auth.getToken());
        assertTrue(new String(sent.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"form\":\"{\\\"nombre\\\":\\\"Ana\\\"}\""));
        assertEquals(1, deployed.getMessage().getData().size());
    }
}
