package com.sydavo.bluradio;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelmerex.CallbackListener;
import com.pelmerex.GeoQSDK;
import com.sydavo.bluradio.views.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soa.api.group.Data;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_DeleteService;
import soa.api.group.UserGroup_SubscriptionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NotificacionesTest {

    static final String CONNECTION = "YOUR_GEOQ_APP_KEY";

    @Test
    public void listsTheGeoQGroupsAndATapJoinsOneASecondLeavesIt() throws Exception {
        HomeActivity activity = AppHost.launch();
        RecyclerView list = open(activity);
        AppHost.waitFor(() -> list.getChildCount() == AppHost.GROUPS.length);
        List<String> descriptions = new ArrayList<>();
        for (String[] group : AppHost.GROUPS) {
            descriptions.add(group[1]);
        }
        assertEquals(descriptions, AppHost.texts(list));

        tap(list, 9);
        AppHost.waitFor(() -> marked(list, 9));
        assertEquals(Arrays.asList("Cultura"), subscription());
        // Opened again, it marks the joined group-10 alone, not group-1 ("Última hora").
        RecyclerView again = open(activity);
        AppHost.waitFor(() -> again.getChildCount() == AppHost.GROUPS.length && marked(again, 9));
        assertFalse(marked(again, 0));
        tap(again, 9);
        AppHost.waitFor(() -> !marked(again, 9));
        assertEquals(Arrays.asList(), subscription());
    }

    @Test
    public void offlineItSaysSoAndARefusedJoinLeavesTheRowUnmarked() throws Exception {
        HomeActivity activity = AppHost.launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView list = open(activity);
        AppHost.waitFor(() -> "Sin conexión a Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());

        // A group that the server deletes after the screen has listed it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        List<Object> replies = new ArrayList<>();
        CallbackListener listener = new CallbackListener() {
            @Override
            public void onSuccess(Object res) {
                replies.add(res);
            }

            @Override
            public void onError(com.pelmerex.Error error) {
            }
        };
        UserGroup_CreateService.NewInstance.getInputData().setName("Efímero").setDescription("Efímero")
                .execute(GeoQSDK.getInstance().getConfig("groups").getAuth(), listener);
        RecyclerView again = open(activity);
        int last = AppHost.GROUPS.length;
        AppHost.waitFor(() -> again.getChildCount() == last + 1);
        UserGroup_DeleteService.NewInstance.getInputData()
                .setResourceId(((UserGroup_CreateService.ParametersOut) replies.get(0)).getMessage().getData().getResourceId())
                .execute(GeoQSDK.getInstance().getConfig("groups").getAuth(), listener);
        tap(again, last);
        AppHost.waitFor(() -> "Algo salió mal".equals(ShadowToast.getTextOfLatestToast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> !progress.isShowing());
        assertFalse(marked(again, last));
    }

    /** Waits until initDevice has registered this device, then opens Notificaciones from the drawer. */
    static RecyclerView open(HomeActivity activity) {
        SharedPreferences geoQ = activity.getSharedPreferences("GeoQ", 0);
        AppHost.waitFor(() -> geoQ.getString("_accountId" + CONNECTION, null) != null);
        ListView drawer = activity.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(9), 9, 9);
        return activity.findViewById(R.id.notificationlistView);
    }

    /** A tap on the row, a second after anything before it (so two taps are not a double tap). */
    static void tap(RecyclerView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View child = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, child.getX() + 5, child.getY() + 5, 0));
        }
    }

    static boolean marked(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.imgNewBlue).getVisibility() == View.VISIBLE;
    }

    /** Names of the groups the app's GeoQ connection is subscribed to, as the stand-in lists them. */
    static List<String> subscription() {
        List<String> names = new ArrayList<>();
        UserGroup_SubscriptionService.NewInstance.getInputData().execute(GeoQSDK.getInstance().getConfig(CONNECTION).getAuth(),
                new CallbackListener() {
                    @Override
                    public void onSuccess(Object res) {
                        for (Data group : ((UserGroup_SubscriptionService.ParametersOut) res).getMessage().getData()) {
                            names.add(group.getName());
                        }
                    }

                    @Override
                    public void onError(com.pelmerex.Error error) {
                        names.add(error.getMessage());
                    }
                });
        return names;
    }
}
