package com.sydavo.bluradio;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.AlarmaFragment;
import com.sydavo.bluradio.views.home.tabviews.ContatctFragment;
import com.sydavo.bluradio.views.home.tabviews.Emiros;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.views.home.tabviews.MyPodcastFragment;
import com.sydavo.bluradio.views.home.tabviews.NoticiasFragment;
import com.sydavo.bluradio.views.home.tabviews.Notificaciones;
import com.sydavo.bluradio.views.home.tabviews.PodcastFragmentNew;
import com.sydavo.bluradio.views.home.tabviews.ProgramacionFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsOnInicioAndEveryDrawerEntryOpensItsScreen() throws Exception {
        HomeActivity activity = AppHost.launch();
        RecyclerView stories = activity.findViewById(R.id.newslistView);
        AppHost.waitFor(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() == 5);
        AppHost.waitFor(() -> AppHost.texts(activity.findViewById(R.id.tabs)).contains("Deportes"));
        assertTrue(AppHost.texts(activity.findViewById(R.id.tabs)).contains("Política"));

        Class<?>[] screens = {HomeFragment.class, NoticiasFragment.class, ProgramasFragment.class,
                ProgramacionFragment.class, Emiros.class, PodcastFragmentNew.class, MyPodcastFragment.class,
                AlarmaFragment.class, ContatctFragment.class, Notificaciones.class};
        ListView drawer = activity.findViewById(R.id.drawerList);
        for (int i = screens.length - 1; i >= 0; i--) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            AppHost.waitFor(() -> true);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
        }
    }
}
