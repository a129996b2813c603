package com.sydavo.bluradio;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavo.bluradio.database.SetAlarmManager;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm clock (Despertador) and the sleep timer, from the Alarma screen to the player. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndSleepTest {
    static final int[] DAYS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday,
            R.id.friday, R.id.saturday};
    static final int WEEKDAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    static final int TODAY = DAYS[WEEKDAY];
    static final int TOMORROW = DAYS[(WEEKDAY + 1) % 7];
    static final long DAY = AlarmManager.INTERVAL_DAY;
    Application app = RuntimeEnvironment.getApplication();
    AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager alarms = shadowOf(alarmManager);
    ShadowMediaPlayer player;
    HomeActivity activity;
    View screen;

    @Before
    public void launch() throws Exception {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        activity = AppHost.launch();
        AppHost.waitFor(() -> !station().isEmpty());
    }

    String station() {
        return Preferences.getData(app, Preferences.KEY_CURRENT_STATION_URL);
    }

    /** Drawer → Alarma → the screen behind the button (despertador or sleep). */
    void open(int button) {
        ListView drawer = activity.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(7), 7, 7);
        activity.findViewById(button).performClick();
        idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the wake-up alarm for today at the time the screen opens with. */
    void activateAlarmForToday() {
        open(R.id.despertador);
        tap(TODAY, 1);
        tap(R.id.activate, 1);
    }

    /** Picks a station from the player's drop-down list, as the user does. */
    void pickStation(int row) {
        HomeActivity.stationName.performClick();
        RecyclerView list = activity.findViewById(R.id.stationListRecycler);
        AppHost.waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.relChild).performClick();
        AppHost.waitFor(() -> isPlaying(station()));
    }

    /** Plays the first podcast's first episode from the Podcast screen, as the user does. */
    void playEpisode() {
        ExpandableListView list = PodcastTest.open(activity, 5);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        AppHost.waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.btn_play) != null);
        PodcastTest.tap(list, 1, R.id.btn_play);
        AppHost.waitFor(() -> HomeActivity.isPlayAudio && isPlaying(AppHost.base + "/audio/pc4101.mp3"));
    }

    boolean isPlaying(String url) {
        return DataSource.toDataSource(url).equals(player.getDataSource()) && player.isReallyPlaying();
    }

    /** Fires the next alarm and hands the service starts it makes to the running player service. */
    void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            AppHost.service.onStartCommand(start, 0, 1);
        }
        idle();
    }

    SetAlarmManager savedAlarm() {
        SetAlarmManager dao = new SetAlarmManager(app);
        dao.open();
        return dao.getListOfSetAlarm("").get(0);
    }

    @Test
    public void despertadorSavesTheTimeDaysAndStationAndActivatesForTheNextOccurrence() {
        playEpisode();
        open(R.id.despertador);
        tap(R.id.activate, 1);
        assertEquals(activity.getString(R.string.pleaseselectatleastoneday), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        tap(R.id.lowhour, 23);
        tap(R.id.uphour, 2);
        tap(R.id.lowhour, 1);
        assertEquals("01", label(R.id.lblhour));
        tap(R.id.lowhour, 1);
        tap(R.id.lowmin, 59);
        assertEquals("00:00", label(R.id.lblhour) + ":" + label(R.id.lblmin));
        tap(TODAY, 1);
        tap(R.id.activate, 1);

        assertEquals(activity.getString(R.string.activated), ShadowToast.getTextOfLatestToast());
        SetAlarmManager row = savedAlarm();
        StringBuilder days = new StringBuilder("0000000");
        days.setCharAt(WEEKDAY, '1');
        assertEquals("0:0 1 " + days, row.getTxtTime() + " " + row.getIsActivate() + " " + row.getTxtSunday()
                + row.getTxtMonday() + row.getTxtTuesday() + row.getTxtWednesday() + row.getTxtThursday()
                + row.getTxtFriday() + row.getTxtSaturday());
        assertEquals(station(), Preferences.getData(app, Preferences.KEY_ALARM_RADIO_URL));
        assertEquals("Bogotá 93.4 FM", Preferences.getData(app, Preferences.KEY_ALARM_RADIO_NAME) + " " + Preferences.getData(app, Preferences.KEY_ALARM_RADIO_DIAL));
        // 00:00 today has passed: the alarm is for midnight tonight.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(midnight.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals("Despertados", shadowOf(alarm.operation).getSavedIntent().getAction());

        tap(R.id.deactivate, 1);
        assertEquals(activity.getString(R.string.deactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedAlarm().getIsActivate());
    }

    @Test
    public void alarmOnAChosenDayPlaysItsStationWhetherTheAppIsClosedOrOpenAndIsSetForEachNextDay() throws Exception {
        String alarmStation = station();
        activateAlarmForToday();
        long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        pickStation(2);

        AppHost.controller.pause().stop().destroy();
        fireNextAlarm();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity = AppHost.launch();
        AppHost.waitFor(() -> isPlaying(alarmStation));
        assertEquals("Bogotá", HomeActivity.stationName.getText().toString());
        assertEquals(first + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        pickStation(3);
        playEpisode(); // the alarm still plays its station over on-demand audio
        fireNextAlarm();
        AppHost.waitFor(() -> isPlaying(alarmStation));
        assertEquals(first + 2 * DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void alarmOnAnotherDayPlaysNothingButIsSetForTheNextDay() {
        open(R.id.despertador);
        tap(TOMORROW, 1);
        tap(R.id.activate, 1);
        long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        fireNextAlarm();
        assertFalse(player.isReallyPlaying());
        assertEquals(first + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void rebootSetsTheAlarmAgainAtItsNextTime() {
        activateAlarmForToday();
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        alarmManager.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(next, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Off for two days: the stored time moves on to its next occurrence, not into the past.
        alarmManager.cancelAll();
        Preferences.setLongData(app, next - 2 * DAY, Preferences.KEY_SET_ALARM_TIME);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(next, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void sleepTimerPausesThePlayerWhenTheTimeIsUpAndCanBeCancelled() {
        activity.findViewById(R.id.imgPlayHome).performClick();
        AppHost.waitFor(() -> isPlaying(station()));
        open(R.id.sleep);
        tap(R.id.upmin, 2);
        tap(R.id.lowmin, 1);
        assertEquals("00:01", label(R.id.lblhour) + ":" + label(R.id.lblmin));
        tap(R.id.activate, 1);
        assertEquals(activity.getString(R.string.activatedsleep), ShadowToast.getTextOfLatestToast());
        long inOneMinute = System.currentTimeMillis() + 60000;
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - inOneMinute) < 2000);

        fireNextAlarm();
        AppHost.waitFor(() -> !player.isReallyPlaying());
        assertEquals("Bogotá", Preferences.getData(app, Preferences.KEY_RADIO_NAME));
        assertFalse(Preferences.getBooleanData(app, Preferences.KEY_ALARM_ACTIVE));

        tap(R.id.activate, 1);
        tap(R.id.deactivate, 1);
        assertEquals(activity.getString(R.string.deactivatedsleep), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void sleepTimerArrowsStepFromTheShownTimeAfterActivating() {
        open(R.id.sleep);
        tap(R.id.upmin, 1);
        tap(R.id.activate, 1);
        tap(R.id.uphour, 1);
        tap(R.id.upmin, 1);
        assertEquals("01:02", label(R.id.lblhour) + ":" + label(R.id.lblmin));
    }
}
