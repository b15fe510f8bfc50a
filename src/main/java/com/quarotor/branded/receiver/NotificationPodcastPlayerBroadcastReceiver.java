/*
 * Handles the same stop and play broadcast actions as the streaming receiver but sends them to
 * PodcastService, and only while the application has a selected podcast. For each handled action
 * it starts the service in the foreground and logs two analytics events: a podcast event labelled
 * pause or play, and a podcast player event marked as lock screen.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if(intent.getAction().equals("com.quarotor.thedawg973.BROADCAST_PLAYER_STOP")) { // stop playback
                // With no selected podcast the broadcast is dropped: no service intent is sent and
                // no event is logged, because both analytics calls are tied to that podcast.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent returnIntent = new Intent(context, PodcastService.class);
                    returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_STOP");
                    ContextCompat.startForegroundService(context, returnIntent);
                    // Two events are logged for each action, one keyed by the plain string label
                    // and one by the PodcastPlayerEvent constant, both tied to the podcast
                    // selected at the time of the call.
                    Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            } else if (intent.getAction().equals("com.quarotor.thedawg973.BROADCAST_PLAYER_PLAY")) { // start playback
                // The play branch has the same guard, so play without a selected podcast is also
                // ignored.
                if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                    Intent returnIntent = new Intent(context, PodcastService.class);
                    returnIntent.setAction("com.quarotor.thedawg973.ACTION_PLAYER_PLAY");
                    ContextCompat.startForegroundService(context, returnIntent);
                    Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                    Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                }
            }
        }
    }

}
