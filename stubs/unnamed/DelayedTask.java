// Stands in for kotlinx.coroutines' EventLoopImplBase.DelayedTask.
package unnamed;

public abstract class DelayedTask implements Runnable {
    public long nanoTime;
    public int index;

    @Override
    public String toString() {
        return "Delayed[nanos=" + nanoTime + "]";
    }
}
