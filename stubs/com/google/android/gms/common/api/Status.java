// Stands in for GMS common's Status: a status code and message, parcelable.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {
    public int c;
    public String d;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Status status = new Status();
            status.c = parcel.readInt();
            status.d = parcel.readString();
            return status;
        }

        @Override
        public Object[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the code and message; GMS's Status also parcels its PendingIntent.
        parcel.writeInt(this.c);
        parcel.writeString(this.d);
    }
}
