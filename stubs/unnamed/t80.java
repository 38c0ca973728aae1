// Stands in for kotlinx.coroutines' completion/cancellation handler (obfuscated t80).
package unnamed;

public interface t80 {
    void h(Throwable cause);
}
