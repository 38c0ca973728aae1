// Stand-in for DataStore's PreferencesProto.Value message.
package unnamed;

public class ValueProto {
    /**
     * Every method here throws UnsupportedOperationException, whereas the DataStore message
     * builds, reads and sets values.
     */
    public static MessageBuilder v() {
        throw new UnsupportedOperationException("DataStore preferences proto is not available.");
    }

    public int u() { throw new UnsupportedOperationException(); }
    public boolean l() { throw new UnsupportedOperationException(); }
    public float p() { throw new UnsupportedOperationException(); }
    public int o() { throw new UnsupportedOperationException(); }
    public long q() { throw new UnsupportedOperationException(); }
    public String r() { throw new UnsupportedOperationException(); }
    public double s() { throw new UnsupportedOperationException(); }
    public StringSetProto t() { throw new UnsupportedOperationException(); }
    public ProtobufByteString m() { throw new UnsupportedOperationException(); }
    public void w(boolean value) { throw new UnsupportedOperationException(); }
    public void z(float value) { throw new UnsupportedOperationException(); }
    public void y(double value) { throw new UnsupportedOperationException(); }
    public void A(int value) { throw new UnsupportedOperationException(); }
    public void B(long value) { throw new UnsupportedOperationException(); }
    public void C(String value) { throw new UnsupportedOperationException(); }
    public void D(StringSetProto value) { throw new UnsupportedOperationException(); }
    public void x(ProtobufByteString value) { throw new UnsupportedOperationException(); }
}
