// Stand-in for Play Services cloud messaging's connection configuration.
package unnamed;

public final class ConnectionConfig {
    public final int first;
    public final int second;
    public final int third;
    public final boolean flag;

    public ConnectionConfig(int first, int second, int third, boolean flag) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }
}
