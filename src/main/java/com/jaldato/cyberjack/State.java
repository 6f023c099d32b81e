/*
 * Connection and card states of a reader, made Parcelable so a state can be written to and read
 * from a Parcel.
 */
package com.jaldato.cyberjack;

import android.os.Parcel;
import android.os.Parcelable;

public enum State implements Parcelable {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    CARD_INSERTED,
    CARD_POWERED;

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        // A state travels as its constant name, matching writeToParcel. An unknown name makes
        // valueOf throw IllegalArgumentException, so both sides need the same constant names.
        public State createFromParcel(Parcel in) {
            return State.valueOf(in.readString());
        }

        public State[] newArray(int size) {
            return new State[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
