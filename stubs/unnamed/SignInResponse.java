// Stands in for GMS sign-in's SignInResponse: a parcelable read from a callback parcel.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class SignInResponse implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Reads no fields from the parcel, unlike GMS's SignInResponse.
            return new SignInResponse();
        }

        @Override
        public Object[] newArray(int size) {
            return new SignInResponse[size];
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
