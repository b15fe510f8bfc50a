/*
 * Turns the stop and play broadcast actions into matching StreamService commands, starting that
 * service in the foreground, and logs each one as a lock-screen pause or play analytics event.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored, and any action other than the two checked below
        // does nothing.
        if (context != null && intent != null) {
            if(intent.getAction().equals("com.quarotor.thedawg973.BROADCAST_PLAYER_STOP")) { // stop playback
                Intent returnIntent = new Intent(context, StreamService.class);
                returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_STOP");
                // ContextCompat calls startForegroundService on API 26 and later and startService
                // before that, so StreamService is expected to promote itself to the foreground
                // soon after it starts.
                ContextCompat.startForegroundService(context, returnIntent);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
            } else if(intent.getAction().equals("com.quarotor.thedawg973.BROADCAST_PLAYER_PLAY")) { // start playback
                Intent returnIntent = new Intent(context, StreamService.class);
                returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");
                ContextCompat.startForegroundService(context, returnIntent);
                Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
            }
        }
    }

}
