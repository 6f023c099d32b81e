package com.jaldato.cyberjack.exceptions;

import com.jaldato.cyberjack.State;

/*
 * Exception that represents an error while resetting the card.
 */
public final class ResetException extends Exception {
    private static final long serialVersionUID = -2013174937719901564L;


    /**
     * The message includes the reader state current when the reset failed.
     */
    public ResetException(State state) {
        super("Error resetting card. Current State is " + state);
    }
}
