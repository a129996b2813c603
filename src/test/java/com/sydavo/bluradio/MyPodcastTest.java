package com.sydavo.bluradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.sydavo.bluradio.database.PodcastChild;
import com.sydavo.bluradio.database.PodcastParent;
import com.sydavo.bluradio.utils.AndroidDatabaseManager;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.sydavo.bluradio.PodcastTest.expand;
import static com.sydavo.bluradio.PodcastTest.open;
import static com.sydavo.bluradio.PodcastTest.paused;
import static com.sydavo.bluradio.PodcastTest.player;
import static com.sydavo.bluradio.PodcastTest.plays;
import static com.sydavo.bluradio.PodcastTest.shows;
import static com.sydavo.bluradio.PodcastTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mis podcast (MyPodcastFragment): saved episodes from the database, played, downloaded and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyPodcastTest {

    /** Adds the first two episodes of "Historias de Colombia" in the catalogue, then opens Mis podcast on them. */
    static ExpandableListView saved(HomeActivity activity) {
        ExpandableListView catalogue = open(activity, 5);
        AppHost.waitFor(() -> catalogue.getChildCount() == 3);
        expand(catalogue, 0, 6);
        tap(catalogue, 1, R.id.btn_add);
        tap(catalogue, 2, R.id.btn_add);
        ExpandableListView list = open(activity, 6);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        expand(list, 0, 3);
        return list;
    }

    @Test
    public void savedEpisodePlaysAndPausesAndResumesFromItsRow() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = saved(activity);
        tap(list, 2, R.id.btn_play);
        String episode = AppHost.base + "/audio/pc4102.mp3";
        AppHost.waitFor(() -> plays(episode) && shows(list, 2, R.id.btn_pause));
        assertEquals("La ruta del Libertador", Preferences.getData(activity, Preferences.KEY_RADIO_NAME));
        AppHost.waitFor(() -> player().getCurrentPosition() > 1000);

        tap(list, 2, R.id.btn_pause);
        AppHost.waitFor(() -> paused() && shows(list, 2, R.id.btn_play));
        int position = player().getCurrentPosition();
        tap(list, 2, R.id.btn_play);
        AppHost.waitFor(() -> plays(episode));
        assertTrue(player().getCurrentPosition() >= position);
    }

    @Test
    public void downloadedEpisodePlaysFromTheLocalFile() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = saved(activity);
        tap(list, 1, R.id.btn_add);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppHost.waitFor(() -> shows(list, 1, R.id.btn_added));
        assertEquals("Descarga completa", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(list, 2, R.id.btn_add));
        PodcastChild table = new PodcastChild(activity);
        table.open();
        PodcastChild stored = table.getList("brightcoveId = 'pc4101'").get(0);
        table.close();
        File file = new File(stored.getPath());
        assertTrue(file.length() > 0);

        tap(list, 1, R.id.btn_play);
        AppHost.waitFor(() -> plays(file.getPath()));
        assertEquals(stored.getDuration(), String.valueOf(Preferences.getIntData(activity, Preferences.KEY_DURATION)));
        assertFalse(HomeActivity.imgLive.getVisibility() == View.VISIBLE);

        // Paused, the screen left and opened again, and no connection: play resumes the file.
        AppHost.waitFor(() -> player().getCurrentPosition() > 1000);
        tap(list, 1, R.id.btn_pause);
        AppHost.waitFor(() -> paused());
        int position = player().getCurrentPosition();
        open(activity, 7);
        ExpandableListView reopened = open(activity, 6);
        AppHost.waitFor(() -> reopened.getChildCount() == 3);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(reopened, 1, R.id.btn_play);
        AppHost.waitFor(() -> plays(file.getPath()));
        assertTrue(player().getCurrentPosition() >= position);
    }

    /** Taps delete on the first episode and confirms the question. */
    static void delete(ExpandableListView list) {
        tap(list, 1, R.id.btn_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Seguro que desea eliminar este registro?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingAsksFirstAndTheLastEpisodeTakesItsPodcastAlong() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = saved(activity);
        delete(list);
        AppHost.waitFor(() -> list.getChildCount() == 1);
        expand(list, 0, 2);
        assertEquals(Arrays.asList("Historias de Colombia", "La ruta del Libertador"), AppHost.texts(list));
        delete(list);
        AppHost.waitFor(() -> list.getChildCount() == 0);
        PodcastParent parents = new PodcastParent(activity);
        parents.open();
        assertEquals(0, parents.getList("").size());
        parents.close();
    }

    @Test
    public void debugButtonOpensTheDatabaseManagerOnTheTables() throws Exception {
        HomeActivity activity = AppHost.launch();
        open(activity, 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dbcall).getVisibility());
        activity.findViewById(R.id.dbcall).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidDatabaseManager.class.getName(), started.getComponent().getClassName());
        AndroidDatabaseManager manager = Robolectric.buildActivity(AndroidDatabaseManager.class, started).setup().get();
        String shown = AppHost.texts(manager.getWindow().getDecorView()).toString();
        for (String table : new String[]{"tbl_alarm", "tbl_podcast_parent", "tbl_podcast_child"}) {
            assertTrue(shown, shown.contains(table));
        }
    }
}
