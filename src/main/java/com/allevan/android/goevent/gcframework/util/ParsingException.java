package com.allevan.android.goevent.gcframework.util;

/**
 * A payload that could not be read.
 */
public class ParsingException extends Exception {

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
