package me.welretor.api.impl.util;

/**
 * A dd:// route whose path cannot name what it routes to.
 */
public class MalformedDDUrlException extends Exception {

    public MalformedDDUrlException() {
        super("Malformed dd url");
    }
}
