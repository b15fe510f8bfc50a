package com.quarotor.branded.service;

import static com.quarotor.branded.service.AndroidAutoClient.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import io.realm.Realm;

import java.util.List;

/** Android Auto's browse tree and play from a media id: station build, then directory build. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final AndroidAutoClient client = new AndroidAutoClient();
    private final Realm realm = Realm.getDefaultInstance();

    private void assertPlaysLive(String url) throws ReflectiveOperationException {
        assertEquals(StreamService.class.getName(), client.runNextStartedService().getComponent().getClassName());
        assertEquals(DataSource.toDataSource(url), shadowOf(client.player(StreamService.class)).getDataSource());
        assertTrue(BrandedApplication.getContext().isPlaying());
    }

    @Test
    public void stationRootHoldsPodcastsOnlyWhenPlaylistsAreStored() {
        assumeFalse(Utility.isRadiopup());
        String root = client.browser.getRoot();
        assertEquals(List.of("Listen Live >"), titles(client.children(root)));

        realm.createAllFromJson(PodcastPlaylist.class, "[{id:'p2',title:'News'},{id:'p1',title:'Arts'}]");
        realm.createAllFromJson(Podcast.class, "[{podcastId:'e1',playlistId:'p1',title:'Episode 1'},{podcastId:'e2',playlistId:'p2',title:'Episode 2'}]");
        List<MediaBrowserCompat.MediaItem> items = client.children(root);
        assertEquals(List.of("Listen Live >", "Podcasts"), titles(items));
        List<MediaBrowserCompat.MediaItem> playlists = client.children(items.get(1).getMediaId());
        assertEquals(List.of("Arts", "News"), titles(playlists));
        assertEquals(List.of("Episode 1 >"), titles(client.children(playlists.get(0).getMediaId())));
    }

    @Test
    public void stationPlaysListenLiveOrThatPodcastFromTheStart() throws Exception {
        assumeFalse(Utility.isRadiopup());
        MediaSessionCompat.Callback callback = client.callback();
        callback.onPlayFromMediaId(client.children(client.browser.getRoot()).get(0).getMediaId(), null);
        assertPlaysLive("http://localhost:8000/live");

        realm.createAllFromJson(Podcast.class, "[{podcastId:'e1',podcastURL:'http://localhost/e1.mp3'}]");
        callback.onPlayFromMediaId("unknown", null);
        assertNull(client.runNextStartedService());
        callback.onPlayFromMediaId("e1", null);
        assertEquals("com.quarotor.thedawg973.ACTION_PLAYER_PLAY_REMOTE", client.runNextStartedService().getAction());
        MediaPlayer player = client.player(PodcastService.class);
        assertEquals(DataSource.toDataSource("http://localhost/e1.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    private void storeStations() {
        realm.createAllFromJson(Station.class, "[{id:'s1',name:'Rock 101',market:'Tulsa',genre:'Rock',favorite:true},"
                + "{id:'s2',name:'Jazz FM',market:'Austin',genre:'Jazz',streamURL:'http://localhost/s2'},"
                + "{id:'s3',name:'Classic Rock',market:'Austin',genre:'Rock'}]");
    }

    @Test
    public void directoryListsMarketsGenresTheirStationsAndFavorites() {
        assumeTrue(Utility.isRadiopup());
        storeStations();
        List<MediaBrowserCompat.MediaItem> root = client.children(client.browser.getRoot());
        assertEquals(List.of("Browse A-Z", "Genres", "Favorites"), titles(root));
        assertEquals(List.of("Austin", "Tulsa"), titles(client.children(root.get(0).getMediaId())));
        assertEquals(List.of("Jazz", "Rock"), titles(client.children(root.get(1).getMediaId())));
        assertEquals(List.of("Classic Rock >", "Jazz FM >"), titles(client.children("Austin")));
        assertEquals(List.of("Classic Rock >", "Rock 101 >"), titles(client.children("Rock")));
        List<MediaBrowserCompat.MediaItem> favorites = client.children(root.get(2).getMediaId());
        assertEquals(List.of("Rock 101 >"), titles(favorites));
        assertEquals("s1", favorites.get(0).getMediaId());
    }

    @Test
    public void directoryPlaysAStationBySavingItsStreamUrl() throws Exception {
        assumeTrue(Utility.isRadiopup());
        storeStations();
        client.callback().onPlayFromMediaId("s2", null);
        assertPlaysLive("http://localhost/s2");
    }
}
