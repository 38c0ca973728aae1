// Stands in for GMS sign-in's RecordConsentByConsentResultResponse: a parcelable read from a callback parcel.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class CallbackResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new CallbackResult();
        }

        @Override
        public Object[] newArray(int size) {
            return new CallbackResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
