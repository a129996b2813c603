package soa.api;

import com.pelmerex.CallbackListener;
import com.pelmerex.Error;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.GeoQSDK;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import geoqserver.GeoQServer;
import soa.api.common.services.BatchService;
import soa.api.message.Message;
import soa.api.messaging.Messaging_ListService;
import soa.api.messaging.Messaging_SendService;
import soa.api.place.Place_CreateService;
import soa.api.scheduler.Scheduler_InfoAsyncService;
import soa.api.storage.Node;
import soa.api.storage.Storage_AddFileToFolderService;
import soa.api.storage.Storage_AddPropertiesFileService;
import soa.api.storage.Storage_CreateFolderService;
import soa.api.storage.Storage_DeleteFileService;
import soa.api.storage.Storage_GetFileService;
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
import soa.api.user.User_CreateService;
import soa.api.voilapp.Voilapp_FindLocationCellService;
import soa.api.voilapp.Voilapp_FindLocationService;
import soa.api.voilapp.Voilapp_FindPostalCodeService;
import soa.api.voilapp.Voilapp_InfoAppService;
import soa.api.voilapp.Voilapp_LoginAppService;
import soa.api.voilapp.Voilapp_SendFormService;
import soa.api.voilapp.Voilapp_TrackingInfoService;
import soa.api.voilapp.ui.Voilapp_DeployService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static soa.api.GeoQServiceCallsPart1Test.call;

/** The soa.api services of messaging, templates, storage, tracking events, scheduler and voilapp against the GeoQ stand-in. */
public class GeoQServiceCallsPart2Test {

    private static GeoQServer server;

    private static GeoQAuthenticate auth;

    @BeforeClass
    public static void connect() throws Exception {
        CountDownLatch initialized = new CountDownLatch(1);
        server = GeoQServer.start();
        GeoQSDK.getInstance().setEnvironment(server.baseUrl()).initialize("bluradio", GeoQServer.APIKEY, new CallbackListener() {
            public void onSuccess(Object res) {
                initialized.countDown();
            }

            public void onError(Error error) {
            }
        });
        assertTrue(initialized.await(10, TimeUnit.SECONDS));
        auth = GeoQSDK.getInstance().getConfig().getAuth();
    }

    @AfterClass
    public static void stop() {
        server.stop();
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
