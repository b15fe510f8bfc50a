package com.quarotor.branded.service;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** The start, which surefire's default run skips: Android Auto browses the app and plays a podcast. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoExample {

    @Test
    public void browseAndPlay() throws Exception {
        AndroidAutoClient androidAuto = new AndroidAutoClient();
        Realm realm = Realm.getDefaultInstance();
        realm.createAllFromJson(PodcastPlaylist.class, "[{id:'morning',title:'Morning Show'},{id:'talks',title:'Interviews'}]");
        realm.createAllFromJson(Podcast.class, "[{podcastId:'m1',playlistId:'morning',title:'Monday',podcastURL:'http://localhost/m1.mp3'},"
                + "{podcastId:'t1',playlistId:'talks',title:'The Mayor',podcastURL:'http://localhost/t1.mp3'}]");
        System.out.println("Root: " + androidAuto.browser.getRoot());
        print(androidAuto, androidAuto.browser.getRoot(), "  ");

        androidAuto.callback().onPlayFromMediaId("t1", null);
        androidAuto.runNextStartedService();
        System.out.println("Player reports: " + new MediaControllerCompat(androidAuto.app, androidAuto.browser.getSessionToken()).getPlaybackState());
    }

    private static void print(AndroidAutoClient androidAuto, String parentId, String indent) {
        for (MediaBrowserCompat.MediaItem item : androidAuto.children(parentId)) {
            System.out.println(indent + item.getDescription().getTitle() + " [" + item.getMediaId() + (item.isPlayable() ? ", playable]" : "]"));
            if (item.isBrowsable()) {
                print(androidAuto, item.getMediaId(), indent + "  ");
            }
        }
    }
}
