package com.quarotor.branded.helper;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The station directory's browse items and the stream URL that StreamService plays. */
public class StationManager {

    private static final String PREFERENCES = "station";
    private static final String STREAM_URL_KEY = "streamUrl";

    public static void generateAndroidAutoMarketItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems) {
        sendNameItems(result, mediaItems, true);
    }

    public static void generateAndroidAutoGenreItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems) {
        sendNameItems(result, mediaItems, false);
    }

    /** One browsable item per market or genre, A-Z; its media id is the name itself. */
    private static void sendNameItems(Result<List<MediaItem>> result, List<MediaItem> mediaItems, boolean markets) {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        Realm realm = Realm.getDefaultInstance();
        for (Station station : realm.where(Station.class).findAll()) {
            names.add(markets ? station.getMarket() : station.getGenre());
        }
        realm.close();
        for (String name : names) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(name).setTitle(name).build();
            mediaItems.add(new MediaItem(description, MediaItem.FLAG_BROWSABLE));
        }
        result.sendResult(mediaItems);
    }

    /** The favourite stations, or the stations of the market or genre named by parentId. */
    public static void generateAndroidAutoStationItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> mediaItems, Context context) {
        boolean favorites = parentId.equals(AndroidAutoService.FAVORITES_MEDIA_ID);
        for (Station station : realm.where(Station.class).findAll().sort("name", Sort.ASCENDING)) {
            if (favorites ? station.isFavorite() : parentId.equals(station.getMarket()) || parentId.equals(station.getGenre())) {
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(station.getId()).setTitle(station.getName()).build();
                mediaItems.add(new MediaItem(description, MediaItem.FLAG_PLAYABLE));
            }
        }
        realm.close();
        result.sendResult(mediaItems);
    }

    public static void saveStreamUrl(String stationId) {
        Realm realm = Realm.getDefaultInstance();
        Station station = realm.where(Station.class).equalTo("id", stationId).findFirst();
        if (station != null) {
            BrandedApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(STREAM_URL_KEY, station.getStreamURL()).apply();
        }
        realm.close();
    }

    /** The saved station's stream URL, else the station's own stream. */
    public static String getStreamUrl(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(STREAM_URL_KEY, context.getString(R.string.stream_url));
    }
}
