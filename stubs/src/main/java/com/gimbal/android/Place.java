// Stand-in for the Gimbal SDK's Place (not served by any Maven repository): its name.
package com.gimbal.android;

public class Place {

    private final String name;

    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
