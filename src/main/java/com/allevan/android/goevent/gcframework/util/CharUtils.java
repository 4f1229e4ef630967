package com.allevan.android.goevent.gcframework.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Characters as the alphabetical sections use them.
 */
public class CharUtils {

    private CharUtils() {
    }

    /** The character upper-cased and without its accent, e.g. 'é' gives 'E'. */
    public static char normalize(char c) {
        String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
        return decomposed.toUpperCase(Locale.ROOT).charAt(0);
    }
}
