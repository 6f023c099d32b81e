/*
 * Outcome codes of a reader connect attempt, made Parcelable by writing the constant's name as a
 * string.
 */
package com.jaldato.cyberjack;

import android.os.Parcel;
import android.os.Parcelable;

enum ConnectResponse implements Parcelable {
	SUCCESS, ALREADY_GOT_INIT, READER_IN_USE, DEFAULT_READER_NOT_SET, READER_NOT_FOUND, CONNECTION_ERROR;
	
	public static final Parcelable.Creator<ConnectResponse> CREATOR = new Parcelable.Creator<ConnectResponse>() {
		@Override
		public ConnectResponse createFromParcel(Parcel source) {
			// Rebuilds the constant by name; a name with no matching constant makes valueOf throw
			// IllegalArgumentException.
			return ConnectResponse.valueOf(source.readString());
		}

		@Override
		public ConnectResponse[] newArray(int size) {
			return new ConnectResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}
}
