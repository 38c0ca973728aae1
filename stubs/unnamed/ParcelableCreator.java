// Stand-in for Play Services' SafeParcelable creators, merged under one class chosen by kind (24: Feature, read as ReleaseInfo).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreator implements Parcelable.Creator {
    public final byte kind;

    public ParcelableCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 24:
                return readReleaseInfo(parcel);
            default:
                throw new UnsupportedOperationException("No SafeParcelable reader for kind " + kind + ".");
        }
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 24 ? new ReleaseInfo[size] : new Object[size];
    }

    /** SafeParcelReader: fields 1 name, 2 version code, 3 version, 4 fully rolled out. */
    private static ReleaseInfo readReleaseInfo(Parcel parcel) {
        int header = parcel.readInt();
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header.");
        }
        // Unlike SafeParcelReader, this never checks that end lies within the parcel or that
        // reading stops exactly there.
        int end = fieldSize(parcel, header) + parcel.dataPosition();
        String name = null;
        int versionCode = 0;
        long version = -1L;
        boolean fullyRolledOut = false;
        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            int size = fieldSize(parcel, fieldHeader);
            int start = parcel.dataPosition();
            switch (fieldHeader & 0xFFFF) {
                case 1:
                    name = size == 0 ? null : parcel.readString();
                    break;
                case 2:
                    versionCode = parcel.readInt();
                    break;
                case 3:
                    version = parcel.readLong();
                    break;
                case 4:
                    fullyRolledOut = parcel.readInt() != 0;
                    break;
                default:
                    break;
            }
            parcel.setDataPosition(start + size);
        }
        return new ReleaseInfo(name, versionCode, version, fullyRolledOut);
    }

    private static int fieldSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }
}
