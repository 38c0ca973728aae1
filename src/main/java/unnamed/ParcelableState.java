/*
 * A parcelable record of a telemetry configuration, two flags, a count and two int arrays. Each
 * value is written as a numbered field inside one outer object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends SafeParcelableBase {
    public static final Parcelable.Creator<ParcelableState> CREATOR = new ParcelableCreator((byte) 0);
    public final RootTelemetryConfiguration state;
    public final boolean enabled;
    public final boolean visible;
    public final int[] primaryIds;
    public final int count;
    public final int[] secondaryIds;

    public ParcelableState(RootTelemetryConfiguration state, boolean enabled, boolean visible, int[] primaryIds, int count, int[] secondaryIds) {
        this.state = state;
        this.enabled = enabled;
        this.visible = visible;
        this.primaryIds = primaryIds;
        this.count = count;
        this.secondaryIds = secondaryIds;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position goes to finishObjectHeader after the last field, so every field
        // must be written between these two calls.
        int objectHeader = IoUtils.beginObjectHeader(parcel, 20293);
        IoUtils.writeParcelable(parcel, 1, this.state, i);
        // A field header with number 2 and length 4 comes first; the boolean then follows as an
        // int, 1 for true and 0 for false.
        IoUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        IoUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.visible ? 1 : 0);
        int[] primary = this.primaryIds;
        // A null array is skipped entirely, so field 4 (and field 6 below) is left out of the
        // parcel rather than written as empty.
        if (primary != null) {
            int primaryHeader = IoUtils.beginObjectHeader(parcel, 4);
            parcel.writeIntArray(primary);
            IoUtils.finishObjectHeader(parcel, primaryHeader);
        }
        IoUtils.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.count);
        int[] secondary = this.secondaryIds;
        if (secondary != null) {
            int secondaryHeader = IoUtils.beginObjectHeader(parcel, 6);
            parcel.writeIntArray(secondary);
            IoUtils.finishObjectHeader(parcel, secondaryHeader);
        }
        IoUtils.finishObjectHeader(parcel, objectHeader);
    }
}
