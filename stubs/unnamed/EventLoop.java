// Stands in for kotlinx.coroutines.EventLoop (type only).
package unnamed;

public class EventLoop {
}
