/*
 * Offers a browsable media tree and a media session to media browser clients, and relays their
 * play, pause, stop, jump and media-button requests to StreamService or PodcastService as
 * foreground-service intents. onCreate either reuses the one MediaSessionCompat stored in
 * BrandedApplication or creates and stores it, then publishes its token, so other code that reads
 * the session there shares it. onLoadChildren picks one of two catalogs by Utility.isRadiopup(): a
 * station tree built through StationManager, or a Listen Live entry plus podcast playlists read
 * from Realm. Which service a resume or stop reaches depends on the application's current player
 * type and its playing flags.
 */
package com.quarotor.branded.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class AndroidAutoService extends MediaBrowserServiceCompat {

    /**
     * The media ids below name browse nodes; onLoadChildren compares parentId against them with
     * equals, so they must not collide with any id that is meant to reach the fallback branches.
     */
    public static final String FAVORITES_MEDIA_ID = "favoritesMediaId";
    /**
     * Matched exactly in onCustomAction, where each becomes a backward or forward intent to
     * PodcastService.
     */
    public static final String CUSTOM_ACTION_JUMP_BACKWARD = "jumpBack30";
    public static final String CUSTOM_ACTION_JUMP_FORWARD = "jumpForward30";

    private static final String ROOT_MEDIA_ID = "rootMediaId";
    private static final String LISTEN_LIVE_MEDIA_ID = "listenLiveMediaId";
    private static final String PODCASTS_MEDIA_ID = "podcastsMediaId";

    private static final String GENRES_MEDIA_ID = "genresMediaId";
    private static final String MARKETS_MEDIA_ID = "marketsMediaId";

    private MediaSessionCompat.Token mSessionToken;
    /**
     * Built on the session's token in setupMediaSession.
     */
    protected MediaControllerCompat mController;
    /**
     * Either created here or the instance already stored in BrandedApplication;
     * toggleMediaPlaybackState uses it without a null check, so it must not be called before
     * onCreate.
     */
    protected MediaSessionCompat mSession;
    /**
     * The same instance must be passed to unregisterReceiver in onDestroy, or the call throws
     * because that receiver was never registered.
     */
    private MediaButtonIntentReceiver mMediaButtonIntentReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        setupMediaSession();
        // An inner class can't be instantiated from the manifest, so it is registered while the
        // service runs.
        mMediaButtonIntentReceiver = new MediaButtonIntentReceiver();
        // RECEIVER_NOT_EXPORTED stops broadcasts sent by other apps from reaching this receiver.
        registerReceiver(mMediaButtonIntentReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON), RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // The session is neither deactivated nor released here; it stays stored in
        // BrandedApplication, and the next onCreate reuses it.
        unregisterReceiver(mMediaButtonIntentReceiver);
        super.onDestroy();
    }

    /**
     * Reuses the application's stored session if there is one, otherwise creates one and stores
     * it, then sets its flags, activates it, publishes its token and attaches
     * mMediaSessionCallback. setCallback replaces any callback set earlier, so a reused session
     * from then on reports to this service instance.
     */
    private void setupMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (BrandedApplication.getContext().getmSession() == null) {
            // Instantiate a MediaSessionCompat
            mSession = new MediaSessionCompat(this, "tsm media session");
            BrandedApplication.getContext().setmSession(mSession);
        } else {
            mSession = BrandedApplication.getContext().getmSession();
        }

        mController = new MediaControllerCompat(this, mSession.getSessionToken());

        // These flags ask for media buttons and transport controls to be routed to the session
        // callback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);

        mSessionToken = mSession.getSessionToken();
        // MediaBrowserServiceCompat throws if a token is already set, so setupMediaSession must
        // run only once per service instance.
        setSessionToken(mSessionToken);
        mSession.setCallback(mMediaSessionCallback);
    }

    /**
     * Accepts only ACTION_MEDIA_BUTTON intents that carry a key event, keeps that event, reads its
     * action and then calls abortBroadcast; it starts no playback itself. abortBroadcast stops
     * lower-priority receivers only when the broadcast is ordered.
     */
    public class MediaButtonIntentReceiver extends BroadcastReceiver {
        /**
         * Holds the last key event received and is overwritten by each accepted broadcast.
         */
        private KeyEvent event;
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }
            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            // Stays -1 only if getAction throws, because that exception is swallowed.
            int action = -1;
            try {
                action = event.getAction();
                System.out.println(action);
            } catch (Exception ex) {}
            abortBroadcast();
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client package and uid gets the same root with no extras, so all clients start
        // browsing at ROOT_MEDIA_ID.
        return new BrowserRoot(ROOT_MEDIA_ID, null);
    }

    /**
     * Builds the children of parentId and hands them to result, either directly or through a
     * StationManager or PodcastService helper that also receives the list. The root branches close
     * the Realm before sendResult, and the markets and genres branches close it before delegating
     * because those helpers take no Realm; the other delegating branches pass it on still open.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        // When Utility.isRadiopup() is true the station catalog is served; otherwise the Listen
        // Live plus podcasts catalog is.
        if (Utility.isRadiopup()) {
            // Example: with parentId equal to ROOT_MEDIA_ID the client sees Browse A-Z, Genres and
            // Favorites in that order, all browsable, so selecting one calls back here with that
            // folder's id.
            if (parentId.equals(ROOT_MEDIA_ID)) {
                // add items to browse...
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(MARKETS_MEDIA_ID);
                // The icon bitmap is decoded again for each item each time the root is loaded.
                builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                builder.setTitle("Browse A-Z");
                mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder genres = new MediaDescriptionCompat.Builder();
                genres.setMediaId(GENRES_MEDIA_ID);
                genres.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                genres.setTitle("Genres");
                mediaItems.add(new MediaBrowserCompat.MediaItem(genres.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat.Builder favorites = new MediaDescriptionCompat.Builder();
                favorites.setMediaId(FAVORITES_MEDIA_ID);
                favorites.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                favorites.setTitle("Favorites");
                mediaItems.add(new MediaBrowserCompat.MediaItem(favorites.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                realm.close();
                result.sendResult(mediaItems);
            } else if (parentId.equals(MARKETS_MEDIA_ID)) {
                realm.close();
                StationManager.generateAndroidAutoMarketItems(result, mediaItems);
            } else if (parentId.equals(GENRES_MEDIA_ID)) {
                realm.close();
                StationManager.generateAndroidAutoGenreItems(result, mediaItems);
            } else if (parentId.equals(FAVORITES_MEDIA_ID)) {
                // Favorites and every parentId not matched above make the same call, with parentId
                // passed through for the helper to interpret.
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, this);
            } else {
                StationManager.generateAndroidAutoStationItems(result, realm, parentId, mediaItems, this);
            }
        } else {
            // Playlists are queried and sorted by title for every parentId in this catalog,
            // including the fallback that does not use them; the root needs their count and the
            // podcasts branch needs the list.
            RealmResults<PodcastPlaylist> playlists = realm.where(PodcastPlaylist.class).findAll().sort("title", Sort.ASCENDING);

            if (parentId.equals(ROOT_MEDIA_ID)) {
                MediaDescriptionCompat.Builder listenLiveb = new MediaDescriptionCompat.Builder();
                listenLiveb.setMediaId(LISTEN_LIVE_MEDIA_ID);
                listenLiveb.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_listen_live));
                listenLiveb.setTitle("Listen Live");
                // Listen Live is playable rather than browsable, so selecting it goes straight to
                // onPlayFromMediaId with LISTEN_LIVE_MEDIA_ID.
                mediaItems.add(new MediaBrowserCompat.MediaItem(listenLiveb.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                // With zero playlists the root holds only Listen Live; with one or more it also
                // gets the browsable Podcasts folder.
                if (playlists.size() > 0) {
                    MediaDescriptionCompat.Builder podcastsb = new MediaDescriptionCompat.Builder();
                    podcastsb.setMediaId(PODCASTS_MEDIA_ID);
                    podcastsb.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_auto_podcasts));
                    podcastsb.setTitle("Podcasts");
                    mediaItems.add(new MediaBrowserCompat.MediaItem(podcastsb.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
                realm.close();
                result.sendResult(mediaItems);
            } else if (parentId.equals(PODCASTS_MEDIA_ID)) {
                PodcastService.generateAndroidAutoPlaylistItems(result, realm, playlists, mediaItems, this);
            } else {
                // Any other parentId is handed to PodcastService to expand into podcast items,
                // with the Realm still open.
                PodcastService.generateAndroidAutoPodcastItems(result, realm, parentId, mediaItems, this);
            }
        }
    }

    /**
     * Transport controls from clients arrive here and are turned into service intents by
     * resumeAndroidAuto, stopAndroidAuto or playAndroidAuto. Analytics are logged only while
     * Utility.isCarUiMode reports car mode, so the same callbacks used elsewhere add no event.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();
            System.out.println("PLAY");
            // Resumes whichever player is current rather than a particular item.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            System.out.println("PAUSE");
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            System.out.println("STOP");
            // Stop is handled exactly like pause and is logged as pause too.
            stopAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            System.out.println("PLAY FROM MEDIA ID: " + mediaId);
            playAndroidAuto(mediaId);

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            System.out.println("PLAY FROM SEARCH");
            // The search query and extras are ignored; a search request only resumes the current
            // player.
            resumeAndroidAuto();

            if (Utility.isCarUiMode(AndroidAutoService.this)) {
                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "android auto", AndroidAutoService.this);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);

            // Any other action name is ignored, and both jump actions target PodcastService even
            // while the live stream is the current player.
            if (action.equals(CUSTOM_ACTION_JUMP_BACKWARD)) {
                Intent returnIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_BACKWARD");

                try {
                    // The try/catch keeps a failure to start the service, such as a background
                    // start restriction, from escaping the session callback.
                    ContextCompat.startForegroundService(AndroidAutoService.this, returnIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (action.equals(CUSTOM_ACTION_JUMP_FORWARD)) {
                Intent returnIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_FORWARD");

                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, returnIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Returns true for each key press it handles; releases, unlisted keys, intents with
        // another action and calls made while mSession is null return false.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if(mSession != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // only key presses are handled, releases fall through
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Play/pause toggles on the application's isPlaying flag alone: true
                            // goes to stopAndroidAuto and false to resumeAndroidAuto, each logged
                            // with the lock-screen label rather than the car label.
                            if (BrandedApplication.getContext().isPlaying()) {
                                stopAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("pause", "lock screen", AndroidAutoService.this);
                            } else {
                                resumeAndroidAuto();
                                Analytics.getInstance(AndroidAutoService.this).trackFirebaseStreamingPlayerEvent("play", "lock screen", AndroidAutoService.this);
                            }
                            return true;
                        // Stop, play and pause keys map directly to the helpers and log nothing.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            stopAndroidAuto();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            resumeAndroidAuto();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            stopAndroidAuto();
                            return true;
                    }
                }
            }

            return false;
        }
    };

    /**
     * Starts playback for a chosen media id. When Utility.isRadiopup() is true every id is treated
     * as a station, and its stream URL is saved through StationManager before StreamService is
     * sent a play intent. Otherwise LISTEN_LIVE_MEDIA_ID plays the stream, and any other id is
     * looked up as a podcastId in Realm.
     */
    private void playAndroidAuto(String mediaId) {
        if (Utility.isRadiopup()) {
            StationManager.saveStreamUrl(mediaId);
            Intent returnIntent = new Intent(AndroidAutoService.this, StreamService.class);
            returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");

            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, returnIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (mediaId.equals(LISTEN_LIVE_MEDIA_ID)) {
                System.out.println("SHOULD PLAY LISTEN LIVE");
                Intent liveIntent = new Intent(AndroidAutoService.this, StreamService.class);
                liveIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");

                try {
                    ContextCompat.startForegroundService(AndroidAutoService.this, liveIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Realm realm = Realm.getDefaultInstance();
                // An id with no matching Podcast row sends nothing.
                Podcast podcast = realm.where(Podcast.class).equalTo("podcastId", mediaId).findFirst();
                if(podcast != null) {
                    // The podcast is selected by URL, and the check below reads getSelectedPodcast
                    // afterwards, so if the application resolves no podcast for that URL, no
                    // intent is sent.
                    BrandedApplication.getContext().setSelectedPodcastURL(podcast.getPodcastURL());

                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        System.out.println("SHOULD PLAY PODCAST");
                        Intent podcastIntent = new Intent(AndroidAutoService.this, PodcastService.class);
                        // A newly chosen podcast gets ACTION_PLAYER_PLAY_REMOTE, while
                        // resumeAndroidAuto sends plain ACTION_PLAYER_PLAY.
                        podcastIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY_REMOTE");

                        try {
                            ContextCompat.startForegroundService(AndroidAutoService.this, podcastIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Closed on both the found and not-found paths, and only after getPodcastURL has
                // been read, because a managed Realm object can't be read once its Realm is
                // closed.
                realm.close();
            }
        }
    }

    /**
     * Sends play to PodcastService when the current player is PODCASTS and to StreamService for
     * every other value, including null.
     */
    private void resumeAndroidAuto() {
        if(BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
            Intent podcastIntent = new Intent(AndroidAutoService.this, PodcastService.class);
            podcastIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");

            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, podcastIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Intent returnIntent = new Intent(AndroidAutoService.this, StreamService.class);
            returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");

            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, returnIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends stop only to a player that is both current and playing: PODCASTS with
     * isPodcastPlaying, or LISTENLIVE with isPlaying. For example, PODCASTS with isPodcastPlaying
     * false sends nothing.
     */
    private void stopAndroidAuto() {
        if(BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS && BrandedApplication.getContext().isPodcastPlaying()) {
            Intent podcastIntent = new Intent(AndroidAutoService.this, PodcastService.class);
            podcastIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_STOP");

            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, podcastIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.LISTENLIVE && BrandedApplication.getContext().isPlaying()) {
            Intent returnIntent = new Intent(AndroidAutoService.this, StreamService.class);
            returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_STOP");

            try {
                ContextCompat.startForegroundService(AndroidAutoService.this, returnIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Publishes one of two states: playing offers only ACTION_PAUSE, and anything else is reported
     * as STATE_STOPPED offering only ACTION_PLAY. Position stays 0 and speed 1 in both, and no
     * custom actions are added.
     */
    protected void toggleMediaPlaybackState(boolean isPlaying) {
        PlaybackStateCompat playbackState;
        if (isPlaying) {
            playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PAUSE)
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0 /* position */, 1f /* speed */)
                    .build();
        } else {
            playbackState = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0 /* position */, 1f /* speed */)
                    .build();
        }
        // This replaces any earlier playback state on the shared session, including one set by
        // other code that holds it.
        mSession.setPlaybackState(playbackState);
    }
}
