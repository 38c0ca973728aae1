// Stand-in for OkHttp's RealWebSocket.Streams: the sink and source of an upgraded exchange.
package unnamed;

public final class ExchangeStreams {
    public final Object sink;
    public final Object source;

    public ExchangeStreams(StreamExchange exchange) {
        this.sink = null;
        this.source = null;
    }
}
