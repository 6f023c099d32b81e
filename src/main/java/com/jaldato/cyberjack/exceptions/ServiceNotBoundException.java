package com.jaldato.cyberjack.exceptions;

/*
 * Exception that represents that the {@link android.app.Service} is not bound yet. Used by the {@link com.jaldato.cyberjack.SmartCardReader}
 */
public final class ServiceNotBoundException extends Exception {

    private static final long serialVersionUID = 1521086039686998165L;

    /**
     * The message names bind() as the call required before the reader is used.
     */
    public ServiceNotBoundException() {
        super("Service not bound. Call bind() first.");
    }
}
