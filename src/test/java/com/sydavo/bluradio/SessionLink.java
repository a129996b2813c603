package com.sydavo.bluradio;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.function.Consumer;

/**
 * The device's link between a MediaController and the MediaSession of the same app, which Robolectric leaves out:
 * transport controls and media buttons reach the session's callback on its handler, and the controller reads the
 * session's playback state. Registered in robolectric.properties.
 */
public final class SessionLink {
    static MediaSession.Callback callback;
    static Handler handler;
    static PlaybackState state;

    private SessionLink() {
    }

    static void send(Consumer<MediaSession.Callback> call) {
        final MediaSession.Callback target = callback;
        if (target != null) {
            handler.post(() -> call.accept(target));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler h) {
            callback = cb;
            handler = h != null ? h : new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void setPlaybackState(PlaybackState playbackState) {
            state = playbackState;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        @Override
        protected PlaybackState getPlaybackState() {
            return state;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            send(c -> c.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void fastForward() {
            send(MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void rewind() {
            send(MediaSession.Callback::onRewind);
        }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            send(c -> c.onPlayFromUri(uri, extras));
        }
    }
}
