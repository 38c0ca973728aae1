// Stand-in for OkHttp's WebSocketExtensions: the negotiated permessage-deflate parameters.
package unnamed;

public final class DeflateNegotiation {
    public final boolean enabled;
    public final Integer clientMaxWindowBits;
    public final boolean clientNoContextTakeover;
    public final Integer serverMaxWindowBits;
    public final boolean serverNoContextTakeover;
    public final boolean unknownValues;

    public DeflateNegotiation(boolean enabled, Integer clientMaxWindowBits, boolean clientNoContextTakeover,
                              Integer serverMaxWindowBits, boolean serverNoContextTakeover, boolean unknownValues) {
        this.enabled = enabled;
        this.clientMaxWindowBits = clientMaxWindowBits;
        this.clientNoContextTakeover = clientNoContextTakeover;
        this.serverMaxWindowBits = serverMaxWindowBits;
        this.serverNoContextTakeover = serverNoContextTakeover;
        this.unknownValues = unknownValues;
    }
}
