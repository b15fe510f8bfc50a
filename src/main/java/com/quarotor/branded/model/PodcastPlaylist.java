package com.quarotor.branded.model;

import io.realm.RealmObject;

/** A podcast playlist, stored in Realm; its podcasts carry its id as playlistId. */
public class PodcastPlaylist extends RealmObject {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
