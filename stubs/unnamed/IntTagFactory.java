// Stands in for firebase-encoders-proto's AtProtobuf (the protobuf tag of a field).
package unnamed;

public final class IntTagFactory {
    public final int tag;

    public IntTagFactory(int tag) {
        this.tag = tag;
    }
}
