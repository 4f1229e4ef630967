package com.allevan.android.goevent;

/**
 * Build-time settings of the project.
 */
public final class ConfigAndroid {

    /** The codes of the project's languages, in the order of the language index; one per name. */
    public static final String[] LANGUAGE_CODE = {"en"};

    private ConfigAndroid() {
    }
}
