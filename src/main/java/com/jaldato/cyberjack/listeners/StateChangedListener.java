package com.jaldato.cyberjack.listeners;

import java.util.EventListener;

/**
 * Each event carries both the new state and the previous state.
 */
public interface StateChangedListener extends EventListener {
    /** Callback implementing this interface is triggered, if the State of the SmartCardReader changes. */
    void onStateChanged(StateChangedEvent event);
}
