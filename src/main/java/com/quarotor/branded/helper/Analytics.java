package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;

/** Logs the players' events to Firebase Analytics. */
public class Analytics {

    public enum PodcastPlayerEvent {
        AUDIO_PLAYBACK,
        AUDIO_PAUSE
    }

    private static Analytics sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private Analytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("source", source);
        mFirebaseAnalytics.logEvent("streaming_player", params);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, String playlistTitle, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("podcast", podcast.getTitle());
        params.putString("playlist", playlistTitle);
        mFirebaseAnalytics.logEvent("podcast", params);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, Podcast podcast, Context context) {
        Bundle params = new Bundle();
        params.putString("source", source);
        params.putString("podcast", podcast.getTitle());
        mFirebaseAnalytics.logEvent(event.name(), params);
    }
}
