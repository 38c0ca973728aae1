// Stands in for kotlinx.coroutines.EventLoopImplBase (type only).
package unnamed;

public class EventLoopBase extends EventLoop {
}
