package com.sydavo.bluradio.radioPlayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.MyPodcastFragment;
import com.sydavo.bluradio.views.home.tabviews.PodcastFragmentNew;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.volley.AppController;

/**
 * Implements the prepared, buffering and completion listeners so that the single MediaPlayer
 * created in onCreate reports back to this instance.
 */
public class AudioPlayCompactService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    public static final String SESSION_TAG = "mmFM";

    public static final String ACTION_CMD = "com.example.android.uamp.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";

    public static final String ACTION_STOP_CASTING = "com.sampledev.marshmallowfm.stop_cast";
    public static final String CMD_STOP_CASTING = "CMD_STOP_CASTING";
    public static final String EXTRA_CONNECTED_CAST = "com.example.android.uamp.CAST_NAME";

    private MediaSessionCompat mMediaSession;
    /**
     * Set true at the end of onCompletion once a podcast has finished and live radio has been
     * requested again. Each onStartCommand resets it to false.
     */
    public static boolean isMediaCompleted = false;
    /**
     * True only after the play/pause key has stopped a live stream. The next play/pause key then
     * reloads the station URL instead of calling playnow. onStartCommand and that reload both
     * clear it.
     */
    public static boolean isStopFromPlayer = false;
    /**
     * Current session state. It is never edited in place: each transition builds a new
     * PlaybackStateCompat, stores it here and then passes it to mMediaSession.setPlaybackState, so
     * controllers and this class see the same value.
     */
    private PlaybackStateCompat mPlaybackState;
    public static final String PARAM_TRACK_URI = "uri";

    /**
     * The play, pause, stop, fastForward and rewind values are the intent actions matched in
     * onStartCommand. The notification builds its intents from the literals "play", "pause" and
     * "stop", which must stay equal to these constants.
     */
    public static final String ACTION_NEXT = "com.sampledev.marshmallowfm.next";
    public static final String ACTION_PREV = "com.example.android.uamp.prev";
    public static final String ACTION_FAST_FORWARD = "fastForward";
    public static final String ACTION_REWIND = "rewind";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    private MediaNotificationManager mMediaNotificationManager;
    private MediaPlayer mMediaPlayer;

    /**
     * Returned by onBind, so a bound client can reach this service instance through
     * ServiceBinder.getService.
     */
    private Binder mBinder = new ServiceBinder();
    /**
     * Holds the buffered extent scaled to the stored duration, not a percentage, despite the
     * getter's name. For example, a duration of 200000 with 25 percent buffered stores 50000.
     * UpdateSongTime passes it to the seek bars as secondary progress.
     */
    private int mBufferPosition;

    protected void setBufferPosition(int progress) {
        mBufferPosition = progress;
    }

    public int getBufferPercentage() {
        return mBufferPosition;
    }

    /**
     * The session routes key events and transport controls here because onCreate sets
     * FLAG_HANDLES_MEDIA_BUTTONS and FLAG_HANDLES_TRANSPORT_CONTROLS. Each handler decides what to
     * do from mPlaybackState.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            KeyEvent ke = mediaButtonEvent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // An intent without a KeyEvent is left entirely to the default handling.
            if (ke == null) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            int keycode = ke.getKeyCode();

            int action = ke.getAction();

            // Only the first ACTION_DOWN of a press is acted on, so key repeats and the matching
            // ACTION_UP do not toggle playback a second time. Every event still reaches the super
            // call at the end.
            if (ke.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        Preferences.isPlay = true;
                        // A stopped player (NONE) cannot just be started again, so the station
                        // URL is loaded fresh.
                        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_NONE) {
                            HomeActivity.letsPlay(Preferences.getData(AppController.getContext(), Preferences.KEY_CURRENT_STATION_URL));
                        } else {
                            playnow();
                        }
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Preferences.isPlay = false;
                        pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // A null player falls through to the start branch, just as a player that
                        // is not playing does.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            Preferences.isPlay = false;
                            if (HomeActivity.isPlayAudio) {
                                isStopFromPlayer = false;
                                pause();
                            } else {
                                // Live radio is stopped rather than paused
                                isStopFromPlayer = true;
                                HomeActivity.isAudioFullyBuffered = true;
                                stopMusic();
                            }
                        } else {
                            Preferences.isPlay = true;
                            // isStopFromPlayer marks a live stream stopped from this handler, NONE
                            // one stopped by the player bar or notification. A stopped MediaPlayer
                            // cannot just be started again, so the station URL is loaded fresh.
                            if (!isStopFromPlayer && mPlaybackState.getState() != PlaybackStateCompat.STATE_NONE) {
                                playnow();
                            } else {
                                HomeActivity.isAudioFullyBuffered = false;
                                isStopFromPlayer = false;
                                HomeActivity.letsPlay(Preferences.getData(AppController.getContext(), Preferences.KEY_CURRENT_STATION_URL));
                            }
                        }
                        break;
                }
            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // The query is ignored. The URI is read from the extras under PARAM_TRACK_URI and
            // forwarded with null extras.
            Uri uri = extras.getParcelable(PARAM_TRACK_URI);
            onPlayFromUri(uri, null);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            try {
                // A new source is accepted only in NONE, PAUSED or PLAYING. While CONNECTING,
                // requests are ignored until onPrepared or a player error moves the state on.
                switch (mPlaybackState.getState()) {
                    // Resets the player, gives it the new source and prepares it asynchronously,
                    // so playback starts later in onPrepared. Meanwhile the session reports
                    // CONNECTING at position 0, and isPlay is forced true so that onPrepared
                    // starts playback.
                    case PlaybackStateCompat.STATE_NONE:
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(AudioPlayCompactService.this, uri);
                        mMediaPlayer.prepareAsync();
                        Preferences.isPlay = true;
                        mPlaybackState = new PlaybackStateCompat.Builder()
                                .setState(PlaybackStateCompat.STATE_CONNECTING, 0L, 1.0f)
                                .setActions(
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                                PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .build();
                        mMediaSession.setPlaybackState(mPlaybackState);
                        // Podcasts show only the stored radio name. Live radio shows the name and
                        // channel joined by " : ", so a name "A" and a channel "B" give "A : B".
                        if (HomeActivity.isPlayAudio) {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_NAME))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_lock))
                                    .build());
                        } else {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_NAME) + " : " + Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_CHANNEL))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_lock))
                                    .build());
                        }
                        break;
                    // Switching source while paused or playing uses the same reset and prepare
                    // sequence, but sets the source from the URI string and leaves isPlay
                    // unchanged. For live radio the title here is the channel alone.
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_PLAYING:
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(uri.toString());
                        mMediaPlayer.prepareAsync();
                        mPlaybackState = new PlaybackStateCompat.Builder()
                                .setState(PlaybackStateCompat.STATE_CONNECTING, 0L, 1.0f)
                                .setActions(
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                                PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .build();
                        mMediaSession.setPlaybackState(mPlaybackState);
                        if (HomeActivity.isPlayAudio) {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_NAME))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_lock))
                                    .build());
                        } else {
                            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_CHANNEL))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.logo_for_lock))
                                    .build());
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishStoppedState();
            }
        }

        @Override
        public void onStop() {
            // Delegates to stopMusic, which acts only while PLAYING.
            stopMusic();
        }

        @Override
        public void onPlay() {
            // A stopped player (NONE) cannot just be started again, so the station URL is
            // loaded fresh.
            if (mPlaybackState.getState() == PlaybackStateCompat.STATE_NONE) {
                HomeActivity.letsPlay(Preferences.getData(AppController.getContext(), Preferences.KEY_CURRENT_STATION_URL));
            } else {
                playnow();
            }
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onRewind() {
            // Acts only while PLAYING and seeks 10000 ms back from the current position. For
            // example, 25000 becomes 15000.
            switch (mPlaybackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - 10000);
                    break;
            }
        }

        @Override
        public void onFastForward() {
            // Acts only while PLAYING and seeks 10000 ms forward. For example, 25000 becomes
            // 35000.
            switch (mPlaybackState.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + 10000);
                    break;
            }
        }
    };
    public int getMusicDuration() {
        // Returns 0 when no player exists; otherwise it returns whatever the player reports.
        return mMediaPlayer!=null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Moves the session to NONE with no actions set, puts HomeActivity back to its play button,
     * and marks the audio as buffered so the notification shows the title and play button rather
     * than the loading spinner. Both the player's error listener and onPlayFromUri's catch call
     * it.
     */
    private void publishStoppedState() {
        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f)
                .build();
        mMediaSession.setPlaybackState(mPlaybackState);
        HomeActivity.hideProgressBar();
        HomeActivity.showPlayButton();
        HomeActivity.isAudioFullyBuffered = true;
        updateNotification();
    }

    /**
     * Acts only in NONE or PAUSED; CONNECTING and PLAYING are left alone. It sets
     * Preferences.isPlay, starts the player, swaps the UI to the pause button, resets the seek bar
     * maximum, refreshes the list, publishes the new state and rebuilds the notification.
     */
    public void playnow() {
        switch (mPlaybackState.getState()) {
            case PlaybackStateCompat.STATE_NONE:
                Preferences.isPlay = true;
                if (!Preferences.isPlay) {
                    HomeActivity.hideProgressBar();
                    HomeActivity.showPlayButton();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        HomeActivity.isAudioFullyBuffered = true;
                    }
                    Preferences.isPlay = false;
                    mMediaPlayer.pause();
                    mPlaybackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f)
                            .build();
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        HomeActivity.isAudioFullyBuffered = true;
                    }
                    HomeActivity.hideProgressBar();
                    HomeActivity.showPauseButton();
                    Preferences.isPlay = true;
                    mPlaybackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f)
                            .build();
                }
                // The seek bar range is REFRESH_RADIO_PROGRESS seconds converted to milliseconds,
                // to match getCurrentPosition. A value of 60 gives a maximum of 60000.
                HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                HomeActivity.refreshList();
                mMediaSession.setPlaybackState(mPlaybackState);
                updateNotification();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                Preferences.isPlay = true;
                HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                if (!Preferences.isPlay) {
                    HomeActivity.hideProgressBar();
                    HomeActivity.showPlayButton();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        HomeActivity.isAudioFullyBuffered = true;
                    }
                    Preferences.isPlay = false;
                    mMediaPlayer.pause();
                    mPlaybackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f)
                            .build();
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        HomeActivity.isAudioFullyBuffered = true;
                    }
                    HomeActivity.hideProgressBar();
                    HomeActivity.showPauseButton();
                    Preferences.isPlay = true;
                    mPlaybackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f)
                            .build();
                }
                HomeActivity.refreshList();
                mMediaSession.setPlaybackState(mPlaybackState);
                updateNotification();
                break;
        }
    }

    /**
     * Acts only while PLAYING. Exceptions from the player or the UI calls are swallowed, so the
     * session still moves to PAUSED and the notification is still rebuilt even if the player call
     * failed.
     */
    public void pause() {
        switch (mPlaybackState.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                HomeActivity.isPlayBackManage=true;
                try {
                    mMediaPlayer.pause();
                    HomeActivity.hideProgressBar();
                    HomeActivity.showPlayButton();
                    HomeActivity.refreshList();
                }
                catch (Exception e){

                }
                mPlaybackState = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f)
                        .build();
                mMediaSession.setPlaybackState(mPlaybackState);
                HomeActivity.isAudioFullyBuffered=true;
                updateNotification();
                break;
        }
    }

    /**
     * Acts only while PLAYING. A stopped MediaPlayer must be prepared again before it can start,
     * which is why the session goes to NONE rather than PAUSED, and why the play paths in NONE
     * reload the station URL instead of calling playnow.
     */
    public void stopMusic(){
        switch (mPlaybackState.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                try {
                    mMediaPlayer.stop();
                    HomeActivity.hideProgressBar();
                }
                catch (Exception e){

                }
                mPlaybackState = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f)
                        .build();
                HomeActivity.showPlayButton();
                mMediaSession.setPlaybackState(mPlaybackState);
                HomeActivity.isAudioFullyBuffered=true;
                updateNotification();
                break;
        }
    }


    /**
     * Exposes the session token so that a MediaControllerCompat can be built to drive this
     * session's callback.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    /**
     * Called once prepareAsync finishes. Live streams get a nearly transparent seek bar thumb
     * (alpha 10) because user seeks are honoured only for podcasts, while podcasts get a fully
     * opaque thumb (alpha 255).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPrepared(MediaPlayer mp) {
        if(!HomeActivity.isPlayAudio){
            if (HomeActivity.seekBar1Home != null) {
                HomeActivity.seekBar1Home.getThumb().mutate().setAlpha(10);
            }
            if (HomeActivity.seekBar1 != null) {
                HomeActivity.seekBar1.getThumb().mutate().setAlpha(10);
            }
        }
        else {
            if(HomeActivity.seekBar1Home != null){
                HomeActivity.seekBar1Home.getThumb().mutate().setAlpha(255);
            }
            if(HomeActivity.seekBar1 != null){
                HomeActivity.seekBar1.getThumb().mutate().setAlpha(255);
            }
        }
        // When isPlay is false, for example because a pause arrived while connecting, the player
        // is started and paused at once. The session then lands in PAUSED with the play button
        // shown instead of staying in CONNECTING.
        if (!Preferences.isPlay) {
            HomeActivity.hideProgressBar();
            HomeActivity.showPlayButton();
            mMediaPlayer.start();
            HomeActivity.isAudioFullyBuffered = true;
            HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
            HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
            // Starts the 100 ms progress ticker on HomeActivity's handler. The ticker then reposts
            // itself.
            HomeActivity.myHandler.postDelayed(UpdateSongTime, 100);
            Preferences.isPlay = false;
            mMediaPlayer.pause();
            mPlaybackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f)
                    .build();
        } else {
            mMediaPlayer.start();
            HomeActivity.isAudioFullyBuffered = true;
            HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
            HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
            HomeActivity.myHandler.postDelayed(UpdateSongTime, 100);
            HomeActivity.hideProgressBar();
            HomeActivity.showPauseButton();
            Preferences.isPlay = true;
            mPlaybackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f)
                    .build();
        }
        HomeActivity.refreshList();
        mMediaSession.setPlaybackState(mPlaybackState);
        updateNotification();
    }

    /**
     * Runs every 100 ms on HomeActivity.myHandler. It sizes the seek bars, stores the current
     * position under KEY_RADIO_PROGRESS_TIME and mirrors that position on both seek bars.
     */
    public Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            // A stored duration other than 0 marks a podcast, whose bars span the whole track.
            if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_DURATION) != 0) {
                HomeActivity.seekBar1Home.setMax(Preferences.getIntData(AppController.getContext(), Preferences.KEY_DURATION));
                HomeActivity.seekBar1.setMax(Preferences.getIntData(AppController.getContext(), Preferences.KEY_DURATION));
            }
            else {
                if(mMediaPlayer!=null){
                    try {
                        // Live streams have no length, so the bar spans a window that grows
                        // tenfold once playback passes it. With a value of 60, a position of 60001
                        // ms raises it to 600 and the maximum to 600000.
                        if((Constants.REFRESH_RADIO_PROGRESS*1000)<mMediaPlayer.getCurrentPosition()){
                            Constants.REFRESH_RADIO_PROGRESS *= 10;
                            HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                            HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                        }
                    }
                    catch (Exception e){
                        // If the player cannot report its position, the window is widened anyway.
                        Constants.REFRESH_RADIO_PROGRESS *= 10;
                        HomeActivity.seekBar1.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                        HomeActivity.seekBar1Home.setMax(Constants.REFRESH_RADIO_PROGRESS*1000);
                        e.printStackTrace();
                    }
                }
            }
            try {
                Preferences.setIntData(AppController.getContext(), mMediaPlayer.getCurrentPosition(), Preferences.KEY_RADIO_PROGRESS_TIME);
                HomeActivity.seekBar1Home.setProgress(mMediaPlayer.getCurrentPosition());
                HomeActivity.seekBar1.setProgress(mMediaPlayer.getCurrentPosition());
                // Buffer progress is drawn only for podcasts, since mBufferPosition is scaled from
                // the stored duration.
                if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_DURATION) != 0) {
                    HomeActivity.seekBar1Home.setSecondaryProgress(getBufferPercentage());
                    HomeActivity.seekBar1.setSecondaryProgress(getBufferPercentage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting keeps the ticker alive until onDestroy or onTaskRemoved removes it.
            HomeActivity.myHandler.postDelayed(this, 100);
        }

    };

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the player's 0 to 100 percent into a position on the duration scale. A duration
        // of 180000 with 50 percent gives 90000, and any percent gives 0 when no duration is
        // stored.
        setBufferPosition((Preferences.getIntData(this, Preferences.KEY_DURATION) * percent)/100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only podcasts, which have a stored duration, are handled; the end of a live stream does
        // nothing here.
        if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_DURATION) != 0) {
            mPlaybackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f)
                            .build();
            mMediaSession.setPlaybackState(mPlaybackState);
            // After the session goes to NONE, the player is reset to its idle state so that a new
            // source can be set on it.
            mMediaPlayer.reset();
            // Restores the displayed radio name from the current station name, and clearing the
            // duration makes the ticker and buffering code treat the next stream as live.
            Preferences.setData(AppController.getContext(), Preferences.getData(AudioPlayCompactService.this, Preferences.KEY_CURRENT_STATION_NAME), Preferences.KEY_RADIO_NAME);
            Preferences.setIntData(AppController.getContext(), 0, Preferences.KEY_DURATION);
            if (DetailVIewFragment.btn_play != null) {
                DetailVIewFragment.btn_play.setVisibility(View.VISIBLE);
                DetailVIewFragment.btn_pause.setVisibility(View.GONE);
            }
            // Returns the podcast screens and list adapters to their not-playing look before
            // switching back to live radio.
            HomeActivity.defaultProgressBar();
            HomeActivity.isPlayAudio = false;
            HomeActivity.imgLive.setVisibility(View.VISIBLE);
            Preferences.setData(AudioPlayCompactService.this, "", Preferences.KEY_PLAY_PAUSE_MANAGE);
            Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
            if (ProgramasDetailFragment.programasDetailAdapter != null)
                ProgramasDetailFragment.programasDetailAdapter.notifyDataSetChanged();
            if (PodcastFragmentNew.mAdapterNew != null)
                PodcastFragmentNew.mAdapterNew.notifyDataSetChanged();
            if (MyPodcastFragment.mAdapter != null)
                MyPodcastFragment.mAdapter.notifyDataSetChanged();
            // Playback falls back to the current live station once a podcast ends.
            HomeActivity.letsPlay(Preferences.getData(AudioPlayCompactService.this, Preferences.KEY_CURRENT_STATION_URL));
            isMediaCompleted = true;
        }
    }

    /**
     * Gives bound clients the running service so they can call playnow, pause, stopMusic and the
     * getters directly.
     */
    public class ServiceBinder extends Binder {
        public AudioPlayCompactService getService() {
            return AudioPlayCompactService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The state is built before the session so that the first setPlaybackState, and any
        // callback that switches on mPlaybackState, never sees null. RemoteReceiver is registered
        // as the component that receives media-button intents.
        super.onCreate();

        // Start a new MediaSession
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), RemoteReceiver.class.getName());
        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0L, 1.0f)
                .build();
        mMediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, null);
        mMediaSession.setCallback(mMediaSessionCallback);
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setPlaybackState(mPlaybackState);

        try {
            // Without a notification manager the service cannot run, so creation fails with an
            // IllegalStateException that wraps the RemoteException.
            mMediaNotificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }

        // The player plays on the music stream and reports preparation, completion and buffering
        // back to this service.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                publishStoppedState();
                // Returning false keeps the existing completion handling for podcasts.
                return false;
            }
        });
        // The notification is started once here. Later state changes redraw the custom
        // notification through updateNotification.
        mMediaNotificationManager.startNotification();
        // The listeners are attached only if HomeActivity's seek bars exist when the service is
        // created. A drag by the user seeks only for podcasts and copies the new position to both
        // bars, so the two bars stay equal; moves that are not from the user are ignored.
        if (HomeActivity.seekBar1Home != null) {
            HomeActivity.seekBar1Home.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mMediaPlayer != null && fromUser) {
                        if (HomeActivity.isPlayAudio) {
                            mMediaPlayer.seekTo(progress);
                            HomeActivity.seekBar1Home.setProgress(progress);
                            HomeActivity.seekBar1.setProgress(progress);
                        }
                    }
                }
            });
        }
        // Same seek handling for the second bar, so a drag on either bar moves both bars.
        if (HomeActivity.seekBar1 != null) {
            HomeActivity.seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mMediaPlayer != null && fromUser) {
                        if (HomeActivity.isPlayAudio) {
                            mMediaPlayer.seekTo(progress);
                            HomeActivity.seekBar1Home.setProgress(progress);
                            HomeActivity.seekBar1.setProgress(progress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Teardown releases the player and the session, stops the notification and removes the
     * progress ticker so it no longer touches the released player. None of this runs if the player
     * was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaSession.release();
            mMediaNotificationManager.stopNotification();
            if(HomeActivity.myHandler != null){
                HomeActivity.myHandler.removeCallbacks(UpdateSongTime);
            }
        }
    }

    /**
     * Performs the same teardown when the app's task is removed from the recent apps list.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaSession.release();
            mMediaNotificationManager.stopNotification();
            if(HomeActivity.myHandler != null){
                HomeActivity.myHandler.removeCallbacks(UpdateSongTime);
            }
        }
    }

    /**
     * Handles the intents sent by the notification buttons and by the alarm. Each call first
     * clears isMediaCompleted and isStopFromPlayer. The alarm extra forces isPlay true so that the
     * coming onPrepared starts playback rather than pausing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isMediaCompleted = false;
        isStopFromPlayer=false;
        if (intent != null && intent.getAction() != null) {
            if(intent.getBooleanExtra("isALarmActive", false)){
                Preferences.isPlay = true;
            }
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    // Podcasts resume through the media controller. Live radio, and the alarm,
                    // reload the current station URL.
                    if (HomeActivity.isPlayAudio && !intent.getBooleanExtra("isALarmActive", false)) {
                        HomeActivity.mMediaController.getTransportControls().play();
                    }
                    else {
                        // Redraws the notification and then marks the audio as not yet buffered
                        // while the station URL is loaded again.
                        updateNotification();
                        HomeActivity.isAudioFullyBuffered = false;
                        HomeActivity.letsPlay(Preferences.getData(AudioPlayCompactService.this, Preferences.KEY_CURRENT_STATION_URL));
                    }
                    break;

                case ACTION_FAST_FORWARD:
                    HomeActivity.mMediaController.getTransportControls().fastForward();
                    break;

                case ACTION_REWIND:
                    HomeActivity.mMediaController.getTransportControls().rewind();
                    break;

                case ACTION_PAUSE:
                    // Pause goes through the media controller into the session callback, which
                    // pauses only while PLAYING.
                    if(HomeActivity.mMediaController != null){
                        HomeActivity.mMediaController.getTransportControls().pause();
                        Preferences.isPlay = false;
                    }
                    break;

                case ACTION_STOP:
                    // Stop goes through the controller into onStop, which stops only while
                    // PLAYING. The play button is shown whatever the current state is.
                    if(HomeActivity.mMediaController != null){
                        HomeActivity.isAudioFullyBuffered = true;
                        HomeActivity.mMediaController.getTransportControls().stop();
                        HomeActivity.showPlayButton();
                    }
                    break;
            }
        }
        // START_STICKY asks the system to restart the service after killing it. Such a restart may
        // deliver a null intent, which the null check above ignores.
        return START_STICKY;
    }

    /**
     * Builds a notification action that targets this service with the given intent action. When
     * live radio is wanted to play, the action is instead built with no intent.
     */
    private NotificationCompat.Action createAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(this, AudioPlayCompactService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        if(HomeActivity.isPlayAudio || !Preferences.isPlay){
            return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
        }
        else {
            return createActionButtonChange(icon, title, intentAction);
        }
    }

    private NotificationCompat.Action createActionButtonChange(int icon, String title, String intentAction) {
        return new NotificationCompat.Action.Builder(icon, title, null).build();
    }

    /**
     * Every state change redraws the notification through this single entry point.
     */
    private void updateNotification() {
        customStatusBarNotification();
    }

    /**
     * Builds a new notification for every call and posts it under id 2, which replaces the
     * previous one. While audio is not fully buffered it shows the loading text and spinner;
     * otherwise it shows the title and a play or pause button chosen from the session state.
     */
    public void customStatusBarNotification() {
        int icon = R.drawable.logo_programas;
        long when = System.currentTimeMillis();
        android.app.Notification notification = new android.app.Notification(icon, "Blu Radio", when);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        mRemoteViews.setImageViewResource(R.id.image, R.drawable.logo_lock);

        notification.contentView = mRemoteViews;


        // Podcasts show no subtitle, while live radio shows the channel under the station name.
        if(HomeActivity.isAudioFullyBuffered){
            mRemoteViews.setTextViewText(R.id.title, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_NAME));
            if(HomeActivity.isPlayAudio){
                mRemoteViews.setTextViewText(R.id.text, "");
            }
            else {
                mRemoteViews.setTextViewText(R.id.text, Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_CHANNEL));
            }
            // PLAYING shows the pause button, while PAUSED and NONE show the play button. Any
            // other state, such as CONNECTING, keeps the visibility set in the layout.
            if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                mRemoteViews.setViewVisibility(R.id.actionplay, View.GONE);
                mRemoteViews.setViewVisibility(R.id.progressbar, View.GONE);
                mRemoteViews.setViewVisibility(R.id.actionpause, View.VISIBLE);
            } else if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                mRemoteViews.setViewVisibility(R.id.actionplay, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.progressbar, View.GONE);
                mRemoteViews.setViewVisibility(R.id.actionpause, View.GONE);
            } else if (mPlaybackState.getState() == PlaybackStateCompat.STATE_NONE) {
                mRemoteViews.setViewVisibility(R.id.actionplay, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.progressbar, View.GONE);
                mRemoteViews.setViewVisibility(R.id.actionpause, View.GONE);
            }
        }
        else {
            mRemoteViews.setTextViewText(R.id.title, getResources().getString(R.string.Loading));
            mRemoteViews.setTextViewText(R.id.text, "");
            mRemoteViews.setViewVisibility(R.id.actionplay, View.GONE);
            mRemoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.actionpause, View.GONE);
        }

        // The play button sends ACTION_PLAY to onStartCommand. The two pending intents share
        // request code 1 but have different actions, so the system keeps them as separate
        // PendingIntents.
        Intent intent_next = new Intent(this, AudioPlayCompactService.class);
        intent_next.setAction("play");
        PendingIntent pendingIntentNext = PendingIntent.getService(getApplicationContext(), 1,
                intent_next,
                0);
        mRemoteViews.setOnClickPendingIntent(R.id.actionplay, pendingIntentNext);

        Intent intent_previous = new Intent(this, AudioPlayCompactService.class);
        // The pause button pauses a podcast but stops live radio. In live mode, building the
        // notification also clears isAudioFullyBuffered, so the next build shows the loading view
        // unless another path sets the flag back to true.
        if(HomeActivity.isPlayAudio){
            intent_previous.setAction("pause");
        }
        else {
            HomeActivity.isAudioFullyBuffered = false;
            intent_previous.setAction("stop");
        }
        PendingIntent pendingIntentPrevious = PendingIntent
                .getService(
                        getApplicationContext(),
                        1,
                        intent_previous,
                        0);
        mRemoteViews.setOnClickPendingIntent(R.id.actionpause, pendingIntentPrevious);

        // FLAG_NO_CLEAR keeps the notification from being dismissed by the clear-all action, and
        // DEFAULT_LIGHTS uses the device's default notification light.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(2, notification);
    }
}
