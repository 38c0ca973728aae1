// Stand-in for Play Services cloud messaging's connection options parcelable.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionOptions implements Parcelable {
    public static final Parcelable.Creator<ConnectionOptions> CREATOR = new Parcelable.Creator<ConnectionOptions>() {
        @Override
        public ConnectionOptions createFromParcel(Parcel parcel) {
            ConnectionOptions options = new ConnectionOptions(
                    new ConnectionConfig(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0),
                    parcel.readInt() != 0);
            options.optional = parcel.readInt() != 0;
            return options;
        }

        @Override
        public ConnectionOptions[] newArray(int size) {
            return new ConnectionOptions[size];
        }
    };

    public final ConnectionConfig config;
    public final boolean flag;
    public boolean optional;

    public ConnectionOptions(ConnectionConfig config, boolean flag) {
        this.config = config;
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(config.first);
        parcel.writeInt(config.second);
        parcel.writeInt(config.third);
        parcel.writeInt(config.flag ? 1 : 0);
        parcel.writeInt(flag ? 1 : 0);
        parcel.writeInt(optional ? 1 : 0);
    }
}
