package me.welretor.api.services;

/**
 * A server call that failed: the HTTP code (0 when no answer came) and why.
 */
public class ResponseException extends RuntimeException {

    private final int mCode;

    public ResponseException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
