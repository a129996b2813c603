package com.sydavo.bluradio;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.adapter.ViewPagerAdapter;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramacionFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasFragment;
import com.sydavo.bluradio.volley.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content screens, each opened from the drawer as a user would, on the content stand-in's feeds. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    final Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
    HomeActivity activity;

    @Before
    public void launch() throws Exception {
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        });
        activity = AppHost.launch();
        settle();
    }

    @Test
    public void inicioShowsStoriesAndSectionTabsWithTheirArticlesAndBackAsksBeforeLeaving() {
        drawer(0);
        View home = shown().getView();
        assertEquals(5, rows(home, R.id.newslistView).getAdapter().getItemCount());
        assertEquals("Senado aprueba en primer debate la refor...", AppHost.texts(row(home, R.id.newslistView, 0)).get(0));
        assertEquals(Arrays.asList("Política", "Deportes", "Economía", "Entretenimiento"), AppHost.texts(home.findViewById(R.id.tabs)));
        tap(withText(home.findViewById(R.id.tabs), "Deportes"));
        assertEquals(Arrays.asList("La Selección Colombia entrena en Barranquilla ante...", Constants.getDate(1718632800000L)),
                AppHost.texts(row(page(home), R.id.recylcerListData, 0)));
        key();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Seguro que quieres salir?", shadowOf(exit).getMessage());
    }

    @Test
    public void noticiasHasItsOwnToolbarAndTheSectionTabsAndAnArticleOpensItsDetail() throws Exception {
        drawer(1);
        View noticias = shown().getView();
        assertTrue(((Toolbar) noticias.findViewById(R.id.toolbar)).getLogo() != null);
        assertEquals(Arrays.asList("Política", "Deportes", "Economía", "Entretenimiento"), AppHost.texts(noticias.findViewById(R.id.tabs)));
        // S5: a title over 50 characters is cut to 50 before the "...".
        View article = row(page(noticias), R.id.recylcerListData, 1);
        assertEquals("Registraduría confirma el calendario de las elecci...", AppHost.texts(article).get(0));
        tap(article);
        View detail = shown().getView();
        assertEquals(Arrays.asList("Atrás", "Política", "Registraduría confirma el calendario de las elecciones regionales",
                Constants.getDate(1718579100000L)), AppHost.texts(detail).subList(0, 4));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pause).getVisibility());
        // A gallery shows exactly its own images from the feed, in order.
        key();
        tap(withText(noticias.findViewById(R.id.tabs), "Deportes"));
        tap(row(page(noticias), R.id.recylcerListData, 1));
        View gallery = shown().getView();
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < rows(gallery, R.id.recylcerListData).getAdapter().getItemCount(); i++) {
            images.add(url.get(row(gallery, R.id.recylcerListData, i).findViewById(R.id.videoThumb)));
        }
        assertEquals(Arrays.asList(AppHost.base + "/img/112-1.jpg", AppHost.base + "/img/112-2.jpg", AppHost.base + "/img/112-3.jpg"), images);
    }

    @Test
    public void storyDetailShowsTheItemPlaysAndPausesItsAudioAndSharesItsLink() throws Exception {
        drawer(0);
        tap(row(shown().getView(), R.id.newslistView, 0));
        View detail = shown().getView();
        String title = "Senado aprueba en primer debate la reforma a la salud";
        List<String> texts = AppHost.texts(detail);
        assertEquals(Arrays.asList("Atrás", "Inicio", title, Constants.getDate(1718627400000L)), texts.subList(0, 4));
        assertTrue(texts.get(4).startsWith("La plenaria votó el proyecto"));
        NetworkImageView image = detail.findViewById(R.id.imgUser);
        AppHost.waitFor(() -> image.getDrawable() != null);

        tap(HomeActivity.letsshare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title + "\n\nhttps://www.station.example/node/101", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(detail.findViewById(R.id.btn_play));
        MediaPlayer player = playing("ms101");
        tap(detail.findViewById(R.id.btn_pause));
        assertTrue(!player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, HomeActivity.mMediaController.getPlaybackState().getState());
    }

    /** S2: after one item's audio is paused on its detail, play on another item's detail plays that item's audio. */
    @Test
    public void playOnADetailLoadsItsOwnAudioAfterAnotherItemWasPaused() throws Exception {
        drawer(0);
        tap(row(shown().getView(), R.id.newslistView, 0));
        tap(shown().getView().findViewById(R.id.btn_play));
        playing("ms101");
        tap(shown().getView().findViewById(R.id.btn_pause));
        drawer(1);
        tap(row(page(shown().getView()), R.id.recylcerListData, 2));
        tap(shown().getView().findViewById(R.id.btn_play));
        playing("ms103");
    }

    @Test
    public void programasOpensAProgrammeWithItsEpisodesEachPlayableFromItsRow() throws Exception {
        drawer(2);
        View grid = shown().getView();
        assertEquals(4, rows(grid, R.id.recyclerList).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Noticias de la Mañana", "Lunes a viernes 5:00 a. m. - 9:00 a. m."),
                AppHost.texts(row(grid, R.id.recyclerList, 0)));
        tap(row(grid, R.id.recyclerList, 0));
        View programme = shown().getView();
        // S4: the title shows the programme's name, the schedule its schedule.
        assertEquals(Arrays.asList("Atrás", "Noticias de la Mañana", "Noticias de la Mañana", "Lunes a viernes 5:00 a. m. - 9:00 a. m."),
                AppHost.texts(programme).subList(0, 4));
        assertEquals(3, rows(programme, R.id.recylcerListData).getAdapter().getItemCount());
        View episode = row(programme, R.id.recylcerListData, 1);
        assertEquals("Balance de seguridad en Bogotá durante el puente festivo", AppHost.texts(episode).get(0));
        tap(episode.findViewById(R.id.imgPlay));
        playing("ms3102");
        assertEquals(View.VISIBLE, row(programme, R.id.recylcerListData, 1).findViewById(R.id.imgPause).getVisibility());

        // S1: coming back from an episode's detail lists each episode once.
        tap(row(programme, R.id.recylcerListData, 0));
        assertEquals("Noticias de la Mañana", AppHost.texts(shown().getView()).get(1));
        tap(shown().getView().findViewById(R.id.btnBack));
        assertEquals(3, rows(shown().getView(), R.id.recylcerListData).getAdapter().getItemCount());
    }

    /** A programme's episode rows start no request queues (and dispatcher threads) of their own. */
    @Test
    public void aProgrammesEpisodeRowsStartNoRequestQueuesOfTheirOwn() {
        long before = dispatchers();
        drawer(2);
        tap(row(shown().getView(), R.id.recyclerList, 0));
        rows(shown().getView(), R.id.recylcerListData);
        assertEquals(before, dispatchers());
    }

    @Test
    public void programacionRowOpensThatProgrammesDetail() {
        drawer(3);
        View schedule = shown().getView();
        assertEquals(5, rows(schedule, R.id.recyclerList).getAdapter().getItemCount());
        tap(row(schedule, R.id.recyclerList, 2));
        View programme = shown().getView();
        assertEquals("La Tarde Deportiva", AppHost.texts(programme).get(1));
        assertEquals("Previa de las eliminatorias con exjugadores de la Selección",
                AppHost.texts(row(programme, R.id.recylcerListData, 0)).get(0));
        assertEquals(2, rows(programme, R.id.recylcerListData).getAdapter().getItemCount());
        assertEquals("Lunes a viernes 12:00 m. - 2:00 p. m.", AppHost.texts(programme).get(3));
    }

    @Test
    public void contactoButtonsOpenTheirLinks() {
        drawer(8);
        View contact = shown().getView();
        assertEquals("https://www.facebook.com/example", opened(contact.findViewById(R.id.facebook)));
        assertEquals("https://twitter.com/example", opened(contact.findViewById(R.id.twitter)));
        assertEquals("https://www.instagram.com/example", opened(contact.findViewById(R.id.instagram)));
        assertEquals("https://plus.google.com/example", opened(contact.findViewById(R.id.gplus)));
        // With the Facebook app installed, the page opens in it.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example", opened(contact.findViewById(R.id.facebook)));
    }

    /** Way 0 is the device's Back key, 1 the screen's back button, 2 its header. */
    @Test
    public void backTheBackButtonAndTheHeaderReturnAsTheCodeSays() {
        for (int way = 0; way < 3; way++) {
            for (int screen : new int[]{1, 2, 3, 8}) {
                drawer(screen);
                leave(way);
                assertTrue(shown() instanceof HomeFragment);
            }
            // S3: leaving a detail opened from Inicio brings back Inicio's own player.
            tap(row(shown().getView(), R.id.newslistView, 0));
            leave(way);
            assertTrue(shown() instanceof HomeFragment);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.playerHome).getVisibility());
            assertEquals(View.GONE, HomeActivity.letsshare.getVisibility());

            drawer(2);
            tap(row(shown().getView(), R.id.recyclerList, 0));
            tap(row(shown().getView(), R.id.recylcerListData, 0));
            leave(way);
            assertTrue(shown() instanceof ProgramasDetailFragment);
            leave(way);
            assertTrue(shown() instanceof ProgramasFragment);
            drawer(3);
            tap(row(shown().getView(), R.id.recyclerList, 0));
            leave(way);
            assertTrue(shown() instanceof ProgramacionFragment);
            drawer(0);
        }
    }

    void leave(int way) {
        if (way == 0) {
            key();
        } else {
            tap(shown().getView().findViewById(way == 1 ? R.id.btnBack : R.id.headerText));
        }
    }

    Fragment shown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void drawer(int position) {
        ListView list = activity.findViewById(R.id.drawerList);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    String opened(View button) {
        tap(button);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    void key() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    void tap(View view) {
        view.performClick();
        settle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request sent has been answered and handled. */
    void settle() {
        idle();
        AppHost.waitFor(pending::isEmpty);
        idle();
    }

    /** Waits until the player service plays the stand-in's audio file for this media id. */
    static MediaPlayer playing(String mediaId) throws Exception {
        Field field = AudioPlayCompactService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AppHost.service);
        DataSource source = DataSource.toDataSource(AppHost.base + "/audio/" + mediaId + ".mp3");
        AppHost.waitFor(() -> player.isPlaying() && source.equals(shadowOf(player).getDataSource()));
        return player;
    }

    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The list with this id under root, once it has rows. */
    static RecyclerView rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static View row(View root, int id, int position) {
        RecyclerView list = rows(root, id);
        list.scrollToPosition(position);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the pager's current page under root. */
    static View page(View root) {
        ViewPager pager = root.findViewById(R.id.pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
