package com.quarotor.branded.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Plays the selected podcast in the foreground and builds the podcast part of Android Auto's
 * browse tree. Its state goes to the shared session, so Android Auto shows pause or play.
 */
public class PodcastService extends AndroidAutoService {

    private static final int NOTIFICATION_ID = 2;
    private static final int JUMP_MILLISECONDS = 30000;

    private MediaPlayer mPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Podcast podcast = BrandedApplication.getContext().getSelectedPodcast();
        boolean play = "com.quarotor.thedawg973.ACTION_PLAYER_PLAY".equals(action);
        if ("com.quarotor.thedawg973.ACTION_PLAYER_PLAY_REMOTE".equals(action) || play && mPlayer == null) {
            if (podcast != null) {
                mPlayer = Utility.startPlayer(mPlayer, podcast.getPodcastURL());
                setPlaying(true);
            }
        } else if (play) {
            mPlayer.start();
            setPlaying(true);
        } else if (mPlayer != null && "com.quarotor.thedawg973.ACTION_PLAYER_STOP".equals(action)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            setPlaying(false);
        } else if (mPlayer != null && "com.quarotor.thedawg973.ACTION_PLAYER_BACKWARD".equals(action)) {
            mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() - JUMP_MILLISECONDS));
        } else if (mPlayer != null && "com.quarotor.thedawg973.ACTION_PLAYER_FORWARD".equals(action)) {
            mPlayer.seekTo(Math.min(mPlayer.getDuration(), mPlayer.getCurrentPosition() + JUMP_MILLISECONDS));
        }
        // Every start is a foreground start, so each one shows the notification.
        startForeground(NOTIFICATION_ID, Utility.playerNotification(this, NotificationPodcastPlayerBroadcastReceiver.class,
                BrandedApplication.getContext().isPodcastPlaying(), podcast == null ? null : podcast.getTitle()));
        return START_NOT_STICKY;
    }

    private void setPlaying(boolean playing) {
        BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        BrandedApplication.getContext().setPodcastPlaying(playing);
        toggleMediaPlaybackState(playing);
    }

    /** One browsable item per playlist, in the order given; its media id is the playlist's id. */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaItem>> result, Realm realm, RealmResults<PodcastPlaylist> playlists, List<MediaItem> mediaItems, Context context) {
        for (PodcastPlaylist playlist : playlists) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(playlist.getId()).setTitle(playlist.getTitle()).build();
            mediaItems.add(new MediaItem(description, MediaItem.FLAG_BROWSABLE));
        }
        realm.close();
        result.sendResult(mediaItems);
    }

    /** One playable item per podcast of the playlist parentId; its media id is the podcastId. */
    public static void generateAndroidAutoPodcastItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> mediaItems, Context context) {
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", parentId).findAll()) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(podcast.getPodcastId()).setTitle(podcast.getTitle()).build();
            mediaItems.add(new MediaItem(description, MediaItem.FLAG_PLAYABLE));
        }
        realm.close();
        result.sendResult(mediaItems);
    }
}
