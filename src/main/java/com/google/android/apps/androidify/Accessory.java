package com.google.android.apps.androidify;

/**
 * An accessory asset: its name, and its type, the place on the droid where it is worn
 * (head, face, mouth and earring on the head, body on the body).
 */
public class Accessory {
    private final String name;
    private final String type;

    public Accessory(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
