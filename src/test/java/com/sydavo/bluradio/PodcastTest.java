package com.sydavo.bluradio;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sydavo.bluradio.views.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The podcast catalogue (PodcastFragmentNew) on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PodcastTest {

    /** Opens the drawer entry (5 Podcast, 6 Mis podcast) and returns its list. */
    static ExpandableListView open(HomeActivity activity, int entry) {
        ListView drawer = activity.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(entry), entry, entry);
        return activity.findViewById(R.id.recyclerview);
    }

    /** Taps the group at this list position and waits for its rows. */
    static void expand(ExpandableListView list, int position, int rows) {
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.waitFor(() -> list.getChildCount() == rows);
    }

    static void tap(ExpandableListView list, int position, int button) {
        list.getChildAt(position).findViewById(button).performClick();
    }

    static boolean shows(ExpandableListView list, int position, int button) {
        return list.getChildAt(position).findViewById(button).getVisibility() == View.VISIBLE;
    }

    /** The service's player (private; read as the device's media framework would see it). */
    static MediaPlayer player() {
        try {
            Field field = AppHost.service.getClass().getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(AppHost.service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean plays(String source) {
        return HomeActivity.mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(source));
    }

    static boolean paused() {
        return HomeActivity.mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED;
    }

    @Test
    public void episodePlaysThroughTheMediaUrlAndPausesAndResumesFromItsRow() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = open(activity, 5);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Historias de Colombia", "Economía para Todos", "Ciencia en 15 Minutos"), AppHost.texts(list));
        expand(list, 1, 5);
        tap(list, 3, R.id.btn_play);
        String episode = AppHost.base + "/audio/pc4202.mp3";
        AppHost.waitFor(() -> plays(episode) && shows(list, 3, R.id.btn_pause));
        assertTrue(shows(list, 2, R.id.btn_play));
        AppHost.waitFor(() -> player().getCurrentPosition() > 1000);

        tap(list, 3, R.id.btn_pause);
        AppHost.waitFor(() -> paused() && shows(list, 3, R.id.btn_play));
        int position = player().getCurrentPosition();
        tap(list, 3, R.id.btn_play);
        AppHost.waitFor(() -> plays(episode));
        assertTrue(player().getCurrentPosition() >= position);
    }

    @Test
    public void playAfterAFailedMediaRequestRequestsTheEpisodeAgain() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = open(activity, 5);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        expand(list, 1, 5);
        Path ids = Paths.get("stubs/content/media-ids.txt");
        byte[] kept = Files.readAllBytes(ids);
        // The media service knows no episode for a moment.
        Files.write(ids, new byte[0]);
        try {
            tap(list, 3, R.id.btn_play);
            AppHost.waitFor(() -> "Audio no disponible".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Files.write(ids, kept);
        }
        tap(list, 3, R.id.btn_play);
        AppHost.waitFor(() -> plays(AppHost.base + "/audio/pc4202.mp3"));
    }

    @Test
    public void addSavesTheEpisodeAndItsPodcastToMisPodcast() throws Exception {
        HomeActivity activity = AppHost.launch();
        ExpandableListView list = open(activity, 5);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        expand(list, 0, 6);
        tap(list, 1, R.id.btn_add);
        tap(list, 3, R.id.btn_add);
        AppHost.waitFor(() -> shows(list, 3, R.id.btn_added));
        assertTrue(shows(list, 1, R.id.btn_added) && shows(list, 2, R.id.btn_add));
        assertEquals("Agregado a Mis podcast", ShadowToast.getTextOfLatestToast());

        ExpandableListView saved = open(activity, 6);
        AppHost.waitFor(() -> saved.getChildCount() == 1);
        expand(saved, 0, 3);
        assertEquals(Arrays.asList("Historias de Colombia", "El tesoro quimbaya", "Mompox, la ciudad de los orfebres"),
                AppHost.texts(saved));
    }

    @Test
    public void malformedCatalogueShowsTheErrorDialog() throws Exception {
        HomeActivity activity = AppHost.launch();
        Path catalogue = Paths.get("stubs/content/podcast/app-main.json");
        byte[] kept = Files.readAllBytes(catalogue);
        // The station feed is an object where the catalogue's array belongs.
        Files.write(catalogue, Files.readAllBytes(Paths.get("stubs/content/app.station.example/app_main/senal-vivo.json")));
        try {
            ExpandableListView list = open(activity, 5);
            AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Error", shadowOf(dialog).getTitle().toString());
            assertEquals("Algo salió mal", shadowOf(dialog).getMessage().toString());
            assertNull(list.getExpandableListAdapter());
        } finally {
            Files.write(catalogue, kept);
        }
    }
}
