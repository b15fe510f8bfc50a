package com.quarotor.branded;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

/** The state that the players, the receivers and AndroidAutoService share. */
public class BrandedApplication extends Application {

    public enum PlayerType {
        LISTENLIVE,
        PODCASTS
    }

    private static BrandedApplication sContext;

    private MediaSessionCompat mSession;
    private String mSelectedPodcastURL;
    private PlayerType mCurrentPlayer;
    private boolean mPlaying;
    private boolean mPodcastPlaying;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        Realm.init(this);
    }

    public static BrandedApplication getContext() {
        return sContext;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat session) {
        mSession = session;
    }

    public void setSelectedPodcastURL(String podcastURL) {
        mSelectedPodcastURL = podcastURL;
    }

    /** The stored podcast with the selected URL, or null when there is none. */
    public Podcast getSelectedPodcast() {
        if (mSelectedPodcastURL == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        Podcast podcast = realm.where(Podcast.class).equalTo("podcastURL", mSelectedPodcastURL).findFirst();
        realm.close();
        return podcast;
    }

    public PlayerType getCurrentPlayer() {
        return mCurrentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        mCurrentPlayer = currentPlayer;
    }

    /** Whether the live stream is playing. */
    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    public boolean isPodcastPlaying() {
        return mPodcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        mPodcastPlaying = podcastPlaying;
    }
}
