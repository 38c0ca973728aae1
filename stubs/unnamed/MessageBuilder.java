// Stand-in for protobuf-lite's GeneratedMessageLite.Builder (copy-on-write, then build).
package unnamed;

public class MessageBuilder {
    public Object d;

    public void c() {
    }

    public Object a() {
        return d;
    }
}
