// Stand-in for kotlinx.coroutines' CoroutineStart.
package unnamed;

public enum CoroutineStartOption {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
