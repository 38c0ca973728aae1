// Stand-in for Firebase's EventHandler-style one-method consumer (implemented by ComponentContainer and DownloadStateHandler).
package unnamed;

public interface EventHandler {
    void publish(Object value);
}
