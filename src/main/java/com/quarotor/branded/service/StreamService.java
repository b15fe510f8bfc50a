package com.quarotor.branded.service;

import android.content.Intent;
import android.media.MediaPlayer;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

/**
 * Plays the live stream in the foreground: the stream URL that StationManager saved, else the
 * station's own. Its state goes to the shared session, so Android Auto shows pause or play.
 */
public class StreamService extends AndroidAutoService {

    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer mPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.quarotor.thedawg973.ACTION_PLAYER_PLAY".equals(action)) {
            mPlayer = Utility.startPlayer(mPlayer, StationManager.getStreamUrl(this));
            BrandedApplication.getContext().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
            setPlaying(true);
        } else if ("com.quarotor.thedawg973.ACTION_PLAYER_STOP".equals(action)) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            setPlaying(false);
        }
        return START_NOT_STICKY;
    }

    private void setPlaying(boolean playing) {
        BrandedApplication.getContext().setPlaying(playing);
        toggleMediaPlaybackState(playing);
        // The notification stays after a stop, with its play button.
        startForeground(NOTIFICATION_ID, Utility.playerNotification(this, NotificationPlayerBroadcastReceiver.class, playing, getString(R.string.app_name)));
    }
}
