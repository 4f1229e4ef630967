// Stand-in for the Deezer Android SDK (not served by Maven): only the members the app calls.
package com.deezer.sdk.model;

public class Playlist {

    private final long id;
    private final String title;
    private final String link;

    public Playlist(long id, String title, String link) {
        this.id = id;
        this.title = title;
        this.link = link;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
