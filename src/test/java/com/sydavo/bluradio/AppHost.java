package com.sydavo.bluradio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmerex.CallbackListener;
import com.pelmerex.GeoQSDK;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import geoqserver.GeoQServer;
import soa.api.group.UserGroup_CreateService;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric as a device would: content stand-in, launcher intent, player service. */
public final class AppHost {
    public static String base;
    public static ActivityController<HomeActivity> controller;
    public static AudioPlayCompactService service;
    public static GeoQServer geoQ;

    /** The notification groups (name, description) created on the GeoQ stand-in at start. */
    public static final String[][] GROUPS = {
            {"Última hora", "Alertas de última hora"},
            {"Deportes", "Goles y resultados del fútbol"},
            {"Programas", "Cuando empiezan tus programas"},
            {"Podcast", "Nuevos episodios de podcast"},
            {"Política", "Congreso y Gobierno"},
            {"Economía", "Mercados y dólar"},
            {"Tecnología", "Lanzamientos y tendencias"},
            {"Salud", "Consejos y alertas de salud"},
            {"Entretenimiento", "Música, cine y televisión"},
            {"Cultura", "Agenda cultural"}};

    private AppHost() {
    }

    /**
     * Starts the content and GeoQ stand-ins (once), points the app at them, and opens HomeActivity
     * from the launcher.
     */
    public static HomeActivity launch() throws Exception {
        return launch(new Bundle());
    }

    /** launch(), with these extras in the launcher intent (as a tapped notification brings them). */
    public static HomeActivity launch(Bundle extras) throws Exception {
        if (base == null) {
            base = ContentServer.start();
            geoQ = GeoQServer.start();
            createGroups();
        }
        ContentServer.pointConstantsAt(base);
        ContentServer.registerStreams();
        Application app = RuntimeEnvironment.getApplication();
        Preferences.setData(app, geoQ.baseUrl(), Preferences.KEY_GEOQ_ENVIRONMENT);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class).putExtras(extras);
        ServiceController<AudioPlayCompactService> started = Robolectric.buildService(AudioPlayCompactService.class);
        service = started.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayCompactService.class), service.onBind(null));
        controller = Robolectric.buildActivity(HomeActivity.class, launcher).create();
        // The device creates the started service once the activity has set up the player views.
        started.create();
        controller.start().postCreate(null).resume().visible();
        HomeActivity activity = controller.get();
        waitFor(() -> HomeActivity.mMediaController != null);
        return activity;
    }

    /** Creates GROUPS on the GeoQ stand-in through the SDK, on a connection of its own. */
    private static void createGroups() throws Exception {
        GeoQSDK sdk = GeoQSDK.getInstance().setEnvironment(geoQ.baseUrl(), "groups");
        CallbackListener listener = new CallbackListener() {
            @Override
            public void onSuccess(Object res) {
            }

            @Override
            public void onError(com.pelmerex.Error error) {
                System.out.println("GeoQ: " + error.getMessage());
            }
        };
        sdk.initialize("groups", "bluradio", GeoQServer.APIKEY, listener);
        waitFor(() -> sdk.getConfig("groups").getAuth() != null);
        for (String[] group : GROUPS) {
            UserGroup_CreateService.NewInstance.getInputData().setName(group[0]).setDescription(group[1])
                    .execute(sdk.getConfig("groups").getAuth(), listener);
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under a view, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
