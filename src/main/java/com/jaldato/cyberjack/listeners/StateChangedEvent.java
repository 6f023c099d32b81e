/*
 * Carries a state change of the reader, the new State and the one before it, to
 * StateChangedListener callbacks, with the source kept by EventObject. Equality and hashing use
 * only the two states, so events from different sources with the same pair of states count as
 * equal.
 */
package com.jaldato.cyberjack.listeners;

import com.jaldato.cyberjack.State;

import java.util.EventObject;

public final class StateChangedEvent extends EventObject{
    private static final long serialVersionUID = -2692185338003520964L;

    private final State state;
    private final State previous;

    public StateChangedEvent(Object source, State state, State previous) {
        super(source);
        this.state = state;
        this.previous = previous;
    }

    public State getState() {
        return state;
    }

    public State getPrevious() {
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StateChangedEvent that = (StateChangedEvent) o;

        // States are compared by reference rather than with equals, and the source is not compared
        // at all.
        if (previous != that.previous) return false;
        if (state != that.state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both states with the usual factor 31, so equal events, which share both states,
        // get the same hash.
        int result = state.hashCode();
        result = 31 * result + previous.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Reiner SCT State Changed Event[" +
                "Current State: " + getState() +
                " - Previous State:" + getPrevious() +
                ']';
    }
}
