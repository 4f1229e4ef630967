// Stand-in for the Deezer Android SDK (not served by Maven): only the members the app calls.
package com.deezer.sdk.model;

public class Artist {

    private final long id;

    public Artist(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
