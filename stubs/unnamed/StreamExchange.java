// Stand-in for OkHttp's Exchange: the connection an upgraded response continues on.
package unnamed;

public class StreamExchange {
}
