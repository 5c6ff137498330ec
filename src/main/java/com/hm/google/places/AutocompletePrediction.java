/*
 * An immutable value holding one suggestion's description exactly as given to the constructor,
 * null included.
 */
package com.hm.google.places;

/**
 * One place suggested by the places service for what the user has typed, by its description.
 */
public class AutocompletePrediction {

    private final String mDescription;

    public AutocompletePrediction(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
