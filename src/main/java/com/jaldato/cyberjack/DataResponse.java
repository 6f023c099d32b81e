/*
 * Carries a transmission's outcome and reply across a Parcel: the success value travels by its
 * constant name and the Data as a nested parcelable, and both are read back in the same order.
 */
package com.jaldato.cyberjack;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's answer to a transmission: its success value and the reply data.
 */
final class DataResponse implements Parcelable {
	private final SuccessValue successValue;
	private final Data data;

	DataResponse(SuccessValue successValue, Data data) {
		this.successValue = successValue;
		this.data = data;
	}

	public SuccessValue getSuccessValue() {
		return successValue;
	}

	public Data getData() {
		return data;
	}

	public static final Parcelable.Creator<DataResponse> CREATOR = new Parcelable.Creator<DataResponse>() {
		@Override
		public DataResponse createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes; an unknown name makes valueOf throw
			// IllegalArgumentException.
			return new DataResponse(SuccessValue.valueOf(source.readString()),
					source.<Data>readParcelable(Data.class.getClassLoader()));
		}

		@Override
		public DataResponse[] newArray(int size) {
			return new DataResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(successValue.name());
		dest.writeParcelable(data, flags);
	}
}
