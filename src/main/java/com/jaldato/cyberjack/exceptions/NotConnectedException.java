package com.jaldato.cyberjack.exceptions;

/*
 * Exception that represents that the {@link com.jaldato.cyberjack.SmartCardReader} is not connected.
 */
public final class NotConnectedException extends Exception {
    private static final long serialVersionUID = -2017174937719901564L;

    public NotConnectedException() {
        super("SmartCardReader is not connected.");
    }

    /**
     * The fixed prefix is kept, so callers pass only the detail text.
     */
    public NotConnectedException(String message) {
        super("SmartCardReader is not connected: " + message);
    }
}
