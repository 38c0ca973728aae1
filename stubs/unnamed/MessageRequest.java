// Stand-in for Play Services cloud messaging's request parcelable.
package unnamed;

import android.os.Parcel;

public class MessageRequest {
    public int clientVersion;

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(clientVersion);
    }
}
