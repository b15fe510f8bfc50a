package com.quarotor.branded.model;

import io.realm.RealmObject;

/** A station of the directory build, stored in Realm. */
public class Station extends RealmObject {

    private String id;
    private String name;
    private String market;
    private String genre;
    private boolean favorite;
    private String streamURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getGenre() {
        return genre;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
