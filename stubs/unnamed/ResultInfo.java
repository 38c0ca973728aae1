// Stands in for GMS ConnectionResult: a parcelable read from a callback parcel.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Reads nothing here, unlike ConnectionResult, which reads its status fields.
            return new ResultInfo();
        }

        @Override
        public Object[] newArray(int size) {
            return new ResultInfo[size];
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
