package com.quarotor.branded.model;

import io.realm.RealmObject;

/** A podcast episode of a playlist, stored in Realm. */
public class Podcast extends RealmObject {

    private String podcastId;
    private String playlistId;
    private String title;
    private String podcastURL;

    public String getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getPodcastURL() {
        return podcastURL;
    }
}
