package com.jaldato.cyberjack.listeners;

import java.util.EventListener;

/**
 * Receives the outcome of a bind attempt, as success or failure.
 */
public interface ServiceBindCallback extends EventListener {
    /** Callback will be triggered, as soon as the service is bound and ready to use */
    void onBound();

    /** Callback will be triggered, if bind fails */
    void onBindFailed();
}
