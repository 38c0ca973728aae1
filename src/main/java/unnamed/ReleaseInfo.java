/*
 * Parcelable release record holding a name, two version fields and a rollout flag. getVersion
 * picks the effective version. equals, hashCode, toString and writeToParcel all use that effective
 * value, though the parcel also carries the raw versionCode.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ReleaseInfo
extends SafeParcelableBase {
    public static final Parcelable.Creator<ReleaseInfo> CREATOR;
    public final String name;
    public final int versionCode;
    public final long versionNumber;
    public final boolean fullyRolledOut;

    public ReleaseInfo(String string) {
        // The defaults give versionCode -1 and versionNumber 1, so getVersion returns 1 and the
        // rollout flag is false.
        this(string, -1, 1L, false);
    }

    public ReleaseInfo(String string, int n, long l, boolean bl) {
        this.name = string;
        this.versionCode = n;
        this.versionNumber = l;
        this.fullyRolledOut = bl;
    }

    public final long getVersion() {
        long l = this.versionNumber;
        // A versionNumber of -1 defers to versionCode: ReleaseInfo("a", 7, -1L, false) reports 7,
        // while ReleaseInfo("a", 7, 9L, false) reports 9.
        if (l == -1L) {
            return this.versionCode;
        }
        return l;
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof ReleaseInfo) {
            ReleaseInfo releaseInfo = (ReleaseInfo)object;
            // Two records with different versionCode but the same effective version compare equal,
            // and hashCode hashes the same three values so the two methods stay consistent.
            return Intrinsics.areEqual(this.name, releaseInfo.name) && this.getVersion() == releaseInfo.getVersion() && this.fullyRolledOut == releaseInfo.fullyRolledOut;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Long l = this.getVersion();
        Boolean bl = this.fullyRolledOut;
        return Arrays.hashCode(new Object[]{this.name, l, bl});
    }

    @Override
    public final String toString() {
        FileBridgeCommand fileBridgeCommand = new FileBridgeCommand(this);
        fileBridgeCommand.addParameter("name", this.name);
        fileBridgeCommand.addParameter("version", this.getVersion());
        fileBridgeCommand.addParameter("is_fully_rolled_out", this.fullyRolledOut);
        return fileBridgeCommand.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        int n2 = IoUtils.beginObjectHeader(parcel, 20293);
        IoUtils.writeString(parcel, 1, this.name);
        // The size written with each header, 4 or 8, matches the int or long written right after
        // it.
        IoUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.versionCode);
        long l = this.getVersion();
        IoUtils.writeHeader(parcel, 3, 8);
        parcel.writeLong(l);
        IoUtils.writeHeader(parcel, 4, 4);
        // The boolean is written as int 1 or 0.
        parcel.writeInt(this.fullyRolledOut ? 1 : 0);
        IoUtils.finishObjectHeader(parcel, n2);
    }

    static {
        CREATOR = new ParcelableCreator((byte)24);
    }
}
